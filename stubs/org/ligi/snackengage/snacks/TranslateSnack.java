/* Stand-in for SnackEngage's TranslateSnack (org.ligi.snackengage.snacks): a plain stand-in. When all its
 * conditions hold it shows a Snackbar with its title and action; the action opens the translation page
 * (ACTION_VIEW on its URL) and counts as a click. */
package org.ligi.snackengage.snacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.conditions.SnackCondition;

/**
 * Checks its conditions in the order they were added and stops at the first that fails. After
 * showing, it records the show through SnackContext. Because uniqueId is fixed, every
 * TranslateSnack shares one set of stored counters and one click flag.
 */
public class TranslateSnack implements Snack {

    private final String url;
    private final List<SnackCondition> conditions = new ArrayList<>();
    private String titleText = "Help translate this app";
    private String actionText = "Translate";
    private int duration = Snackbar.LENGTH_LONG;

    public TranslateSnack(String url) {
        this.url = url;
    }

    public TranslateSnack overrideTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TranslateSnack overrideActionText(String actionText) {
        this.actionText = actionText;
        return this;
    }

    public TranslateSnack withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public TranslateSnack withConditions(SnackCondition... conditions) {
        this.conditions.addAll(Arrays.asList(conditions));
        return this;
    }

    @Override
    public boolean opportunity(SnackContext snackContext) {
        for (SnackCondition condition : conditions) {
            if (!condition.isAppropriate(snackContext, this)) {
                return false;
            }
        }
        Snackbar.make(snackContext.getRootView(), titleText, duration)
                .setAction(actionText, view -> {
                    snackContext.recordClicked(this);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        snackContext.getAndroidContext().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // no browser: nothing to open
                    }
                })
                .show();
        snackContext.recordShown(this);
        return true;
    }

    @Override
    public String uniqueId() {
        return "TranslateSnack";
    }
}
