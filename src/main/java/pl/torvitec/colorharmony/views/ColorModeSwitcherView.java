/*
 * Shows a row of four image buttons, one per colour mode; the enabled ones are visible and the
 * current one gets its active icon. The attribute constructor inflates the layout, reads a bit
 * mask of enabled modes and an optional initial mode, then hides disabled buttons, attaches click
 * handlers and selects the starting mode. Button clicks and setAvailableModes both go through
 * setMode, which rejects disabled modes and swaps the icons. Only clicks notify the
 * OnChangeListener. The availableModes map is the shared state that visibility, selection and the
 * fallback mode all read.
 */
package pl.torvitec.colorharmony.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.EnumMap;
import java.util.Map;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.enumerations.Mode;

public class ColorModeSwitcherView extends LinearLayout
{
    /**
     * Bit values of the mode-mask attribute; a mask of 0x05 enables RGB and RAL only.
     */
    private static final int RGB_FLAG = 0x01;
    private static final int HSV_FLAG = 0x02;
    private static final int RAL_FLAG = 0x04;
    private static final int CMYK_FLAG = 0x08;

    private ImageButton rgb_mode;
    private ImageButton hsv_mode;
    private ImageButton cmyk_mode;
    private ImageButton ral_mode;
    /**
     * Null until a mode is first selected, and stays null if no mode is ever enabled.
     */
    private Mode mode;
    private OnChangeListener onChangeListener;
    /**
     * Both constructors' setup paths and setAvailableModes put an entry for all four modes;
     * setMode and setupModesVisibility unbox these values, so each mode needs an entry.
     */
    private Map<Mode, Boolean> availableModes = new EnumMap<>(Mode.class);
    private Context context;

    public ColorModeSwitcherView(Context context)
    {
        super(context);
        this.context = context;
    }

