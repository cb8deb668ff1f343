/*
 * Backs a swipeable RecyclerView preview of a color list in a chosen display mode. Each row shows
 * a swatch and hex code for either the color itself or, in RAL mode, its RAL counterpart, plus a
 * name when the shown value carries one. Rows also get shared element transition names built from
 * their position. A tap shows a hint snackbar and a long press opens the details dialog through
 * the renderer, passing the original color together with the adapter's mode.
 */
package pl.torvitec.colorharmony.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.utils.ColorUtil;
import pl.torvitec.colorharmony.views.ColorDetailsRenderer;
import pl.torvitec.colors.domain.BasicColor;
import pl.torvitec.colors.domain.BasicNamedColor;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.enumerations.Mode;

/**
 * Adapter for swipable preview.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ColorViewHolder> {
    private Activity activity;
    private List<Color> objects;
    /**
     * Set only in the constructor; there is no setter, so showing another mode needs a new
     * adapter.
     */
    private Mode mode;
    private ColorDetailsRenderer colorDetailsRenderer;

    /**
     * Constructor.
     *
     * @param activity             calling activity
     * @param colorDetailsRenderer renderer for color details dialog window
     * @param objects              list of provided colors
     * @param mode                 current mode (RGB, RAL, CMYK, etc.)
     */
    public PreviewAdapter(Activity activity, ColorDetailsRenderer colorDetailsRenderer, List<Color> objects, Mode mode) {
        this.colorDetailsRenderer = colorDetailsRenderer;
        this.activity = activity;
        this.objects = objects;
        this.mode = mode;
    }

    @Override
    @NonNull
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View view = inflater.inflate(R.layout.list_preview, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        final View itemView = holder.itemView;
        final Color color = objects.get(position);
        // Only RAL swaps the displayed value; in every other mode the Color itself supplies the
        // swatch and hex.
        BasicColor colorInSelectedMode = mode == Mode.RAL ? color.getRal() : color;
        ImageView preview = itemView.findViewById(R.id.color_preview);
        preview.setBackgroundColor(colorInSelectedMode.toColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Position 0 becomes color1 and position 2 becomes color3, the same numbering
            // ColorSamplesAdapter uses, so both lists must keep the same order for transitions to
            // pair up.
            preview.setTransitionName("color" + (position + 1)); // start from name color1
        }
        TextView hexTextView = itemView.findViewById(R.id.color_hex);
        TextView nameTextView = itemView.findViewById(R.id.color_name);
        hexTextView.setText(colorInSelectedMode.getHex());
        // The name row is shown only when the displayed value is a BasicNamedColor; otherwise GONE
        // removes its space.
        if (colorInSelectedMode instanceof BasicNamedColor) {
            nameTextView.setText(((BasicNamedColor) colorInSelectedMode).getName());
            nameTextView.setVisibility(View.VISIBLE);
        } else {
            nameTextView.setVisibility(View.GONE);
        }
        // Contrast is computed from the original color's RGB even when the swatch shows the RAL
        // value, so in RAL mode the text color follows the source color.
        int mostContrastColor = ColorUtil.getMostContrastColor(activity, color.getRgb());
        hexTextView.setTextColor(mostContrastColor);
        nameTextView.setTextColor(mostContrastColor);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, R.string.rotate_for_fullscreen_msg, Snackbar.LENGTH_SHORT).show();
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The dialog gets the original color and the mode, not colorInSelectedMode, so it
                // can do its own mode handling.
                colorDetailsRenderer.showColorDetailsDialog(activity, color, mode);
                // Returning true consumes the long press so the tap snackbar does not follow it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
