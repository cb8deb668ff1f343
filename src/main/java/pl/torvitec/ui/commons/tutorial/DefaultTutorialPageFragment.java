/*
 * Renders a TutorialPage received as the serialized "page" argument. Title, description,
 * background and image are applied only when the page sets them; when there is no image, the image
 * view is hidden and its vertical bias changed. Animated images start when the fragment resumes
 * and are stopped when it pauses. For pages marked infinite, an end-of-animation callback posts a
 * restart on the image view, so each run ends by scheduling the next.
 */
package pl.torvitec.ui.commons.tutorial;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import pl.torvitec.ui.commons.R;

public class DefaultTutorialPageFragment extends Fragment {

    private TutorialPage tutorialPage;

    public DefaultTutorialPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every view creation, so a recreated fragment gets its page back
        // from the Bundle; without arguments, the page stays whatever setTutorialPage last set.
        var args = this.getArguments();
        if (args != null) {
            setTutorialPage((TutorialPage) args.getSerializable("page"));
        }
        return inflater.inflate(R.layout.default_tutorial_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // With no page, it returns before super.onViewCreated and leaves the inflated layout as it
        // is.
        var tutorialPage = getTutorialPage();
        if (tutorialPage == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.image);

        Integer background = tutorialPage.getBackground();
        Integer titleId = tutorialPage.getTitle();
        Integer descriptionId = tutorialPage.getDescription();
        Integer imageId = tutorialPage.getImage();
        boolean infiniteAnimation = tutorialPage.infiniteImageAnimation();

        // Each field is optional; a null value leaves the layout's own content in place.
        if (background != null) {
            view.setBackgroundResource(background);
        }
        if (titleId != null) {
            title.setText(titleId);
        }
        if (descriptionId != null) {
            description.setText(descriptionId);
        }
        if (imageId != null) {
            image.setImageResource(imageId);
            // The drawable is read back after setImageResource to learn which animated type,
            // platform or compat, the resource inflated to.
            var drawable = image.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                var animatedDrawable = (AnimatedVectorDrawable) drawable;
                // Only infinite pages get the looping callback; other animated images still play
                // once from onResume.
                if (infiniteAnimation) {
                    image.setImageDrawable(animatedDrawable);
                    animatedDrawable.registerAnimationCallback(getImageAnimationCallback(image, animatedDrawable));
                }
            } else if (drawable instanceof AnimatedVectorDrawableCompat) {
                var animatedDrawable = (AnimatedVectorDrawableCompat) drawable;
                if (infiniteAnimation) {
                    image.setImageDrawable(animatedDrawable);
                    animatedDrawable.registerAnimationCallback(getImageAnimationCompatCallback(image, animatedDrawable));
                }
            }
        } else {
            // Without an image, the view is hidden and its vertical bias set to 0; the cast
            // requires the image's layout params to be ConstraintLayout params.
            image.setVisibility(View.GONE);
            var layoutParams = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            layoutParams.verticalBias = 0f;
            image.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            var image = (ImageView) view.findViewById(R.id.image);
            if (image != null) {
                startImageAnimation(image);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = getView();
        if (view != null) {
            var image = (ImageView) view.findViewById(R.id.image);
            if (image != null) {
                stopImageAnimation(image);
            }
        }
    }

    protected void startImageAnimation(ImageView imageView) {
        var drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            startImageAnimation((Animatable) drawable);
        }
    }

    protected void startImageAnimation(Animatable animatable) {
        animatable.start();
    }

    protected void stopImageAnimation(ImageView imageView) {
        var drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            stopImageAnimation((Animatable) drawable);
        }
    }

    /**
     * Only a running animation is stopped; a platform AnimatedVectorDrawable is also reset so its
     * next start begins from the first frame.
     */
    protected void stopImageAnimation(Animatable animatable) {
        if (animatable.isRunning()) {
            animatable.stop();
            if (animatable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) animatable).reset();
            }
        }
    }

    /**
     * Wraps the compat callback so platform and compat drawables share one end-of-animation
     * behavior; overriding getImageAnimationCompatCallback changes both.
     */
    protected Animatable2.AnimationCallback getImageAnimationCallback(ImageView imageView, Animatable animatedDrawable) {
        return new Animatable2.AnimationCallback() {
            private final Animatable2Compat.AnimationCallback compatCallback = getImageAnimationCompatCallback(imageView, animatedDrawable);
            @Override
            public void onAnimationStart(Drawable drawable) {
                compatCallback.onAnimationStart(drawable);
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                compatCallback.onAnimationEnd(drawable);
            }
        };
    }

    /**
     * Posting the restart to the image view's queue runs it after the end notification returns,
     * not from inside it.
     */
    protected Animatable2Compat.AnimationCallback getImageAnimationCompatCallback(ImageView imageView, Animatable animatedDrawable) {
        return new Animatable2Compat.AnimationCallback(){
            @Override
            public void onAnimationEnd(Drawable drawable) {
                // restart the animation once it ends so it loops
                imageView.post(() -> startImageAnimation(animatedDrawable));
            }
        };
    }

    public TutorialPage getTutorialPage() {
        return tutorialPage;
    }

    /**
     * Set from the arguments in onCreateView, or directly by code that creates the fragment
     * without a Bundle.
     */
    public void setTutorialPage(TutorialPage tutorialPage) {
        this.tutorialPage = tutorialPage;
    }
}
