/*
 * Wraps Firebase Analytics in a service that names common events and parameters and sends them as
 * Bundles. Callers either fire an event directly through a sendEvent overload, or get an
 * EventBuilder from build or a buildXxxEvent helper, chain with/withValue calls and finish with
 * send. Every path ends in sendEvent(String, Bundle), which calls logEvent. Whether collection is
 * on is read from the "firebase.analytics.enabled" configuration key at construction, defaulting
 * to true. enableAnalytics and disableAnalytics later change it, writing the key back and toggling
 * collection together.
 */
package pl.torvitec.firebase.analytics.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.google.firebase.analytics.FirebaseAnalytics;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecRuntimeException;

public class FirebaseAnalyticsService {

    /**
     * Event names and Bundle keys; several match names Firebase Analytics itself defines, such as
     * login, sign_up, view_item and select_content.
     */
    public static final String SIGN_UP_EVENT = "sign_up";
    public static final String LOGIN_EVENT = "login";
    public static final String NEW_ACTION = "new";
    public static final String SAVE_ACTION = "save";
    public static final String ADD_ACTION = "add";
    public static final String EDIT_ACTION = "edit";
    public static final String DISCARD_ACTION = "discard";
    public static final String SHARE_ACTION = "share";
    public static final String OPEN_ACTION = "open";
    public static final String VIEW_ACTION = "view_item";
    public static final String CLOSE_ACTION = "close";
    public static final String SELECT_ACTION = "select_content";
    public static final String SIGN_UP_METHOD_PARAM = "sign_up_method";
    public static final String SCREEN_NAME_PARAM = "screen_name";
    public static final String ITEM_NAME_PARAM = "item_name";
    public static final String VALUE_PARAM = "value";
    public static final String ITEM_CATEGORY_PARAM = "item_category";
    public static final String ITEM_LOCATION_ID_PARAM = "item_location_id";
    public static final String PRICE_PARAM = "price";
    public static final String QUANTITY_PARAM = "quantity";
    public static final String SCORE_PARAM = "score";
    public static final String LEVEL_PARAM = "level";
    public static final String LOCATION_PARAM = "location";
    public static final String END_DATE_PARAM = "end_date";
    public static final String START_DATE_PARAM = "start_date";
    public static final String NUMBER_OF_ROOMS_PARAM = "number_of_rooms";
    public static final String NUMBER_OF_NIGHTS_PARAM = "number_of_nights";
    public static final String NUMBER_OF_PASSENGERS_PARAM = "number_of_passengers";
    public static final String ORIGIN_PARAM = "origin";
    public static final String DESTINATION_PARAM = "destination";
    public static final String TRAVEL_CLASS_PARAM = "travel_class";
    public static final String TRANSACTION_ID_PARAM = "transaction_id";
    public static final String CURRENCY_PARAM = "currency";
    public static final String VIRTUAL_CURRENCY_NAME_PARAM = "virtual_currency_name";
    public static final String COUPON_PARAM = "coupon";
    public static final String SHIPPING_PARAM = "shipping";
    public static final String TAX_PARAM = "tax";
    public static final String SEARCH_TERM_PARAM = "search_term";
    public static final String ACHIEVEMENT_ID_PARAM = "achievement_id";
    public static final String CHARACTER_PARAM = "character";
    public static final String ITEM_ID_PARAM = "item_id";
    public static final String FLIGHT_NUMBER_PARAM = "flight_number";
    public static final String CONTENT_TYPE_PARAM = "content_type";
    public static final String GROUP_ID_PARAM = "group_id";

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Kept so enableAnalytics and disableAnalytics can write the collection flag back.
     */
    private TorvitecConfiguration configuration;
    private Torvitec torvitec;

    /**
     * Protected, so only subclasses or code in this package can create the service. The
     * configuration must be a TorvitecConfiguration, or the cast throws ClassCastException.
     */
    protected FirebaseAnalyticsService(Context context, Configuration configuration){
        this.configuration = (TorvitecConfiguration) configuration;

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Collection starts enabled unless the configuration holds false for the key, so a missing
        // key means analytics is on.
        firebaseAnalytics.setAnalyticsCollectionEnabled(configuration.getBoolean("firebase.analytics.enabled", true));
    }

