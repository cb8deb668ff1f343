/*
 * Wires the billing feature into the application context in two phases. setup registers named
 * instances and factories: a listener set, a delegate that reads that set, an annotation handler
 * that feeds that delegate, a Retrofit-based API client, and the billing services that depend on
 * them. onContextReady then fetches the service bound as billingService and registers it with each
 * listener delegate whose callback interface it implements. Several names used in the factories,
 * such as context, googleBillingService, authorizationService and apiRetrofit, are not added here,
 * so they must already be bound by the time the factories run.
 */
package pl.torvitec.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Set;

import pl.torvitec.api.commons.ApiCommonsExtension;
import pl.torvitec.auth.AuthorizationExtension;
import pl.torvitec.auth.services.AuthorizationService;
import pl.torvitec.billing.internal.annotations.handlers.TorvitecPurchaseUpdateListenersHandler;
import pl.torvitec.billing.internal.callbacks.TorvitecPurchaseUpdateListenerActivityCallback;
import pl.torvitec.billing.internal.listeners.TorvitecPurchaseUpdateListenerDelegate;
import pl.torvitec.billing.internal.services.DefaultBillingService;
import pl.torvitec.billing.internal.services.DefaultTorvitecBillingService;
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener;
import pl.torvitec.billing.services.BillingService;
import pl.torvitec.billing.services.TorvitecBillingApiService;
import pl.torvitec.billing.services.TorvitecBillingService;
import pl.torvitec.core.annotations.ActivityLifecycleCallbacks;
import pl.torvitec.core.annotations.Meta;
import pl.torvitec.core.annotations.Requires;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.extension.Extension;
import pl.torvitec.google.play.billing.GooglePlayBillingExtension;
import pl.torvitec.google.play.billing.internal.listeners.BillingClientStateListenerDelegate;
import pl.torvitec.google.play.billing.internal.listeners.PurchasesUpdatedListenerDelegate;
import pl.torvitec.google.play.billing.services.GoogleBillingService;

import retrofit2.Retrofit;

/**
 * Billing extension for payments and billing related stuff.
 *
 * @see BillingService
 * @see TorvitecBillingService
 */
@ActivityLifecycleCallbacks(TorvitecPurchaseUpdateListenerActivityCallback.class)
@Meta(name = "Torvitec Billing")
@Requires({ApiCommonsExtension.class, AuthorizationExtension.class, GooglePlayBillingExtension.class})
public class BillingExtension implements Extension {

    // The set is added and then read back by the delegate factory under this same key, so both
    // uses must keep the same string.
    public static final String TORVITEC_PURCHASE_UPDATE_LISTENERS_SET = "torvitecPurchaseUpdateListenersSet";

    // Instances are resolved by name, so each name passed to getInstance must match a name or
    // alias given to addInstance here or elsewhere.
    @Override
    public void setup(ContextBuilder contextBuilder, Configuration configuration) {
        // The delegate is bound under two names, its own and the alias
        // torvitecPurchaseUpdateListener, and the handler and DefaultTorvitecBillingService both
        // receive that same instance.
        contextBuilder.addSet(TORVITEC_PURCHASE_UPDATE_LISTENERS_SET)
                .addInstance("torvitecPurchaseUpdateListenerDelegate", TorvitecPurchaseUpdateListenerDelegate.class,
                        instanceFactory -> {
                            // The delegate receives the whole listener set at construction, so
                            // listeners gathered in the set reach it through this factory.
                            Set<TorvitecPurchaseUpdateListener> listeners =
                                    instanceFactory.getInstance(TORVITEC_PURCHASE_UPDATE_LISTENERS_SET);
                            return new TorvitecPurchaseUpdateListenerDelegate(listeners);
                        })
                .withAlias("torvitecPurchaseUpdateListener")
                .addInstance("torvitecPurchaseUpdateListenersHandler", TorvitecPurchaseUpdateListenersHandler.class,
                        instanceFactory -> {
                            // Fetched by the primary name, not the alias, so the lookup depends on
                            // that exact string.
                            TorvitecPurchaseUpdateListenerDelegate listenerDelegate =
                                    instanceFactory.getInstance("torvitecPurchaseUpdateListenerDelegate");
                            return new TorvitecPurchaseUpdateListenersHandler(listenerDelegate);
                        })
                .addInstance("defaultBillingService", BillingService.class,
                        factory -> new DefaultBillingService(factory.getInstance("context"),
                                factory.getInstance("googleBillingService"),
                                factory.getInstance("torvitecBillingService"),
                                factory.getInstance("authorizationService"))).autoConstruct().withAlias("billingService")
                .addInstance("retrofitTorvitecBillingApiService", TorvitecBillingApiService.class,
                        instanceFactory -> {
                            // The Retrofit instance comes from the context under apiRetrofit,
                            // which is not bound in this setup.
                            Retrofit retrofitLoggedOut = instanceFactory.getInstance("apiRetrofit");
                            // Retrofit generates the implementation from the annotated
                            // TorvitecBillingApiService interface.
                            return retrofitLoggedOut.create(TorvitecBillingApiService.class);
                        }).withAlias("torvitecBillingApiService")
                .addInstance("defaultTorvitecBillingService", TorvitecBillingService.class,
                        factory -> new DefaultTorvitecBillingService(factory.getInstance("context"),
                                factory.getInstance("authorizationService"),
                                factory.getInstance("torvitecBillingApiService"),
                                factory.getInstance("torvitecPurchaseUpdateListenerDelegate"))).autoConstruct().withAlias("torvitecBillingService");
    }

    // The three checks are independent, not else-if, so a billing service that implements several
    // of these interfaces is registered with every matching delegate. For example, a service
    // implementing both PurchasesUpdatedListener and BillingClientStateListener ends up in two
    // delegates.
    @Override
    public void onContextReady(InstanceFactory instanceFactory) {
        // Looked up through the alias, so whatever is bound as billingService is inspected, not
        // necessarily DefaultBillingService.
        BillingService billingService = instanceFactory.getInstance("billingService");
        if (billingService instanceof TorvitecPurchaseUpdateListener) {
            TorvitecPurchaseUpdateListenerDelegate listenerDelegate =
                    instanceFactory.getInstance(TorvitecPurchaseUpdateListenerDelegate.class);
            listenerDelegate.registerListener((TorvitecPurchaseUpdateListener) billingService);
        }
        if (billingService instanceof PurchasesUpdatedListener) {
            // This delegate, like the BillingClientStateListenerDelegate below, is fetched by type
            // and is not added in setup, so it has to be present in the context before this runs.
            PurchasesUpdatedListenerDelegate listenerDelegate =
                    instanceFactory.getInstance(PurchasesUpdatedListenerDelegate.class);
            listenerDelegate.registerListener((PurchasesUpdatedListener) billingService);
        }
        if (billingService instanceof BillingClientStateListener) {
            BillingClientStateListenerDelegate listenerDelegate =
                    instanceFactory.getInstance(BillingClientStateListenerDelegate.class);
            listenerDelegate.registerListener((BillingClientStateListener) billingService);
        }
    }
}
