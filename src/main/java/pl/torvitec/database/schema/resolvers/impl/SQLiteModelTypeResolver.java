/*
 * Builds SQLite table descriptions from model classes. It creates the concrete table and attribute
 * objects and picks each table's inheritance strategy. Attribute types are accepted only when they
 * map to an SQLite column type. Each created table is registered with the dependency manager under
 * its model class and type code, and every table gets an extra typeCode text column. The strategy
 * comes from an Inheritance annotation on the class, or else from configuration with SINGLE_TABLE
 * as the default. The configuration must be set before unannotated classes are resolved.
 */
package pl.torvitec.database.schema.resolvers.impl;

import java.util.Locale;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.annotations.Inheritance;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.resolvers.ModelTypeResolver;
import pl.torvitec.database.schema.sqlite.SQLiteType;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.database.schema.type.impl.SQLiteTableImpl;
import pl.torvitec.database.utils.Config;

public class SQLiteModelTypeResolver
    extends ModelTypeResolver<SQLiteTableImpl, ModelAttributeImpl> {
  private Configuration configuration;

  @Override
  protected SQLiteTableImpl createTypeInstance() {
    return new SQLiteTableImpl();
  }

  @Override
  protected ModelAttributeImpl createAttributeInstance() {
    return new ModelAttributeImpl();
  }

  @Override
  protected void initType(Class modelClass, SQLiteTableImpl type) {
    super.initType(modelClass, type);
    if (modelClass.isAnnotationPresent(Inheritance.class)) {
      // A class annotation overrides the configured strategy.
      type.setInheritanceType(((Inheritance) modelClass.getAnnotation(Inheritance.class)).value());
    } else {
      String inheritanceType = configuration.getString("database.inheritance.type",
          SQLiteTable.InheritanceType.SINGLE_TABLE.toString());
      type.setInheritanceType(
          SQLiteTable.InheritanceType.valueOf(inheritanceType.toUpperCase(Locale.ENGLISH)));
    }
    // Under single-table inheritance, a type with a master type takes the master's name. For
    // example, a subclass of a master named Animal is stored in table Animal.
    if (SQLiteTable.InheritanceType.SINGLE_TABLE.equals(type.getInheritanceType()) &&
        type.getMasterType() != null) {
      type.setName(type.getMasterType().getName());
    }
  }

  @Override
  protected boolean validateAttributeType(Class type, ModelAttributeImpl attribute) {
    // Types missing from Config.SQLITE_TYPE_MAP are rejected by returning false. A match records
    // its SQLiteType under the "sql_type" property.
    SQLiteType sqLiteType = Config.SQLITE_TYPE_MAP.get(type);
    if (sqLiteType != null) {
      attribute.setProperty("sql_type", sqLiteType);
      return true;
    }
    return false;
  }

  @Override
  protected void onTypeCreated(SQLiteTableImpl type) {
    getTypeDependenciesManager()
        .registerType(type.getModelClass(), type.getTypeCode(), type);
  }

  @Override
  protected void initAttributes(
      Class modelClass,
      SQLiteTableImpl type) throws InvalidConfigurationException {
    // The typeCode column is added after the regular attributes.
    super.initAttributes(modelClass, type);
    ModelAttributeImpl typeCodeAttribute = createAttributeInstance();
    typeCodeAttribute.setName("typeCode");
    typeCodeAttribute.setProperty("sql_type", SQLiteType.TEXT);
    typeCodeAttribute.setProperty("not_null", true);
    typeCodeAttribute.setProperty("unique", false);
    // The column defaults to the type's name as it stands when attributes are initialised.
    typeCodeAttribute.setProperty("default_value", type.getName());
    typeCodeAttribute.setProperty("composition", false);
    typeCodeAttribute.setCollection(false);
    // The owner links the column to this table, just as the regular attributes are linked.
    typeCodeAttribute.setOwner(type);
    type.addAttribute(typeCodeAttribute);
  }

  public void setConfiguration(Configuration configuration) {
    this.configuration = configuration;
  }
}
