/*
 * Morphs a floating action button into a toolbar container and back. Opening reveals the container
 * as a circle that grows outward from the button's centre. Closing shrinks that circle back to
 * button size and then hides the container. On Lollipop and later a circular reveal animator is
 * used, and older versions fall back to a 150 ms alpha fade of the whole container. Optional fade
 * views fade in or out alongside, and the isOpened flag turns a repeated open or close call into a
 * no-op. Positions are read from the screen at call time, so both calls need views that are
 * already laid out.
 */
package pl.torvitec.colorharmony.helpers;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import pl.torvitec.colorharmony.R;

public class FabToolbarHelper {

    /**
     * Used only to read the normal FAB diameter from resources when computing the reveal geometry.
     */
    private Context context;
    private FloatingActionButton fab;
    private ViewGroup toolbarContainer;
    /**
     * Stays null when the three-argument constructor is used and setViewsToFade is never called;
     * every loop over it is guarded by a null check.
     */
    private View[] fadeViews;
    /**
     * Set true at the end of openFabToolbar and false at the start of closeFabToolbar, so it
     * reflects the requested state, not whether an animation has finished.
     */
    private boolean isOpened;

    public FabToolbarHelper(Context context, FloatingActionButton fab, ViewGroup toolbarContainer) {
        this.context = context;
        this.fab = fab;
        this.toolbarContainer = toolbarContainer;
        // The container starts hidden so the first open reveals it from nothing; the other
        // constructor does the same.
        this.toolbarContainer.setVisibility(View.INVISIBLE);
    }

    public FabToolbarHelper(Context context, FloatingActionButton fab, ViewGroup toolbarContainer, View... fadeViews) {
        this.context = context;
        this.fab = fab;
        this.toolbarContainer = toolbarContainer;
        this.fadeViews = fadeViews;
        this.toolbarContainer.setVisibility(View.INVISIBLE);
    }

    public void openFabToolbar() {
        // Returning early keeps a second open from restarting the reveal from the button while the
        // toolbar is already shown.
        if (isOpened()) return;

        // Normal FAB diameter in pixels; half of it is the button radius, used as the small end of
        // the reveal circle.
        int fabSize = context.getResources().getDimensionPixelSize(R.dimen.design_fab_size_normal);
        int[] fabLocation = new int[2];
        int[] containerLocation = new int[2];
        fab.getLocationOnScreen(fabLocation);
        toolbarContainer.getLocationOnScreen(containerLocation);

        // FAB centre relative to the container's top-left corner, from the difference of both
        // screen positions plus the button radius. For example, a 112 px button at screen (900,
        // 1700) over a container at (0, 1600) gives a centre of (956, 156).
        int fabCircleX = (fabLocation[0] - containerLocation[0]) + (fabSize / 2);
        int fabCircleY = (fabLocation[1] - containerLocation[1]) + (fabSize / 2);
        // Distance from the FAB centre to the container's top-left corner, used as the full reveal
        // radius; for the centre (956, 156) this is sqrt(956² + 156²) ≈ 968.6, truncated to 968.
        int width = (int) Math.sqrt(Math.pow(fabCircleX, 2) + Math.pow(fabCircleY, 2));

        // The container is made visible before the animation starts, because the reveal only clips
        // what is already drawn.
        toolbarContainer.setVisibility(View.VISIBLE);

        // ViewAnimationUtils.createCircularReveal exists only from API 21, hence the version check
        // and the fade fallback below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Grows the visible circle from the button radius to the full radius over 150 ms,
            // accelerating.
            Animator mCircularReveal = ViewAnimationUtils.createCircularReveal(toolbarContainer, fabCircleX,
                    fabCircleY, fabSize / 2, width);

            mCircularReveal.setDuration(150);
            mCircularReveal.setInterpolator(new AccelerateInterpolator());

            mCircularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Extra views fade in as soon as the reveal starts, with the same 150 ms
                    // duration, so both end together. Each view is made visible first because
                    // closing leaves it INVISIBLE.
                    if (fadeViews != null) {
                        for (final View fadeView : fadeViews) {
                            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setDuration(150);
                            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                            fadeView.setVisibility(View.VISIBLE);
                            fadeView.startAnimation(fadeInAnimation);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mCircularReveal.start();
        } else {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(150);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (fadeViews != null) {
                        for (final View fadeView : fadeViews) {
                            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                            fadeInAnimation.setDuration(150);
                            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                            fadeView.setVisibility(View.VISIBLE);
                            fadeView.startAnimation(fadeInAnimation);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toolbarContainer.startAnimation(fadeInAnimation);
        }

        // Set right after the animation is started, so isOpened is already true while the reveal
        // is still running.
        isOpened = true;
    }

    public void closeFabToolbar() {
        if (!isOpened()) return;

        // Cleared before the animations start, so the end listener below can tell whether
        // openFabToolbar ran again in the meantime.
        isOpened = false;

        final int fabSize = context.getResources().getDimensionPixelSize(R.dimen.design_fab_size_normal);
        int[] fabLocation = new int[2];
        int[] containerLocation = new int[2];
        fab.getLocationOnScreen(fabLocation);
        toolbarContainer.getLocationOnScreen(containerLocation);

        final int fabCircleX = (fabLocation[0] - containerLocation[0]) + (fabSize / 2);
        final int fabCircleY = (fabLocation[1] - containerLocation[1]) + (fabSize / 2);
        int width = (int) Math.sqrt(Math.pow(fabCircleX, 2) + Math.pow(fabCircleY, 2));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same centre and radii as in openFabToolbar but swapped, so the circle shrinks from
            // the full radius down to the button radius, decelerating.
            Animator mCircularReveal = ViewAnimationUtils.createCircularReveal(toolbarContainer, fabCircleX,
                    fabCircleY, width, fabSize / 2);

            mCircularReveal.setDuration(150);
            mCircularReveal.setInterpolator(new DecelerateInterpolator());
            mCircularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Each fade view fades out over 150 ms and is set INVISIBLE only when its own
                    // fade ends, so it does not vanish before the fade is seen.
                    if (fadeViews != null) {
                        for (final View fadeView : fadeViews) {
                            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                            fadeOutAnimation.setDuration(150);
                            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    fadeView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            fadeView.startAnimation(fadeOutAnimation);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reveal stops at the FAB radius, which leaves a small circle showing.
                    // Hiding the container removes it, unless it was reopened meanwhile.
                    if (!isOpened) toolbarContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mCircularReveal.start();
        } else {
            // Pre-API 21 path: the container fades from opaque to transparent over 150 ms and is
            // hidden when the fade ends.
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(150);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (fadeViews != null) {
                        for (final View fadeView : fadeViews) {
                            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                            fadeOutAnimation.setDuration(150);
                            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    fadeView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            fadeView.startAnimation(fadeOutAnimation);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An AlphaAnimation without fillAfter does not keep its end alpha, so the
                    // container is hidden here to keep it gone once the fade finishes.
                    toolbarContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toolbarContainer.startAnimation(fadeOutAnimation);
        }
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Replaces the views faded with the toolbar; this takes effect on the next open or close, and
     * a call with no arguments gives an empty array, so the loops run zero times.
     */
    public void setViewsToFade(View... views) {
        fadeViews = views;
    }
}
