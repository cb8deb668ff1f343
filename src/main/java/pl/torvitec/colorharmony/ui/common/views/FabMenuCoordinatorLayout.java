/*
 * Hosts a main floating action button, an optional dimming overlay and a column of mini-button
 * rows with text labels, and opens or closes that column with staggered animations. The
 * constructor reads styled attributes, configures the main button and a default rotation animator,
 * then builds one row per item of a menu resource through setMenu, which fills a minimal Menu
 * implementation via MenuInflater. A single opened flag is shared by the click handlers, the
 * public open and close calls and their silent variants; each path checks it first, so repeated
 * calls do nothing. Rows are anchored to the main button and stacked upward by bottom margin, and
 * each row may show an extra label chosen from a bit mask of options. Children added from outside
 * are placed below the overlay in drawing order unless tagged "fab_menu".
 */
package pl.torvitec.colorharmony.ui.common.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.core.ui.utils.StyleUtils;

public class FabMenuCoordinatorLayout extends CoordinatorLayout {

    /**
     * Rotation in degrees applied to the main button while the menu is open and reset to 0 on
     * close.
     */
    public static final int FAB_ICON_ROTATION = 45;

    /**
     * Single-bit flags combined into proOptions; for example PRO_IMAGE | PRO_EXISTING is 8 | 16 =
     * 24, and containsFlag tests each item's flag against that mask.
     */
    private static final int PRO_NONE = 0;
    private static final int PRO_ADVANCED = 1 << 0;
    private static final int PRO_CUSTOM = 1 << 1;
    private static final int PRO_HARMONIC = 1 << 2;
    private static final int PRO_IMAGE = 1 << 3;
    private static final int PRO_EXISTING = 1 << 4;

    /**
     * Set only by the two-argument constructor; every inflation, animation and resource lookup
     * below reads it.
     */
    private Context context;

    /**
     * Whether the overlay view is used at all; when false, overlayView stays null and every
     * overlay step is skipped.
     */
    private boolean overlay;
    private View overlayView;
    /**
     * Colors and label background applied to each menu row when setMenu builds it, so they must be
     * set before setMenu runs.
     */
    private int menuFabColor;
    private int menuFabRipple;
    private int menuLabelTextColor;
    private Drawable menuLabelBg;
    private OnFabMenuItemClickListener itemClickListener;
    private OnFabMenuEventsListener eventsListener;
    /**
     * One LinearLayout per menu item, in menu order; it stays null until setMenu is called.
     */
    private List<ViewGroup> menuItemsViews;
    private FabMenuAnimator fabMenuAnimator;
    private View.OnClickListener onFabClickListener;
    /**
     * When true the main button toggles the menu; when false its click goes to onFabClickListener
     * instead.
     */
    private boolean expandable;
    private boolean opened;
    /**
     * Bit mask of PRO_* flags read from the styled attributes; rows whose item id maps to a flag
     * in it show the extra label.
     */
    private int proOptions;
    /**
     * Read only by containsFlag during setMenu, so changing it affects rows built afterwards, not
     * rows already shown.
     */
    private boolean proVisible = true;

