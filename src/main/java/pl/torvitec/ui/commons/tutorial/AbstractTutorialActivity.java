/*
 * Hosts a full-screen, swipeable tutorial. A subclass fills in the pages through the fluent
 * builder from getPagesBuilder, and those pages feed a TutorialPageAdapter on the ViewPager2. A
 * TabLayout mirrors the pager as a row of page indicators. The single button moves forward one
 * page per click and finishes the activity on the last page, while the page-change callback
 * relabels it so the last page reads as the get-started action. The builder keeps a pointer to the
 * last page added, so every with... call edits that page until the next addPage.
 */
package pl.torvitec.ui.commons.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.LinkedList;
import java.util.List;

import pl.torvitec.ui.commons.R;

public abstract class AbstractTutorialActivity extends AppCompatActivity {

    private ViewPager2 viewPager;
    private Button button;
    private TutorialPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content lay out behind the status bar; together with the transparent status bar set
        // below, the tutorial draws edge to edge.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_tutorial);

        // The action bar is hidden only when one exists; a theme without an action bar returns
        // null here, hence the check.
        var ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        var window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        viewPager = findViewById(R.id.tutorialSlider);
        var tabLayout = (TabLayout) findViewById(R.id.tabs);
        button = findViewById(R.id.button);

        // configureTutorialPages runs once here, so the page list is fixed for the adapter's
        // lifetime; subclasses can override getPagesBuilder to supply a different builder.
        adapter = new TutorialPageAdapter(this, configureTutorialPages(getPagesBuilder()));
        viewPager.setAdapter(adapter);

        // The empty tab configurator leaves tabs without text, so the tab row works only as a
        // position indicator; attach links it to the pager and needs the adapter already set.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> { })
                .attach();

        button.setOnClickListener(this::onNextButtonClick);
        // Forwards each selection to the overridable onPageSelected, which keeps the button label
        // in step with the current page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                AbstractTutorialActivity.this.onPageSelected(position);
            }
        });
    }

    /**
     * Moves forward one page while not on the last one. With three pages, clicks on pages 0 and 1
     * move to 1 and 2, and a click on page 2 finishes the activity. With zero pages, 0 < -1 fails,
     * so the first click finishes.
     */
    protected void onNextButtonClick(View view) {
        if (viewPager.getCurrentItem() < adapter.getItemCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }

    /**
     * Labels the button get started on the last index and next on every other index; with three
     * pages, only index 2 gets the get-started text.
     */
    protected void onPageSelected(int page) {
        if (page == adapter.getItemCount() - 1) {
            button.setText(R.string.get_started);
        } else {
            button.setText(R.string.next);
        }
    }

    protected TutorialPagesBuilder getPagesBuilder() {
        return new DefaultTutorialPagesBuilder();
    }

    /**
     * Subclasses add pages to the given builder and return its build() result; the list order is
     * the swipe order.
     */
    protected abstract List<TutorialPage> configureTutorialPages(TutorialPagesBuilder pagesBuilder);

    /**
     * Entry point of the fluent API: addPage starts a new page and returns a builder for that
     * page's settings.
     */
    public interface TutorialPagesBuilder {
        TutorialPageBuilder addPage();

        List<TutorialPage> build();
    }

    /**
     * Extends TutorialPagesBuilder so a chain can call addPage or build directly after setting a
     * page's fields.
     */
    public interface TutorialPageBuilder extends TutorialPagesBuilder {
        TutorialPageBuilder withTitle(@StringRes int resId);

        TutorialPageBuilder withDescription(@StringRes int resId);

        TutorialPageBuilder withImage(@DrawableRes int resId);

        TutorialPageBuilder withImage(@DrawableRes int resId, boolean infinite);

        TutorialPageBuilder withBackground(int resId);

        TutorialPageBuilder withCustomImplementation(TutorialPage.FragmentFactory factory);
    }

    // Page settings are applied to the page most recently created by addPage()
    private static class DefaultTutorialPagesBuilder implements TutorialPagesBuilder, TutorialPageBuilder {
        /**
         * Kept in insertion order; build returns this same list rather than a copy, so later
         * addPage calls would show up in a list already handed out.
         */
        private final List<TutorialPage> pages = new LinkedList<>();
        /**
         * Target of every with... call; it is null until the first addPage, so calling a setter
         * before that throws a NullPointerException.
         */
        private DefaultTutorialPage lastAddedPage;

        @Override
        public TutorialPageBuilder addPage() {
            lastAddedPage = new DefaultTutorialPage();
            pages.add(lastAddedPage);
            return this;
        }

        @Override
        public List<TutorialPage> build() {
            return pages;
        }

        @Override
        public TutorialPageBuilder withTitle(int resId) {
            lastAddedPage.setTitle(resId);
            return this;
        }

        @Override
        public TutorialPageBuilder withDescription(int resId) {
            lastAddedPage.setDescription(resId);
            return this;
        }

        @Override
        public TutorialPageBuilder withImage(int resId) {
            lastAddedPage.setImage(resId);
            return this;
        }

        @Override
        public TutorialPageBuilder withImage(int resId, boolean infinite) {
            lastAddedPage.setImage(resId);
            lastAddedPage.setInfiniteImageAnimation(infinite);
            return this;
        }

        @Override
        public TutorialPageBuilder withBackground(int resId) {
            lastAddedPage.setBackground(resId);
            return this;
        }

        @Override
        public TutorialPageBuilder withCustomImplementation(TutorialPage.FragmentFactory factory) {
            lastAddedPage.setFragmentFactory(factory);
            return this;
        }
    }

    /**
     * Holds optional resource ids as boxed Integers so that null means not set; the default
     * fragment skips any field that is null.
     */
    private static class DefaultTutorialPage implements TutorialPage {

        private Integer title;
        private Integer description;
        private Integer image;
        /**
         * Boxed so it can stay unset; infiniteImageAnimation maps null to false.
         */
        private Boolean infiniteImageAnimation;
        private Integer background;
        /**
         * transient keeps the factory out of Java serialization, so a page read back that way has
         * a null factory.
         */
        private transient FragmentFactory fragmentFactory;

        @Override
        public Integer getTitle() {
            return title;
        }

        @Override
        public Integer getDescription() {
            return description;
        }

        @Override
        public Integer getImage() {
            return image;
        }

        @Override
        public boolean infiniteImageAnimation() {
            return Boolean.TRUE.equals(infiniteImageAnimation);
        }

        @Override
        public Integer getBackground() {
            return background;
        }

        @Override
        public FragmentFactory getFragmentFactory() {
            return fragmentFactory;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setDescription(int description) {
            this.description = description;
        }

        public void setImage(int image) {
            this.image = image;
        }

        public void setInfiniteImageAnimation(boolean infiniteImageAnimation) {
            this.infiniteImageAnimation = infiniteImageAnimation;
        }

        public void setBackground(int background) {
            this.background = background;
        }

        public void setFragmentFactory(FragmentFactory fragmentFactory) {
            this.fragmentFactory = fragmentFactory;
        }
    }
}
