/*
 * Describes one tutorial page; getters return null for unset resources, and Serializable lets a
 * page travel in a fragment Bundle.
 */
package pl.torvitec.ui.commons.tutorial;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public interface TutorialPage extends Serializable {
    Integer getTitle();

    Integer getDescription();

    Integer getImage();

    boolean infiniteImageAnimation();

    Integer getBackground();

    FragmentFactory getFragmentFactory();

    @FunctionalInterface
    interface FragmentFactory {
        Fragment getFragment(int position, TutorialPage item);
    }
}
