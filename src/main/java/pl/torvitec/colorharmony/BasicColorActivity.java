/*
 * Base screen for editing one colour palette. On creation it loads a stored palette by id or
 * builds a new one, then fills the ColorSamplesView from one of four sources: the model, the saved
 * instance state after recreation, a single colour passed in the intent, or the subclass's empty
 * view. The editable name field drives a floating label and the collapsed toolbar title. Menu
 * actions read the current colours back from the view through updateModel and updateColorSamples;
 * these also queue samples cut from a stored palette so they are deleted from the local store on
 * save. Exporting or sharing as ACO first asks for storage permission and resumes from the
 * permission result, while subclasses supply loading, creation, the empty and random palettes and
 * the analytics screen name.
 */
package pl.torvitec.colorharmony;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import pl.torvitec.colorharmony.aco.AcoShareHelper;
import pl.torvitec.colorharmony.core.models.ColorPalette;
import pl.torvitec.colorharmony.core.models.ColorSample;
import pl.torvitec.colorharmony.utilities.CrashlyticsUtil;
import pl.torvitec.colorharmony.views.ColorSamplesView;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.colors.helpers.ColorAlgorithmHelper;
import pl.torvitec.colors.helpers.RalColorHelper;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.annotations.ViewById;
import pl.torvitec.core.utils.Utilities;
import pl.torvitec.database.services.impl.LocalModelService;
import pl.torvitec.firebase.analytics.services.FirebaseAnalyticsService;

public abstract class BasicColorActivity<T extends ColorPalette> extends TorvitecActivity<T> {

    /**
     * Intent keys read in onCreate; MODE is also reused as a bundle key by onSaveInstanceState and
     * readSavedState.
     */
    public static final String MODE = "MODE";
    public static final String COLOR = "COLOR";
    public static final String ID = "ID";
    public static final String FAVOURITE = "FAVOURITE";
    /**
     * Request codes that onRequestPermissionsResult uses to choose between exporting and sharing
     * once storage permission is granted.
     */
    protected static final int ACO_PERMISSION_REQ = 2;
    protected static final int ACO_SHARE_PERMISSION_REQ = 3;
    /**
     * Bundle keys written in onSaveInstanceState and read back in readSavedState.
     */
    protected static final String NAME = "NAME";
    protected static final String CURRENT_COLORS = "CURRENT_COLORS";
    protected static final String CURRENT_EDITING = "CURRENT_EDITING";

    @ViewById(R.id.app_bar)
    protected AppBarLayout appBarLayout;
    @ViewById(R.id.toolbar_layout)
    protected CollapsingToolbarLayout toolbarLayout;
    @ViewById(R.id.floating_label)
    private TextView floatingLabel;
    @ViewById(R.id.floating_text)
    protected EditText floatingText;
    @ViewById(R.id.color_samples)
    protected ColorSamplesView colorSamples;

    @Inject("colorFactory")
    protected ColorFactory colorFactory;
    @Inject("localModelService")
    protected LocalModelService modelService;
    @Inject("colorAlgorithmHelper")
    protected ColorAlgorithmHelper colorAlgorithmHelper;
    @Inject("configuration")
    protected Configuration configuration;
    @Inject("ralColorHelper")
    protected RalColorHelper ralColorHelper;
    @Inject("acoShareHelper")
    protected AcoShareHelper acoShareHelper;
    @Inject("firebaseAnalyticsService")
    protected FirebaseAnalyticsService analyticsService;
    /**
     * Palette being edited; assigned in onCreate from getSavedPalette or createNewPalette, and
     * written back from the view by updateModel before saving or exporting.
     */
    protected T colorModel;
    /**
     * True when the activity is recreated with a bundle holding CURRENT_COLORS, which
     * onSaveInstanceState always writes.
     */
    protected boolean changedOrientation;
    /**
     * Stored samples that updateColorSamples cut from the end of a saved palette; they are deleted
     * from modelService only on a plain save, and the list is emptied on every save.
     */
    private final List<ColorSample> removedSamples = new ArrayList<>();

