package pl.torvitec.commons.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.commons.internal.annotations.handlers.IncludeSharedPreferencesConfigurationHandler;
import pl.torvitec.core.annotations.ExtensionAnnotation;

/**
 * Includes a {@link android.content.SharedPreferences}-based configuration provider.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ExtensionAnnotation(handler = IncludeSharedPreferencesConfigurationHandler.class,
        handlerInstance = "includeSharedPreferencesConfigurationHandler")
public @interface IncludeSharedPreferencesConfiguration {

    /**
     * Passed to the provider as its priority; 20 matches the provider's own default.
     */
    int priority() default 20;


    /**
     * When true, the registered provider reports READ_ONLY mode instead of READ_WRITE.
     */
    boolean readOnly() default false;

    /**
     * Custom name of the {@link android.content.SharedPreferences} to use.
     *
     * @return Shared preferences name. When left as {@code "__DEFAULT__"}, the application's
     * default shared preferences name is used.
     */
    String value() default "__DEFAULT__";
}
