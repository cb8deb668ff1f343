/*
 * Runtime-visible marker for classes that carries one Dependency.Scope value, declaring the scope
 * under which an annotated component is held.
 */
package pl.torvitec.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.context.internal.dependencies.Dependency;

/**
 *
 * Annotation for marking scope of component
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Scope {
    Dependency.Scope value();
}
