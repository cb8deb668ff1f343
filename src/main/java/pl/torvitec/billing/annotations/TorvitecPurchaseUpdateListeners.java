package pl.torvitec.billing.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.billing.internal.annotations.handlers.TorvitecPurchaseUpdateListenersHandler;
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.core.annotations.ExtensionAnnotation;

/**
 * RUNTIME retention is needed so the handler can read the listed classes when the extension is
 * processed.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ExtensionAnnotation(
        handler = TorvitecPurchaseUpdateListenersHandler.class,
        handlerInstance = "torvitecPurchaseUpdateListenersHandler"
)
public @interface TorvitecPurchaseUpdateListeners {
    /**
     * Provide the class of the {@link TorvitecPurchaseUpdateListener}
     * you consider for receiving purchase update callbacks.
     *
     * @return the class of the {@link TorvitecPurchaseUpdateListener}
     */
    Class<? extends TorvitecPurchaseUpdateListener>[] value() default {};
}
