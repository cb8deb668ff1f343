/* Stand-in for the loading-skeleton library's SkeletonLinearLayout (aglibs.loading.skeleton.layout, a library
 * whose package the registry was not found to serve): a plain stand-in. A LinearLayout that, while
 * loading (from creation until stopLoading()), paints a grey block over each visible child; the
 * children themselves are laid out and present as usual. */
package aglibs.loading.skeleton.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import android.widget.LinearLayout;

public class SkeletonLinearLayout extends LinearLayout {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loading = true;

    public SkeletonLinearLayout(Context context) {
        super(context);
        init();
    }

    public SkeletonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkeletonLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setWillNotDraw(false);
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (loading) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), maskPaint);
                }
            }
        }
    }
}
