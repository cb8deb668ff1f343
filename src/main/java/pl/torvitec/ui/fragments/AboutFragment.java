/*
 * Builds the About screen: inflates its layout, fills in the app name, icon and version from the
 * package manager, and shows only the menu items and link views that AboutUiHelper reports as
 * configured. Each menu action and link click is handed to that helper, so the fragment itself
 * only wires views to helper calls. setHasOptionsMenu in onCreateView is what makes the framework
 * call onCreateOptionsMenu and onOptionsItemSelected. A hidden tap counter on the platform image
 * opens a developer dialog whose text the helper builds.
 */
package pl.torvitec.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.torvitec.R;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.ui.helpers.AboutUiHelper;

public class AboutFragment extends TorvitecFragment {

    @Inject("configuration")
    private Configuration configuration;

    /**
     * Source of every enabled flag and click action used below; every menu and link handler here
     * calls into it.
     */
    @Inject("aboutUiHelper")
    private AboutUiHelper aboutUiHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the framework never calls onCreateOptionsMenu, so the share and
        // contact items would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.about_fragment_layout, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_about_activity, menu);
        // Both items are always inflated and then hidden, so the menu resource must define both
        // ids or findItem returns null here.
        if (!aboutUiHelper.isShareEnabled()) {
            menu.findItem(R.id.action_share_app).setVisible(false);
        }
        if (!aboutUiHelper.isEmailEnabled()) {
            menu.findItem(R.id.action_contact_us).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Returning true marks the selection as handled; any other id falls through to the
        // superclass.
        if (itemId == R.id.action_share_app) {
            aboutUiHelper.shareApp();
            return true;
        } else if (itemId == R.id.action_contact_us) {
            aboutUiHelper.contactUs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                // Flags value 0 asks for the basic package info, which is enough for the icon
                // resource and versionName read below.
                PackageInfo pinfo = fragmentActivity.getPackageManager().getPackageInfo(fragmentActivity.getPackageName(), 0);
                ((TextView) view.findViewById(R.id.app_name_label)).setText(aboutUiHelper.getApplicationName());
                int iconResId = pinfo.applicationInfo.icon;
                ((ImageView) view.findViewById(R.id.app_logo)).setImageResource(iconResId);
                String versionName = pinfo.versionName;
                ((TextView) view.findViewById(R.id.app_version)).setText(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the name, logo and version views keep what the layout
            // defines, and the rest of the screen is still set up.
            Log.d("AboutActivity", e.getMessage(), e);
        }

        ((ImageView) view.findViewById(R.id.torvitec_platform_image)).setOnClickListener(new View.OnClickListener() {
            // The tap count lives in this listener instance, so it starts again from zero whenever
            // the view is recreated.
            int counter = 0;

            @Override
            public void onClick(View v) {
                counter++;
                // Example: taps 1 to 7 do nothing, tap 8 shows the almost-ready toast, tap 9 does
                // nothing, and tap 10 resets the count to 0 and opens the dialog, so the next
                // dialog needs ten more taps.
                if (counter == 10) {
                    counter = 0;
                    // getDevInfo reads the platform version and the loaded extensions from the
                    // helper's Torvitec instance, which the helper only receives through
                    // setTorvitec.
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.about_dev_dialog_title)
                            .content(aboutUiHelper.getDevInfo())
                            .positiveText(android.R.string.ok)
                            .show();
                } else if (counter == 8) {
                    Toast.makeText(getContext(), R.string.about_dev_almost_ready_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // isSocialEnabled checks only the five profile links and not the site URL, so the site
        // link below appears only when at least one profile id is also configured.
        if (aboutUiHelper.isSocialEnabled()) {
            view.findViewById(R.id.social_links_label).setVisibility(View.VISIBLE);


            if (aboutUiHelper.isSiteEnabled()) {
                // Each link view is made visible and wired only if its id or URL is non-empty in
                // the configuration; the helper checks the same flag again when the view is
                // clicked.
                View siteLinkView = view.findViewById(R.id.site_link);
                siteLinkView.setVisibility(View.VISIBLE);
                siteLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutUiHelper.openAppSite();
                    }
                });
            }

            if (aboutUiHelper.isFacebookEnabled()) {
                View fbLinkView = view.findViewById(R.id.facebook_link);
                fbLinkView.setVisibility(View.VISIBLE);
                fbLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutUiHelper.openFacebookProfile();
                    }
                });
            }

            if (aboutUiHelper.isTwitterEnabled()) {
                View twitterLinkView = view.findViewById(R.id.twitter_link);
                twitterLinkView.setVisibility(View.VISIBLE);
                twitterLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutUiHelper.openTwitterProfile();
                    }
                });
            }

            if (aboutUiHelper.isGooglePlusEnabled()) {
                View gplusLinkView = view.findViewById(R.id.gplus_link);
                gplusLinkView.setVisibility(View.VISIBLE);
                gplusLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutUiHelper.openGooglePlusProfile();
                    }
                });
            }

            if (aboutUiHelper.isYoutubeEnabled()) {
                View ytLinkView = view.findViewById(R.id.youtube_link);
                ytLinkView.setVisibility(View.VISIBLE);
                ytLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutUiHelper.openYoutubeProfile();
                    }
                });
            }

            if (aboutUiHelper.isInstagramEnabled()) {
                View inLinkView = view.findViewById(R.id.instagram_link);
                inLinkView.setVisibility(View.VISIBLE);
                inLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aboutUiHelper.openInstagramProfile();
                    }
                });
            }
        }
    }
}