    public BasicColorActivity() {
        super(SettingsActivity.configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Fabric.with(this, new Crashlytics());
        Torvitec.create(this, configuration);
        super.onCreate(savedInstanceState);
        CrashlyticsUtil.setupCrashlytics(getTorvitec());
        supportPostponeEnterTransition();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        changedOrientation = savedInstanceState != null && savedInstanceState.containsKey(CURRENT_COLORS);
        // An id of 0, the default when the extra is absent, means a new palette rather than a
        // stored one.
        long id = getIntent().getLongExtra(ID, 0);
        if (id != 0) {
            colorModel = getSavedPalette(id);
            // No palette exists for this id, so a dialog reports the error and any button finishes
            // the activity.
            if (colorModel == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content(R.string.something_went_wrong_text);
                builder.positiveText(android.R.string.ok);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onAny(MaterialDialog which) {
                        finish();
                    }
                });
                builder.show();
            } else {
                // After recreation the view is rebuilt from the bundle, so unsaved edits survive a
                // rotation; otherwise the name and colours come from the stored model.
                if (changedOrientation && isSavedStateValid(savedInstanceState)) {
                    readSavedState(savedInstanceState);
                } else {
                    floatingText.setText(colorModel.getName());
                    setLabelVisible(true);
                    showFloatingLabel();
                    // Each stored sample holds an int colour, which is turned back into a Color
                    // for the view.
                    List<Color> colors = new ArrayList<>();
                    for (ColorSample colorSample : colorModel.getColors()) {
                        colors.add(colorFactory.buildFromColor(colorSample.getColor()));
                    }
                    initView(colorModel, colors, colorModel.getMode(), null);
                }
            }
        } else {
            // New palette; the favourite flag comes from the intent and defaults to false.
            colorModel = createNewPalette();
            colorModel.setFavourite(getIntent().getBooleanExtra(FAVOURITE, false));
            if (changedOrientation && isSavedStateValid(savedInstanceState)) {
                readSavedState(savedInstanceState);
            } else {
                // Name is set only on a fresh start; after recreation the name comes from the
                // bundle.
                colorModel.setName(getDefaultPaletteName());
                // With a COLOR extra the palette starts from that single colour (five copies in
                // the base initBasedOnIntent); otherwise the subclass builds an empty view.
                if (getIntent().hasExtra(COLOR)) {
                    Color color = colorFactory.buildFromColor(getIntent().getIntExtra(COLOR, 0));
                    Mode mode = (Mode) getIntent().getSerializableExtra(MODE);
                    initBasedOnIntent(color, mode);
                } else {
                    initEmptyPaletteView();
                }
            }
        }
        // The label text uses the secondary colour while the name field has focus and text_color
        // otherwise.
        floatingText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setColorLabel(true);
                } else {
                    setColorLabel(false);
                }
            }
        });
        floatingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is shown or hidden only when the field switches between empty and
                // non-empty, so the animation is not restarted on each keystroke.
                if (TextUtils.isEmpty(s) && isLabelVisible()) {
                    setLabelVisible(false);
                    hideFloatingLabel();
                } else if (s.length() > 0 && !isLabelVisible()) {
                    setLabelVisible(true);
                    showFloatingLabel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Releases the enter transition postponed at the start of onCreate once the samples view
        // is about to draw; returning true lets that draw go ahead.
        colorSamples.setOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                supportStartPostponedEnterTransition();
                return true;
            }
        });
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // Tracks whether the collapsed title is currently set, so setTitle runs only when
                // the state changes.
                boolean isShown = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is zero when the bar is expanded and reaches minus the scroll
                    // range when fully collapsed; with a range of 300, an offset of -300 sums to 0
                    // and the typed name becomes the title.
                    if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                        if (!isShown) {
                            toolbarLayout.setTitle(floatingText.getText());
                            isShown = true;
                        }
                    } else if (isShown) {
                        // A single space is set as the title whenever the bar is not fully
                        // collapsed.
                        toolbarLayout.setTitle(" ");
                        isShown = false;
                    }
                }
            });
        }
        Crashlytics.log(Log.DEBUG, "Basic_color_activity", "onCreate");
    }

    /**
     * Default name for a fresh palette, which subclasses may override; readSavedState reads the
     * same string resource directly rather than calling this.
     */
    protected String getDefaultPaletteName() {
        return getString(R.string.empty_color_pallete_name);
    }

    /**
     * Loads the stored palette with this id; a null result makes onCreate show the error dialog.
     */
    protected abstract T getSavedPalette(long id);

    /**
     * Returns the model for a new palette, which onCreate then names and marks as favourite or
     * not.
     */
    protected abstract T createNewPalette();

    /**
     * Fills the samples view when a new palette has neither a starting colour nor a bundle to
     * restore.
     */
    protected abstract void initEmptyPaletteView();

    /**
     * Starts the view with five entries that all refer to the same Color object, in the mode from
     * the intent, with no sample selected.
     */
    protected void initBasedOnIntent(Color color, Mode mode) {
        List<Color> colors = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            colors.add(color);
        }
        initView(colorModel, colors, mode, null);
    }

    @Override
    public boolean onUpOptionMenuSelected() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both save actions go through savePalette, which finishes the activity.
        if (id == R.id.action_save || id == R.id.action_save_as) {
            return savePalette(id, colorModel);
        } else if (id == R.id.action_random) {
            trackRandom();
            return initRandomPalette();
        } else if (id == R.id.action_export_aco) {
            // Exports at once when requestPermission returns true; otherwise
            // onRequestPermissionsResult calls exportAco after a grant. Both ACO branches then
            // fall through to super.
            if (Utilities.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, ACO_PERMISSION_REQ, R.string.permission_storage_explanation)) {
                exportAco();
            }
        } else if (id == R.id.action_share_email_aco) {
            if (Utilities.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, ACO_SHARE_PERMISSION_REQ, R.string.permission_storage_explanation)) {
                shareAco();
            }
        } else if (id == R.id.action_convert_to_manual) {
            return convertToManual();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the current colours as an int array under "COLORS", together with the current mode,
     * to ManualActivity; this activity stays open.
     */
    protected boolean convertToManual() {
        List<Color> currentColors = colorSamples.getCurrentColors();
        int[] colors = new int[currentColors.size()];
        Intent intent = new Intent(this, ManualActivity.class);
        for (int i = 0; i < currentColors.size(); i++) {
            colors[i] = currentColors.get(i).toColor();
        }
        intent.putExtra("COLORS", colors);
        intent.putExtra(MODE, colorSamples.getMode());
        startActivity(intent);
        return true;
    }

    /**
     * Syncs the model from the view first, so the ACO output holds the colours and name currently
     * shown; exportOrSend gets true here and false in exportAco.
     */
    protected void shareAco() {
        updateModel(colorModel);
        acoShareHelper.exportOrSend(this, true, colorModel);
        trackShareAco();
    }

    protected void exportAco() {
        updateModel(colorModel);
        acoShareHelper.exportOrSend(this, false, colorModel);
        trackExportAco();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Utilities.isPermissionGranted(grantResults)) {
            if (requestCode == ACO_PERMISSION_REQ) {
                exportAco();
            } else if (requestCode == ACO_SHARE_PERMISSION_REQ) {
                shareAco();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        List<Color> colors = colorSamples.getCurrentColors();
        ArrayList<Integer> colorList = new ArrayList<>(colors.size());
        for (Color color : colors) {
            colorList.add(color.toColor());
        }
        outState.putIntegerArrayList(CURRENT_COLORS, colorList);
        outState.putSerializable(MODE, colorSamples.getMode());
        outState.putInt(CURRENT_EDITING, colorSamples.getSelectedPosition());
        outState.putString(NAME, floatingText.getText().toString());
        Crashlytics.log(Log.DEBUG, "Basic_color_activity", "onSaveInstanceState");
    }

    /**
     * Hook for subclasses to reject a restored bundle; the base version accepts every bundle.
     */
    protected boolean isSavedStateValid(Bundle savedInstanceState) {
        return true;
    }

    protected void readSavedState(Bundle savedInstanceState) {
        // A missing colour list restores an empty view instead of failing.
        ArrayList<Integer> colors = savedInstanceState.getIntegerArrayList(CURRENT_COLORS);
        List<Color> colorList = new ArrayList<>();
        if (colors != null) {
            for (Integer color : colors) {
                colorList.add(colorFactory.buildFromColor(color));
            }
        }
        Mode mode = (Mode) savedInstanceState.getSerializable(MODE);
        // getInt yields 0 when the key is absent, so the first sample is selected in that case.
        int currentEditing = savedInstanceState.getInt(CURRENT_EDITING);
        initView(colorModel, colorList, mode, currentEditing);
        String name = savedInstanceState.getString(NAME);
        floatingText.setText(name);
        // The view is rebuilt before the name is applied. An unsaved palette whose typed name was
        // empty gets the default name in the model, while the field itself stays empty.
        if (!colorModel.isSaved() && TextUtils.isEmpty(name)) {
            colorModel.setName(getString(R.string.empty_color_pallete_name));
        }
        Crashlytics.log(Log.DEBUG, "Basic_color_activity", "readSavedState");
    }

    /**
     * Save as calls transformToNewModel on the palette and every sample before syncing, and queued
     * deletions are then dropped without touching the store; a plain save deletes them first.
     * trackSave runs before saveAll, so its isSaved check sees the model as it was before this
     * save.
     */
    protected boolean savePalette(int resourceId, T colorModel) {
        if (resourceId == R.id.action_save_as) {
            colorModel.transformToNewModel();
            for (ColorSample colorSample : colorModel.getColors()) {
                colorSample.transformToNewModel();
            }
        }
        updateModel(colorModel);
        if (resourceId == R.id.action_save) {
            for (ColorSample removedSample : removedSamples) {
                modelService.remove(removedSample);
            }
        }
        removedSamples.clear();
        trackSave(colorModel);
        modelService.saveAll(colorModel);
        finish();
        Crashlytics.log(Log.DEBUG, "Basic_color_activity", "savePalette");
        return true;
    }

    @SuppressWarnings("unchecked")
    protected void updateModel(T colorModel) {
        updateColorSamples(colorSamples.getCurrentColors(), colorModel);
        colorModel.setMode(colorSamples.getMode());
        if (!TextUtils.isEmpty(floatingText.getText().toString())) {
            colorModel.setName(floatingText.getText().toString());
        }
        Crashlytics.log(Log.DEBUG, "Basic_color_activity", "updateModel");
    }

    /**
     * Does nothing by default; subclasses may send a random-palette event.
     */
    protected void trackRandom() {

    }

    protected void trackSave(T colorModel) {
        // Only a palette that is not yet saved sends a save event, carrying its mode and sample
        // count.
        if (!colorModel.isSaved()) {
            analyticsService.buildSaveEvent(getScreenName())
                    .with("mode", colorModel.getMode().name())
                    .with("quantity", (long) colorModel.getColors().size())
                    .send();
        }
    }

    protected void trackShareAco() {
        analyticsService.build(getScreenName(), "email_aco").send();
    }

    protected void trackExportAco() {
        analyticsService.build(getScreenName(), "export_aco").send();
    }

    protected abstract String getScreenName();

    /**
     * Builds a random palette for the random menu action; the result is returned from
     * onOptionsItemSelected.
     */
    protected abstract boolean initRandomPalette();

    /**
     * Subclass hook; the base version ignores the model and passes the rest to setupView.
     * currentEditing is null when no sample should be selected.
     */
    protected void initView(T colorModel, List<Color> colors, Mode mode, @Nullable Integer currentEditing) {
        setupView(colors, mode, currentEditing);
    }

    protected void setupView(List<Color> colors, Mode mode) {
        setupView(colors, mode, null);
    }

    /**
     * The selection is applied after the colours are set, and only when an index is given.
     */
    protected void setupView(List<Color> colors, Mode mode, @Nullable Integer currentEditing) {
        colorSamples.setColors(colors, mode);
        if (currentEditing != null) {
            colorSamples.selectColor(currentEditing);
        }
    }

    protected Color getSelectedColor() {
        return colorSamples.getSelectedColor();
    }

    /**
     * Both label animations do nothing when the layout has no floating_label view.
     */
    protected void showFloatingLabel() {
        if (floatingLabel != null) {
            floatingLabel.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.floating_label_from_bottom);
            floatingLabel.startAnimation(anim);
        }
    }

    protected void hideFloatingLabel() {
        if (floatingLabel != null) {
            floatingLabel.setVisibility(View.INVISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.floating_label_to_bottom);
            floatingLabel.startAnimation(anim);
        }
    }

    protected void setColorLabel(boolean color) {
        if (floatingLabel != null) {
            if (color) {
                floatingLabel.setTextColor(ContextCompat.getColor(this, R.color.secondary));
            } else {
                floatingLabel.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            }
        }
    }

    /**
     * A missing label counts as hidden; otherwise only INVISIBLE counts as hidden, so GONE would
     * read as visible.
     */
    protected boolean isLabelVisible() {
        return !(floatingLabel == null || floatingLabel.getVisibility() == View.INVISIBLE);
    }

    protected void setLabelVisible(boolean visible) {
        if (floatingLabel != null) {
            if (visible) {
                floatingLabel.setVisibility(View.VISIBLE);
            } else {
                floatingLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Updates the palette's sample list in place from the view colours: existing samples are
     * recoloured in order, extra colours are appended as new samples, and surplus trailing samples
     * are removed. With 5 samples and 3 colours, samples 0 to 2 are recoloured, i ends at 3, and
     * index 3 is removed twice.
     */
    protected void updateColorSamples(List<Color> colors, ColorPalette colorPalette) {
        List<ColorSample> colorSamples = colorPalette.getColors();
        int originalColorSize = colorSamples.size();
        int i = 0;
        for (Color color : colors) {
            if (originalColorSize > i) {
                colorSamples.get(i++).setColor(color.toColor());
            } else {
                colorSamples.add(i++, new ColorSample(color.toColor()));
            }
        }
        if (originalColorSize > i) {
            for (int j = i; j < originalColorSize; j++) {
                // Always uses index i, because each removal shifts the next surplus sample into
                // that position.
                ColorSample colorSample = colorSamples.get(i);
                // Queues deletion from the store, done on save, only when both the palette and
                // the sample were already saved; unsaved samples are only dropped from the list.
                if (colorPalette.isSaved() && colorSample.isSaved()) {
                    removedSamples.add(colorSample);
                }
                colorSamples.remove(i);
            }
        }
        colorPalette.setColors(colorSamples);
    }
}
