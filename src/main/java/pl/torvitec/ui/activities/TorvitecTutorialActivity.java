package pl.torvitec.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import java.util.List;

import pl.torvitec.ui.commons.tutorial.AbstractTutorialActivity;
import pl.torvitec.ui.commons.tutorial.TutorialPage;

/**
 * Tutorial made of card layouts: each layout of {@link #getTutorialCards()} is one page, in list
 * order, shown by the tutorial screen of {@link AbstractTutorialActivity} (page dots, a next button
 * that finishes the screen on the last card).
 */
public abstract class TorvitecTutorialActivity extends AbstractTutorialActivity {

    /**
     * @return layouts of the cards, in the order they are shown
     */
    protected abstract List<Integer> getTutorialCards();

    @Override
    protected List<TutorialPage> configureTutorialPages(TutorialPagesBuilder pagesBuilder) {
        for (final Integer card : getTutorialCards()) {
            pagesBuilder.addPage().withCustomImplementation((position, page) -> CardFragment.newInstance(card));
        }
        return pagesBuilder.build();
    }

    /**
     * One card: the layout given in the "card" argument, so a recreated page gets it back.
     */
    public static class CardFragment extends Fragment {
        private static final String CARD = "card";

        public static CardFragment newInstance(@LayoutRes int card) {
            Bundle arguments = new Bundle();
            arguments.putInt(CARD, card);
            CardFragment fragment = new CardFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(requireArguments().getInt(CARD), container, false);
        }
    }
}
