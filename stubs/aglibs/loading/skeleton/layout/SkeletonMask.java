/* Part of the stand-in for the loading-skeleton library (see SkeletonLinearLayout): the grey block drawn
 * over each visible child of a skeleton layout while it is loading. */
package aglibs.loading.skeleton.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

final class SkeletonMask {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean loading = true;

    SkeletonMask() {
        paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
    }

    void draw(ViewGroup layout, Canvas canvas) {
        if (loading) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
                }
            }
        }
    }
}
