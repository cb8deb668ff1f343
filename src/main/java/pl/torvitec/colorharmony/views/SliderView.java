/*
 * A table row that pairs a label, a seek bar, a numeric text field and a suffix, and keeps the bar
 * and the field showing the same integer value up to a maximum. The constructor inflates the
 * layout, reads styled attributes, applies them through the public setters, then wires the
 * listeners. Dragging the bar writes the formatted value into the field. Typed text is committed
 * when the field loses focus or the Done/Enter action fires; it is then parsed, capped and pushed
 * back to the bar. A replaceable ProgressConverter turns values into text and back, and also sets
 * how many characters the field accepts and how wide it is. The value listener fires on drags and
 * committed edits, not on setValue, setMaxValue or cleanValue.
 */
package pl.torvitec.colorharmony.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.utilities.UiUtils;
import pl.torvitec.core.ui.utils.StyleUtils;
import pl.torvitec.media.utils.BitmapUtils;

public class SliderView extends TableRow {
    /**
     * Measured in dp and converted to pixels before use.
     */
    public static final int DEFAULT_THUMB_SIZE = 16;

    /**
     * Kept for dp conversion, colour resource lookups and, when it is an Activity, hiding the
     * keyboard.
     */
    private Context context;
    private TextView labelTextView;
    private SeekBar seekBar;
    private EditText valueEditText;
    private TextView suffixTextView;

    /**
     * Upper bound shared by the seek bar, the setValue cap, the default converter and the
     * field-width calculation.
     */
    private int maxValue;

    private OnValueChangeListener valueChangeListener;
    /**
     * The default converter formats plain decimals; toInt maps empty or null text to 0 and caps at
     * maxValue as read at call time, so "250" with a maximum of 100 gives 100.
     */
    private ProgressConverter progressConverter = new ProgressConverter() {
        @Override
        public String toString(int progress) {
            return Integer.toString(progress);
        }

        @Override
        public int toInt(String progress) {
            return TextUtils.isEmpty(progress) ? 0 : Math.min(Integer.parseInt(progress), maxValue);
        }
    };

    private int textColor;
    private int sliderColor;
    private int thumbColor;
    private int thumbSize;

