/*
 * Supplies ViewPager2 with one fragment per TutorialPage, indexed by list position; the item count
 * is the list size.
 */
package pl.torvitec.ui.commons.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class TutorialPageAdapter extends FragmentStateAdapter {

    private List<TutorialPage> tutorialPages;

    public TutorialPageAdapter(FragmentActivity fragmentActivity, List<TutorialPage> tutorialPages) {
        super(fragmentActivity);
        this.tutorialPages = tutorialPages;
    }

    @Override
    public Fragment createFragment(int position) {
        var tutorialPage = tutorialPages.get(position);
        // A page with a FragmentFactory gets that factory's fragment for its position; any other
        // page gets a DefaultTutorialPageFragment carrying the page under "page", which that
        // fragment reads back in onCreateView.
        if (tutorialPage.getFragmentFactory() != null) {
            return tutorialPage.getFragmentFactory().getFragment(position, tutorialPage);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("page", tutorialPage);

        DefaultTutorialPageFragment fragment = new DefaultTutorialPageFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return tutorialPages.size();
    }
}
