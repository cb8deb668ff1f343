/*
 * Loads color palettes from a query into a RecyclerView and binds each row. The shared preview
 * helper paints the color samples and the name label, while this class sets the type icon and
 * favourite markers and wires the row's clicks. A tap opens either the preview screen or the
 * editor for the palette's type, depending on a preference. A long press offers opening the editor
 * or deleting the palette after confirmation. Subclasses supply the query through getQuery, and
 * its text is kept so a failure while loading can be logged with it.
 */
package pl.torvitec.colorharmony.loaders;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Iterator;

import pl.torvitec.colorharmony.ColorActivity;
import pl.torvitec.colorharmony.ImageActivity;
import pl.torvitec.colorharmony.ManualActivity;
import pl.torvitec.colorharmony.PreviewActivity;
import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.core.models.ColorPalette;
import pl.torvitec.colorharmony.core.models.CustomColorPalette;
import pl.torvitec.colorharmony.core.models.ImageColorPalette;
import pl.torvitec.colorharmony.utilities.UiUtils;
import pl.torvitec.colorharmony.views.SquareImageView;
import pl.torvitec.core.Torvitec;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.services.impl.LocalModelService;
import pl.torvitec.database.ui.helpers.RecyclerViewDataLoaderHelper;

public abstract class PaletteLoader extends RecyclerViewDataLoaderHelper<Void, ColorPalette> {

    /**
     * Preference key that decides whether the palette type icon is shown; an absent value counts
     * as true.
     */
    private static final String PALETTE_TYPE_VISIBLE = "palette.type.visible";

    private Activity activity;
    private LocalModelService modelService;
    private PalettePreviewHelper palettePreviewHelper;
    /**
     * Text of the last query built in getIterator, logged by handleBackgroundException when
     * loading fails.
     */
    private String query;

