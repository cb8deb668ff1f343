package pl.torvitec.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.converters.Converter;

/**
 * Runtime annotation that defines converter
 * that will be used by attribute or parent model
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Convert {

    /**
     * Defines converter type
     *
     * @return converter that will be used
     */
    Class<? extends Converter> value();

    /**
     * Prepared instance name
     *
     * @return instance name
     */
    String instance() default "";

}
