/*
 * A vertical compound view for picking one color in RGB, HSV, CMYK or RAL form. It holds a mode
 * switcher, a pager of four chooser fragments, and a hex text field with a paste button. Each
 * input path replaces the single shared color: a fragment, the hex field or the clipboard.
 * recalculateValues then pushes that color to every fragment and rewrites the hex text, and the
 * outer OnChangeListener is told. Switching mode moves the pager to that mode's page and
 * re-renders the hex, which shows the RAL hex in RAL mode. Setup happens in the attribute
 * constructor, whose host context must be a FragmentActivity.
 */
package pl.torvitec.colorharmony.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.annotations.Inject;

public class ColorChooserView extends LinearLayout implements ColorChooserListener {
    private Context context;

    private LinearLayout dropperModeView;
    private ImageButton dropperMode;
    private ColorModeSwitcherView modeSwitcher;
    private ViewPager layouts;
    private TextInputLayout hexInputLayout;
    private EditText hexEditText;
    private ImageButton hexPasteButton;

    private OnChangeListener onChangeListener;

    /**
     * The one current color shared by all fragments and the hex field; it stays null in edit mode,
     * which lets recalculateValues skip its work there.
     */
    private Color color;
    /**
     * Mode to its chooser fragment; the pager adapter reuses these same four instances for its
     * pages.
     */
    private Map<Mode, ColorChooserFragment> availableViews;
    /**
     * Pager index to mode: 0 RGB, 1 HSV, 2 CMYK, 3 RAL; onModeChanged searches it by value to find
     * a page.
     */
    private Map<Integer, Mode> viewsPosition;
    /**
     * Filled by injectDependencies in the constructor, which must happen before buildFromColor
     * runs there.
     */
    @Inject(value = "colorFactory")
    private ColorFactory colorFactory;

    /**
     * Only sets orientation; inflating the layout, finding children and creating fragments happen
     * in the two-argument constructor.
     */
    public ColorChooserView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public ColorChooserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Inflates into this view, so the children read below by index must match the layout's
        // order: a row with the dropper and switcher, then the pager, then a row with the hex
        // field at index 1 and the paste button at index 2.
        LayoutInflater.from(context).inflate(R.layout.view_color_chooser, this, true);

        LinearLayout firstRow = (LinearLayout) getChildAt(0);
        dropperModeView = (LinearLayout) firstRow.getChildAt(0);
        dropperMode = (ImageButton) dropperModeView.getChildAt(0);
        modeSwitcher = (ColorModeSwitcherView) firstRow.getChildAt(1);

        layouts = (ViewPager) getChildAt(1);

