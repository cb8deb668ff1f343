/*
 * Gives the base tutorial the last four of Update48TutorialActivity's cards, in the same order,
 * ending with remove-ads.
 */
package pl.torvitec.colorharmony;

import java.util.Arrays;
import java.util.List;

import pl.torvitec.ui.activities.TorvitecTutorialActivity;

public class Update59TutorialActivity extends TorvitecTutorialActivity {
    @Override
    protected List<Integer> getTutorialCards() {
        return Arrays.asList(R.layout.update_tutorial_add_new_color,
                R.layout.update_tutorial_card_color_details,
                R.layout.update_tutorial_new_image_algorithm,
                R.layout.update_tutorial_remove_ads);
    }
}
