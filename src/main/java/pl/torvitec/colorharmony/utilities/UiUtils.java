/*
 * Static Android view helpers. They tint toolbar and drawable icons, start an activity with a
 * transition that grows from a view, hide the soft keyboard, compute a centering offset for a
 * RecyclerView, find the fully visible rows of a ListView, and run a task once RecyclerView item
 * animations end. Both ListView lookups rely on isViewFullyVisible, which compares screen
 * positions vertically only. The animation helper posts checks to a Handler on the calling
 * thread's looper until the RecyclerView is no longer animating, then runs the task.
 */
package pl.torvitec.colorharmony.utilities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

public final class UiUtils {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private UiUtils() {
    }

    /**
     * Expects the toolbar to have both a navigation icon and an overflow icon. Each icon is
     * mutated before tinting so the filter is not shared with other users of the same drawable
     * resource.
     */
    public static void changeToolbarItemsColor(Toolbar toolbar, @ColorInt int color) {
        changeColor(toolbar.getNavigationIcon().mutate(), color);
        changeColor(toolbar.getOverflowIcon().mutate(), color);
        try {
            // iterates until getItem runs past the last menu item and throws
            int i = 1;
            // For a menu of 3 items, getItem is called with 0, 1 and 2, and then getItem(3) throws
            // and ends the loop. An empty menu throws on getItem(0), so no menu icon is tinted.
            for (MenuItem menuItem = toolbar.getMenu().getItem(0); menuItem != null; menuItem = toolbar.getMenu().getItem(i++)) {
                // Hidden items and items without an icon are left untouched.
                if (menuItem.isVisible()) {
                    Drawable icon = menuItem.getIcon();
                    if (icon != null)
                        changeColor(icon.mutate(), color);
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public static void changeColor(Drawable drawable, @ColorInt int color) {
        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the icon keeps its
        // shape and transparency.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void changeColor(Drawable drawable, Context context, @ColorRes int color) {
        // Resolves the color resource to an ARGB int and then delegates to the int overload.
        changeColor(drawable, ContextCompat.getColor(context, color));
    }

    public static void startPreviewActivity(Context context, View view, Intent intent) {
        Bundle options = null;
        ActivityOptions activityOptions = null;
        // On API 23 and above the new activity clip-reveals from the view's bounds, and below 21
        // it scales up from them. On API 21 and 22 no options are built, so options stays null and
        // the default transition is used. The view should already be measured, because zero sizes
        // give a zero-size starting rectangle.
        if (Build.VERSION.SDK_INT >= 23) {
            activityOptions = ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else if (Build.VERSION.SDK_INT < 21) {
            activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (activityOptions != null)
            options = activityOptions.toBundle();
        context.startActivity(intent, options);
    }

    public static void hideKeyboard(Activity activity, boolean removeFocus) {
        // Does nothing when no view has focus.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            if (removeFocus)
                currentFocus.clearFocus();
        }
    }

    /**
     * The item width is converted from a dimension resource to pixels. For example, a 1080 px wide
     * view with a 200 px item gives floor(880 / 2.0) = 440. If the item is wider than the view,
     * the result is negative: 100 and 301 give floor(-100.5) = -101.
     */
    public static int calculateCenterOffset(RecyclerView recyclerView, @DimenRes int itemWidth) {
        int measuredWidth = recyclerView.getMeasuredWidth();
        int itemWidthInPx = recyclerView.getContext().getResources().getDimensionPixelOffset(itemWidth);
        return (int) Math.floor((measuredWidth - itemWidthInPx) / 2.0);
    }

    public static boolean isViewFullyVisible(View parentView, View view) {
        int[] wrapperLocation = new int[2];
        parentView.getLocationOnScreen(wrapperLocation);
        int startWrapperY = wrapperLocation[1];
        int wrapperHeight = parentView.getHeight();

        int[] childLocation = new int[2];
        view.getLocationOnScreen(childLocation);
        int childY = childLocation[1];
        int childHeight = view.getHeight();

        // Only the vertical axis is checked. The top must be at or below the parent's top, and the
        // bottom must lie strictly above the parent's bottom. For a parent at y=100 with height
        // 500, a child at y=400 with height 200 ends at 600 and is not counted as fully visible.
        return (childY >= startWrapperY && childY + childHeight < startWrapperY + wrapperHeight);
    }

    /**
     * Child index i maps to adapter position firstPosition + i. For example, with visible
     * positions 10 to 13, if child 0 is clipped and child 1 fits, the result is 11. Null children
     * are skipped, and -1 means no child is fully visible.
     */
    public static int getFirstFullyVisiblePosition(ListView listView) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        int index = 0;
        while (true) {
            View child = listView.getChildAt(index);
            if (child != null && isViewFullyVisible(listView, child)) {
                return firstPosition + index;
            } else {
                index++;
                if (firstPosition + index > lastPosition)
                    return -1;
            }
        }
    }

    public static int getLastFullyVisiblePosition(ListView listView) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        // Starts from the last visible child. Visible positions 10 to 13 give index 3, and the
        // scan walks down to index 0.
        int index = lastPosition - firstPosition;
        while (true) {
            View child = listView.getChildAt(index);
            if (child != null && isViewFullyVisible(listView, child))
                return firstPosition + index;
            else {
                index--;
                if (index < 0)
                    return -1;
            }
        }
    }

    /**
     * The task never runs synchronously; it runs at least one Handler post later, even if nothing
     * is animating. The helper is not stored anywhere and stays reachable only through its posted
     * runnable and listener.
     */
    public static void doAfterRecyclerViewAnimation(RecyclerView recyclerView, Runnable runnable) {
        new RecyclerViewAnimationHelper(recyclerView).doWhenReady(runnable);
    }

    /**
     * Control flow: doWhenReady posts a check. The check either runs the task or registers the
     * finished listener. The listener posts the same check again, so animations that start in the
     * meantime are also waited for.
     */
    private static class RecyclerViewAnimationHelper {
        private RecyclerView recyclerView;
        private Runnable runnable;

        private Runnable waitForAnimationsToFinishRunnable = new Runnable() {
            @Override
            public void run() {
                waitForAnimationsToFinish();
            }
        };

        private RecyclerView.ItemAnimator.ItemAnimatorFinishedListener animationFinishedListener = new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
            @Override
            public void onAnimationsFinished() {
                // Posts a new check instead of running the task here, so the animation state is
                // re-read on a later looper pass.
                new Handler().post(waitForAnimationsToFinishRunnable);
            }
        };

        public RecyclerViewAnimationHelper(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public void doWhenReady(Runnable runnable) {
            this.runnable = runnable;
            new Handler().post(waitForAnimationsToFinishRunnable);
        }

        private void waitForAnimationsToFinish() {
            // isRunning with a listener asks the item animator to call that listener back once its
            // running animations are finished.
            if (recyclerView.isAnimating())
                recyclerView.getItemAnimator().isRunning(animationFinishedListener);
            else
                onRecyclerViewAnimationsFinished();

        }

        private void onRecyclerViewAnimationsFinished() {
            // Runs on the thread that owns the Handler, once per helper.
            runnable.run();
        }
    }
}
