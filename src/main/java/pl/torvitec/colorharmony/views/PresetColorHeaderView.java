/*
 * Draws a labeled header whose background is its color. When selected it shows a selection marker
 * and draws the label in that same color. Color, label, selected state and selectable flag come
 * from XML attributes. setColor and setSelected both choose the text color from the color and
 * selected fields, so each one depends on the value the other last stored.
 */
package pl.torvitec.colorharmony.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.torvitec.colorharmony.R;

public class PresetColorHeaderView extends LinearLayout {
    private RelativeLayout container;
    private TextView text;
    private View selection;
    private View rippleBackground;
    private Context context;

    private int color;
    private String label;
    private boolean selected;
    private boolean selectable;

    /**
     * Inflates nothing, so the child fields stay unset; the setters need the attribute
     * constructor.
     */
    public PresetColorHeaderView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public PresetColorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_preset_color_header, this, true);

        // The inflated layout must hold a container whose children are the selection marker, the
        // ripple background and the label, in that order.
        container = (RelativeLayout) getChildAt(0);
        selection = container.getChildAt(0);
        rippleBackground = container.getChildAt(1);
        text = (TextView) container.getChildAt(2);

        // The standard android:clickable attribute is read from the Android namespace and defaults
        // to true.
        boolean clickable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PresetColorHeaderView, 0, 0);
        // Attributes are read by index within the styleable. Defaults: white, no label, not
        // selected, selectable.
        color = typedArray.getColor(0, getResources().getColor(android.R.color.white));
        label = typedArray.getString(1);
        selected = typedArray.getBoolean(3, false);
        selectable = typedArray.getBoolean(2, true);
        typedArray.recycle();

        // The selected field is already set from the attributes, so setColor picks the right text
        // color before setSelected runs.
        setColor(color);
        setLabel(label);
        setSelected(selected);

        // The ripple is shown only when the view is both clickable and selectable; otherwise it
        // keeps the visibility it has in the layout.
        if (clickable && selectable) {
            rippleBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // A selected label takes the header color; an unselected one uses the platform's
        // primary_text_dark.
        if(selected) {
            selection.setVisibility(View.VISIBLE);
            text.setTextColor(color);
        }else {
            selection.setVisibility(View.GONE);
            text.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
        }

        super.setSelected(selected);
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // Applies the same text-color rule as setSelected, so changing the color keeps the label
        // consistent with the current state.
        if(selected) {
            text.setTextColor(color);
        }else {
            text.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
        }
        container.setBackgroundColor(color);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        text.setText(label);
    }
}
