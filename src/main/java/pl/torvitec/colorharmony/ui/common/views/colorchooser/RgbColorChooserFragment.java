/*
 * Edits a color through three sliders for red, green and blue. setColor stores the color and
 * pushes it into the sliders once the view exists, and onCreateView replays any color that arrived
 * earlier. Moving a slider rebuilds the color through the injected factory, keeps the other two
 * channels, and reports the result with MODE; releasing a slider reports the stored color as
 * applied. Channel values are passed straight between the sliders and the color, with no scaling.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.RgbColor;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.AndroidContextAware;

public class RgbColorChooserFragment extends ColorChooserFragment implements AndroidContextAware {
    public static final Mode MODE = Mode.RGB;

    /**
     * This field is filled by injectDependencies in onCreateView, before the slider callbacks that
     * use it are attached.
     */
    @Inject("colorFactory")
    private ColorFactory colorFactory;

    private SliderView rgb_rSlider;
    private SliderView rgb_gSlider;
    private SliderView rgb_bSlider;

    /**
     * The single color shared by setColor and all three slider callbacks; each callback may
     * replace it with a rebuilt color.
     */
    private Color color;
    private ColorChooserListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TableLayout parent = (TableLayout) inflater.inflate(R.layout.fragment_color_chooser_rgb, container, false);

        // Injection must come before setupListeners, since the callbacks call colorFactory.
        TorvitecApplication.injectDependencies(this);

        if (parent != null) {
            // The casts depend on the layout order: red, then green, then blue.
            rgb_rSlider = (SliderView) parent.getChildAt(0);
            rgb_gSlider = (SliderView) parent.getChildAt(1);
            rgb_bSlider = (SliderView) parent.getChildAt(2);

            setupListeners();
            // Shows a color that was set while no view existed.
            if (color != null) {
                updateColor(color);
            }
        }

        return parent;
    }

    @Override
    public void setColor(Color color, Boolean terminal, Mode sender) {
        // The red slider doubles as the marker that the view has been created.
        this.color = color;
        if (rgb_rSlider != null) {
            updateColor(color);
        }
    }

    private void updateColor(Color color) {
        RgbColor rgb = color.getRgb();
        // Channels go to the sliders unchanged, unlike the percent scaling in the HSV chooser.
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
            public void onValueChange(View v, int value) {
                RgbColor rgb;
                if (color != null) {
                    rgb = color.getRgb();
                } else {
                    // With no stored color, the other two channels start at 0; for example, red
                    // 200 gives (200, 0, 0).
                    rgb = new RgbColor(value, 0, 0);
                }
                // A new color is built when none is stored yet or the slider differs from the
                // stored red; green and blue are kept. Because the comparison is on integers, a
                // slider set to the current value leaves an existing color untouched.
                if (color == null || rgb.getR() != value) {
                    color = colorFactory.buildFromRgb(value, rgb.getG(), rgb.getB());
                }

                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }

            @Override
            public void onValueApply(View v, int value) {
                // Applies the color stored by the most recent onValueChange, not one rebuilt from
                // this value.
                listener.onColorApplied(color, MODE);
            }
        });

        rgb_gSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View v, int value) {
                RgbColor rgb;
                if (color != null) {
                    rgb = color.getRgb();
                } else {
                    // The green seed mirrors the red case: (0, value, 0) when no color is stored
                    // yet.
                    rgb = new RgbColor(0, value, 0);
                }
                // Red and blue come from the stored color, so only green changes.
                if (color == null || rgb.getG() != value) {
                    color = colorFactory.buildFromRgb(rgb.getR(), value, rgb.getB());
                }

                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }

            @Override
            public void onValueApply(View v, int value) {
                listener.onColorApplied(color, MODE);
            }
        });

        rgb_bSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View v, int value) {
                RgbColor rgb;
                if (color != null) {
                    rgb = color.getRgb();
                } else {
                    // For example, moving blue to 90 with no stored color yields (0, 0, 90).
                    rgb = new RgbColor(0, 0, value);
                }

                if (color == null || rgb.getB() != value) {
                    color = colorFactory.buildFromRgb(rgb.getR(), rgb.getG(), value);
                }
                // The change is reported even when nothing was rebuilt, so the listener also sees
                // unchanged colors.
                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }

            @Override
            public void onValueApply(View v, int value) {
                listener.onColorApplied(color, MODE);
            }
        });
    }
}
