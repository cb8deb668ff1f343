/*
 * Binds an ImageView's current Drawable. A Drawable, Bitmap or Uri can be written as the image,
 * but only a Drawable can be read back. The decorator reports itself as never editable.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

public class ImageViewDecorator extends AbstractTorvitecView<Drawable, ImageView> implements MultiTypeBindableView<Drawable> {

    public ImageViewDecorator(ImageView view, String bindName, Context context) {
        super(view, bindName, Drawable.class, context);
    }

    @Override
    public boolean isCompatible(Class type) {
        // Matching uses equality, so a Drawable subclass passed as the type does not match here.
        return getCompatibleBindTypes().contains(type);
    }

    @Override
    public Collection<Class> getCompatibleBindTypes() {
        final List<Class> types = new ArrayList<Class>();
        types.add(Drawable.class);
        types.add(Bitmap.class);
        types.add(Uri.class);
        return types;
    }

    @Override
    public <C> C getCompatibleData(Class<C> type) {
        // Bitmap and Uri can be written but not read back. Any type that is not a Drawable returns
        // null.
        if (Drawable.class.isAssignableFrom(type)) {
            return (C) getData();
        }
        return null;
    }

    @Override
    public <C> void setCompatibleData(Class<C> type, C data) {
        // Branching is on the runtime class of data, so the type argument does not affect the
        // result. Null or an unlisted class changes nothing.
        if (data instanceof Drawable) {
            setData((Drawable) data);
        } else if (data instanceof Bitmap) {
            getView().setImageBitmap((Bitmap) data);
        } else if (data instanceof Uri) {
            getView().setImageURI((Uri) data);
        }
    }

    @Override
    public Drawable getData() {
        // ImageView.getDrawable gives null when the view has no image set.
        return getView().getDrawable();
    }

    @Override
    public void setData(Drawable data) {
        getView().setImageDrawable(data);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEditable(Class type) {
        return false;
    }

}
