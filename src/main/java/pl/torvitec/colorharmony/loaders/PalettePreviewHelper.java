/*
 * Fills a palette row with one colored view per sample, the palette name, and a name label tinted
 * from a main color of the palette. Existing child views are reused, and extra ones are created or
 * removed, so a recycled row matches the palette's sample count. In RAL mode colors go through the
 * color factory, which setColorFactory must supply before such a palette is shown.
 */
package pl.torvitec.colorharmony.loaders;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.core.models.ColorPalette;
import pl.torvitec.colorharmony.core.models.ColorSample;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;

public class PalettePreviewHelper {

    private ColorFactory colorFactory;

    public LinearLayout initializeSamplesView(Activity activity, View view, ColorPalette colorPalette) {
        LinearLayout samplesView = (LinearLayout) view.findViewById(R.id.color_samples);
        TextView name = (TextView) view.findViewById(R.id.name);
        RelativeLayout nameLabel = (RelativeLayout) view.findViewById(R.id.nameLabel);
        List<ColorSample> samples = colorPalette.getColors();

        // The weight sum equals the sample count and each created view has weight 1, so the
        // samples share the width equally.
        samplesView.setWeightSum(samples.size());

        Mode mode = colorPalette.getMode();
        int samplesCount = 0;
        int viewIndex = 0;
        int sampleViewsCount = samplesView.getChildCount();
        for (ColorSample sample : samples) {
            View sampleView;
            // Existing children are reused in order; only samples beyond them get new views.
            if (viewIndex < sampleViewsCount) sampleView = samplesView.getChildAt(viewIndex);
            else {
                sampleView = createSampleView(activity);
                samplesView.addView(sampleView);
            }

            initSampleView(sampleView, sample, mode);
            viewIndex++;
            samplesCount++;
        }

        // Drops leftovers from a row that previously showed more samples. For example, 5 existing
        // children and 3 samples remove 2 views starting at index 3.
        if (sampleViewsCount > samplesCount) {
            samplesView.removeViews(samplesCount, sampleViewsCount - samplesCount);
        }

        name.setText(colorPalette.getName());

        float[] hsvColor = new float[3];
        Color.colorToHSV(getMainColor(colorPalette), hsvColor);
        // Shifts brightness by 0.1 so the label stands apart from the main color: a value of 0.5
        // becomes 0.6, while 0.9 becomes 0.8.
        if (hsvColor[2] < 0.7) hsvColor[2] += 0.1;
        else hsvColor[2] -= 0.1;
        nameLabel.setBackgroundColor(Color.HSVToColor(hsvColor));

        return samplesView;
    }

    private View createSampleView(Activity activity) {
        View sampleView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        sampleView.setLayoutParams(params);

        return sampleView;
    }

    private void initSampleView(View sampleView, ColorSample colorSample, Mode mode) {
        if (mode == Mode.RAL)
            sampleView.setBackgroundColor(colorFactory.buildFromColor(colorSample.getColor()).getRal().toColor());
        else
            sampleView.setBackgroundColor(colorSample.getColor());
    }

    private int getMainColor(ColorPalette colorPalette) {
        List<ColorSample> samples = colorPalette.getColors();
        // Takes the third sample when there are more than two, otherwise the last one. With 2
        // samples index 1 is used, and with 5 samples index 2; at least one sample is required.
        ColorSample mainSample = samples.size() > 2 ? samples.get(2) : samples.get(samples.size() - 1);

        if (colorPalette.getMode() == Mode.RAL)
            return colorFactory.buildFromColor(mainSample.getColor()).getRal().toColor();
        else
            return mainSample.getColor();
    }

    public void setColorFactory(ColorFactory colorFactory) {
        this.colorFactory = colorFactory;
    }
}
