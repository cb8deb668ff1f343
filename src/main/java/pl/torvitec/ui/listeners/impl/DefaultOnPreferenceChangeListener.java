/*
 * Shows a readable form of a preference's new value as its summary and returns true so the change
 * is accepted. A list preference shows the entry label for the chosen value, a ringtone preference
 * shows the ringtone's title or a silent label for an empty value, and any other preference shows
 * the raw string.
 */
package pl.torvitec.ui.listeners.impl;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import pl.torvitec.R;
import pl.torvitec.ui.listeners.OnPreferenceChangeListener;

/**
 * Implementation of {@link pl.torvitec.ui.listeners.OnPreferenceChangeListener} handles changes for
 * {@link ListPreference} and {@link RingtonePreference}.
 */
public class DefaultOnPreferenceChangeListener implements OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String stringValue = newValue.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);

            // findIndexOfValue returns -1 for a value not among the entry values, which clears the
            // summary instead of indexing out of range.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else if (preference instanceof RingtonePreference) {
            if (TextUtils.isEmpty(stringValue)) {
                preference.setSummary(R.string.torvitec_pref_ringtone_silent);
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                // A URI that RingtoneManager cannot resolve gives null, so the summary is cleared
                // rather than left showing the previous ringtone.
                if (ringtone == null) {
                    preference.setSummary(null);
                } else {
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    }
}
