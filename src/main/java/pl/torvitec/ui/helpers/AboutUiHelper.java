package pl.torvitec.ui.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import pl.torvitec.R;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ExtensionManager;
import pl.torvitec.ui.utils.SocialUtils;

/**
 * Helper class for About screen logic.
 */
public class AboutUiHelper {

    private Context context;
    private Configuration configuration;
    /**
     * Set only through setTorvitec, not the constructor; getDevInfo dereferences it, so it must be
     * set before the developer dialog opens.
     */
    private Torvitec torvitec;

    private String siteUrl;
    private boolean siteEnabled;
    private String facebookId;
    private boolean facebookEnabled;
    private String twitterId;
    private boolean twitterEnabled;
    private String googlePlusId;
    private boolean googlePlusEnabled;
    private String youtubeId;
    private boolean youtubeEnabled;
    private String instagramId;
    private boolean instagramEnabled;
    private boolean shareEnabled;
    private String emailAddress;
    private boolean emailEnabled;

    /**
     * All flags are computed once here, so later configuration changes are not picked up. A
     * missing or empty value leaves the matching flag false, since TextUtils.isEmpty treats null
     * as empty.
     */
    public AboutUiHelper(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;

        siteUrl = configuration.getString("ui.about.site.url");
        if (!TextUtils.isEmpty(siteUrl)) {
            siteEnabled = true;
        }
        facebookId = configuration.getString("ui.about.facebook.id");
        if (!TextUtils.isEmpty(facebookId)) {
            facebookEnabled = true;
        }
        twitterId = configuration.getString("ui.about.twitter.id");
        if (!TextUtils.isEmpty(twitterId)) {
            twitterEnabled = true;
        }
        googlePlusId = configuration.getString("ui.about.gplus.id");
        if (!TextUtils.isEmpty(googlePlusId)) {
            googlePlusEnabled = true;
        }
        youtubeId = configuration.getString("ui.about.youtube.id");
        if (!TextUtils.isEmpty(youtubeId)) {
            youtubeEnabled = true;
        }
        instagramId = configuration.getString("ui.about.instagram.id");
        if (!TextUtils.isEmpty(instagramId)) {
            instagramEnabled = true;
        }
        // Unlike the other entries, sharing is on by default and only turns off when this key is
        // explicitly false.
        shareEnabled = configuration.getBoolean("ui.about.share.enabled", true);
        emailAddress = configuration.getString("ui.about.developer.email");
        if (!TextUtils.isEmpty(emailAddress)) {
            emailEnabled = true;
        }
    }

    /**
     * Get name of application.
     *
     * @return name of application
     */
    public String getApplicationName() {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label is not a string resource; the plain nonLocalizedLabel is
        // used then, otherwise the resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Open application page in default web browser.
     */
    public void openAppSite() {
        // Each open method checks its flag again, so a call for a disabled entry does nothing
        // instead of passing a null or empty id on.
        if (siteEnabled) {
            SocialUtils.openPage(context, siteUrl);
        }
    }

    /**
     * Open application Facebook profile page in Facebook app or web browser.
     */
    public void openFacebookProfile() {
        if (facebookEnabled) {
            SocialUtils.openFacebookProfile(context, facebookId);
        }
    }

    /**
     * Open application Twitter profile page in Twitter app or web browser.
     */
    public void openTwitterProfile() {
        if (twitterEnabled) {
            SocialUtils.openTwitterProfile(context, twitterId);
        }
    }

    /**
     * Open application Google Plus profile page in app or web browser.
     */
    public void openGooglePlusProfile() {
        if (googlePlusEnabled) {
            SocialUtils.openGooglePlusProfile(context, googlePlusId);
        }
    }

    /**
     * Open application Youtube profile page in app or web browser.
     */
    public void openYoutubeProfile() {
        if (youtubeEnabled) {
            SocialUtils.openYoutubeProfile(context, youtubeId);
        }
    }

    /**
     * Open application Instagram profile page in app or web browser.
     */
    public void openInstagramProfile() {
        if (instagramEnabled) {
            SocialUtils.openInstagramProfile(context, instagramId);
        }
    }

    /**
     * Share application link via Intent.
     */
    public void shareApp() {
        if (shareEnabled) {
            SocialUtils.share(
                    context,
                    context.getString(R.string.about_share_app_subject),
                    SocialUtils.getGooglePlayLink(context),
                    context.getString(R.string.about_share_app_text)
            );
        }
    }

    /**
     * Send e-mail to developer.
     */
    public void contactUs() {
        if (emailEnabled) {
            SocialUtils.sendEmail(
                    context,
                    emailAddress,
                    context.getString(R.string.about_contact_us_subject),
                    null,
                    context.getString(R.string.about_contact_us_text)
            );
        }
    }

    public boolean isSiteEnabled() {
        return siteEnabled;
    }

    /**
     * Check if any social button is enabled.
     *
     * @return true if at least one social button is enabled, false otherwise
     */
    public boolean isSocialEnabled() {
        // The site URL is deliberately not part of this check; only the five social networks
        // count.
        return facebookEnabled || twitterEnabled || googlePlusEnabled || youtubeEnabled || instagramEnabled;
    }

    public boolean isInstagramEnabled() {
        return instagramEnabled;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public boolean isTwitterEnabled() {
        return twitterEnabled;
    }

    public boolean isGooglePlusEnabled() {
        return googlePlusEnabled;
    }

    public boolean isYoutubeEnabled() {
        return youtubeEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    /**
     * Get developer info about app. Includes:
     * <ul>
     * <li>Platform version</li>
     * <li>Loaded extensions and versions</li>
     * </ul>
     *
     * @return developer info about app
     */
    public String getDevInfo() {
        // Produces "<platform name> <version>", a blank line, the extensions heading, a blank
        // line, then one "<name> <version>" line per loaded extension. With no extensions the text
        // ends after the heading and a trailing newline.
        StringBuilder builder = new StringBuilder();

        builder.append(context.getString(R.string.torvitec_platform_name));
        builder.append(" ").append(torvitec.getVersion());

        builder.append("\n\n").append(context.getString(R.string.torvitec_extensions_text));
        builder.append("\n");

        for (ExtensionManager.Extension ext : torvitec.getLoadedExtensions()) {
            builder.append("\n").append(ext.getName())
                    .append(" ").append(ext.getVersion());
        }

        return builder.toString();
    }

    /**
     * Supplied separately after construction; getDevInfo relies on it being non-null.
     */
    public void setTorvitec(Torvitec torvitec) {
        this.torvitec = torvitec;
    }
}
