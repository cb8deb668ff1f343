/*
 * Screen that shows AboutFragment inside the shared single-container layout.
 */
package pl.torvitec.ui.activities;

import android.os.Bundle;

import pl.torvitec.R;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.ui.fragments.AboutFragment;

public class AboutActivity extends TorvitecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first because replaceFragment targets its R.id.container view.
        setContentView(R.layout.fragment_activity_layout);

        AboutFragment aboutFragment = new AboutFragment();
        replaceFragment(aboutFragment, R.id.container);
    }
}
