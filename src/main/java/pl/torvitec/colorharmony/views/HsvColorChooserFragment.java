/*
 * Edits a color through three sliders for hue, saturation and value, and reports each change to a
 * ColorChooserListener with mode HSV. A color can arrive before or after the view exists: setColor
 * stores it, and once onCreateView has bound the sliders it is pushed into them. Each slider
 * handler builds a new color from its own component plus the other two taken from the stored
 * color. The color field is therefore both the input and the result of every edit.
 */
package pl.torvitec.colorharmony.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.HsvColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.annotations.Layout;

@Layout(R.layout.view_fragment_color_chooser_hsv)
public class HsvColorChooserFragment extends ColorChooserFragment {
    public static final Mode MODE = Mode.HSV;
    /**
     * Expected to be filled by injection under the name "colorFactory"; the slider handlers need
     * it to build colors.
     */
    @Inject("colorFactory")
    private ColorFactory colorFactory;
    private Color color;

    private ColorChooserListener listener;

    private SliderView hsv_hSlider;
    private SliderView hsv_sSlider;
    private SliderView hsv_vSlider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a TableLayout whose first three children are the H, S and V sliders, in
        // that order.
        TableLayout root = (TableLayout) super.onCreateView(inflater, container, savedInstanceState);
        // With no root the sliders stay unbound, and setColor keeps only storing the color.
        if (root == null) {
            return root;
        }

        hsv_hSlider = (SliderView) root.getChildAt(0);
        hsv_sSlider = (SliderView) root.getChildAt(1);
        hsv_vSlider = (SliderView) root.getChildAt(2);

        setupListeners();

        // Applies a color that was passed in before the view existed.
        if (color != null) {
            updateColor(color);
        }

        return root;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
        // Bound sliders mean the view exists; otherwise the color is applied later in
        // onCreateView.
        if (hsv_hSlider != null) {
            updateColor(color);
        }
    }

    private void updateColor(Color color) {
        HsvColor hsv = color.getHsv();
        // Hue is rounded as is. S and V are fractions turned into percents, e.g. S 0.456 becomes
        // 46.
        hsv_hSlider.setValue(Math.round(hsv.getH()));
        hsv_sSlider.setValue(Math.round(hsv.getS() * 100));
        hsv_vSlider.setValue(Math.round(hsv.getV() * 100));
    }

    @Override
    public void setListener(ColorChooserListener listener) {
        this.listener = listener;
    }


    private void setupListeners() {
        hsv_hSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, int value) {
                // With no color yet, the saturation and value of the new color start at 0.
                HsvColor hsv = color != null ? color.getHsv() : new HsvColor(value, 0f, 0f);
                // Rebuilds when no color is set or the slider differs from the current hue; the
                // listener is notified either way.
                if (color == null || hsv.getH() != (float) value) {
                    color = colorFactory.buildFromHsv(value, hsv.getS(), hsv.getV());
                }

                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });

        hsv_sSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, int value) {
                // Turns the slider percent back into a fraction, e.g. 46 becomes 0.46. With no
                // color yet, hue and value start at 0.
                float newS = (float) value / 100;
                HsvColor hsv = color != null ? color.getHsv() : new HsvColor(0f, newS, 0f);
                // A slider value equal to the current saturation keeps the same color instance,
                // but the listener is still notified.
                if (color == null || hsv.getS() != newS) {
                    color = colorFactory.buildFromHsv(hsv.getH(), newS, hsv.getV());
                }

                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });

        hsv_vSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, int value) {
                // Same scaling as for saturation. With no color yet, hue and saturation start at
                // 0.
                float newV = (float) value / 100;
                HsvColor hsv = color != null ? color.getHsv() : new HsvColor(0f, 0f, newV);
                if (color == null || hsv.getV() != newV) {
                    color = colorFactory.buildFromHsv(hsv.getH(), hsv.getS(), newV);
                }

                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });
    }
}