    /**
     * Each buildXxxEvent pair returns an unsent builder for a fixed event name. The one-argument
     * form adds screen_name and the no-argument form adds nothing. The caller must still call
     * send.
     */
    public EventBuilder buildLoginEvent(@NonNull String screenName){
        return build(LOGIN_EVENT)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildLoginEvent(){
        return build(LOGIN_EVENT);
    }

    public EventBuilder buildSignUpEvent(@NonNull String screenName){
        return build(SIGN_UP_EVENT)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildSignUpEvent(){
        return build(SIGN_UP_EVENT);
    }

    public EventBuilder buildSaveEvent(@NonNull String screenName){
        return build(SAVE_ACTION)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildSaveEvent(){
        return build(SAVE_ACTION);
    }

    public EventBuilder buildNewEvent(@NonNull String screenName){
        return build(NEW_ACTION)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildNewEvent(){
        return build(NEW_ACTION);
    }

    public EventBuilder buildAddEvent(@NonNull String screenName){
        return build(ADD_ACTION)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildAddEvent(){
        return build(ADD_ACTION);
    }

    public EventBuilder buildEditEvent(@NonNull String screenName){
        return build(EDIT_ACTION)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildEditEvent(){
        return build(EDIT_ACTION);
    }

    public EventBuilder buildDiscardEvent(@NonNull String screenName){
        return build(DISCARD_ACTION)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildDiscardEvent(){
        return build(DISCARD_ACTION);
    }

    public EventBuilder buildShareEvent(@NonNull String screenName){
        return build(SHARE_ACTION)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    public EventBuilder buildShareEvent(){
        return build(SHARE_ACTION);
    }

    /**
     * Open, view and close always put the item name into item_name; the two-argument forms also
     * add screen_name first.
     */
    public EventBuilder buildOpenEvent(@NonNull String screenName, @NonNull String itemName){
        return build(OPEN_ACTION)
                .with(SCREEN_NAME_PARAM, screenName)
                .with(ITEM_NAME_PARAM, itemName);
    }

    public EventBuilder buildOpenEvent(@NonNull String itemName){
        return build(OPEN_ACTION)
                .with(ITEM_NAME_PARAM, itemName);
    }

    public EventBuilder buildViewEvent(@NonNull String screenName, @NonNull String itemName){
        return build(VIEW_ACTION)
                .with(SCREEN_NAME_PARAM, screenName)
                .with(ITEM_NAME_PARAM, itemName);
    }

    public EventBuilder buildViewEvent(@NonNull String itemName){
        return build(VIEW_ACTION)
                .with(ITEM_NAME_PARAM, itemName);
    }

    public EventBuilder buildCloseEvent(@NonNull String screenName, @NonNull String itemName){
        return build(CLOSE_ACTION)
                .with(SCREEN_NAME_PARAM, screenName)
                .with(ITEM_NAME_PARAM, itemName);
    }

    public EventBuilder buildCloseEvent(@NonNull String itemName){
        return build(CLOSE_ACTION)
                .with(ITEM_NAME_PARAM, itemName);
    }

    public EventBuilder buildSelectEvent(@NonNull String screenName, @NonNull String itemName, @Nullable String valueKey, @Nullable Long valueLong){
        EventBuilder eventBuilder = build(SELECT_ACTION).with(SCREEN_NAME_PARAM, screenName).with(ITEM_NAME_PARAM, itemName);
        // valueLong wins over valueKey. With valueKey "x" and valueLong 5, the bundle gets value
        // as long 5 and the string is dropped. Only when valueLong is null is "x" stored, and with
        // both null no value key is set.
        if(valueLong != null){
            eventBuilder.withValue(valueLong);
        }else if(valueKey != null){
            eventBuilder.with(VALUE_PARAM, valueKey);
        }
        return eventBuilder;
    }

    /**
     * Same precedence between valueLong and valueKey as above, only without screen_name.
     */
    public EventBuilder buildSelectEvent(@NonNull String itemName, @Nullable String valueKey, @Nullable Long valueLong){
        EventBuilder eventBuilder = build(SELECT_ACTION).with(ITEM_NAME_PARAM, itemName);
        if(valueLong != null){
            eventBuilder.withValue(valueLong);
        }else if(valueKey != null){
            eventBuilder.with(VALUE_PARAM, valueKey);
        }
        return eventBuilder;
    }

    /**
     * Screen name comes first and action second, unlike build(String), so swapped arguments send
     * an event named after the screen.
     */
    public EventBuilder build(@NonNull String screenName, @NonNull @Size(min = 1, max = 40) String action){
        return build(action)
                .with(SCREEN_NAME_PARAM, screenName);
    }

    /**
     * Creates a fresh builder with an empty Bundle on each call; nothing is sent until send.
     */
    public EventBuilder build(@NonNull String action){
        return new EventBuilder(action, this);
    }

    /**
     * Shortcut for an event carrying only screen_name and item_name; it bypasses the builder and
     * so its 25-parameter check.
     */
    public void sendEvent(@NonNull String screenName, @NonNull @Size(min = 1, max = 40) String eventName, @NonNull String itemName){
        Bundle bundle = new Bundle();
        bundle.putString(SCREEN_NAME_PARAM, screenName);
        bundle.putString(ITEM_NAME_PARAM, itemName);

        sendEvent(eventName, bundle);
    }

    public void sendEvent(@NonNull @Size(min = 1, max = 40) String eventName, @NonNull String itemName){
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_NAME_PARAM, itemName);

        sendEvent(eventName, bundle);
    }

    public void sendEvent(@NonNull @Size(min = 1, max = 40) String eventName, Bundle bundle){
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Sends an empty Bundle rather than null.
     */
    public void sendEvent(@NonNull @Size(min = 1, max = 40) String eventName){
        sendEvent(eventName, new Bundle());
    }

    public void sendCurrentScreenEvent(Activity activity, @NonNull String screenName){
        // The screen name is passed both as the screen name and as the screen class override.
        firebaseAnalytics.setCurrentScreen(activity, screenName, screenName);
    }

    public void setUserId(@NonNull String username){
        firebaseAnalytics.setUserId(username);
    }

    /**
     * As with event names, the key and value size limits are lint annotations, not runtime checks.
     */
    public void setUserProperty(@NonNull @Size(min = 1, max = 24) String key, @NonNull @Size(max = 36) String value){
        firebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Writes the flag back before toggling so the stored configuration and the live collection
     * state agree; disableAnalytics mirrors this with false.
     */
    public void enableAnalytics(){
        configuration.setBoolean("firebase.analytics.enabled", true);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public void disableAnalytics(){
        configuration.setBoolean("firebase.analytics.enabled", false);
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    public void setTorvitec(Torvitec torvitec) {
        this.torvitec = torvitec;
    }

    /**
     * Inner class: each builder holds the service it sends through and owns one Bundle that
     * accumulates parameters.
     */
    public class EventBuilder {

        private FirebaseAnalyticsService firebaseAnalyticsService;
        private String action;
        private Bundle bundle;

        EventBuilder(@NonNull String action, @NonNull FirebaseAnalyticsService firebaseAnalyticsService){
            this.firebaseAnalyticsService = firebaseAnalyticsService;
            this.action = action;
            bundle = new Bundle();
        }

        /**
         * All with and withValue overloads store into the same Bundle and return this for
         * chaining. A repeated key replaces the earlier entry, even across types, so
         * with(VALUE_PARAM, "a") followed by withValue(3L) leaves value as long 3.
         */
        public EventBuilder with(@NonNull  String key, @NonNull String value){
            bundle.putString(key, value);
            return this;
        }

        public EventBuilder with(@NonNull String key, @NonNull Long value){
            bundle.putLong(key, value);
            return this;
        }

        public EventBuilder with(@NonNull String key, @NonNull Double value){
            bundle.putDouble(key, value);
            return this;
        }

        public EventBuilder withValue(@NonNull Long value){
            bundle.putLong(VALUE_PARAM, value);
            return this;
        }

        public EventBuilder withValue(@NonNull Double value){
            bundle.putDouble(VALUE_PARAM, value);
            return this;
        }

        public void send(){
            // Counts distinct keys, since repeated keys overwrite: 25 keys pass, and 26 throw
            // before anything is logged.
            if(bundle.size() > 25) {
                throw new TorvitecRuntimeException("There is more than 25 parameters of " + action + " event");
            }

            // send does not clear the Bundle, so calling it again logs the same parameters again.
            firebaseAnalyticsService.sendEvent(action, bundle);
        }


    }
}