    public FabMenuCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public FabMenuCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_fab_menu, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FabMenuCoordinatorLayout,
                0, 0);

        // Read before the overlay and main button are set up because both consult it to start in
        // the open state.
        opened = ta.getBoolean(8, false);

        // setup overlay
        overlay = ta.getBoolean(12, true);
        // Tapping the overlay closes the menu, reported to the events listener as animated.
        if (overlay) {
            overlayView = findViewById(R.id.fab_menu_overlay);
            overlayView.setOnClickListener(v -> {
                if (opened) {
                    closeInternal(true);
                }
            });
            if (opened) { // starting opened, so the overlay is shown at once
                overlayView.setVisibility(VISIBLE);
                overlayView.setClickable(true);
            }
        }

        // setup main fab button
        setupMainFab(ta);

        // setup fab menu animator
        fabMenuAnimator = new FabMenuAnimator() {
            // Default animator: the main button rotates to FAB_ICON_ROTATION over 220 ms with an
            // overshoot interpolator, and back to 0 the same way on close.
            @Override
            public void animateMainFabOnOpen(FloatingActionButton mainButton) {
                Interpolator interpolator = AnimationUtils.loadInterpolator(context,
                        android.R.anim.overshoot_interpolator);
                mainButton.animate()
                        .setInterpolator(interpolator)
                        .setDuration(220)
                        .rotation(FAB_ICON_ROTATION);
            }

            @Override
            public void animateMainFabOnClose(FloatingActionButton mainButton) {
                Interpolator interpolator = AnimationUtils.loadInterpolator(context,
                        android.R.anim.overshoot_interpolator);
                mainButton.animate()
                        .setInterpolator(interpolator)
                        .setDuration(220)
                        .rotation(0);
            }
        };

        // Row colors, label color and label background are read before setMenu below, which
        // applies them to each row it creates.
        menuFabColor = ta.getColor(4,
                StyleUtils.getPrimaryColor(context));
        // A stored value of 0, which is also fully transparent, counts as unset, and the ripple is
        // derived from the row color instead.
        menuFabRipple = ta.getColor(5, 0);
        if (menuFabRipple == 0) {
            menuFabRipple = getRippleColor(menuFabColor);
        }
        menuLabelTextColor = ta.getColor(7,
                context.getResources().getColor(R.color.fab_label_text));
        menuLabelBg = ta.getDrawable(6);

        // Read before setMenu because setMenu decides label visibility from this mask.
        proOptions = ta.getInteger(10, 0);

        // A resource id of 0 means no menu attribute, so no rows are built and menuItemsViews
        // stays null.
        int menuId = ta.getResourceId(3, 0);
        if (menuId != 0) {
            setMenu(menuId);
        }

        ta.recycle();
    }

    /**
     * Removes the row only from the list used by open and close; the row view itself is not
     * removed from the layout.
     */
    public void removeMenuItem(int position) {
        menuItemsViews.remove(position);
    }

    /**
     * The three addView overrides route the child's position through getAddViewIndex so layering
     * relative to the overlay is kept.
     */
    @Override
    public void addView(View child) {
        super.addView(child, getAddViewIndex(child));
    }

    @Override
    public void addView(View child, int width, int height) {
        final LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        super.addView(child, getAddViewIndex(child), params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, getAddViewIndex(child), params);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        openInternal(false);
    }

    /**
     * Puts the menu into the open state at once: no fade animations and no events listener call;
     * the overlay is shown at a fixed 0.7 alpha.
     */
    public void openSilently() {
        if (!opened) {
            opened = true;
            if (overlay) {
                overlayView.setVisibility(VISIBLE);
                overlayView.setClickable(true);
                overlayView.setAlpha(0.7f);
            }
            // A zero-duration property animation sets the rotation immediately while still
            // cancelling any rotation in progress on that view.
            View mainButton = findViewById(R.id.fab_menu_main_button);
            mainButton.animate()
                    .setDuration(0)
                    .rotation(FAB_ICON_ROTATION);

            for (ViewGroup fab : menuItemsViews) {
                fab.setVisibility(VISIBLE);
                fab.setClickable(true);
            }
        }
    }

    public void close() {
        closeInternal(false);
    }

    /**
     * Closes without the staggered row fades and without notifying the events listener; the
     * overlay still goes through a zero-length fade-out so animateAndHide can hide it when it
     * ends.
     */
    public void closeSilently() {
        if (opened) {
            opened = false;
            if (overlay) {
                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.fab_overlay_fade_out);
                anim.setDuration(0);
                animateAndHide(overlayView, anim);
            }
            View mainButton = findViewById(R.id.fab_menu_main_button);
            mainButton.animate()
                    .setDuration(0)
                    .rotation(0);

            for (ViewGroup fab : menuItemsViews) {
                fab.setVisibility(GONE);
                fab.setClickable(false);
            }
        }
    }

    /**
     * Shows or hides the main button with the Material FloatingActionButton transition.
     */
    public void show() {
        ((FloatingActionButton) findViewById(R.id.fab_menu_main_button)).show();
    }

    /**
     * The menu is closed first so the rows and overlay do not stay visible once the main button is
     * gone.
     */
    public void hide() {
        if (opened) {
            close();
        }
        ((FloatingActionButton) findViewById(R.id.fab_menu_main_button)).hide();
    }

    public void setOnFabClickListener(View.OnClickListener listener) {
        this.onFabClickListener = listener;
    }

    public void setItemClickListener(OnFabMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setEventsListener(OnFabMenuEventsListener listener) {
        this.eventsListener = listener;
    }

    /**
     * Replaces the default rotation animator used on each open and close of the main button.
     */
    public void setFabMenuAnimator(FabMenuAnimator animator) {
        this.fabMenuAnimator = animator;
    }

    /**
     * Switching mode closes an open menu, reported to the events listener as not animated.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        if (opened) {
            close();
        }
    }

    /**
     * Rebuilds every row from a menu resource; calling it again removes the previous rows from the
     * layout before adding new ones.
     */
    public void setMenu(int id) {
        // A menu implies the main button toggles it, overriding any earlier setExpandable(false).
        expandable = true;

        // MenuInflater only needs a Menu to add items to, so the small in-memory DummyMenu is used
        // instead of a platform menu.
        Menu menu = new DummyMenu(context);
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(id, menu);

        if (menuItemsViews != null) {
            for (ViewGroup fabLayout : menuItemsViews) {
                removeView(fabLayout);
            }
        }

        menuItemsViews = new ArrayList<>();

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);

            LinearLayout fabLayout = new LinearLayout(context);
            LayoutInflater.from(context).inflate(R.layout.view_fab_menu_item, fabLayout, true);
            ConstraintLayout fabContentLayout = (ConstraintLayout) fabLayout.getChildAt(0);
            TextView label = (TextView) fabContentLayout.getChildAt(0);
            TextView proLabel = (TextView) fabContentLayout.getChildAt(1);
            // Each row's view structure comes from view_fab_menu_item: child 0 holds the label and
            // the extra label, child 1 is the mini button.
            if (containsFlag(proOptions, getFlagById(item.getItemId()))) {
                proLabel.setVisibility(VISIBLE);
            } else {
                proLabel.setVisibility(GONE);
            }
            FloatingActionButton fab = (FloatingActionButton) fabLayout.getChildAt(1);

            label.setText(item.getTitle());
            label.setTextColor(menuLabelTextColor);
            if (menuLabelBg != null) {
                // Each label gets its own mutated copy of the background so changes to one label's
                // drawable state do not affect the others; without a constant state the single
                // drawable is used.
                Drawable.ConstantState bgState = menuLabelBg.getConstantState();
                label.setBackground(bgState != null ? bgState.newDrawable().mutate() : menuLabelBg);
            }
            fab.setImageDrawable(item.getIcon());
            fab.setSupportBackgroundTintList(ColorStateList.valueOf(menuFabColor));
            fab.setRippleColor(menuFabRipple);

            // Rows are stacked upward from the main button. With 3 items, row 0 gets fab_margin +
            // 3 × (mini size + fab_margin), row 2 gets fab_margin + 1 × that step, so the first
            // menu item sits highest.
            int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_margin);
            int spaceBetween = context.getResources()
                    .getDimensionPixelSize(R.dimen.design_fab_size_mini)
                    + context.getResources().getDimensionPixelSize(R.dimen.fab_margin);
            bottomMargin += spaceBetween * (menu.size() - i);

            // Uses the unoverridden ViewGroup.addView(View, int), so -1 appends the row at the end
            // of the children, drawing above the overlay.
            addView(fabLayout, -1);
            LayoutParams params = (LayoutParams) fabLayout.getLayoutParams();
            // Anchoring to the main button's bottom and dodging bottom insets keeps the rows
            // moving with the main button, for example when a snackbar pushes it up.
            params.setAnchorId(R.id.fab_menu_main_button);
            params.anchorGravity = Gravity.BOTTOM;
            params.dodgeInsetEdges = Gravity.BOTTOM;
            params.bottomMargin = bottomMargin;
            fabLayout.setLayoutParams(params);

            // Rows built while the menu is open stay visible and clickable but are not animated
            // in.
            if (!opened) {
                fabLayout.setVisibility(GONE);
                fabLayout.setClickable(false);
            }
            // The click listener is set on the whole row layout, passing the inflated menu item to
            // the item click listener.
            fabLayout.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(item);
                }
            });

            menuItemsViews.add(fabLayout);
        }
    }

    /**
     * Requires setMenu to have run, since the list is created there.
     */
    public int getMenuItemsCount() {
        return menuItemsViews.size();
    }

    /**
     * True when proVisible holds and every bit of flag is already set in options; for options 24
     * and flag 8, 8 | 24 equals 24, so the label shows.
     */
    private boolean containsFlag(int options, int flag) {
        return proVisible && (flag | options) == options;
    }

    /**
     * Chooses where an added child goes: children tagged "fab_menu" are appended at the end, above
     * the overlay.
     */
    protected int getAddViewIndex(View view) {
        if ("fab_menu".equals(view.getTag())) {
            return -1;
        } else {
            // Other children take the overlay's current index, pushing the overlay and everything
            // after it up, so the overlay covers them when shown. With no overlay view they go to
            // index 0.
            return overlayView != null ? indexOfChild(overlayView) : 0;
        }
    }

    /**
     * Styled attributes: index 1 is the icon, 0 the background color (default accent color), 2 the
     * ripple color, where 0 means derive it from the background.
     */
    protected void setupMainFab(TypedArray ta) {
        Drawable icon = ta.getDrawable(1);
        int bgColor = ta.getColor(0,
                StyleUtils.getAccentColor(context));
        int bgRippleColor = ta.getColor(2, 0);
        if (bgRippleColor == 0) {
            bgRippleColor = getRippleColor(bgColor);
        }

        FloatingActionButton mainButton = findViewById(R.id.fab_menu_main_button);
        mainButton.setSupportBackgroundTintList(ColorStateList.valueOf(bgColor));
        mainButton.setRippleColor(bgRippleColor);
        if (icon != null) {
            mainButton.setImageDrawable(icon);
        }
        // Starts rotated without animation when the layout was declared as opened.
        if (opened) {
            mainButton.animate()
                    .setDuration(0)
                    .rotation(FAB_ICON_ROTATION);
        }
        // Clicks toggle the menu with animated set to true for the events listener, or go to
        // onFabClickListener when the menu is not expandable.
        mainButton.setOnClickListener(v -> {
            if (expandable) {
                if (opened) {
                    closeInternal(true);
                } else {
                    openInternal(true);
                }
            } else {
                if (onFabClickListener != null) {
                    onFabClickListener.onClick(mainButton);
                }
            }
        });
    }

    /**
     * Derives a ripple color by moving HSV value by 0.1 toward the middle: value 0.5 becomes 0.6,
     * value 0.9 becomes 0.8, so the result stays within 0 to 1.
     */
    protected int getRippleColor(int bgColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(bgColor, hsv);
        if (hsv[2] < 0.7) {
            hsv[2] += 0.1;
        } else {
            hsv[2] -= 0.1;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * The animated argument is only passed to the events listener; animateOpen runs either way.
     * The flag is set before animating so a second call during the animation does nothing.
     */
    protected void openInternal(boolean animated) {
        if (!opened) {
            opened = true;
            animateOpen();
            if (eventsListener != null) {
                eventsListener.menuOpened(animated);
            }
        }
    }

    /**
     * Shows the overlay with a fade-in, rotates the main button through fabMenuAnimator, then
     * makes every row visible and clickable before starting its fade.
     */
    protected void animateOpen() {
        if (overlay) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fab_overlay_fade_in);
            showAndAnimate(overlayView, anim);
        }
        FloatingActionButton mainFab = findViewById(R.id.fab_menu_main_button);
        fabMenuAnimator.animateMainFabOnOpen(mainFab);

        int pos = 0;
        for (ViewGroup fabLayout : menuItemsViews) {
            fabLayout.setVisibility(VISIBLE);
            fabLayout.setClickable(true);
            // Reverse stagger: with 3 rows, offsets are 114, 57 and 0 ms, so the lowest row, the
            // last in the list, appears first.
            animateMenuItemOpen(fabLayout, (menuItemsViews.size() - pos - 1) * 57);
            pos++;
        }
    }

    /**
     * Label and mini button get separate animations with the same start offset so they appear
     * together.
     */
    protected void animateMenuItemOpen(ViewGroup fabLayout, int offset) {
        Animation fabFadeIn = AnimationUtils.loadAnimation(context, R.anim.fab_fade_in);
        Animation labelFadeIn = AnimationUtils.loadAnimation(context, R.anim.fab_label_fade_in);
        fabFadeIn.setStartOffset(offset);
        labelFadeIn.setStartOffset(offset);
        fabLayout.getChildAt(0).startAnimation(labelFadeIn);
        fabLayout.getChildAt(1).startAnimation(fabFadeIn);
    }

    /**
     * Mirrors openInternal: only acts when open, clears the flag first, and reports animated to
     * the listener while the fade-out always runs.
     */
    protected void closeInternal(boolean animated) {
        if (opened) {
            opened = false;
            animateClose();
            if (eventsListener != null) {
                eventsListener.menuClosed(animated);
            }
        }
    }

    /**
     * Runs once the rows are gone: fades out and hides the overlay and rotates the main button
     * back through fabMenuAnimator.
     */
    private void finishClose() {
        if (overlay) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.fab_overlay_fade_out);
            animateAndHide(overlayView, anim);
        }
        FloatingActionButton mainFab = findViewById(R.id.fab_menu_main_button);
        fabMenuAnimator.animateMainFabOnClose(mainFab);
    }

    /**
     * Rows fade out top first: with 3 rows, offsets are 0, 57 and 114 ms, and only the last row
     * gets a listener, so finishClose runs when that row's button fade ends.
     */
    protected void animateClose() {
        // With no rows there is no animation end to wait for, so the overlay and main button are
        // closed directly.
        if (menuItemsViews.isEmpty()) {
            finishClose();
            return;
        }
        int pos = 0;
        for (ViewGroup fabLayout : menuItemsViews) {
            boolean last = pos == menuItemsViews.size() - 1;
            int offset = 57 * pos;
            animateMenuItemClose(fabLayout, offset, last ? new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishClose();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } : null);
            pos++;
        }
    }

    /**
     * The row is hidden and made unclickable only when its button fade-out ends; the optional
     * listener receives the same callbacks afterwards.
     */
    protected void animateMenuItemClose(ViewGroup fabLayout, int offset,
            Animation.AnimationListener listener) {
        Animation fabFadeOut = AnimationUtils.loadAnimation(context, R.anim.fab_fade_out);
        Animation labelFadeOut = AnimationUtils.loadAnimation(context, R.anim.fab_label_fade_out);
        View label = fabLayout.getChildAt(0);
        View fab = fabLayout.getChildAt(1);
        fabFadeOut.setStartOffset(offset);
        labelFadeOut.setStartOffset(offset);
        label.startAnimation(labelFadeOut);
        fab.startAnimation(fabFadeOut);
        fabFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fabLayout.setVisibility(GONE);
                fabLayout.setClickable(false);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
    }

    /**
     * Visibility is set before starting the animation so the fade-in is drawn from its first
     * frame.
     */
    protected void showAndAnimate(View view, Animation anim) {
        view.setVisibility(VISIBLE);
        view.setClickable(true);
        view.startAnimation(anim);
    }

    /**
     * The view stays visible for the whole animation and is set GONE and unclickable when it ends,
     * so a fade-out remains visible until complete.
     */
    protected void animateAndHide(View view, Animation anim) {
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
                view.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Takes a Boolean, so passing null fails on unboxing; the value only influences rows created
     * by later setMenu calls.
     */
    public void setProVisible(Boolean visible) {
        this.proVisible = visible;
    }

    /**
     * Maps known item ids to their PRO_* flag; any other id yields PRO_NONE.
     */
    private int getFlagById(int itemId) {
        int flag = PRO_NONE;
        switch (itemId) {
            case R.id.action_new_advanced: {
                flag = PRO_ADVANCED;
                break;
            }
            case R.id.action_new_manual:
                flag = PRO_CUSTOM;
                break;
            case R.id.action_new_harmony:
                flag = PRO_HARMONIC;
                break;
            case R.id.action_new_image:
                flag = PRO_IMAGE;
                break;
            case R.id.action_edit:
                flag = PRO_EXISTING;
                break;
        }
        return flag;
    }

    /**
     * Called after the opened flag changes, with animated true for main button and overlay taps
     * and false for the public open and close calls.
     */
    public interface OnFabMenuEventsListener {
        void menuOpened(boolean animated);

        void menuClosed(boolean animated);
    }

    public interface OnFabMenuItemClickListener {
        void onItemClicked(MenuItem menuItem);
    }

    /**
     * Lets callers replace how the main button reacts to opening and closing; the constructor
     * installs a rotation by FAB_ICON_ROTATION.
     */
    public interface FabMenuAnimator {
        void animateMainFabOnOpen(FloatingActionButton mainButton);

        void animateMainFabOnClose(FloatingActionButton mainButton);
    }

    /**
     * Minimal MenuItem holding just id, title and icon for rows built by setMenu; other setters
     * return the item without storing anything and their getters report fixed defaults.
     */
    class DummyMenuItem implements MenuItem {

        private Context context;

        /**
         * Stays 0 when the item was added without an id, which getFlagById maps to PRO_NONE.
         */
        private int id;
        private CharSequence title;
        private int titleId;
        private int iconId;
        private Drawable icon;

        public DummyMenuItem(Context context) {
            this.context = context;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int getItemId() {
            return id;
        }

        @Override
        public int getGroupId() {
            return 0;
        }

        @Override
        public int getOrder() {
            return 0;
        }

        @Override
        public MenuItem setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        public MenuItem setTitle(int title) {
            this.titleId = title;
            return this;
        }

        @Override
        public CharSequence getTitle() {
            // A title set as text wins over a title resource id; with neither, the title is null.
            if (title != null) {
                return title;
            } else if (titleId != 0) {
                return context.getString(titleId);
            } else {
                return null;
            }
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title) {
            return this;
        }

        @Override
        public CharSequence getTitleCondensed() {
            return null;
        }

        @Override
        public MenuItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            this.iconId = iconRes;
            return this;
        }

        @Override
        public Drawable getIcon() {
            // A drawable set directly wins over an icon resource id, which is loaded from
            // resources on each call.
            if (icon != null) {
                return icon;
            } else if (iconId != 0) {
                return context.getResources().getDrawable(iconId);
            } else {
                return null;
            }
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            return this;
        }

        @Override
        public Intent getIntent() {
            return null;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar) {
            return this;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar) {
            return this;
        }

        @Override
        public char getNumericShortcut() {
            return 0;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar) {
            return this;
        }

        @Override
        public char getAlphabeticShortcut() {
            return 0;
        }

        @Override
        public MenuItem setCheckable(boolean checkable) {
            return this;
        }

        @Override
        public boolean isCheckable() {
            return false;
        }

        @Override
        public MenuItem setChecked(boolean checked) {
            return this;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public MenuItem setVisible(boolean visible) {
            return this;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            return this;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean hasSubMenu() {
            return false;
        }

        @Override
        public SubMenu getSubMenu() {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            return null;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public void setShowAsAction(int actionEnum) {

        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum) {
            return this;
        }

        @Override
        public MenuItem setActionView(View view) {
            return this;
        }

        @Override
        public MenuItem setActionView(int resId) {
            return this;
        }

        @Override
        public View getActionView() {
            return null;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider) {
            return this;
        }

        @Override
        public ActionProvider getActionProvider() {
            return null;
        }

        @Override
        public boolean expandActionView() {
            return false;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
            return this;
        }
    }

    /**
     * In-memory Menu that records added items in insertion order for setMenu to read back by
     * index; groups, submenus, shortcuts and removals are not supported.
     */
    class DummyMenu implements Menu {

        private Context context;
        private List<MenuItem> items = new ArrayList<>();

        public DummyMenu(Context context) {
            this.context = context;
        }

        @Override
        public MenuItem add(CharSequence title) {
            DummyMenuItem menuItem = new DummyMenuItem(context);
            menuItem.setTitle(title);
            items.add(menuItem);
            return menuItem;
        }

        @Override
        public MenuItem add(int title) {
            DummyMenuItem menuItem = new DummyMenuItem(context);
            menuItem.setTitle(title);
            items.add(menuItem);
            return menuItem;
        }

        /**
         * Only the overloads taking an item id record it; the group and order arguments are
         * ignored, so items keep the order they were added in.
         */
        @Override
        public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
            DummyMenuItem menuItem = new DummyMenuItem(context);
            menuItem.setTitle(title);
            menuItem.setId(itemId);
            items.add(menuItem);
            return menuItem;
        }

        @Override
        public MenuItem add(int groupId, int itemId, int order, int title) {
            DummyMenuItem menuItem = new DummyMenuItem(context);
            menuItem.setTitle(title);
            menuItem.setId(itemId);
            items.add(menuItem);
            return menuItem;
        }

        /**
         * Submenus are not supported and these return null.
         */
        @Override
        public SubMenu addSubMenu(CharSequence title) {
            return null;
        }

        @Override
        public SubMenu addSubMenu(int title) {
            return null;
        }

        @Override
        public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
            return null;
        }

        @Override
        public SubMenu addSubMenu(int groupId, int itemId, int order, int title) {
            return null;
        }

        @Override
        public int addIntentOptions(int groupId, int itemId, int order, ComponentName componentName,
                Intent[] intents, Intent intent, int flags, MenuItem[] menuItems) {
            return 0;
        }

        @Override
        public void removeItem(int i) {

        }

        @Override
        public void removeGroup(int i) {

        }

        @Override
        public void clear() {

        }

        @Override
        public void setGroupCheckable(int i, boolean b, boolean b1) {

        }

        @Override
        public void setGroupVisible(int i, boolean b) {

        }

        @Override
        public void setGroupEnabled(int i, boolean b) {

        }

        @Override
        public boolean hasVisibleItems() {
            return true;
        }

        /**
         * Linear search returning the first item with the given id, or null when none matches.
         */
        @Override
        public MenuItem findItem(int i) {
            for (MenuItem item : items) {
                if (i == item.getItemId()) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public int size() {
            return items.size();
        }

        /**
         * Indexes straight into the list, so an index outside 0 to size() - 1 throws.
         */
        @Override
        public MenuItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public void close() {

        }

        @Override
        public boolean performShortcut(int i, KeyEvent keyEvent, int i1) {
            return false;
        }

        @Override
        public boolean isShortcutKey(int i, KeyEvent keyEvent) {
            return false;
        }

        @Override
        public boolean performIdentifierAction(int i, int i1) {
            return false;
        }

        @Override
        public void setQwertyMode(boolean b) {

        }
    }
}
