/*
 * Gives TorvitecTutorialActivity seven card layouts. Compared with Update39TutorialActivity, it
 * drops the manual-palette card and adds the add-new-color card.
 */
package pl.torvitec.colorharmony;

import java.util.Arrays;
import java.util.List;

import pl.torvitec.ui.activities.TorvitecTutorialActivity;

public class Update48TutorialActivity extends TorvitecTutorialActivity {
    @Override
    protected List<Integer> getTutorialCards() {
        // The last four entries form exactly the Update59TutorialActivity list.
        return Arrays.asList(R.layout.tutorial_card_palette_preview,
                R.layout.tutorial_card_new_icons,
                R.layout.tutorial_card_new_create_edit,
                R.layout.update_tutorial_add_new_color,
                R.layout.update_tutorial_card_color_details,
                R.layout.update_tutorial_new_image_algorithm,
                R.layout.update_tutorial_remove_ads);
    }
}