        LinearLayout thirdRow = (LinearLayout) getChildAt(2);
        hexInputLayout = (TextInputLayout) thirdRow.getChildAt(1);
        // The EditText sits two levels down, inside the TextInputLayout's first child container.
        hexEditText = (EditText) ((ViewGroup) hexInputLayout.getChildAt(0)).getChildAt(0);
        hexPasteButton = (ImageButton) thirdRow.getChildAt(2);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ColorChooserView, 0, 0);
        // Styleable index 0 is the start color, 0 when absent; index 1 is a Mode ordinal, so 0
        // gives Mode.values()[0] and an ordinal past the enum's end throws.
        int currentColor = typedArray.getColor(0, 0);
        Mode currentMode = Mode.values()[typedArray.getInt(1, 0)];

        typedArray.recycle();

        // In the layout editor no injection, color or fragments are set up; only the switcher's
        // mode is applied below.
        if(!isInEditMode()) {
            Torvitec torvitec = Torvitec.create(context);
            torvitec.getContextManager().injectDependencies(this);
            color = colorFactory.buildFromColor(currentColor);

            availableViews = new HashMap<>();
            viewsPosition = new HashMap<>();

            RgbColorChooserFragment rgb = new RgbColorChooserFragment();
            availableViews.put(Mode.RGB, rgb);
            viewsPosition.put(0, Mode.RGB);

            HsvColorChooserFragment hsv = new HsvColorChooserFragment();
            availableViews.put(Mode.HSV, hsv);
            viewsPosition.put(1, Mode.HSV);

            CmykColorChooserFragment cmyk = new CmykColorChooserFragment();
            availableViews.put(Mode.CMYK, cmyk);
            viewsPosition.put(2, Mode.CMYK);

            RalSamplesColorChooserFragment ral = new RalSamplesColorChooserFragment();
            availableViews.put(Mode.RAL, ral);
            viewsPosition.put(3, Mode.RAL);

            // The hosting context must be a FragmentActivity; any other context fails this cast.
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();

            ColorModeChooserAdapter colorModeChangerAdapter = new ColorModeChooserAdapter(manager);

            layouts.setAdapter(colorModeChangerAdapter);

            setupListeners(context);
        }

        // The switcher shows the start mode even in edit mode, but onModeChanged runs only when
        // the fragments and color exist.
        modeSwitcher.setMode(currentMode);
        if(!isInEditMode()) {
            onModeChanged(currentMode);
        }
    }

    /**
     * Its overrides of instantiateItem and destroyItem add and remove the shared fragments with
     * one transaction per page.
     */
    private class ColorModeChooserAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ColorModeChooserAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) availableViews.get(viewsPosition.get(position));
        }

        @Override
        public int getCount() {
            // Four pages, one per mode.
            return availableViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment = (Fragment) availableViews.get(viewsPosition.get(position));
            ft.remove(fragment);
            // commit throws IllegalStateException once the host's state has been saved; the
            // removal is then skipped.
            try{
                ft.commit();
            }catch(IllegalStateException ignored){}
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment f = getItem(position);
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // Each page's fragment is tagged "fragment:" plus its position, e.g. "fragment:2" for
            // CMYK.
            ft.add(container.getId(), f, "fragment:" + position);
            try{
                ft.commit();
            }catch(IllegalStateException ignored){}
            return f;
        }
        @Override
        public boolean isViewFromObject(View view, Object fragment) {
            // A page belongs to a fragment when it is that fragment's root view.
            return ((Fragment)fragment).getView() == view;
        }
    }

    /**
     * Expects six hex digits without '#'; e.g. "ff8800" becomes "#FF8800". If buildFromHex throws,
     * the exception propagates before color is replaced, so the color, fragments and listener are
     * left untouched and the caller shows the error.
     */
    private void setColorFromHex(String hex) throws Exception {
        hex = "#" + hex.toUpperCase();
        color = colorFactory.buildFromHex(hex);
        recalculateValues();

        if(onChangeListener != null) {
            // Reports with the switcher's current mode, since hex input carries no mode of its
            // own.
            onChangeListener.colorChanged(color, modeSwitcher.getMode());
        }
    }

    /**
     * Skipped while color is null; otherwise every fragment, visible or not, gets the color, and
     * the hex text is rewritten last.
     */
    private void recalculateValues() {
        if(color != null) {
            for (ColorChooserFragment colorChooserFragment : availableViews.values()) {
                colorChooserFragment.setColor(color);
            }

            updateHex();
        }
    }

    private void updateHex() {
        String hex;
        // In RAL mode the field shows the RAL color's hex rather than the exact color's;
        // substring(1) drops the leading '#', so "#FF8800" is shown as "FF8800".
        if (modeSwitcher.getMode() == Mode.RAL) {
            hex = color.getRal().getHex().substring(1);
        } else {
            hex = color.getHex().substring(1);
        }

        hexEditText.setText(hex);
    }

    /**
     * Called by the fragments, which get this view as their listener in setupListeners; the
     * sending fragment also gets the color back through recalculateValues.
     */
    @Override
    public void onColorChanged(Color color, Mode mode) {
        this.color = color;
        recalculateValues();

        if(onChangeListener != null) {
            onChangeListener.colorChanged(color, mode);
        }
    }

    private void setupListeners(final Context context) {
        setupHexListeners(context);

        for (ColorChooserFragment colorChooserFragment : availableViews.values()) {
            colorChooserFragment.setListener(this);
        }

        dropperMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onChangeListener != null) {
                    onChangeListener.onDropperModeClick();
                }
            }
        });

        modeSwitcher.setOnChangeListener(new ColorModeSwitcherView.OnChangeListener() {
            @Override
            public void modeChanged(Mode mode) {
                // The pager and hex are updated before the outer listener hears of the mode
                // change.
                onModeChanged(mode);

                if(onChangeListener != null) {
                    onChangeListener.modeChanged(color, mode);
                }
            }
        });
    }

    private void setupHexListeners(final Context context) {
        // Appends one slot to the field's existing filters so those keep applying.
        InputFilter[] filters = Arrays.copyOf(hexEditText.getFilters(), hexEditText.getFilters().length + 1);
        // The filter never changes what is typed, since it returns source; it only watches for the
        // edit that completes six digits.
        filters[filters.length - 1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A null insertion is replaced with empty text.
                if (source == null) {
                    return "";
                }

                int newSourceLength = end - start;
                int removingLength = dend - dstart;
                // Net change in length: inserted minus replaced characters.
                int newLength = newSourceLength - removingLength;

                // Fires when one character is added and the insertion ends at the sixth position;
                // e.g. typing "0" after "FF880" gives start 0, end 1, dstart 5, so 1 + 5 = 6 and
                // newValue is "FF8800".
                if (newLength == 1 && end + dstart == 6) {
                    String currentString = dest.toString();
                    // Only the text before the insertion point is kept and source is appended, so
                    // the value is built as if typing at the end.
                    String start2 = currentString.substring(0, dstart);
                    String end2 = source.toString();

                    String newValue = start2 + end2;
                    try {
                        setColorFromHex(newValue);
                        hexInputLayout.setErrorEnabled(false);
                    } catch (Exception ex) {
                        // The typed text stays as it is; only the error is shown.
                        hexInputLayout.setError(getResources().getString(R.string.wrong_value));
                    }
                }

                return source;
            }
        };

        hexEditText.setFilters(filters);

        hexEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus applies the whole text; on failure updateHex resets the field from
                // the current color, so the error sits beside the last valid value.
                if(!hasFocus) {
                    try {
                        setColorFromHex(hexEditText.getText().toString());
                        hexInputLayout.setErrorEnabled(false);
                    }catch(Exception ex) {
                        hexInputLayout.setError(getResources().getString(R.string.wrong_value));
                        updateHex();
                    }
                }
            }
        });

        hexEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // The action id is masked before comparing, so only Done applies the text and
                // hides the keyboard; other actions return false and get the default handling.
                if ((i & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    try {
                        setColorFromHex(hexEditText.getText().toString());
                        hexInputLayout.setErrorEnabled(false);
                    }catch(Exception ex) {
                        hexInputLayout.setError(getResources().getString(R.string.wrong_value));
                        updateHex();
                    }
                    clearHexFocus();

                    handled = true;
                }

                return handled;
            }
        });

        hexPasteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads only the first clip item's text, and does nothing when there is no clip or
                // that text is empty.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                    CharSequence pasteData = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (!TextUtils.isEmpty(pasteData)) {
                        String hex = pasteData.toString();
                        // Accepts the copied form with or without '#', e.g. "#1A2B3C" becomes
                        // "1A2B3C"; any other length, like "ABC", goes straight to the error.
                        if (hex.startsWith("#")) {
                            hex = hex.substring(1);
                        }
                        if (hex.length() == 6) {
                            try {
                                // On success the field text is rewritten by recalculateValues
                                // rather than pasted directly.
                                setColorFromHex(hex);
                                hexInputLayout.setErrorEnabled(false);
                                return;
                            }catch(Exception ignore) {}
                        }

                        hexInputLayout.setError(getResources().getString(R.string.wrong_value));
                    }
                }
            }
        });
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Replaces the color and refreshes the fragments and hex without calling the outer listener.
     */
    public void setColor(Color color) {
        this.color = color;
        recalculateValues();
    }

    /**
     * Does nothing when the mode is already current; like setColor, it doesn't notify the outer
     * listener.
     */
    public void setMode(Mode mode) {
        if(mode != modeSwitcher.getMode()) {
            modeSwitcher.setMode(mode);
            onModeChanged(mode);
        }
    }

    /**
     * Recalculating first switches the hex field between the plain and RAL hex for the new mode.
     * The mode's pager index is then looked up and the pager scrolls there with animation, or
     * stays put if the mode has no page.
     */
    private void onModeChanged(Mode mode) {
        recalculateValues();

        Integer position = null;

        for (Map.Entry<Integer, Mode> integerModeEntry : viewsPosition.entrySet()) {
            if (integerModeEntry.getValue() == mode) {
                position = integerModeEntry.getKey();
                break;
            }
        }

        if (position != null) {
            layouts.setCurrentItem(position, true);
        }
    }

    public Color getColor() {
        return this.color;
    }

    public Mode getMode() {
        return modeSwitcher.getMode();
    }

    /**
     * GONE rather than INVISIBLE, so the dropper column takes no space when hidden.
     */
    public void setDropperModeEnabled(boolean visibility) {
        if(visibility) {
            dropperModeView.setVisibility(VISIBLE);
        }else{
            dropperModeView.setVisibility(GONE);
        }
    }

    /**
     * When the field had focus, clearing it also runs the focus listener above, which applies the
     * text again.
     */
    private void clearHexFocus() {
        hexEditText.clearFocus();
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Only an Activity context can report the focused view; with any other context the
        // keyboard is left alone.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * modeChanged comes from the switcher; colorChanged comes from the fragments, the hex field or
     * the clipboard; onDropperModeClick comes from the dropper button.
     */
    public interface OnChangeListener {
        void modeChanged(Color color, Mode mode);
        void colorChanged(Color color, Mode mode);
        void onDropperModeClick();
    }
}
