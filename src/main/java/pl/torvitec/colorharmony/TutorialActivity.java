/*
 * Gives TorvitecTutorialActivity the full set of seven tutorial card layouts through
 * getTutorialCards.
 */
package pl.torvitec.colorharmony;

import java.util.Arrays;
import java.util.List;

import pl.torvitec.ui.activities.TorvitecTutorialActivity;

public class TutorialActivity extends TorvitecTutorialActivity {

    @Override
    protected List<Integer> getTutorialCards() {
        // The list order is the order handed to the base class. It ends with the remove-ads card,
        // as every tutorial list in these classes does.
        return Arrays.asList(R.layout.tutorial_card_image_palette,
                R.layout.tutorial_manual_palette,
                R.layout.tutorial_card_palette_preview,
                R.layout.tutorial_card_color_details,
                R.layout.tutorial_card_aco,
                R.layout.tutorial_card_backup,
                R.layout.update_tutorial_remove_ads);
    }
}
