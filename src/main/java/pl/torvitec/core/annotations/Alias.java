package pl.torvitec.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for marking aliases of classes
 *
 * Sample:
 * <pre>
 *     {@code
 *         @Alias("your.alias")
 *         public class YourClass {
 *             public String getText() {
 *                 return "text";
 *             }
 *         }
 *     }
 * </pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Alias {
    /**
     * Alias name for the annotated class; it has no default, so every use must supply one.
     */
    String value();
}
