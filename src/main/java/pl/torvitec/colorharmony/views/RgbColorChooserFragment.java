/*
 * An RGB colour chooser with one slider per channel, taken from the table layout by child index.
 * setColor stores the colour and sets all three sliders once they exist; colours set before the
 * view is built are applied in onCreateView. Each slider change rebuilds the Color from the new
 * channel value plus the other two channels of the stored colour, then reports it in RGB mode.
 */
package pl.torvitec.colorharmony.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.RgbColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.annotations.Layout;

@Layout(R.layout.view_fragment_color_chooser_rgb)
public class RgbColorChooserFragment extends ColorChooserFragment {

    public static final Mode MODE = Mode.RGB;

    /**
     * Colour last set or built from the sliders; each slider listener reads and replaces it.
     */
    private Color color;
    private SliderView rgb_rSlider;
    private SliderView rgb_gSlider;
    private SliderView rgb_bSlider;
    private ColorChooserListener listener;

    @Inject("colorFactory")
    private ColorFactory colorFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TableLayout layout = (TableLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (layout != null) {
            // The layout must hold the red, green and blue sliders as children 0, 1 and 2.
            rgb_rSlider = (SliderView) layout.getChildAt(0);
            rgb_gSlider = (SliderView) layout.getChildAt(1);
            rgb_bSlider = (SliderView) layout.getChildAt(2);
            setupListeners();
            if (color != null) {
                updateColor(color);
            }
        }
        return layout;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
        // The red slider stays null until onCreateView, so it tells whether the widgets exist yet.
        if (rgb_rSlider != null) {
            updateColor(color);
        }
    }

    /**
     * Sets all three sliders from the colour's RGB components in red, green, blue order.
     */
    private void updateColor(Color color) {
        RgbColor rgb = color.getRgb();
        rgb_rSlider.setValue(rgb.getR());
        rgb_gSlider.setValue(rgb.getG());
        rgb_bSlider.setValue(rgb.getB());
    }

    @Override
    public void setListener(ColorChooserListener listener) {
        this.listener = listener;
    }

    private void setupListeners() {
        rgb_rSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, int newValue) {
                // With no stored colour the other channels default to 0, so a first red value of
                // 200 gives buildFromRgb(200, 0, 0).
                RgbColor rgb = color != null ? color.getRgb() : new RgbColor(newValue, 0, 0);
                // Rebuilds only when no colour is stored or this channel changed, so setValue calls
                // from updateColor keep the Color as passed in, while the other two channels carry over.
                if (color == null || rgb.getR() != newValue) {
                    color = colorFactory.buildFromRgb(newValue, rgb.getG(), rgb.getB());
                }
                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });
        rgb_gSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, int newValue) {
                // Same rule for green: a first green value of 120 with no stored colour gives
                // buildFromRgb(0, 120, 0).
                RgbColor rgb = color != null ? color.getRgb() : new RgbColor(0, newValue, 0);
                if (color == null || rgb.getG() != newValue) {
                    color = colorFactory.buildFromRgb(rgb.getR(), newValue, rgb.getB());
                }
                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });
        rgb_bSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View view, int newValue) {
                // Same rule for blue: red and green come from the stored colour, or are 0 when
                // none is stored.
                RgbColor rgb = color != null ? color.getRgb() : new RgbColor(0, 0, newValue);
                if (color == null || rgb.getB() != newValue) {
                    color = colorFactory.buildFromRgb(rgb.getR(), rgb.getG(), newValue);
                }
                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });
    }
}
