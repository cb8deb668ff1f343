/*
 * Write-only binding of a VideoView to a video Uri. setData hands the Uri to the view, getData
 * always returns null, and the binding is never editable.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import pl.torvitec.core.ui.views.AbstractTorvitecView;

public class VideoViewDecorator extends AbstractTorvitecView<Uri, VideoView> {

    public VideoViewDecorator(VideoView view, String bindName, Context context) {
        super(view, bindName, Uri.class, context);
    }

    @Override
    public void setData(Uri data) {
        getView().setVideoURI(data);
    }

    @Override
    public Uri getData() {
        return null;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

}
