/*
 * A deprecated RAL colour chooser made of a name label and a slider over RAL positions.
 * onCreateView takes both widgets from the inflated layout by child index, installs the slider's
 * text converter and change listener, then applies any colour stored earlier. setColor stores the
 * colour and pushes it to the widgets only once they exist. Moving the slider builds a Color from
 * the new position and reports it to the listener in RAL mode.
 */
package pl.torvitec.colorharmony.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.RalColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.colors.helpers.RalColorHelper;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.annotations.Layout;

@Deprecated
@Layout(R.layout.view_fragment_color_chooser_ral)
public class RalColorChooserFragment extends ColorChooserFragment {

    public static final Mode MODE = Mode.RAL;

    /**
     * Colour last set from outside or picked on the slider; it may be set before the view exists
     * and is applied in onCreateView.
     */
    private Color color;
    /**
     * Stays null until onCreateView runs, so setColor uses it to tell whether the widgets can be
     * updated.
     */
    private TextView ral_name;
    private SliderView ral_slider;
    private ColorChooserListener listener;

    @Inject("colorFactory")
    private ColorFactory colorFactory;

    @Inject("ralColorHelper")
    private RalColorHelper ralColorHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (layout != null) {
            // Relies on the layout order: the label is child 0 and the slider is the first row of
            // the table at child 1.
            ral_name = (TextView) layout.getChildAt(0);
            ral_slider = (SliderView) ((TableLayout) layout.getChildAt(1)).getChildAt(0);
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
        if (ral_name != null) {
            updateColor(color);
        }
    }

    private void updateColor(Color color) {
        RalColor ral = color.getRal();
        ral_name.setText(ral.getName());
        ral_slider.setValue(ral.getPosition());
    }

    @Override
    public void setListener(ColorChooserListener listener) {
        this.listener = listener;
    }

    private void setupListeners() {
        ral_slider.setProgressConverter(new SliderView.ProgressConverter() {
            Pattern pattern =
                Pattern.compile("ral|RAL\\s*(\\d+)");

            // Shows only the numeric part of the RAL code at the given position
            @Override
            public String toString(int value) {
                String ralCode = ralColorHelper.getRalColorOnPosition(value).getCode();
                Matcher matcher = pattern.matcher(ralCode);
                if (matcher.find()) {
                    // Group 1 holds the digit run after "RAL" and any whitespace; null is returned
                    // when the code does not match.
                    return matcher.group(1);
                } else {
                    return null;
                }
            }

            @Override
            public int toInt(String value) {
                // Reverses toString: typed digits such as "1000" become "RAL 1000", and the
                // position of the built colour becomes the slider value.
                return colorFactory.buildFromRal("RAL " + value).getRal().getPosition();
            }
        });
        // The slider's upper bound is the last position, one less than the number of RAL colours.
        ral_slider.setMaxValue(ralColorHelper.getQuantity() - 1);
        ral_slider.setValueChangeListener(new SliderView.OnValueChangeListener() {

            @Override
            public void onValueChange(View view, int newValue) {
                // When the position equals the stored colour's, that Color is reported as is
                // rather than rebuilt, and the listener is still notified.
                if (color == null || color.getRal().getPosition() != newValue) {
                    color = colorFactory.buildFromRal(newValue);
                }
                if (listener != null) {
                    listener.onColorChanged(color, MODE);
                }
            }
        });
    }
}
