/*
 * Shows every colour palette, subtypes included and sorted by name, in a grid with a favourite
 * toggle on each item. onCreateView builds a PaletteLoader that renders each palette and wires its
 * two icons. Tapping the favourite icon clears the flag; tapping the not-favourite icon sets it.
 * Each tap saves through the model manager, swaps the icons with a fade-in, and shows a snackbar
 * on the activity's FAB menu. Toggled items stay in the list. onResume reloads the list when the
 * manager reports that palette data changed.
 */
package pl.torvitec.colorharmony.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.core.models.ColorPalette;
import pl.torvitec.colorharmony.loaders.PaletteLoader;
import pl.torvitec.colorharmony.utilities.GridAutofitLayoutManager;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.TorvitecFragment;
import pl.torvitec.core.ui.annotations.Layout;
import pl.torvitec.core.ui.annotations.ViewById;
import pl.torvitec.database.managers.LocalModelManager;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.ui.helpers.RecyclerViewDataLoaderHelper;
import pl.torvitec.firebase.analytics.annotations.Analyse;

@Layout(R.layout.fragment_palettes)
@Analyse
public class PalettesFragment extends TorvitecFragment<ColorPalette> {

    @ViewById(R.id.pallettesGrid)
    private RecyclerView grid;
    @Inject("modelManager")
    private LocalModelManager modelManager;

    /**
     * Created in onCreateView; onResume relies on it being set, which Android's lifecycle order
     * ensures.
     */
    private RecyclerViewDataLoaderHelper<Void, ColorPalette> dataLoaderHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // grid and modelManager are only annotated in this class; both are used only after this
        // call.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        grid.setLayoutManager(new GridAutofitLayoutManager(getContext(), R.dimen.grid_column_width, true));

        dataLoaderHelper = new PaletteLoader(getActivity(), grid) {
            @Override
            protected void renderView(int position, final ColorPalette colorsSet, LayoutInflater inflater, View itemView) {

                // Base PaletteLoader rendering runs before the toggle listeners are attached.
                super.renderView(position, colorsSet, inflater, itemView);

                final View favourite = itemView.findViewById(R.id.favourite);
                final View notFavourite = itemView.findViewById(R.id.not_favourite);

                // One animation instance per item, shared by both listeners for the fade-in.
                final Animation animationFavourite = AnimationUtils.loadAnimation(context, R.anim.favourite_fade_in);

                favourite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Unmarking saves the model first, then updates the icons.
                        colorsSet.setFavourite(false);
                        modelManager.save(colorsSet);

                        View fabMenu = getActivity().findViewById(R.id.main_fab_menu);
                        // Stops any fade still running on this icon from an earlier toggle before
                        // the icon is hidden.
                        favourite.clearAnimation();
                        favourite.setVisibility(View.GONE);
                        notFavourite.setVisibility(View.VISIBLE);
                        notFavourite.startAnimation(animationFavourite);

                        // Message is the palette name, a space, then the delete_favourite string.
                        Snackbar snackbar = Snackbar.make(fabMenu, colorsSet.getName() + " " + context.getResources()
                                .getString(R.string.delete_favourite), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                });

                // Mirror of the listener above: sets the flag to true, saves, and fades the
                // favourite icon back in.
                notFavourite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        colorsSet.setFavourite(true);
                        modelManager.save(colorsSet);

                        View fabMenu = getActivity().findViewById(R.id.main_fab_menu);
                        // Clears a fade left from a previous unmark before hiding this icon.
                        notFavourite.clearAnimation();
                        notFavourite.setVisibility(View.GONE);
                        favourite.setVisibility(View.VISIBLE);
                        favourite.startAnimation(animationFavourite);

                        // Message is the palette name, a space, then the add_favourite string.
                        Snackbar snackbar = Snackbar.make(fabMenu, colorsSet.getName() + " " + context.getResources().getString(R.string.add_favourite), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                });
            }

            @Override
            protected ModelQueryBuilder<ColorPalette> getQuery() {
                // No favourite filter, so toggling a palette never removes its row.
                return modelManager.get(ColorPalette.class).includeSubtypes().sort("name");
            }
        };

        dataLoaderHelper.load();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the manager reports ColorPalette changes.
        if (modelManager.hasDataChanged(ColorPalette.class)) {
            dataLoaderHelper.reload();
        }
    }
}
