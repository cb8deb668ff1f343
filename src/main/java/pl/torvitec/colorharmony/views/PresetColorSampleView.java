/*
 * Shows a preset color swatch with an optional label and a selection marker tinted to contrast
 * with the swatch. The integer color is turned into a Color by an injected factory, and
 * setSelected needs that Color to tint the marker. So injection has to run before setColor, and
 * setColor before setSelected, which is the order the attribute constructor follows. In the layout
 * editor no injection happens, so the marker is shown untinted.
 */
package pl.torvitec.colorharmony.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.utils.ColorUtil;
import pl.torvitec.colorharmony.utilities.UiUtils;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;

public class PresetColorSampleView extends LinearLayout {
    @Inject("colorFactory")
    private ColorFactory colorFactory;

    private Context context;

    private View rippleBackground;
    private TextView text;
    private LinearLayout textWrapper;
    private ImageView preview;
    private ImageView selectionPreview;
    private Color currentColor;

    private int color;
    private String label;
    private boolean selected;
    private boolean selectable;
    private boolean labelHidden;

    /**
     * Inflates and injects but sets no color, so currentColor stays null until setColor is called,
     * and selecting before that leaves the marker untinted.
     */
    public PresetColorSampleView(Context context) {
        super(context);
        this.context = context;
        inflateViews();

        if(!isInEditMode()) {
            // Fills the @Inject fields, such as colorFactory, through the Torvitec context
            // manager.
            Torvitec.create(context).getContextManager().injectDependencies(this);
        }
    }

    private void inflateViews() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_preset_color_sample, this, true);

        // The inflated container must hold the preview, the ripple background, the selection
        // marker and the text wrapper, in that order, with the label as the wrapper's first child.
        RelativeLayout container = (RelativeLayout) getChildAt(0);
        preview = (ImageView) container.getChildAt(0);
        rippleBackground = container.getChildAt(1);
        selectionPreview = (ImageView) container.getChildAt(2);
        textWrapper = (LinearLayout) container.getChildAt(3);
        text = (TextView) textWrapper.getChildAt(0);
    }

    public PresetColorSampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();

        boolean clickable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PresetColorSampleView, 0, 0);
        // Attributes are read by index within the styleable. Defaults: white, label shown, not
        // selected, selectable.
        color = typedArray.getColor(0, getResources().getColor(android.R.color.white));
        label = typedArray.getString(2);
        labelHidden = typedArray.getBoolean(1, false);
        selected = typedArray.getBoolean(4, false);
        selectable = typedArray.getBoolean(3, true);
        typedArray.recycle();

        // Injection runs before setColor, so colorFactory is available when the integer color is
        // converted.
        if(!isInEditMode()) {
            Torvitec.create(context).getContextManager().injectDependencies(this);
        }

        // setColor runs before setSelected so that currentColor exists when the marker is tinted.
        setColor(color);
        setLabel(label);
        setSelected(selected);
        if(labelHidden) {
            hideText();
        }

        // The ripple is shown only when the view is both clickable and selectable.
        if(clickable && selectable) {
            rippleBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if(selected) {
            // The marker's background drawable is recolored with the color resource that ColorUtil
            // picks as most contrasting to the swatch's RGB. With no Color yet, only its
            // visibility changes.
            if(currentColor != null) {
                Drawable drawable = selectionPreview.getBackground();
                UiUtils.changeColor(drawable, getContext(), ColorUtil.getMostContrastColorId(context, currentColor.getRgb()));
                selectionPreview.setBackground(drawable);
            }
            selectionPreview.setVisibility(View.VISIBLE);
        }else {
            selectionPreview.setVisibility(View.GONE);
        }

        super.setSelected(selected);
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // Without a factory, currentColor keeps its previous value and only the preview background
        // changes.
        if(colorFactory != null) {
            currentColor = colorFactory.buildFromColor(color);
        }
        preview.setBackgroundColor(color);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        text.setText(label);
    }

    public void showText() {
        // Only the wrapper's visibility and the flag change; the label text is kept for showing
        // again.
        labelHidden = false;
        textWrapper.setVisibility(View.VISIBLE);
    }

    public void hideText() {
        labelHidden = true;
        textWrapper.setVisibility(View.GONE);
    }
}
