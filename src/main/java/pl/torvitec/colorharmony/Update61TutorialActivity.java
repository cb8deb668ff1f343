/*
 * Gives the base tutorial only the last two cards of Update59TutorialActivity's list: image
 * algorithm, then remove-ads.
 */
package pl.torvitec.colorharmony;

import java.util.Arrays;
import java.util.List;

import pl.torvitec.ui.activities.TorvitecTutorialActivity;

public class Update61TutorialActivity extends TorvitecTutorialActivity {
    @Override
    protected List<Integer> getTutorialCards() {
        return Arrays.asList(R.layout.update_tutorial_new_image_algorithm,
                R.layout.update_tutorial_remove_ads);
    }

}
