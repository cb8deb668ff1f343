package pl.torvitec.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

/**
 * Opens social profiles and web pages, shares text and writes e-mails through other applications.
 * Profile links are web addresses, so an installed app that handles them opens them, otherwise a
 * web browser does.
 */
public class SocialUtils {

    /**
     * @return Google Play page of this application
     */
    public static String getGooglePlayLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void openFacebookProfile(Context context, String id) {
        openPage(context, "https://www.facebook.com/" + id);
    }

    public static void openTwitterProfile(Context context, String id) {
        openPage(context, "https://twitter.com/" + id);
    }

    public static void openGooglePlusProfile(Context context, String id) {
        openPage(context, "https://plus.google.com/" + id);
    }

    public static void openYoutubeProfile(Context context, String id) {
        openPage(context, "https://www.youtube.com/" + id);
    }

    public static void openInstagramProfile(Context context, String id) {
        openPage(context, "https://www.instagram.com/" + id);
    }

    public static void openPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares the text followed by the link
     */
    public static void share(Context context, String subject, String link, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + link);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Writes an e-mail to the address, with an optional attachment
     */
    public static void sendEmail(Context context, String address, String subject, Uri attachment, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) attachment);
        }
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
