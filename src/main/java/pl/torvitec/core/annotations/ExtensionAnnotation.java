package pl.torvitec.core.annotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;

/**
 * Marks annotations that are processed for extensions by a {@code Handler} class or instance.
 * <p/>
 * Handlers may use the {@link ContextBuilder} of an {@link Extension} to change its behavior.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ExtensionAnnotation {

    /**
     * @return Class of an extension handler.
     */
    Class<? extends Handler<? extends Annotation>> handler();

    /**
     * @return Name of the handler instance to use; empty when none is given.
     */
    String handlerInstance() default "";

    /**
     * Handlers are used to process annotated classes.
     *
     * @param <A> Annotation type.
     */
    interface Handler<A extends Annotation> {

        /**
         * Handles the extension's rules defined by an annotation.
         *
         * @param annotation         The annotation to be handled.
         * @param extension          Extension instance, which is being processed.
         * @param contextBuilder     Context builder for the {@code extension}.
         * @param torvitecApplication Torvitec application object.
         */
        void handle(A annotation, Extension extension, ContextBuilder contextBuilder,
                    TorvitecApplication torvitecApplication);

    }

}
