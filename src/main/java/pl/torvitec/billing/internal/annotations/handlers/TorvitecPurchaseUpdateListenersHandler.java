/*
 * Handles the TorvitecPurchaseUpdateListeners annotation by turning each listed listener class
 * into an instance and registering it with the delegate. The delegate is the one bound as
 * torvitecPurchaseUpdateListenerDelegate, so every listener added here shares the delegate that
 * other code receives. Instances already present in the context are reused, and missing ones are
 * added to the context builder under a generated name and then fetched.
 */
package pl.torvitec.billing.internal.annotations.handlers;

import pl.torvitec.billing.annotations.TorvitecPurchaseUpdateListeners;
import pl.torvitec.billing.internal.listeners.TorvitecPurchaseUpdateListenerDelegate;
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.core.annotations.ExtensionAnnotation;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.exceptions.InstanceNotFoundException;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.core.utils.ReflectionUtils;

public class TorvitecPurchaseUpdateListenersHandler implements ExtensionAnnotation.Handler<TorvitecPurchaseUpdateListeners> {

    /**
     * Set once in the constructor and used only to register listeners.
     */
    private TorvitecPurchaseUpdateListenerDelegate torvitecPurchaseUpdateListenerDelegate;

    public TorvitecPurchaseUpdateListenersHandler(TorvitecPurchaseUpdateListenerDelegate torvitecPurchaseUpdateListenerDelegate) {
        this.torvitecPurchaseUpdateListenerDelegate = torvitecPurchaseUpdateListenerDelegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(TorvitecPurchaseUpdateListeners annotation, Extension extension, ContextBuilder contextBuilder,
                       TorvitecApplication torvitecApplication) {
        // The annotation's value defaults to an empty array, in which case the loop does nothing.
        Class<? extends TorvitecPurchaseUpdateListener>[] listeners = annotation.value();
        for (Class<? extends TorvitecPurchaseUpdateListener> ppul : listeners) {
            try {
                // Looked up by class first, so an instance that is already bound is reused.
                TorvitecPurchaseUpdateListener purchaseUpdateListener = torvitecApplication.getInstance(ppul);
                torvitecPurchaseUpdateListenerDelegate.registerListener(purchaseUpdateListener);
            } catch (InstanceNotFoundException ignored) {
                // Not yet in the context: register it under a generated name and fetch it from there
                String name = "torvitecPurchaseUpdateListener_" + ReflectionUtils.camelCase(ppul.getSimpleName());
                contextBuilder.addInstance(name, ppul);
                // Fetched by name right after it was added, which relies on the builder making the
                // new binding available straight away.
                TorvitecPurchaseUpdateListener purchaseUpdateListener = torvitecApplication.getInstance(name);
                torvitecPurchaseUpdateListenerDelegate.registerListener(purchaseUpdateListener);
            }
        }
    }
}