    /**
     * This constructor delegates to the attribute constructor with no attributes, so the child
     * views the setters use are built with their defaults.
     */
    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_slider, this, true);

        // Children are fetched by position, so the layout must keep the order label, bar, field,
        // suffix or these casts fail.
        labelTextView = (TextView) getChildAt(0); // 1st child in layout
        seekBar = (SeekBar) getChildAt(1); // 2nd child in layout
        valueEditText = (EditText) getChildAt(2); // 3rd child in layout
        suffixTextView = (TextView) getChildAt(3); // 4th child in layout

        // The numeric indexes are positions in the SliderView styleable array, so reordering its
        // declaration changes what each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderView, 0, 0);
        // Text colour is applied only when the attribute is present; otherwise the layout's own
        // colours stay.
        boolean hasTextColor = a.hasValue(6);
        int progress = a.getInt(9, 0);

        if (hasTextColor) {
            textColor = a.getColor(6, 0x00);
        }
        sliderColor = a.getColor(3, StyleUtils.getAccentColor(context));
        thumbColor = a.getColor(7, sliderColor);
        // Must be read before setColor below, which sizes the thumb from this field.
        thumbSize = a.getDimensionPixelSize(8, BitmapUtils.dpToPx(context, DEFAULT_THUMB_SIZE));
        maxValue = a.getInt(2, 100);

        String label = a.getString(0);
        int labelSize = a.getDimensionPixelSize(1, -1);
        String hint = a.getString(10);
        int hintTextSize = a.getDimensionPixelSize(11, -1);
        String suffix = a.getString(4);
        int suffixTextSize = a.getDimensionPixelSize(5, -1);


        // Every value is copied out first, because the TypedArray must not be used after
        // recycling.
        a.recycle();

        // With no label attribute the label is hidden, and a later setLabel(text) without
        // showLabel=true keeps it hidden.
        if (label != null) {
            this.setLabel(label);
        } else {
            hideLabel();
        }
        if (labelSize > 0) {
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        }

        setColor(sliderColor, thumbColor);
        if (hasTextColor) {
            setTextColor(textColor);
        }
        // The bar's max must be set before its progress: with a maximum of 1000 and a progress of
        // 500, setting progress first would be clamped by the bar's previous max.
        setMaxValue(maxValue);
        setValue(progress);

        if (hint != null) {
            this.setHint(hint);
        }
        if (hintTextSize > 0) {
            valueEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        }
        // Runs again after the hint text size is applied, because the field width is derived from
        // the field's current text size.
        adjustValueEditTextSize(maxValue);

        if (suffix != null) {
            this.setSuffix(suffix);
        } else {
            hideSuffix();
        }
        if (suffixTextSize > 0) {
            suffixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, suffixTextSize);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check ignores the programmatic setProgress calls in setValue and
                // applyNewValue, so those do not rewrite the field or notify twice.
                if (fromUser) {
                    valueEditText.setText(progressConverter.toString(progress));

                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChange(SliderView.this, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        valueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field commits whatever was typed.
                if (!hasFocus) {
                    applyNewValue();
                }
            }
        });

        valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean consumed = false;
                // The mask strips IME flag bits from actionId; the Enter test covers hardware
                // keys, where actionId is not Done.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    applyNewValue();

                    // If the field had focus, clearing it triggers the focus listener, which
                    // applies the already normalised text again.
                    clearValueFocus();

                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Ends editing by dropping focus and hiding the soft keyboard.
     */
    private void clearValueFocus() {
        valueEditText.clearFocus();
        hideKeyboard();
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the context is an Activity; other contexts leave it
        // shown.
        if (context instanceof Activity) {
            UiUtils.hideKeyboard((Activity) context, false);
        }
    }

    /**
     * Example with a maximum of 100: the text "0250" parses to 250 and is capped to 100, the bar
     * moves to 100, the field is rewritten as "100", and the listener receives 100.
     */
    private void applyNewValue() {
        String text = valueEditText.getText().toString();
        int progress = progressConverter.toInt(text);
        seekBar.setProgress(progress);
        valueEditText.setText(progressConverter.toString(progress));
        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(SliderView.this, progress);
        }
    }

    /**
     * Example: the converter gives "100" (3 characters) and the text size is 32px, so input is
     * limited to 3 characters and the width becomes 72px. The new filter replaces any filters set
     * before.
     */
    private void adjustValueEditTextSize(int maxValue) {
        // number of characters required to express max value
        String converted = progressConverter.toString(maxValue);
        int numCharacters = converted.length();
        double textSize = valueEditText.getTextSize();

        // width of a char is about 0.75 of the text size, so maximum width of the
        // whole text is number of characters * textSize * 0.75
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(numCharacters);
        valueEditText.setFilters(fArray);
        ViewGroup.LayoutParams params = valueEditText.getLayoutParams();

        params.width = (int) (textSize * 0.75 * numCharacters);
        valueEditText.setLayoutParams(params);
    }

    /**
     * Pass null to stop notifications; both call sites check for it.
     */
    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * The current text and field width are not reformatted; call setMaxValue afterwards to
     * re-render with the new converter.
     */
    public void setProgressConverter(ProgressConverter progressConverter) {
        this.progressConverter = progressConverter;
    }

    /**
     * Applies one colour to the label, the field text and the suffix; the hint colour is left
     * unchanged.
     */
    public void setTextColor(int textColor) {
        labelTextView.setTextColor(textColor);
        valueEditText.setTextColor(textColor);
        suffixTextView.setTextColor(textColor);
    }

    public void setLabel(CharSequence value) {
        setLabel(value, false);
    }

    public void setLabel(@StringRes int labelRes) {
        setLabel(labelRes, false);
    }

    /**
     * A showLabel of false leaves the current visibility as it is rather than hiding the label.
     */
    public void setLabel(CharSequence value, boolean showLabel) {
        labelTextView.setText(value);
        if (showLabel) {
            showLabel();
        }
    }

    public void setLabel(@StringRes int labelRes, boolean showLabel) {
        labelTextView.setText(labelRes);
        if (showLabel) {
            showLabel();
        }
    }

    /**
     * The argument is in dp and sets the label's width, not its text size.
     */
    public void setLabelSize(int labelSize) {
        labelTextView.setWidth(BitmapUtils.dpToPx(context, labelSize));
    }

    public void hideLabel() {
        labelTextView.setVisibility(View.GONE);
    }

    public void showLabel() {
        labelTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Caps only from above, so with a maximum of 50, setValue(80) shows 50. The listener is not
     * notified.
     */
    public void setValue(int value) {
        value = Math.min(value, maxValue);
        seekBar.setProgress(value);
        valueEditText.setText(progressConverter.toString(value));
    }

    /**
     * After the bar gets the new max, the field is resized and the current progress re-applied, so
     * the text matches any clamping by the new bound.
     */
    public void setMaxValue(int value) {
        maxValue = value;
        seekBar.setMax(maxValue);
        adjustValueEditTextSize(maxValue);

        setValue(seekBar.getProgress());
    }

    /**
     * Reads the bar, so text that was typed but not yet committed is not reflected.
     */
    public int getValue() {
        return seekBar.getProgress();
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Leaves the field empty, which the default toInt reads as 0; the listener is not notified.
     */
    public void cleanValue() {
        seekBar.setProgress(0);
        valueEditText.setText("");
    }

    public void setHint(CharSequence value) {
        valueEditText.setHint(value);
    }

    public void setHint(@StringRes int hintRes) {
        valueEditText.setHint(hintRes);
    }

    public void setColorRes(@ColorRes int colorRes) {
        setColorRes(colorRes, colorRes);
    }

    public void setColorRes(@ColorRes int colorRes, @ColorRes int thumbColorRes) {
        setColor(ContextCompat.getColor(context, colorRes),
                    ContextCompat.getColor(context, thumbColorRes));
    }

    public void setColor(@ColorInt int color) {
        setColor(color, color);
    }

    /**
     * The line is tinted with an SRC_IN colour filter, and the thumb is replaced by a new oval on
     * each call. thumbColor is stored so setThumbSize can reuse it.
     */
    public void setColor(@ColorInt int lineColor, @ColorInt int thumbColor) {
        this.thumbColor = thumbColor;
        seekBar.getProgressDrawable().setColorFilter(lineColor, PorterDuff.Mode.SRC_IN);

        ShapeDrawable mDrawableImage = new ShapeDrawable(new OvalShape());
        mDrawableImage.getPaint().setColor(thumbColor);

        // thumbSize is already in pixels here; a non-positive value falls back to 16dp.
        if (thumbSize > 0) {
            mDrawableImage.setIntrinsicHeight(thumbSize);
            mDrawableImage.setIntrinsicWidth(thumbSize);
        } else {
            int defaultDpSize = BitmapUtils.dpToPx(context, DEFAULT_THUMB_SIZE);
            mDrawableImage.setIntrinsicHeight(defaultDpSize);
            mDrawableImage.setIntrinsicWidth(defaultDpSize);
        }

        seekBar.setThumb(mDrawableImage);
    }

    /**
     * The argument is in dp, and non-positive values are ignored; the thumb is rebuilt in the last
     * colour given to setColor.
     */
    public void setThumbSize(int thumbSize) {
        if (thumbSize > 0) {
            this.thumbSize = BitmapUtils.dpToPx(context, thumbSize);
            ShapeDrawable mDrawableImage = new ShapeDrawable(new OvalShape());
            mDrawableImage.getPaint().setColor(thumbColor);
            mDrawableImage.setIntrinsicHeight(this.thumbSize);
            mDrawableImage.setIntrinsicWidth(this.thumbSize);
            seekBar.setThumb(mDrawableImage);
        }
    }

    public void setSuffix(CharSequence value) {
        setSuffix(value, false);
    }

    public void setSuffix(@StringRes int suffixRes) {
        setSuffix(suffixRes, false);
    }

    /**
     * Follows the same visibility rule as setLabel: false does not hide the suffix.
     */
    public void setSuffix(CharSequence value, boolean showSuffix) {
        suffixTextView.setText(value);
        if (showSuffix) {
            showSuffix();
        }
    }

    public void setSuffix(@StringRes int suffixRes, boolean showSuffix) {
        suffixTextView.setText(suffixRes);
        if (showSuffix) {
            showSuffix();
        }
    }

    /**
     * The argument is in dp and sets the suffix's width.
     */
    public void setSuffixSize(int suffixSize) {
        suffixTextView.setWidth(BitmapUtils.dpToPx(context, suffixSize));
    }

    public void hideSuffix() {
        suffixTextView.setVisibility(View.GONE);
    }

    public void showSuffix() {
        suffixTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Receives this row and the new integer value.
     */
    public interface OnValueChangeListener {
        void onValueChange(View v, int newValue);
    }

    /**
     * toString drives both the field text and its width sizing; toInt's result goes straight to
     * setProgress, so it must stay within the bar's range.
     */
    public interface ProgressConverter {
        String toString(int progress);

        int toInt(String progress);
    }
}
