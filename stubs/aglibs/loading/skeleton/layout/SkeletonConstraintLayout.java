/* Stand-in for the loading-skeleton library's SkeletonConstraintLayout (aglibs.loading.skeleton.layout, a library
 * whose package the registry was not found to serve): a plain stand-in. A ConstraintLayout that, while
 * loading (from creation until stopLoading()), paints a grey block over each visible child; the
 * children themselves are laid out and present as usual. */
package aglibs.loading.skeleton.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SkeletonConstraintLayout extends ConstraintLayout {

    private final SkeletonMask mask = new SkeletonMask();

    public SkeletonConstraintLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SkeletonConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public SkeletonConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void stopLoading() {
        mask.loading = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mask.draw(this, canvas);
    }
}
