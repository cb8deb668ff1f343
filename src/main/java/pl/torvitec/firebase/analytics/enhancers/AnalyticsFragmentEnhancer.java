/*
 * Reports a screen-view event through the analytics service each time a fragment resumes. The
 * screen name comes from the fragment's Analyse annotation or from its class name. Whether
 * fragments without the annotation are reported depends on the fragment-logging flag in the
 * injected configuration. The configuration and the service come through setters and must be set
 * before the first resume.
 */
package pl.torvitec.firebase.analytics.enhancers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.enhancers.FragmentEnhancer;
import pl.torvitec.core.utils.StringUtils;
import pl.torvitec.firebase.analytics.annotations.Analyse;
import pl.torvitec.firebase.analytics.services.FirebaseAnalyticsService;

public class AnalyticsFragmentEnhancer implements FragmentEnhancer {
    private Torvitec torvitec;
    private Configuration configuration;
    private FirebaseAnalyticsService firebaseAnalyticsService;

    public AnalyticsFragmentEnhancer() {
    }

    @Override
    public void onCreate(Fragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Fragment fragment, Bundle bundle) {

    }

    @Override
    public void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Fragment fragment) {

    }

    @Override
    public void onResume(Fragment fragment) {
        // The annotation wins over the configuration: an annotated fragment is judged only by its
        // annotation, so skip suppresses reporting even when automatic logging is on.
        if(fragment.getClass().isAnnotationPresent(Analyse.class)) {
            Analyse annotation = fragment.getClass().getAnnotation(Analyse.class);
            if(annotation.skip()) {
                return;
            }
            String screenName = annotation.screenName();
            // Example: a class SettingsFragment annotated without a screen name is reported as
            // SettingsFragment; with screenName "Settings" it is reported as Settings.
            if(StringUtils.isBlank(screenName)) {
                screenName = fragment.getClass().getSimpleName();
            }
            // Runs on every resume, so coming back to the same fragment sends the event again.
            firebaseAnalyticsService.sendCurrentScreenEvent(fragment.getActivity(), screenName);
        } else if (configuration.getBoolean("firebase.analytics.log.fragments", false)) {
            String screenName = fragment.getClass().getSimpleName();
            firebaseAnalyticsService.sendCurrentScreenEvent(fragment.getActivity(), screenName);
        }
    }

    @Override
    public void onPause(Fragment fragment) {

    }

    @Override
    public void onStop(Fragment fragment) {

    }

    @Override
    public void onDestroy(Fragment fragment) {

    }

    @Override
    public void onSaveInstanceState(Fragment fragment, Bundle outState) {

    }

    @Override
    public void onViewStateRestored(Fragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Fragment fragment, android.content.res.Configuration newConfig) {

    }

    @Override
    public void onOptionsMenuClosed(Fragment fragment, Menu menu) {

    }

    public void setTorvitec(Torvitec torvitec) {
        this.torvitec = torvitec;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setFirebaseAnalyticsService(FirebaseAnalyticsService firebaseAnalyticsService) {
        this.firebaseAnalyticsService = firebaseAnalyticsService;
    }
}
