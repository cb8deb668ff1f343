/*
 * Shows one colour as a preview swatch with a text label, plus a selection marker and a ripple
 * background for selectable samples. The attribute constructor inflates the layout and finds its
 * parts by child index. It then reads the label, selection, mode and colour attributes and,
 * outside the layout editor, injects a ColorFactory to build the initial Color. The two-argument
 * setColor is where color and mode are stored and the view is redrawn; setMode and the
 * one-argument setColor each reuse whichever of the pair they are not given.
 */
package pl.torvitec.colorharmony.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;

public class ColorSampleView extends LinearLayout
{
    /**
     * Filled by the injectDependencies call in the attribute constructor, which is skipped in edit
     * mode.
     */
    @Inject("colorFactory") private ColorFactory colorFactory;

    private Context context;
    private ImageView preview;
    private TextView text;
    private View rippleBackground;
    private ImageView selectionPreview;
    private boolean labelHidden = false;
    private boolean selected = false;
    private boolean selectable = false;
    private Color color;
    private Mode mode;
    private int orientation;

    public ColorSampleView(Context context)
    {
        super(context);

        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
    }

    public ColorSampleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_color_sample, this, true);

        this.orientation = context.getResources().getConfiguration().orientation;

        // The root's first child holds the label at index 0 and a sample group at index 1. That
        // group's children are the preview, the ripple background and the selection marker, in
        // that order.
        ViewGroup labelLayout = (ViewGroup) getChildAt(0);

        text = (TextView) labelLayout.getChildAt(0);

        ViewGroup sampleLayout = (ViewGroup) labelLayout.getChildAt(1);

        preview = (ImageView) sampleLayout.getChildAt(0);
        rippleBackground = sampleLayout.getChildAt(1);
        selectionPreview = (ImageView) sampleLayout.getChildAt(2);

        // On API 21 and later, the transition name set on this view is moved onto the preview, so
        // the swatch alone carries it.
        if(Build.VERSION.SDK_INT >= 21)
        {
            preview.setTransitionName(getTransitionName());
            setTransitionName(null);
        }

        // Attribute indices follow the styleable: 0 hides the label, 1 is a Mode.values() index
        // (default 0), 2 is the preset colour (default white), 3 is selectable and 4 is selected.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSampleView, 0, 0);
        labelHidden = ta.getBoolean(0, false);
        selected = ta.getBoolean(4, false);
        selectable = ta.getBoolean(3, false);
        mode = Mode.values()[ta.getInt(1, 0)];
        int preselectedColor = ta.getColor(2, getResources().getColor(android.R.color.white));
        ta.recycle();

        if(labelHidden) hideText();
        // Runs for false too, so an unselected sample starts with its marker GONE.
        setSelected(selected);

        // In the layout editor the injection and the factory are skipped, and the swatch is
        // painted with the primary colour instead.
        if(!isInEditMode())
        {
            Torvitec.create(context).getContextManager().injectDependencies(this);

            setColor(colorFactory.buildFromColor(preselectedColor), mode);

            if(selectable) rippleBackground.setVisibility(View.VISIBLE);
        }
        else
        {
            preview.setBackgroundColor(getResources().getColor(R.color.primary));
        }
    }

    /**
     * Shows or hides the marker, then forwards to the framework's selected state and mirrors the
     * value in the local field.
     */
    @Override
    public void setSelected(boolean selected)
    {
        if (selected)
        {
            selectionPreview.setVisibility(View.VISIBLE);
        }
        else
        {
            selectionPreview.setVisibility(View.GONE);
        }

        super.setSelected(selected);
        this.selected = selected;
    }

    public Color getColor()
    {
        return color;
    }

    public Mode getMode()
    {
        return mode;
    }

    /**
     * Keeps the current mode; color must be non-null because the two-argument setColor
     * dereferences it.
     */
    public void setColor(Color color)
    {
        setColor(color, mode);
    }

    public void setColor(Color color, Mode m)
    {
        this.color = color;
        this.mode = m;

        // RAL mode paints the colour's RAL value and shows its RAL code. Every other mode, RGB,
        // HSV or CMYK alike, paints the colour itself and shows its hex string.
        if(m == Mode.RAL)
        {
            preview.setBackgroundColor(color.getRal().toColor());
            text.setText(color.getRal().getCode());
        }
        else
        {
            preview.setBackgroundColor(color.toColor());
            text.setText(color.getHex());
        }
    }

    /**
     * Redraws the stored colour in the new mode, so a colour must already have been set.
     */
    public void setMode(Mode m)
    {
        setColor(this.color, m);
    }

    /**
     * Only the ripple background's visibility changes; click handling is not touched.
     */
    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;

        if(selectable) rippleBackground.setVisibility(View.VISIBLE);
        else rippleBackground.setVisibility(View.GONE);
    }

    public void showText()
    {
        labelHidden = false;
        text.setVisibility(VISIBLE);
    }

    /**
     * Needs API 21, where setTransitionName exists; the name goes on the swatch, not on this view.
     */
    @TargetApi(21)
    public void setSampleTransitionName(String name)
    {
        preview.setTransitionName(name);
    }

    public void hideText()
    {
        text.setVisibility(GONE);
    }
}
