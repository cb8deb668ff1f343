/*
 * Gives an attribute a predefined converter chosen by its explicit type. The converters are listed
 * in a map from type to a context instance name. The converter instance is fetched from
 * contextManager only to learn its class, and the name is then passed on to setConverter. The
 * contextManager and the map must be set, along with the inherited mediaTypes.
 */
package pl.torvitec.database.schema.resolvers.impl;

import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import pl.torvitec.core.converters.Converter;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

public class PredefinedConverterAttributeTypeResolver extends ConvertableAttributeTypeResolver {
  protected ContextManager contextManager;
  protected Map<Class, String> predefinedConverters;

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Field modelField) {
    return doResolveType(attribute, attribute.getExplicitType());
  }

  @Override
  @Nullable
  protected Class doResolveType(
      ModelTypeImpl type, ModelAttributeImpl attribute, Method modelMethod) {
    return doResolveType(attribute, attribute.getExplicitType());
  }

  @Nullable
  private Class doResolveType(ModelAttributeImpl attribute, Class explicitType) {
    // An exact key match on the explicit type is tried first.
    String converterName = predefinedConverters.get(explicitType);
    Converter converter;
    if (converterName != null) {
      converter = (Converter) contextManager.getInstance(converterName);
      // The map's name serves both to fetch the instance and as the attribute's converter instance
      // name.
      return setConverter(attribute, converter.getClass(), converterName);
    } else {
      // With no exact key, the first entry whose key is a supertype is used. For example, with an
      // Enum key and explicit type MyEnum, that entry matches. When several keys match, the map's
      // iteration order decides which one wins.
      for (Map.Entry<Class, String> entry : predefinedConverters.entrySet()) {
        if (entry.getKey().isAssignableFrom(explicitType)) {
          String name = entry.getValue();
          converter = (Converter) contextManager.getInstance(name);
          return setConverter(attribute, converter.getClass(), name);
        }
      }
    }
    return null;
  }

  public void setContextManager(ContextManager contextManager) {
    this.contextManager = contextManager;
  }

  public void setPredefinedConverters(Map<Class, String> predefinedConverters) {
    this.predefinedConverters = predefinedConverters;
  }
}
