/*
 * Hands an email message to whichever mail app the user picks. The body is rendered from the
 * message's HTML content, the message fields are copied into a send intent, and a chooser is
 * started. The context and the renderer arrive through setters and must both be set before send is
 * called.
 */
package pl.torvitec.emails.services.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.text.TextUtils;

import pl.torvitec.core.ui.template.html.HtmlTemplateRenderer;
import pl.torvitec.emails.domain.EmailMessage;
import pl.torvitec.emails.services.EmailService;

public class DefaultEmailService implements EmailService {
    private Context context;
    private HtmlTemplateRenderer htmlTemplateRenderer;

    protected DefaultEmailService() {
    }

    @Override
    public void send(EmailMessage emailMessage, @StringRes int titleId) {
        // Resolves the title from resources and delegates to the string overload.
        send(emailMessage, context.getString(titleId));
    }

    @Override
    public void send(EmailMessage emailMessage, String title) {
        Spanned spannedContent = htmlTemplateRenderer.renderSpanned(emailMessage);
        Intent intent;
        // Picks the action by attachment count. Two or more files go as a list with
        // ACTION_SEND_MULTIPLE, and exactly one goes as a single stream with ACTION_SEND. With
        // none, the intent uses ACTION_SEND and carries no stream.
        if (emailMessage.getAttachments().size() > 1) {
            intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, emailMessage.getAttachments());
        } else {
            intent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
            if (emailMessage.getAttachments().size() > 0) {
                intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) emailMessage.getAttachments().get(0));
            }
        }

        intent.setType("plain/html");

        // Each address list, and the subject, is added only when it is non-null and non-empty, so
        // builder fields left unset add none of these extras.
        if (emailMessage.getRecipients() != null && emailMessage.getRecipients().length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, emailMessage.getRecipients());
        }
        if (emailMessage.getCopyRecipients() != null && emailMessage.getCopyRecipients().length > 0) {
            intent.putExtra(Intent.EXTRA_CC, emailMessage.getCopyRecipients());
        }
        if (emailMessage.getHiddenCopyRecipients() != null && emailMessage.getHiddenCopyRecipients().length > 0) {
            intent.putExtra(Intent.EXTRA_BCC, emailMessage.getHiddenCopyRecipients());
        }
        if (!TextUtils.isEmpty(emailMessage.getSubject())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, emailMessage.getSubject());
        }
        if (spannedContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, spannedContent);
        }
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not itself an activity requires the new-task
        // flag.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHtmlTemplateRenderer(HtmlTemplateRenderer htmlTemplateRenderer) {
        this.htmlTemplateRenderer = htmlTemplateRenderer;
    }
}
