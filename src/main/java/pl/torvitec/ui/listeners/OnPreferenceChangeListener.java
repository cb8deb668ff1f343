package pl.torvitec.ui.listeners;

import android.preference.Preference;

import java.io.Serializable;

/**
 * Interface extends {@link Preference.OnPreferenceChangeListener}
 * and adds {@link Serializable} interface.
 */
public interface OnPreferenceChangeListener extends Preference.OnPreferenceChangeListener, Serializable {
}
