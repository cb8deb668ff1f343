/*
 * Sends a prepared email message, with the chooser title given either as a string resource or as
 * text.
 */
package pl.torvitec.emails.services;

import android.support.annotation.StringRes;

import pl.torvitec.emails.domain.EmailMessage;

public interface EmailService {
    void send(EmailMessage emailMessage, @StringRes int titleId);

    void send(EmailMessage emailMessage, String title);
}
