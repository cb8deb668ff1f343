/*
 * Shows only the remove-ads card, in an immutable one-element list from Collections.singletonList.
 */
package pl.torvitec.colorharmony;

import java.util.Collections;
import java.util.List;

import pl.torvitec.ui.activities.TorvitecTutorialActivity;

public class Update69TutorialActivity extends TorvitecTutorialActivity {
    @Override
    protected List<Integer> getTutorialCards() {
        return Collections.singletonList(R.layout.update_tutorial_remove_ads);
    }
}
