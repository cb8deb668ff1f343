/*
 * Holds an outgoing email: a subject, three recipient lists, file attachments as URIs, and a body
 * inherited from the HTML content base, given either as literal text or as a template id with
 * variables. The constructor is protected, so instances come from the nested builder. Each builder
 * setter writes straight into the one message object that build hands back.
 */
package pl.torvitec.emails.domain;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.torvitec.core.ui.template.html.HtmlContent;

public class EmailMessage extends HtmlContent {
    private String subject;
    private String[] recipients;
    private String[] copyRecipients;
    private String[] hiddenCopyRecipients;

    /**
     * Starts empty rather than null, so senders can test its size without a null check; the getter
     * returns this live list.
     */
    private ArrayList<Uri> attachments = new ArrayList<>();

    protected EmailMessage() {
    }

    public String getSubject() {
        return subject;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public String[] getCopyRecipients() {
        return copyRecipients;
    }

    public String[] getHiddenCopyRecipients() {
        return hiddenCopyRecipients;
    }

    public ArrayList<Uri> getAttachments() {
        return attachments;
    }

    public static class Builder {
        protected Context context;
        /**
         * One message per builder: build returns this same instance every time, so setters called
         * after build still change a message already handed out.
         */
        private EmailMessage emailMessage;

        public Builder(Context context) {
            this.context = context;
            emailMessage = new EmailMessage();
        }

        /**
         * The resource is resolved at once through the context, so the stored subject is a plain
         * string.
         */
        public Builder withSubject(@StringRes int subjectResId) {
            emailMessage.subject = context.getString(subjectResId);
            return this;
        }

        public Builder withSubject(String subject) {
            emailMessage.subject = subject;
            return this;
        }

        /**
         * Stores the given array itself; a later call replaces the earlier list instead of adding
         * to it.
         */
        public Builder withRecipients(String... recipients) {
            emailMessage.recipients = recipients;
            return this;
        }

        public Builder withCopyRecipients(String... recipients) {
            emailMessage.copyRecipients = recipients;
            return this;
        }

        public Builder withHiddenCopyRecipients(String... recipients) {
            emailMessage.hiddenCopyRecipients = recipients;
            return this;
        }

        public Builder withContent(String content) {
            emailMessage.content = content;
            return this;
        }

        public Builder withContent(@RawRes @StringRes int templateId) {
            emailMessage.templateId = templateId;
            return this;
        }

        /**
         * Creates an insertion-ordered map on first use; repeating a key overwrites its earlier
         * value.
         */
        public Builder withVariable(String key, Object value) {
            if (emailMessage.variables == null) {
                emailMessage.variables = new LinkedHashMap<>();
            }

            emailMessage.variables.put(key, value);
            return this;
        }

        /**
         * Replaces any map built up by withVariable with the given map, keeping the caller's
         * reference.
         */
        public Builder withContent(@RawRes @StringRes int templateId, Map<String, Object> variables) {
            emailMessage.templateId = templateId;
            emailMessage.variables = variables;
            return this;
        }

        /**
         * Appends, so repeated calls accumulate attachments; a null array is ignored.
         */
        public Builder withAttachments(File... files) {
            if (files != null) {
                for (File file : files) {
                    emailMessage.attachments.add(Uri.fromFile(file));
                }
            }
            return this;
        }

        public EmailMessage build() {
            return emailMessage;
        }
    }
}