    public PaletteLoader(final Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView, R.layout.pallette_preview);
        this.activity = activity;
        modelService = LocalModelService.getInstance();
        // The preview helper is fetched from the Torvitec context manager by the name
        // "palettePreviewHelper" instead of being constructed here.
        palettePreviewHelper = (PalettePreviewHelper) Torvitec.getDefault().getContextManager()
                .getInstance("palettePreviewHelper");
    }

    @Override
    protected Iterator<ColorPalette> getIterator(Void... voids) throws IOException {
        // A new query is built on each load, and its string form is saved before iterating, so a
        // later background failure can report which query was running.
        ModelQueryBuilder<ColorPalette> query = getQuery();
        this.query = query.toString();
        return query.iterator();
    }

    /**
     * Subclasses decide which palettes are listed through the query they return; it is requested
     * again on every load.
     */
    protected abstract ModelQueryBuilder<ColorPalette> getQuery();

    @Override
    protected void renderView(int index, final ColorPalette colorsSet, final LayoutInflater inflater, View view) {
        final View favourite = view.findViewById(R.id.favourite);
        final View notFavourite = view.findViewById(R.id.not_favourite);
        final SquareImageView paletteType = (SquareImageView) view.findViewById(R.id.palette_type);
        // Fills the row's sample views and name label; the returned layout holds one child per
        // color and feeds the shared-element transitions below.
        final LinearLayout samplesView = palettePreviewHelper.initializeSamplesView(activity, view, colorsSet);

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PALETTE_TYPE_VISIBLE, true)) {
            paletteType.setVisibility(View.VISIBLE);
            // Image-based palettes get the image icon and custom palettes the palette icon; any
            // other palette type falls back to the harmony icon.
            if (colorsSet instanceof ImageColorPalette)
                paletteType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_image));
            else if (colorsSet instanceof CustomColorPalette)
                paletteType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_palette));
            else
                paletteType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_harmony));
        } else {
            paletteType.setVisibility(View.GONE);
        }

        // Exactly one of the two favourite markers is visible, so a recycled row never shows both
        // or neither.
        if (colorsSet.isFavourite()) {
            favourite.setVisibility(View.VISIBLE);
            notFavourite.setVisibility(View.GONE);
        } else {
            favourite.setVisibility(View.GONE);
            notFavourite.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // When the preference "preview.activity.enabled" is absent or true, a tap opens
                // PreviewActivity with the palette ID; otherwise it opens the editor for the
                // palette's type directly.
                if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
                        getBoolean("preview.activity.enabled", true))) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("ID", colorsSet.getId());
                    UiUtils.startPreviewActivity(context, view, intent);
                } else {
                    Intent intent;
                    // Same type dispatch as the icon: ImageActivity, ManualActivity, and
                    // ColorActivity for anything else, each receiving the palette ID under "ID".
                    if (colorsSet instanceof ImageColorPalette)
                        intent = new Intent(context.getApplicationContext(), ImageActivity.class);
                    else if (colorsSet instanceof CustomColorPalette)
                        intent = new Intent(context.getApplicationContext(), ManualActivity.class);
                    else
                        intent = new Intent(context.getApplicationContext(), ColorActivity.class);

                    intent.putExtra("ID", colorsSet.getId());

                    // Shared-element transitions need API 21, so older versions start the activity
                    // without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = makeTransitionOptions(samplesView);

                        context.startActivity(intent, options.toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                new MaterialDialog.Builder(context)
                        .title(colorsSet.getName())
                        .items(R.array.palette_context_menu)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                                // Item 0 opens the editor for the palette's type, as a tap does
                                // with the preview disabled; item 1 asks for confirmation before
                                // deleting. Any other index does nothing.
                                switch (which) {
                                    case 0:
                                        Intent intent;
                                        if (colorsSet instanceof ImageColorPalette)
                                            intent = new Intent(context, ImageActivity.class);
                                        else if (colorsSet instanceof CustomColorPalette)
                                            intent = new Intent(context, ManualActivity.class);
                                        else
                                            intent = new Intent(context, ColorActivity.class);
                                        intent.putExtra("ID", colorsSet.getId());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ActivityOptions options = makeTransitionOptions(samplesView);

                                            activity.startActivity(intent, options.toBundle());
                                        } else {
                                            activity.startActivity(intent);
                                        }
                                        break;
                                    case 1:
                                        new MaterialDialog.Builder(context)
                                                .title(colorsSet.getName())
                                                .content(context.getResources().getString(R.string.remove_palette))
                                                .cancelable(false)
                                                .positiveText(android.R.string.ok)
                                                .negativeText(android.R.string.cancel)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog materialDialog) {
                                                        // Removes the palette from local storage first and
                                                        // then from this loader's list, so the row
                                                        // disappears without a reload.
                                                        modelService.remove(colorsSet);
                                                        PaletteLoader.this.remove(colorsSet);
                                                    }
                                                })
                                                .build()
                                                .show();
                                        break;
                                }
                            }
                        })
                        .build()
                        .show();
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ActivityOptions makeTransitionOptions(LinearLayout samplesView) {
        // Pairs each sample view with the transition name "color" plus its 1-based position; a row
        // with three samples yields "color1", "color2" and "color3" for the scene transition to
        // match.
        Pair<View, String>[] pairs = new Pair[samplesView.getChildCount()];
        for (int i = 0; i < pairs.length; i++) {
            View sample = samplesView.getChildAt(i);
            pairs[i] = Pair.create(sample, "color" + (i + 1));
        }

        return ActivityOptions.makeSceneTransitionAnimation(activity, pairs);
    }

    @Override
    protected Integer handleBackgroundException(RuntimeException exception) {
        // The query text is logged first, so the report carries it even if the lookup below fails.
        Crashlytics.log(android.util.Log.ERROR, "Palette_Loader_Query", query);
        // Any failure while reading the system resource or reporting is swallowed, so the original
        // exception still reaches the superclass handler.
        try {
            // Looks up the platform's cursor window size resource by name. An identifier of 0
            // means the device does not define it, and then neither the size nor the exception is
            // reported.
            int id = Resources.getSystem().getIdentifier("config_cursorWindowSize", "integer", "android");
            if (id != 0) {
                int windowSize = Resources.getSystem().getInteger(id);
                Crashlytics.log("Device cursor size defined as " + windowSize);

                Crashlytics.logException(exception);
            }
        } catch (Exception ex) {
        }

        // The superclass decides the returned value; this override only adds logging.
        return super.handleBackgroundException(exception);
    }
}
