/*
 * Class-level runtime annotation listing BillingClientStateListener classes. Its
 * ExtensionAnnotation names the billingClientStateListenersHandler instance that
 * GooglePlayBillingExtension registers, and that handler is built around the client-state
 * delegate.
 */
package pl.torvitec.google.play.billing.annotations;

import com.android.billingclient.api.BillingClientStateListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.google.play.billing.internal.annotations.handlers.BillingClientStateListenersHandler;

/**
 * Annotation that assigns listeners to be called when the BillingClient state changes.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@ExtensionAnnotation(
        handler = BillingClientStateListenersHandler.class,
        handlerInstance = "billingClientStateListenersHandler"
)
public @interface BillingClientStateListeners {
    /**
     * Lists listener classes, not instances; by default the array is empty and no class is named.
     */
    Class<? extends BillingClientStateListener>[] value() default {};
}
