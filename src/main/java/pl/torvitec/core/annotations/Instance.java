package pl.torvitec.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for marking instances of classes
 *
 * Basic sample:
 * <pre class="brush: java">
 *     {@code
 *         //that will create instance of YourClass
 *         @Instance
 *         public class YourClass {
 *             public String getText() {
 *                 return "text";
 *             }
 *         }
 *     }
 * </pre>
 * <p>
 *     Sample with all available parameters:
 * </p>
 * <pre class="brush: java">
 *     {@code
 *         //this annotation will create an instance named "instanceName" extending "parentName"
 *         @Instance(value = "instanceName", parent = "parentName")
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
public @interface Instance {
    /**
     * name and value both default to empty; the sample above sets the instance name through value.
     */
    String name() default "";
    String value() default "";
    /**
     * Name of the instance this one extends; empty means none, as with the other two elements.
     */
    String parent() default "";
}
