/*
 * Shows a row of up to four mode buttons in a toggle group, hides the ones that are not enabled,
 * and keeps one mode checked as the current one. The enabled set first comes from a bit-flag XML
 * attribute and can later be replaced by setAvailableModes. The availableModes map drives button
 * visibility, the choice of a fallback mode and the check in setMode. A click on a visible button
 * calls setMode and then notifies the listener, but only when the mode really changes; calling
 * setMode directly never notifies.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.EnumMap;
import java.util.Map;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.enumerations.Mode;

public class ColorModeSwitcherView extends LinearLayout {
    /**
     * Each mode owns one bit, so the XML attribute can combine them; for example 5 (RGB_FLAG +
     * CMYK_FLAG) offers RGB and CMYK and hides HSV and RAL.
     */
    private static final int RGB_FLAG = 1;
    private static final int HSV_FLAG = 2;
    private static final int CMYK_FLAG = 4;
    private static final int RAL_FLAG = 8;

    /**
     * Holds a Boolean for every one of the four modes, filled in the constructor and again in
     * setAvailableModes. An EnumMap iterates in Mode declaration order, and getFirstAvailableMode
     * depends on that order.
     */
    private Map<Mode, Boolean> availableModes = new EnumMap<>(Mode.class);

    private Context context;
    private OnChangeListener onChangeListener;
    private MaterialButton rgb_mode;
    private MaterialButton hsv_mode;
    private MaterialButton cmyk_mode;
    private MaterialButton ral_mode;
    private MaterialButtonToggleGroup modes;

    /**
     * Stays null until setMode succeeds, which never happens when no mode is enabled.
     */
    private Mode mode;

    public ColorModeSwitcherView(Context context) {
        this(context, null);
    }

    public ColorModeSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_color_mode_switcher, this, true);

        // The casts depend on the layout order: the toggle group is the first child, and its
        // buttons are RGB, HSV, CMYK and RAL in that order.
        modes = (MaterialButtonToggleGroup) this.getChildAt(0);
        rgb_mode = (MaterialButton) modes.getChildAt(0);
        hsv_mode = (MaterialButton) modes.getChildAt(1);
        cmyk_mode = (MaterialButton) modes.getChildAt(2);
        ral_mode = (MaterialButton) modes.getChildAt(3);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ColorModeSwitcherView,
                0, 0
        );
        // attribute 0: bit flags of the available modes
        int availableModeFlags = typedArray.getInteger(
                0,
                Integer.MAX_VALUE
        );
        // The Integer.MAX_VALUE default has every low bit set, so a view with no flags attribute
        // offers all four modes.
        availableModes.put(Mode.RGB, isFlagEnabled(availableModeFlags, RGB_FLAG));
        availableModes.put(Mode.HSV, isFlagEnabled(availableModeFlags, HSV_FLAG));
        availableModes.put(Mode.RAL, isFlagEnabled(availableModeFlags, RAL_FLAG));
        availableModes.put(Mode.CMYK, isFlagEnabled(availableModeFlags, CMYK_FLAG));

        // attribute 1: ordinal of the default mode
        int modeId = typedArray.getInt(1, -1);

        // Both attribute values are already copied into locals, so the TypedArray can be released
        // before the rest of the setup.
        typedArray.recycle();

        setupModesVisibility();
        setupListeners(context);
        // modeId is used as an ordinal into Mode.values(): -1 means no attribute was given and
        // falls back to the first available mode. An ordinal past the end throws
        // ArrayIndexOutOfBoundsException, and an ordinal of a mode disabled by the flags makes
        // setMode throw.
        Mode defaultMode = modeId > -1 ? Mode.values()[modeId] : getFirstAvailableMode();
        // defaultMode is null only when the flags enable nothing; then no button is checked and
        // mode stays null.
        if (defaultMode != null) {
            setMode(defaultMode);
        }
    }


    /**
     * Returns null when every mode is disabled. The mode found follows the declaration order of
     * Mode.
     */
    private Mode getFirstAvailableMode() {
        Mode result = null;
        for (Map.Entry<Mode, Boolean> entry : availableModes.entrySet()) {
            // Unboxing is safe here because both filling paths store a value for all four modes.
            if (entry.getValue()) {
                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    private void setupModesVisibility() {
        // GONE takes a hidden button out of the layout entirely, so the visible buttons close up
        // with no gaps.
        rgb_mode.setVisibility(availableModes.get(Mode.RGB) ? View.VISIBLE : View.GONE);
        hsv_mode.setVisibility(availableModes.get(Mode.HSV) ? View.VISIBLE : View.GONE);
        ral_mode.setVisibility(availableModes.get(Mode.RAL) ? View.VISIBLE : View.GONE);
        cmyk_mode.setVisibility(availableModes.get(Mode.CMYK) ? View.VISIBLE : View.GONE);
    }

    private void setupListeners(Context context) {
        // All four handlers follow one pattern: clicking the button that is already current does
        // nothing, and the listener receives the mode only after setMode has stored it and checked
        // the button.
        rgb_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Mode newMode = Mode.RGB;
                if (newMode != mode) {
                    setMode(newMode);
                    if (onChangeListener != null) {
                        onChangeListener.modeChanged(mode);
                    }
                }
            }
        });

        hsv_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Mode newMode = Mode.HSV;
                if (newMode != mode) {
                    setMode(newMode);
                    if (onChangeListener != null) {
                        onChangeListener.modeChanged(mode);
                    }
                }
            }
        });

        cmyk_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Mode newMode = Mode.CMYK;
                if (newMode != mode) {
                    setMode(newMode);
                    if (onChangeListener != null) {
                        onChangeListener.modeChanged(mode);
                    }
                }
            }
        });

        ral_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Mode newMode = Mode.RAL;
                if (newMode != mode) {
                    setMode(newMode);
                    if (onChangeListener != null) {
                        onChangeListener.modeChanged(mode);
                    }
                }
            }
        });
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    public void setMode(Mode mode) {
        // A null mode makes the map return null, and unboxing that throws NullPointerException. A
        // disabled mode throws IllegalArgumentException before the mode field changes.
        if (availableModes.get(mode) == false) {
            throw new IllegalArgumentException("Selected mode is not available in current configuration");
        }

        this.mode = mode;
        switch (mode) {
            case RGB:
                // These ids must belong to the buttons inside the toggle group, or check() selects
                // nothing visible.
                modes.check(R.id.rgb_mode);
                break;
            case HSV:
                modes.check(R.id.hsv_mode);
                break;
            case CMYK:
                modes.check(R.id.cmyk_mode);
                break;
            case RAL:
                modes.check(R.id.ral_mode);
                break;
        }
    }

    public void setAvailableModes(Mode... newModes) {
        // Replaces the whole map: all four modes start disabled and only the given ones are
        // enabled. Duplicate arguments are harmless, and a null or empty argument disables every
        // mode.
        availableModes = new EnumMap<>(Mode.class);
        availableModes.put(Mode.RGB, false);
        availableModes.put(Mode.HSV, false);
        availableModes.put(Mode.RAL, false);
        availableModes.put(Mode.CMYK, false);

        if (newModes != null) {
            for (Mode newMode : newModes) {
                availableModes.put(newMode, true);
            }
        }

        setupModesVisibility();
        // The current mode is kept if it is still enabled; otherwise the first enabled mode in
        // Mode order takes over. If nothing is enabled, mode keeps its previous value even though
        // its button is now hidden.
        if (mode == null || availableModes.get(mode) == false) {
            Mode defaultMode = getFirstAvailableMode();
            if (defaultMode != null) {
                setMode(defaultMode);
            }
        }
    }

    public Mode getMode() {
        return mode;
    }

    private boolean isFlagEnabled(int number, int flag) {
        // OR-ing in the flag leaves the number unchanged only when the flag's bits are already
        // set. For example, with number 5, 5|4 = 5 so CMYK is on, while 5|2 = 7 so HSV is off.
        return (number | flag) == number;
    }

    /**
     * Called only from the button click handlers, with the newly stored mode.
     */
    public interface OnChangeListener {
        void modeChanged(Mode newMode);
    }
}
