/*
 * Shows one color's details in a bottom-sheet dialog: its hex, RGB, HSV, CMYK and RAL values on a
 * background tinted by the chosen mode. The sheet has copy buttons for the plain and RAL hex and a
 * button that opens ColorActivity with the color. An optional remove button reports to a
 * DetailsCardListener. setAnalyticsService must be called before any dialog is shown, since each
 * call first logs an event through it.
 */
package pl.torvitec.colorharmony.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.torvitec.colorharmony.ColorActivity;
import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.utils.ColorUtil;
import pl.torvitec.colors.domain.CmykColor;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.HsvColor;
import pl.torvitec.colors.domain.RalColor;
import pl.torvitec.colors.domain.RgbColor;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.firebase.analytics.services.FirebaseAnalyticsService;
import pl.torvitec.media.utils.BitmapUtils;

public class ColorDetailsRenderer {
    private FirebaseAnalyticsService analyticsService;

    /**
     * Told which color the user asked to remove; the dialog closes right after.
     */
    public interface DetailsCardListener {
        void onRemove(Color color);
    }

    @SuppressLint("SetTextI18n")
    public Dialog showColorDetailsDialog(final Context context, final Color color, final Mode mode) {
        return showColorDetailsDialog(context, color, mode, false, null);
    }

    @SuppressLint("SetTextI18n")
    public Dialog showColorDetailsDialog(final Context context, final Color color,
                                         final Mode mode, boolean canBeRemoved, final DetailsCardListener removeButtonListener) {
        // The event is labelled with the calling context's class name and carries the mode's name.
        analyticsService.build(context.getClass().getSimpleName(), "open_color_details")
                .with("mode", mode.name()).send();

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_color_details, null);

        // Only the background follows the mode: in RAL mode it shows the RAL color, otherwise the
        // exact color; the sample swatch below always shows the exact color.
        if (mode == Mode.RAL) {
            dialogView.setBackgroundColor(color.getRal().toColor());
        } else {
            dialogView.setBackgroundColor(color.toColor());
        }

        Button createPaletteButton = (Button) dialogView.findViewById(R.id.create_palette_button);
        Button removeButton = (Button) dialogView.findViewById(R.id.remove_button);

        // Button text contrast is computed from the exact color's RGB, even when the background
        // shows the RAL color.
        int textColor = ColorUtil.getMostContrastColor(context, color.getRgb());
        createPaletteButton.setTextColor(textColor);
        removeButton.setTextColor(textColor);

        // With canBeRemoved false the button is gone; with it true but no listener, the button
        // shows but has no click handler.
        if(!canBeRemoved) {
            removeButton.setVisibility(View.GONE);
        }

        RgbColor rgb = color.getRgb();
        HsvColor hsv = color.getHsv();
        CmykColor cmyk = color.getCmyk();
        RalColor ral = color.getRal();

        ((TextView) dialogView.findViewById(R.id.color_value)).setText(color.getHex());
        dialogView.findViewById(R.id.color_sample).setBackgroundColor(color.toColor());

        ((TextView) dialogView.findViewById(R.id.color_r)).setText(context.getString(R.string.r) + ": " + rgb.getR());
        ((TextView) dialogView.findViewById(R.id.color_g)).setText(context.getString(R.string.g) + ": " + rgb.getG());
        ((TextView) dialogView.findViewById(R.id.color_b)).setText(context.getString(R.string.b) + ": " + rgb.getB());

        ((TextView) dialogView.findViewById(R.id.color_h)).setText(context.getString(R.string.h) + ": " + hsv.getFormattedH() + context.getString(R.string.degree_sign));
        ((TextView) dialogView.findViewById(R.id.color_s)).setText(context.getString(R.string.s) + ": " + hsv.getFormattedS() + context.getString(R.string.percentage_sign));
        ((TextView) dialogView.findViewById(R.id.color_v)).setText(context.getString(R.string.v) + ": " + hsv.getFormattedV() + context.getString(R.string.percentage_sign));

        ((TextView) dialogView.findViewById(R.id.color_c)).setText(context.getString(R.string.c) + ": " + cmyk.getFormattedC() + context.getString(R.string.percentage_sign));
        ((TextView) dialogView.findViewById(R.id.color_m)).setText(context.getString(R.string.m) + ": " + cmyk.getFormattedM() + context.getString(R.string.percentage_sign));
        ((TextView) dialogView.findViewById(R.id.color_y)).setText(context.getString(R.string.y) + ": " + cmyk.getFormattedY() + context.getString(R.string.percentage_sign));
        ((TextView) dialogView.findViewById(R.id.color_k)).setText(context.getString(R.string.k) + ": " + cmyk.getFormattedK() + context.getString(R.string.percentage_sign));

        // The RAL swatch, code and name come from the color's RAL value and are shown alongside
        // the exact values.
        dialogView.findViewById(R.id.ral_color_sample).setBackgroundColor(ral.toColor());
        ((TextView) dialogView.findViewById(R.id.ral_code)).setText(ral.getCode());
        ((TextView) dialogView.findViewById(R.id.ral_name)).setText(ral.getName());

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);

        // The content's parent exists only after setContentView; its BottomSheetBehavior sets the
        // collapsed height to 100dp, converted to pixels for the screen.
        View parent = (View) dialogView.getParent();
        BottomSheetBehavior bottomSheet = BottomSheetBehavior.from(parent);
        bottomSheet.setPeekHeight(BitmapUtils.dpToPx(context, 100));

        dialog.show();

        dialogView.findViewById(R.id.color_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the hex without '#', e.g. "#FF8800" as "FF8800", which is the six-digit
                // form ColorChooserView's paste button accepts.
                String clipValue = color.getHex().substring(1);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(context.getString(R.string.color), clipValue);
                clipboard.setPrimaryClip(clip);

                // The snackbar is made from dialogView, and its message includes the copied value.
                Snackbar.make(dialogView, context.getString(R.string.color_copied_to_clipboard, clipValue), Snackbar.LENGTH_SHORT).show();
            }
        });

        dialogView.findViewById(R.id.ral_color_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the plain copy, but for the RAL hex and labelled with the RAL string.
                String clipValue = color.getRal().getHex().substring(1);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(context.getString(R.string.ral), clipValue);
                clipboard.setPrimaryClip(clip);

                Snackbar.make(dialogView, context.getString(R.string.color_copied_to_clipboard, clipValue), Snackbar.LENGTH_SHORT).show();
            }
        });

        createPaletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsService.build("Color details", "create_palette_from_color")
                        .send();

                // ColorActivity receives the color as an int under "COLOR" and the Mode under
                // "MODE", which is passed as a Serializable like any enum.
                Intent intent = new Intent(context, ColorActivity.class);
                intent.putExtra("COLOR", color.toColor());
                intent.putExtra("MODE", mode);

                context.startActivity(intent);

                // Closes the sheet once the activity has been started.
                dialog.dismiss();
            }
        });

        // The click handler is attached only when removal is allowed and a listener was given.
        if(canBeRemoved && removeButtonListener != null) {
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeButtonListener.onRemove(color);

                    dialog.dismiss();
                }
            });
        }

        // Returned already shown, so callers can dismiss it.
        return dialog;
    }

    /**
     * The field starts null, so this must be set before showColorDetailsDialog is called.
     */
    public void setAnalyticsService(FirebaseAnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }
}
