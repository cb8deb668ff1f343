/*
 * Base screen that previews a list of colors, either as a scrolling list in portrait or as one
 * full-screen color in landscape that the user steps through with horizontal swipes or edge taps.
 * Subclasses fill colors in refreshColorsOnResume and supply the list adapter. onResume then calls
 * refreshView, which picks the layout from the orientation recorded in onCreate. colorIndex
 * carries the selection across rotations through the saved state, and setColorLandscape recolors
 * the preview, text, toolbar and, from Lollipop, the status bar. Vertical swipes and center taps
 * hide or show the toolbar and info panel.
 */
package pl.torvitec.colorharmony;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import pl.torvitec.colorharmony.core.models.ColorPalette;
import pl.torvitec.colorharmony.colors.utils.ColorUtil;
import pl.torvitec.colorharmony.utilities.CrashlyticsUtil;
import pl.torvitec.colorharmony.utilities.UiUtils;
import pl.torvitec.colorharmony.views.ColorDetailsRenderer;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.HsvColor;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.annotations.ViewById;

public abstract class AbstractPreviewActivity<C extends Color> extends
        TorvitecActivity<ColorPalette> {

    /**
     * Bundle key for the selected index, read in onCreate and written in onSaveInstanceState.
     */
    private static final String POSITION = "POSITION";
    /**
     * Length in milliseconds of every color transition started in setColorLandscape.
     */
    private static final int ANIMATION_DURATION = 350;
    /**
     * Minimum finger travel along one axis for a swipe. For example, a horizontal move of 120
     * counts as a swipe, while 80 does not, and the vertical distance is checked next.
     */
    private static final float MIN_DISTANCE = 100f;

    /**
     * Position in colors of the color shown in landscape. Navigation wraps it at both ends, so it
     * stays within 0 to size - 1.
     */
    protected int colorIndex = 0;
    protected List<C> colors;
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.color_list)
    protected RecyclerView colorsList;
    protected GestureDetector gestureDetector;
    @ViewById(R.id.color_info_container)
    protected LinearLayout infoContainer;
    @ViewById(R.id.color_hex)
    protected TextView colorHex;
    @ViewById(R.id.ral_color_name)
    protected TextView colorName;
    @ViewById(R.id.color_preview)
    protected ImageView colorPreview;
    /**
     * Set to the current color by every setColorLandscape call, including the early return. It
     * stays null until then, and onCreateOptionsMenu falls back to the default item color while it
     * is null.
     */
    protected Color toolbarColor;
    /**
     * Tracks the last requested toolbar state; it is set as the animations start, not when they
     * finish.
     */
    protected boolean toolbarHidden;
    protected int orientation;
    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) coordinates, whose difference decides the swipe
     * direction.
     */
    protected float x1, x2, y1, y2;
    protected LinearLayoutManager layoutManager;
    @Inject("colorDetailsRenderer")
    protected ColorDetailsRenderer colorDetailsRenderer;

    public AbstractPreviewActivity() {
        super();
    }

    public AbstractPreviewActivity(Integer id) {
        super(id);
    }

    public AbstractPreviewActivity(String id) {
        super(id);
    }

    public AbstractPreviewActivity(Configuration configuration) {
        super(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Crash reporting is started before super.onCreate, so it is already in place while the
        // superclass creates the screen.
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);

        CrashlyticsUtil.setupCrashlytics(getTorvitec());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once; every later portrait/landscape branch uses this stored value.
        orientation = getResources().getConfiguration().orientation;

        // The index is restored only if the key was saved, otherwise it stays 0. Portrait saving
        // can skip the key, as onSaveInstanceState shows.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(POSITION)) {
                colorIndex = savedInstanceState.getInt(POSITION);
            }
        }

        // In portrait the enter transition waits until the list is about to draw; the pre-draw
        // listener in setupPortrait restarts it.
        if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            supportPostponeEnterTransition();
        }

        // Created in every orientation because onSaveInstanceState reads it in portrait and
        // setupPortrait attaches it.
        layoutManager = new LinearLayoutManager(this);
        gestureDetector = new GestureDetector(this, new LongPressGesture());
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses must fill colors here; refreshView treats a null list as a failure.
        refreshColorsOnResume();
        refreshView();
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onStop");
    }

    protected abstract void refreshColorsOnResume();

    /**
     * With no colors, the screen shows an error dialog, and any button on it closes the activity.
     */
    protected void refreshView() {
        if (colors != null) {
            if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                setupPortrait();
            } else {
                setColorLandscape();
            }
        } else {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.content(R.string.something_went_wrong_text);
            dialogBuilder.positiveText(android.R.string.ok);
            dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onAny(MaterialDialog dialog) {
                    finish();
                }
            });

            dialogBuilder.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Landscape saves the displayed index. Portrait saves the first fully visible row, so
        // after rotating, the landscape view opens on the color at the top of the list. If no row
        // is fully visible, nothing is saved and the restored index falls back to 0.
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            outState.putInt(POSITION, colorIndex);
        } else if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                outState.putInt(POSITION, position);
            }
        }
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onSaveInstanceState");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Before any landscape color is shown, toolbar items use the background color resource;
        // afterwards they use the color that contrasts most with the shown color.
        int itemsDefaultColor = ContextCompat.getColor(AbstractPreviewActivity.this, R.color.background);
        int color = toolbarColor == null ?
                itemsDefaultColor :
                ColorUtil.getMostContrastColor(AbstractPreviewActivity.this, toolbarColor.getRgb());

        setupToolbar(menu, color);

        return result;
    }

    /**
     * Only landscape recolors the title and items here; subclasses may override this to handle the
     * menu.
     */
    protected void setupToolbar(Menu menu, int color) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setTitleTextColor(color);
            UiUtils.changeToolbarItemsColor(toolbar, color);
        }
    }

    protected void setupPortrait() {
        RecyclerView.Adapter adapter = getColorListAdapter();
        colorsList.setLayoutManager(layoutManager);
        colorsList.setAdapter(adapter);
        // The scroll to the restored index is posted to the list's message queue rather than done
        // at once, so it runs after the adapter and layout manager set above are attached.
        colorsList.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(colorIndex, 0);
            }
        });

        // The listener removes itself on its first call, so the postponed enter transition starts
        // exactly once, just before the list's first draw.
        colorsList.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        colorsList.getViewTreeObserver().removeOnPreDrawListener(this);
                        supportStartPostponedEnterTransition();
                        return true;
                    }
                });
    }

    protected void setColorLandscape() {
        // toolbarColor is updated before the preview check, so the menu colors follow the
        // selection even when the preview is absent.
        final C selectedColor = getCurrentColor();
        toolbarColor = selectedColor;
        HsvColor darkerColor = selectedColor.getHsv().clone();
        // The status bar uses the same hue with brightness lowered by 0.1; for example, a V of 0.8
        // becomes 0.7.
        darkerColor.setV(darkerColor.getV() - 0.1f);

        if (colorPreview == null) {
            //do nothing, we are in portrait mode
            return;
        } else if (((ColorDrawable) colorPreview.getBackground()) != null) {
            int colorFrom = ((ColorDrawable) colorPreview.getBackground()).getColor();
            int colorTo = selectedColor.toColor();
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(ANIMATION_DURATION);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    colorPreview.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();

            // The hex text's current color is the start value. Each animation frame applies the
            // same value to the hex text, color name, toolbar title and toolbar items, so they
            // change together.
            int colorFromHex = colorHex.getTextColors().getDefaultColor();
            int colorToHex = ColorUtil.getMostContrastColor(AbstractPreviewActivity.this, selectedColor.getRgb());
            ValueAnimator colorAnimationHex = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromHex, colorToHex);
            colorAnimationHex.setDuration(ANIMATION_DURATION);
            colorAnimationHex.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    colorHex.setTextColor((int) animator.getAnimatedValue());
                    colorName.setTextColor((int) animator.getAnimatedValue());
                    toolbar.setTitleTextColor((int) animator.getAnimatedValue());
                    UiUtils.changeToolbarItemsColor(toolbar, ((int) animator.getAnimatedValue()));
                }
            });
            colorAnimationHex.start();

            // getStatusBarColor and setStatusBarColor exist only from Lollipop, hence the version
            // checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int colorFromDark = getWindow().getStatusBarColor();
                int colorToDark = darkerColor.toColor();
                ValueAnimator colorAnimationDark = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromDark, colorToDark);
                colorAnimationDark.setDuration(ANIMATION_DURATION);
                colorAnimationDark.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onAnimationUpdate(ValueAnimator animator) {
                        getWindow().setStatusBarColor((int) animator.getAnimatedValue());
                    }
                });
                colorAnimationDark.start();
            }
        } else {
            colorPreview.setBackgroundColor(selectedColor.toColor());
            int textColor = ColorUtil.getMostContrastColor(AbstractPreviewActivity.this, selectedColor.getRgb());
            colorHex.setTextColor(textColor);
            colorName.setTextColor(textColor);
            toolbar.setTitleTextColor(textColor);
            UiUtils.changeToolbarItemsColor(toolbar, textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(darkerColor.toColor());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names count from 1: index 0 gives "color1".
            colorPreview.setTransitionName("color" + (colorIndex + 1));
        }

        colorHex.setText(selectedColor.getHex());
    }

    protected abstract RecyclerView.Adapter getColorListAdapter();

    protected C getCurrentColor() {
        // Throws if colors is empty or the index is out of range, so callers rely on the wrapping
        // rules keeping it within range.
        return colors.get(colorIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Crashlytics.log(Log.DEBUG, "Preview_activity", "onTouchEvent");
        // Gestures come first. If the detector consumes the event, swipe tracking is skipped for
        // it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    y1 = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    y2 = event.getY();
                    float deltaX = x2 - x1;
                    float deltaY = y2 - y1;
                    // Horizontal movement wins when both axes pass the threshold. For example,
                    // down at x=500 and up at x=350 gives deltaX -150, a right-to-left swipe, so
                    // the next color is shown; from the last index, the modulo wraps it to 0. A
                    // left-to-right swipe from 0 goes to size - 1. With an empty list, the modulo
                    // divides by zero.
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        if (x2 > x1) { // LEFT to RIGHT
                            colorIndex--;
                            if (colorIndex < 0) {
                                colorIndex = colors.size() - 1;
                            }
                            setColorLandscape();
                        } else { // Right to LEFT
                            colorIndex++;
                            colorIndex %= colors.size();
                            setColorLandscape();
                        }
                    } else if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // A finger moving down shows a hidden toolbar and moving up hides a
                        // visible one; repeating the same direction does nothing.
                        if (y2 > y1) { // Top to Bottom
                            if (toolbarHidden) {
                                showToolbar();
                            }
                        } else { // Bottom to Top
                            if (!toolbarHidden) {
                                hideToolbar();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Color model passed to the details dialog on long press; subclasses override it to use
     * another mode.
     */
    protected Mode getMode() {
        return Mode.RGB;
    }

    /**
     * Long press opens the details dialog for the current color. A confirmed single tap in the
     * left quarter steps back and one in the right quarter steps forward, using the same wrapping
     * as swipes. A tap in the middle toggles the toolbar.
     */
    private class LongPressGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            Crashlytics.log(Log.DEBUG, "Preview_activity", "onLongPress");
            colorDetailsRenderer.showColorDetailsDialog(AbstractPreviewActivity.this,
                    getCurrentColor(), getMode());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Crashlytics.log(Log.DEBUG, "Preview_activity", "onSingleTapConfirmed");
            float width = e.getX();

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int displayWidth = size.x;

            // The thresholds are fractions of the display width. For example, at 1080 pixels, taps
            // left of 270 go back, taps right of 810 go forward, and anything between toggles the
            // toolbar.
            if (width < 0.25 * displayWidth) {
                colorIndex--;
                if (colorIndex < 0) {
                    colorIndex = colors.size() - 1;
                }
                setColorLandscape();
                return true;
            } else if (width > 0.75 * displayWidth) {
                colorIndex++;
                colorIndex %= colors.size();
                setColorLandscape();
                return true;
            } else {
                if (toolbarHidden) {
                    showToolbar();
                } else {
                    hideToolbar();
                }
                return false;
            }
        }

    }

    protected void hideToolbar() {
        // The toolbar moves up by its bottom edge so it leaves the screen completely. The info
        // panel follows 150 ms later and rises by the toolbar height into the freed space.
        toolbar.animate()
                .translationY(-toolbar.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .setStartDelay(0)
                .start();
        infoContainer.animate()
                .translationY(-toolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator()).setStartDelay(150)
                .start();

        toolbarHidden = true;
    }

    protected void showToolbar() {
        // This reverses hideToolbar's order: the panel returns first and the toolbar follows after
        // 150 ms, so the two do not overlap on the way back.
        infoContainer.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator()).setStartDelay(0)
                .start();
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator()).setStartDelay(150)
                .start();

        toolbarHidden = false;
    }

}
