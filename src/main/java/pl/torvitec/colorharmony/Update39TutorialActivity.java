/*
 * Gives TorvitecTutorialActivity seven card layouts. Unlike TutorialActivity, this list includes
 * the new-icons, create-edit and image-algorithm cards and uses the update variant of the
 * color-details card.
 */
package pl.torvitec.colorharmony;

import java.util.Arrays;
import java.util.List;

import pl.torvitec.ui.activities.TorvitecTutorialActivity;

public class Update39TutorialActivity extends TorvitecTutorialActivity {
    @Override
    protected List<Integer> getTutorialCards() {
        // Compared with TutorialActivity, this list drops the image-palette, ACO and backup cards.
        return Arrays.asList(R.layout.tutorial_manual_palette,
                R.layout.update_tutorial_card_color_details,
                R.layout.tutorial_card_palette_preview,
                R.layout.tutorial_card_new_icons,
                R.layout.tutorial_card_new_create_edit,
                R.layout.update_tutorial_new_image_algorithm,
                R.layout.update_tutorial_remove_ads);
    }

}
