/*
 * Shows the user's favourite colour palettes in a grid and lets the user unmark them. onCreateView
 * builds a PaletteLoader whose query keeps only palettes flagged favourite, sorted by name. Its
 * item renderer wires the favourite icon to swap icons, show a snackbar, clear and save the flag,
 * and drop the palette from the list. onResume reloads the list only when the model manager
 * reports that palette data changed.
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
public class FavouritesFragment extends TorvitecFragment<ColorPalette> {

    @ViewById(R.id.pallettesGrid)
    private RecyclerView grid;
    @Inject("modelManager")
    private LocalModelManager modelManager;

    /**
     * Created in onCreateView and reloaded in onResume, which Android calls after the view has
     * been created.
     */
    private RecyclerViewDataLoaderHelper<Void, ColorPalette> dataLoaderHelper;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // grid and modelManager are never assigned in this class, only annotated; both are used
        // only after this call.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        grid.setLayoutManager(new GridAutofitLayoutManager(getContext(), R.dimen.grid_column_width, true));

        dataLoaderHelper = new PaletteLoader(getActivity(), grid) {
            @Override
            protected void renderView(int position, final ColorPalette colorsSet, LayoutInflater inflater, View itemView) {

                // Base PaletteLoader rendering runs before this code adds the unfavourite action.
                super.renderView(position, colorsSet, inflater, itemView);

                final View favourite = itemView.findViewById(R.id.favourite);
                final View notFavourite = itemView.findViewById(R.id.not_favourite);

                // Loaded for each rendered item and shared with the click listener below.
                final Animation animationFavourite = AnimationUtils.loadAnimation(context, R.anim.favourite_fade_in);

                // Only the favourite icon gets a listener here: every listed palette is a
                // favourite, so unmarking is the only action.
                favourite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Icons swap and the not-favourite icon fades in before the flag is saved.
                        favourite.setVisibility(View.GONE);
                        notFavourite.setVisibility(View.VISIBLE);
                        notFavourite.startAnimation(animationFavourite);

                        // The snackbar is anchored on the activity's main_fab_menu view. Its text
                        // is the palette name, a space, then the delete_favourite string.
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_fab_menu), colorsSet.getName() + " " + context.getResources().getString(R.string.delete_favourite), Snackbar.LENGTH_SHORT);
                        snackbar.show();

                        colorsSet.setFavourite(false);
                        modelManager.save(colorsSet);
                        // remove is called on the loader helper with the palette just saved as
                        // non-favourite; getQuery would exclude it on the next reload anyway.
                        remove(colorsSet);
                    }

                });
            }

            @Override
            protected ModelQueryBuilder<ColorPalette> getQuery() {
                // Only rows with favourite equal to true, ColorPalette subtypes included, ordered
                // by name.
                return modelManager.get(ColorPalette.class).includeSubtypes().where("favourite").equalTo(true).sort("name");
            }
        };

        // Runs the query for the first display of the grid.
        dataLoaderHelper.load();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips requerying on resumes where no ColorPalette data changed.
        if (modelManager.hasDataChanged(ColorPalette.class)) {
            dataLoaderHelper.reload();
        }
    }
}
