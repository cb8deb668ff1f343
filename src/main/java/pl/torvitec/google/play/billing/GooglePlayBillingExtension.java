/*
 * Registers the Google Play Billing components in the application context and starts the billing
 * connection once the context is ready. Listeners gathered in the two named sets are wrapped by
 * delegate instances, and the BillingClient and billing service receive those delegates instead of
 * individual listeners. The two handlers named by the listener annotations are built around the
 * same delegates. After setup, onContextReady connects the BillingClient and reports its
 * connection state through the client-state delegate.
 */
package pl.torvitec.google.play.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Set;

import pl.torvitec.core.annotations.ActivityLifecycleCallbacks;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.google.play.billing.internal.annotations.handlers.BillingClientStateListenersHandler;
import pl.torvitec.google.play.billing.internal.annotations.handlers.PurchasesUpdateListenersHandler;
import pl.torvitec.google.play.billing.internal.callbacks.PurchasesUpdateAndClientStateActivityCallback;
import pl.torvitec.google.play.billing.internal.listeners.BillingClientStateListenerDelegate;
import pl.torvitec.google.play.billing.internal.listeners.PurchasesUpdatedListenerDelegate;
import pl.torvitec.google.play.billing.internal.services.DefaultGoogleBillingService;
import pl.torvitec.google.play.billing.services.GoogleBillingService;

@ActivityLifecycleCallbacks(PurchasesUpdateAndClientStateActivityCallback.class)
@Meta(name = "Google Play Billing")
public class GooglePlayBillingExtension implements Extension {

    /**
     * Context names of the sets passed to the two delegates' constructors.
     */
    public static final String PURCHASES_UPDATED_LISTENERS_SET = "purchasesUpdatedListenersSet";
    public static final String BILLING_CLIENT_STATE_LISTENERS_SET = "billingClientStateListenersSet";

    @Override
    public void setup(ContextBuilder builder, Configuration configuration) {
        // Each factory lambda looks up its dependencies by name or alias through the
        // InstanceFactory it receives. For example, the BillingClient gets the purchases delegate
        // through the alias purchasesUpdatedListener, and the service gets the same delegate by
        // its own name, so both share one instance.
        builder.addSet(PURCHASES_UPDATED_LISTENERS_SET)
            .addInstance("purchasesUpdatedListenerDelegate", PurchasesUpdatedListenerDelegate.class,
                factory -> new PurchasesUpdatedListenerDelegate(
                    (Set) factory.getInstance(PURCHASES_UPDATED_LISTENERS_SET)
                )
            ).withAlias("purchasesUpdatedListener")
            .addSet(BILLING_CLIENT_STATE_LISTENERS_SET)
            .addInstance("billingClientStateListenerDelegate", BillingClientStateListenerDelegate.class,
                factory -> new BillingClientStateListenerDelegate(
                    (Set) factory.getInstance(BILLING_CLIENT_STATE_LISTENERS_SET)
                )
            ).withAlias("billingClientStateListener")
            .addInstance("billingClient", BillingClient.class,
                factory -> BillingClient.newBuilder((Context) factory.getInstance("context"))
                    .setListener((PurchasesUpdatedListener) factory.getInstance("purchasesUpdatedListener"))
                    .enablePendingPurchases()
                    .build())
            .addInstance("defaultGoogleBillingService", GoogleBillingService.class,
                factory -> new DefaultGoogleBillingService(
                    (Context) factory.getInstance("context"),
                    (BillingClient) factory.getInstance("billingClient"),
                    (BillingClientStateListenerDelegate) factory.getInstance("billingClientStateListenerDelegate"),
                    (PurchasesUpdatedListenerDelegate) factory.getInstance("purchasesUpdatedListenerDelegate")
                )
            ).autoConstruct().withAlias("googleBillingService")
            .addInstance("purchasesUpdateListenersHandler", PurchasesUpdateListenersHandler.class,
                factory -> new PurchasesUpdateListenersHandler((PurchasesUpdatedListenerDelegate) factory.getInstance("purchasesUpdatedListenerDelegate"))
            ).addInstance("billingClientStateListenersHandler", BillingClientStateListenersHandler.class,
                factory -> new BillingClientStateListenersHandler((BillingClientStateListenerDelegate) factory.getInstance("billingClientStateListenerDelegate"))
        );
    }

    /**
     * startConnection returns at once; the client-state delegate, fetched through its alias
     * billingClientStateListener, later receives the setup-finished and disconnection callbacks.
     */
    @Override
    public void onContextReady(InstanceFactory instanceFactory) {
        ((BillingClient) instanceFactory.getInstance("billingClient"))
            .startConnection((BillingClientStateListener) instanceFactory.getInstance("billingClientStateListener"));
    }
}
