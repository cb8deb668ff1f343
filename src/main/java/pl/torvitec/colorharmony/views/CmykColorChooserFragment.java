/*
 * A fragment with four sliders, showing cyan, magenta, yellow and key as 0 to 100 percent, edits a
 * Color that the fragment holds. setColor may be called before or after the view exists: the color
 * is stored, then copied into the sliders once they are bound. Moving any slider rebuilds the
 * color through the injected factory from the new component plus the other three current
 * components. It then reports the color to the listener with mode CMYK.
 */
package pl.torvitec.colorharmony.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.domain.CmykColor;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.annotations.Layout;

/**
 * The layout's root must be a TableLayout whose first four children are the C, M, Y and K sliders,
 * in that order.
 */
@Layout(R.layout.view_fragment_color_chooser_cmyk)
public class CmykColorChooserFragment extends ColorChooserFragment {

    public static final Mode MODE = Mode.CMYK;

    /**
     * The slider fields stay null until onCreateView binds them, and setColor uses cmyk_cSlider
     * being non-null as its sign that the view exists.
     */
    private SliderView cmyk_cSlider;
    private SliderView cmyk_kSlider;
    private SliderView cmyk_mSlider;
    private SliderView cmyk_ySlider;

    @Inject("colorFactory")
    private ColorFactory colorFactory;
    /**
     * Null until setColor is called or a slider first moves, and replaced by every rebuild.
     */
    private Color color;
    private ColorChooserListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TableLayout view = (TableLayout) super.onCreateView(inflater, container, savedInstanceState);

        // If the base class returns no view, nothing is bound and the sliders stay null.
        if (view != null) {
            // Sliders are matched by child position, so reordering the layout would swap the
            // components.
            cmyk_cSlider = (SliderView) view.getChildAt(0);
            cmyk_mSlider = (SliderView) view.getChildAt(1);
            cmyk_ySlider = (SliderView) view.getChildAt(2);
            cmyk_kSlider = (SliderView) view.getChildAt(3);

            setupListeners();
            // Applies a color that was set before the view existed.
            if (color != null)
                updateColor(color);
        }

        return view;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
        // Before the view exists, the color is only stored, and onCreateView applies it later.
        if (cmyk_cSlider != null)
            updateColor(color);
    }

    private void updateColor(Color color) {
        CmykColor cmyk = color.getCmyk();
        // Fractions are scaled to whole percents, so C=0.456 becomes round(45.6) = 46. The
        // listeners convert back to 0.46, so a rebuilt color can differ slightly from the one that
        // was set.
        cmyk_cSlider.setValue((int) Math.round(cmyk.getC() * 100));
        cmyk_mSlider.setValue((int) Math.round(cmyk.getM() * 100));
        cmyk_ySlider.setValue((int) Math.round(cmyk.getY() * 100));
        cmyk_kSlider.setValue((int) Math.round(cmyk.getK() * 100));
    }

    @Override
    public void setListener(ColorChooserListener listener) {
        this.listener = listener;
    }

    private void setupListeners() {
        cmyk_cSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, final int value) {
                // Slider percent to fraction, so a value of 30 gives 0.3.
                double c = value / 100.;
                CmykColor cmykColor;
                if (color != null) {
                    cmykColor = color.getCmyk();
                } else {
                    // With no color yet, the other components count as 0, so a value of 30 builds
                    // C=0.3, M=0, Y=0, K=0.
                    cmykColor = new CmykColor(c, 0, 0, 0);
                }

                // The color is rebuilt only when this component changed, keeping the other three.
                // The listener is notified either way.
                if (color == null || cmykColor.getC() != c)
                    color = colorFactory.buildFromCmyk(c, cmykColor.getM(), cmykColor.getY(), cmykColor.getK());

                if (listener != null)
                    listener.onColorChanged(color, MODE);
            }
        });

        // Same flow as the cyan slider, but for magenta: it rebuilds only when M differs exactly
        // from the current value.
        cmyk_mSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, final int value) {
                final double m = value / 100.;
                CmykColor cmykColor;
                if (color != null) {
                    cmykColor = color.getCmyk();
                } else {
                    cmykColor = new CmykColor(0, m, 0, 0);
                }

                if (color == null || cmykColor.getM() != m)
                    color = colorFactory.buildFromCmyk(cmykColor.getC(), m, cmykColor.getY(), cmykColor.getK());

                if (listener != null)
                    listener.onColorChanged(color, MODE);
            }
        });

        // Same flow for yellow, keeping the current C, M and K.
        cmyk_ySlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, final int value) {
                final double y = value / 100.;
                CmykColor cmykColor;
                if (color != null) {
                    cmykColor = color.getCmyk();
                } else {
                    cmykColor = new CmykColor(0, 0, y, 0);
                }

                if (color == null || cmykColor.getY() != y)
                    color = colorFactory.buildFromCmyk(cmykColor.getC(), cmykColor.getM(), y, cmykColor.getK());

                if (listener != null)
                    listener.onColorChanged(color, MODE);
            }
        });

        // Same flow for key (black), keeping the current C, M and Y.
        cmyk_kSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, final int value) {
                final double k = value / 100.;
                CmykColor cmykColor;
                if (color != null) {
                    cmykColor = color.getCmyk();
                } else {
                    cmykColor = new CmykColor(0, 0, 0, k);
                }

                if (color == null || cmykColor.getK() != k)
                    color = colorFactory.buildFromCmyk(cmykColor.getC(), cmykColor.getM(), cmykColor.getY(), k);

                // color is non-null here, because it was either already set or just built.
                if (listener != null)
                    listener.onColorChanged(color, MODE);
            }
        });
    }
}
