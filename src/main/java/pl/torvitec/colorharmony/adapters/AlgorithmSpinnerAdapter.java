/*
 * Feeds a spinner with one row per Algorithm, each showing the algorithm's drawable and a text
 * label. Labels come from the R.array.rules string array, read once in the constructor and matched
 * to the algorithms by index.
 */
package pl.torvitec.colorharmony.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.enumerations.Algorithm;

/**
 * Adapter for algorithm spinner.
 */

public class AlgorithmSpinnerAdapter extends BaseAdapter {
    private Activity activity;
    private Algorithm[] objects;
    private String[] names;

    /**
     * Constructor.
     *
     * @param activity calling activity
     * @param objects  algorithms list
     */
    public AlgorithmSpinnerAdapter(Activity activity, Algorithm[] objects) {
        this.activity = activity;
        this.objects = objects;
        Resources resources = activity.getResources();
        // names[i] is paired with objects[i], so this array must follow the order of objects and
        // be at least as long, or getView throws ArrayIndexOutOfBoundsException.
        names = resources.getStringArray(R.array.rules);
    }

    @Override
    public int getCount() {
        return objects.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as a boxed Integer, so getItem(2) yields 2, not the
        // Algorithm at that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Algorithm algorithm = objects[i];
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view argument is not reused.
        View root = inflater.inflate(R.layout.algorithm_spinner_item, parent, false);
        ImageView icon = root.findViewById(R.id.algorithm_icon);
        icon.setImageResource(algorithm.getDrawableId());
        TextView name = root.findViewById(R.id.algorithm_name);
        name.setText(names[i]);
        return root;
    }
}
