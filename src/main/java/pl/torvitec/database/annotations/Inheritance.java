package pl.torvitec.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.database.schema.type.SQLiteTable;

/**
 * Marks class/entity as entity that forces a specific inheritance type
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Inheritance {

    /**
     * Sets forced type of inheritance
     *
     * @return inheritance type
     */
    SQLiteTable.InheritanceType value();

}