    public ColorModeSwitcherView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_color_mode_switcher, this, true);

        // Buttons are taken by position, so the layout must keep its children in the order RGB,
        // HSV, CMYK, RAL.
        rgb_mode = (ImageButton) getChildAt(0);
        hsv_mode = (ImageButton) getChildAt(1);
        cmyk_mode = (ImageButton) getChildAt(2);
        ral_mode = (ImageButton) getChildAt(3);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorModeSwitcherView, 0, 0);
        // When the attribute is absent, the default Integer.MAX_VALUE has every bit set, so all
        // four modes are enabled.
        int availableModesFlags = ta.getInteger(0, Integer.MAX_VALUE);
        availableModes.put(Mode.RGB, isFlagEnabled(availableModesFlags, RGB_FLAG));
        availableModes.put(Mode.HSV, isFlagEnabled(availableModesFlags, HSV_FLAG));
        availableModes.put(Mode.RAL, isFlagEnabled(availableModesFlags, RAL_FLAG));
        availableModes.put(Mode.CMYK, isFlagEnabled(availableModesFlags, CMYK_FLAG));
        // -1 means no initial mode was given; any other value indexes Mode.values(), so it depends
        // on the enum's declaration order.
        int initialMode = ta.getInt(1, -1);
        ta.recycle();

        setupModesVisibility();
        setupListeners(context);

        // Without an initial mode, the first enabled mode is used; if the mask enables none,
        // nothing is selected. An explicit initial mode that the mask disables makes setMode throw
        // IllegalArgumentException here.
        Mode initMode = initialMode > -1 ? Mode.values()[initialMode] : getFirstAvailableMode();
        if(initMode != null) setMode(initMode);
    }

    /**
     * Entries are iterated in Mode declaration order, so "first" is the earliest enabled mode.
     * Returns null when none is enabled.
     */
    private Mode getFirstAvailableMode()
    {
        for(Map.Entry<Mode, Boolean> entry : availableModes.entrySet())
        {
            if(entry.getValue()) return entry.getKey();
        }

        return null;
    }

    /**
     * Shows the buttons of enabled modes and hides the buttons of disabled modes.
     */
    private void setupModesVisibility()
    {
        rgb_mode.setVisibility(availableModes.get(Mode.RGB) ? View.VISIBLE : View.GONE);
        hsv_mode.setVisibility(availableModes.get(Mode.HSV) ? View.VISIBLE : View.GONE);
        ral_mode.setVisibility(availableModes.get(Mode.RAL) ? View.VISIBLE : View.GONE);
        cmyk_mode.setVisibility(availableModes.get(Mode.CMYK) ? View.VISIBLE : View.GONE);
    }

    /**
     * Each handler ignores a click on the current mode and notifies the listener only after
     * setMode has updated mode, so the listener receives the new value.
     */
    private void setupListeners(final Context context)
    {
        rgb_mode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Mode m = Mode.RGB;
                if(m != mode)
                {
                    setMode(m);

                    if(onChangeListener != null) onChangeListener.modeChanged(mode);
                }
            }
        });

        hsv_mode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Mode m = Mode.HSV;
                if (m != mode)
                {
                    setMode(m);

                    if (onChangeListener != null) onChangeListener.modeChanged(mode);
                }
            }
        });

        cmyk_mode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Mode m = Mode.CMYK;
                if (m != mode)
                {
                    setMode(m);

                    if(onChangeListener != null) onChangeListener.modeChanged(mode);
                }
            }
        });

        ral_mode.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Mode m = Mode.RAL;
                if(m != mode)
                {
                    setMode(m);

                    if(onChangeListener != null) onChangeListener.modeChanged(mode);
                }
            }
        });
    }

    /**
     * Null is accepted, because the handlers check for a listener before notifying.
     */
    public void setOnChangeListener(OnChangeListener changeListener)
    {
        this.onChangeListener = changeListener;
    }

    /**
     * Throws IllegalArgumentException for a disabled mode, and does nothing for the current mode.
     * It never calls the listener, so programmatic changes are silent.
     */
    public void setMode(Mode m)
    {
        if(!availableModes.get(m))
            throw new IllegalArgumentException("Selected mode is not available in current configuration");

        if(mode != m)
        {
            mode = m;

            // All four icons are reset to their disabled drawables first, so only the new mode's
            // button ends up with an active icon.
            rgb_mode.setImageResource(R.drawable.ic_rgb_mode_disabled);
            hsv_mode.setImageResource(R.drawable.ic_hsv_mode_disabled);
            cmyk_mode.setImageResource(R.drawable.ic_cmyk_mode_disabled);
            ral_mode.setImageResource(R.drawable.ic_ral_mode_disabled);

            switch(m)
            {
                case RGB:  rgb_mode.setImageResource(R.drawable.ic_rgb_mode);  break;
                case HSV:  hsv_mode.setImageResource(R.drawable.ic_hsv_mode);  break;
                case CMYK: cmyk_mode.setImageResource(R.drawable.ic_cmyk_mode); break;
                case RAL:  ral_mode.setImageResource(R.drawable.ic_ral_mode);  break;
            }
        }
    }

    /**
     * Replaces the whole map, starting with every mode false; null or empty input hides all
     * buttons, and duplicate arguments just set the same entry again.
     */
    public void setAvailableModes(Mode... modes)
    {
        availableModes = new EnumMap<>(Mode.class);
        availableModes.put(Mode.RGB, false);
        availableModes.put(Mode.HSV, false);
        availableModes.put(Mode.RAL, false);
        availableModes.put(Mode.CMYK, false);

        if(modes != null)
        {
            for(Mode m : modes)
            {
                availableModes.put(m, true);
            }
        }

        setupModesVisibility();

        // The current mode is kept while it is still enabled, and otherwise replaced by the first
        // enabled one. If no mode is enabled, mode keeps its old value even though that button is
        // now hidden.
        if(mode == null || !availableModes.get(mode))
        {
            Mode firstMode = getFirstAvailableMode();
            if(firstMode != null) setMode(firstMode);
        }
    }

    public Mode getMode()
    {
        return mode;
    }

    private boolean isFlagEnabled(int flags, int flag)
    {
        // True only when every bit of flag is already in flags: with flags 0x05, flag 0x04 gives
        // 0x05 == 0x05, true, while flag 0x02 gives 0x07, false.
        return (flags | flag) == flags;
    }

    /**
     * Called from the button handlers after a click has changed the mode.
     */
    public interface OnChangeListener
    {
        void modeChanged(Mode mode);
    }
}
