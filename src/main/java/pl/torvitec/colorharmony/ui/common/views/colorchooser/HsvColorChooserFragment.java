/*
 * Edits a color through three sliders for hue, saturation and value. setColor stores the color and
 * pushes it into the sliders once the view exists, and onCreateView replays any color that arrived
 * earlier. Moving a slider rebuilds the color through the injected factory, keeps the other two
 * components, and reports the result with MODE; releasing a slider reports the same color as
 * applied. Saturation and value are stored as 0–1 fractions but shown on sliders as 0–100.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.HsvColor;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.AndroidContextAware;

public class HsvColorChooserFragment extends ColorChooserFragment implements AndroidContextAware {
    public static final Mode MODE = Mode.HSV;

    /**
     * This field is filled by injectDependencies in onCreateView, so it is set before any slider
     * callback can run.
     */
    @Inject("colorFactory")
    private ColorFactory colorFactory;

    private SliderView hsv_hSlider;
    private SliderView hsv_sSlider;
    private SliderView hsv_vSlider;

    /**
     * Shared between setColor and the slider callbacks; each callback reads it and overwrites it
     * with the rebuilt color.
     */
    private Color color;
    private ColorChooserListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TableLayout parent = (TableLayout) inflater.inflate(R.layout.fragment_color_chooser_hsv, container, false);

        // Injection must happen before setupListeners, because the callbacks use colorFactory.
        TorvitecApplication.injectDependencies(this);

        if (parent != null) {
            // The casts depend on the layout order: hue, then saturation, then value.
            hsv_hSlider = (SliderView) parent.getChildAt(0);
            hsv_sSlider = (SliderView) parent.getChildAt(1);
            hsv_vSlider = (SliderView) parent.getChildAt(2);

            setupListeners();
            // Applies a color that was set before the view was created.
            if (color != null) {
                updateColor(color);
            }
        }

        return parent;
    }

    @Override
    public void setColor(Color color, Boolean terminal, Mode sender) {
        // A non-null hue slider means the view is already built; otherwise the color waits for
        // onCreateView.
        this.color = color;
        if (hsv_hSlider != null) {
            updateColor(color);
        }
    }

    private void updateColor(Color color) {
        HsvColor hsv = color.getHsv();
        // Saturation and value are scaled to whole percent; for example, S = 0.456 gives 45.6,
        // which rounds to 46.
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
            public void onValueChange(View v, int value) {
                HsvColor hsv;
                if (color != null) {
                    hsv = color.getHsv();
                } else {
                    hsv = new HsvColor(value, 0, 0);
                }

                // The stored hue is compared with the integer slider value, so a stored hue of
                // 120.4 counts as different and is replaced by 120. With no stored color, the
                // seeded zero saturation and value make black.
                if (color == null || hsv.getH() != value) {
                    color = colorFactory.buildFromHsv(value, hsv.getS(), hsv.getV());
                }

                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }

            @Override
            public void onValueApply(View v, int value) {
                // Reports whatever color the last onValueChange left stored.
                listener.onColorApplied(color, MODE);
            }
        });

        hsv_sSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View v, int value) {
                // The cast comes before the division, so 45 becomes 0.45 instead of integer 0.
                float newSaturation = (float) value / 100;
                HsvColor hsv;
                if (color != null) {
                    hsv = color.getHsv();
                } else {
                    hsv = new HsvColor(0, newSaturation, 0);
                }

                // An exact float comparison: the color is rebuilt only when the fraction derived
                // from the slider differs from the stored saturation.
                if (color == null || hsv.getS() != newSaturation) {
                    color = colorFactory.buildFromHsv(hsv.getH(), newSaturation, hsv.getV());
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

        hsv_vSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(View v, int value) {
                // The same percent-to-fraction conversion as for saturation; for example, 80
                // becomes 0.8.
                float newValue = (float) value / 100;
                HsvColor hsv;
                if (color != null) {
                    hsv = color.getHsv();
                } else {
                    hsv = new HsvColor(0, 0, newValue);
                }

                // The hue and saturation come from the stored color, so only brightness changes.
                if (color == null || hsv.getV() != newValue) {
                    color = colorFactory.buildFromHsv(hsv.getH(), hsv.getS(), newValue);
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
    }
}
