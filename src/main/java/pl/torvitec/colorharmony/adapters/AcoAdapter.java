/*
 * Shows a list of named colors as RecyclerView rows, each row a swatch with its hex code and, when
 * it has one, its name. onCreateViewHolder inflates the list_preview layout and onBindViewHolder
 * fills it from the list entry at that position. The text of each row takes the color ColorUtil
 * picks for the swatch's RGB. A tap only shows a hint snackbar, while a long press opens the
 * details dialog through the supplied renderer in RGB mode.
 */
package pl.torvitec.colorharmony.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.utils.ColorUtil;
import pl.torvitec.colorharmony.views.ColorDetailsRenderer;
import pl.torvitec.colors.domain.NamedColor;
import pl.torvitec.colors.enumerations.Mode;

/**
 * Adapter for Adobe ACO preview.
 */

public class AcoAdapter extends RecyclerView.Adapter<AcoAdapter.ColorViewHolder> {
    private Activity activity;
    /**
     * The list is stored by reference, not copied, so changes the caller makes must be followed by
     * a RecyclerView notify call; getItemCount reads its size live.
     */
    private List<NamedColor> objects;
    private ColorDetailsRenderer colorDetailsRenderer;

    /**
     * Constructor
     *
     * @param activity             calling activity
     * @param colorDetailsRenderer renderer for color details dialog
     * @param objects              list of supplied colors
     */
    public AcoAdapter(Activity activity, ColorDetailsRenderer colorDetailsRenderer, List<NamedColor> objects) {
        this.colorDetailsRenderer = colorDetailsRenderer;
        this.activity = activity;
        this.objects = objects;
    }

    @Override
    @NonNull
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent here.
        @SuppressLint("ViewHolder") View view = inflater.inflate(R.layout.list_preview, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // Child views are looked up on every bind because the holder keeps no references to them.
        final View itemView = holder.itemView;
        final NamedColor color = objects.get(position);
        ImageView preview = itemView.findViewById(R.id.color_preview);
        preview.setBackgroundColor(color.toColor());
        TextView hexTextView = itemView.findViewById(R.id.color_hex);
        hexTextView.setText(color.getHex());
        TextView nameTextView = itemView.findViewById(R.id.color_name);
        String name = color.getName();
        // TextUtils.isEmpty treats both null and "" as empty, so an unnamed color hides the name
        // row with GONE, which removes its space rather than leaving a blank line.
        if (!TextUtils.isEmpty(name)) {
            nameTextView.setText(name);
            nameTextView.setVisibility(View.VISIBLE);
        } else {
            nameTextView.setVisibility(View.GONE);
        }
        // Hex and name get the same text color so both stay readable against this row's swatch.
        int mostContrastColor = ColorUtil.getMostContrastColor(activity, color.getRgb());
        hexTextView.setTextColor(mostContrastColor);
        nameTextView.setTextColor(mostContrastColor);
        // Listeners are set again on each bind, replacing those left by the color this recycled
        // view showed before, and they capture this position's final color.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, R.string.rotate_for_fullscreen_msg, Snackbar.LENGTH_SHORT).show();
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The mode is always RGB here, as this adapter holds only NamedColor values and
                // has no mode field.
                colorDetailsRenderer.showColorDetailsDialog(activity, color, Mode.RGB);
                // Returning true consumes the long press, so the tap snackbar does not also show.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * The holder adds nothing to the base class; bound views are found through itemView.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {
        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
