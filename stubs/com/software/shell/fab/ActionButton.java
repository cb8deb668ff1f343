/* Stand-in for Shell Software's floating ActionButton (com.software.shell.fab.ActionButton). The
 * registry serves com.github.shell-software:fab:1.1.2, but its classes are Java 7 class files without
 * stack map frames, which a Java 17 JVM refuses to load (VerifyError), so this plain stand-in is used
 * instead: an ImageButton (set its icon with android:src; it reads no fab attributes) whose
 * playShowAnimation makes it visible with a short scale-up. */
package com.software.shell.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

public class ActionButton extends ImageButton {

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playShowAnimation() {
        setVisibility(View.VISIBLE);
        ScaleAnimation scaleUp = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(200);
        startAnimation(scaleUp);
    }
}
