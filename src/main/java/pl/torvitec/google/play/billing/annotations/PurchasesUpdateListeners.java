/*
 * Class-level runtime annotation listing PurchasesUpdatedListener classes. Its ExtensionAnnotation
 * names the purchasesUpdateListenersHandler instance that GooglePlayBillingExtension registers
 * around the purchases delegate.
 */
package pl.torvitec.google.play.billing.annotations;

import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.google.play.billing.internal.annotations.handlers.PurchasesUpdateListenersHandler;

/**
 * Annotation that assigns listeners to be called when purchases are updated.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@ExtensionAnnotation(
        handler = PurchasesUpdateListenersHandler.class,
        handlerInstance = "purchasesUpdateListenersHandler"
)
public @interface PurchasesUpdateListeners {
    /**
     * Lists listener classes, not instances; by default the array is empty and no class is named.
     */
    Class<? extends PurchasesUpdatedListener>[] value() default {};
}
