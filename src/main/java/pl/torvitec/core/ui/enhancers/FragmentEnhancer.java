/*
 * Callback contract mirroring a support Fragment's lifecycle, including its view creation and
 * restore steps, each method receiving the fragment it acts on.
 */
package pl.torvitec.core.ui.enhancers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

public interface FragmentEnhancer {

    void onCreate(Fragment fragment, Bundle savedInstanceState);

    /**
     * Receives the created view along with the saved state bundle, which is null on a first
     * creation.
     */
    void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState);

    void onActivityCreated(Fragment fragment, Bundle savedInstanceState);

    void onStart(Fragment fragment);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onStop(Fragment fragment);

    void onDestroy(Fragment fragment);

    void onSaveInstanceState(Fragment fragment, Bundle outState);

    void onViewStateRestored(Fragment fragment, Bundle savedInstanceState);

    void onConfigurationChanged(Fragment fragment, Configuration configuration);

    void onOptionsMenuClosed(Fragment fragment, Menu menu);

}
