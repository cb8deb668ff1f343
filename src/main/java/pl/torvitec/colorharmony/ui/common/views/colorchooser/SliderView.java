/*
 * A table row that pairs a seek bar with an editable number field, an optional label and an
 * optional suffix, and keeps the two inputs in step. The seek bar's progress runs from zero to
 * maxValue minus minValue, and every read or write adds or subtracts minValue to get the shown
 * value. Dragging writes the converted value into the field and calls onValueChange, and releasing
 * the thumb calls onValueApply. Typed text is committed when the field loses focus or the done or
 * enter action fires. A ProgressConverter turns values into text and back, and the setters restyle
 * colours, thumb and widths after inflation.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils;
import pl.torvitec.core.ui.utils.StyleUtils;
import pl.torvitec.colorharmony.ui.common.utils.UiUtils;

public class SliderView extends TableRow {
    /**
     * Thumb diameter in dp, converted to pixels when the constructor or setColor needs a fallback
     * size.
     */
    public static final int DEFAULT_THUMB_SIZE = 16;
    private Context context;
    private TextView labelTextView;
    private TextView suffixTextView;
    private SeekBar seekBar;
    private EditText valueEditText;
    private int textColor;
    private int sliderColor;
    private int thumbColor;
    /**
     * Thumb diameter in pixels; the constructor reads it as a pixel dimension, while setThumbSize
     * takes dp and converts it before storing.
     */
    private int thumbSize;
    /**
     * maxValue and minValue bound the shown value, and the seek bar stores only the offset from
     * minValue.
     */
    private int maxValue;
    private int minValue;
    private OnValueChangeListener valueChangeListener;
    /**
     * The default converter shows plain decimal text. toInt maps empty or unparseable text to 0
     * and caps parsed numbers at maxValue, so "250" with maxValue 100 gives 100; raising the
     * result to minValue is left to applyNewValue.
     */
    private ProgressConverter progressConverter = new SliderView.ProgressConverter() {
        @Override
        public String toString(int progress) {
            return Integer.toString(progress);
        }

        @Override
        public int toInt(String text) {
            if (TextUtils.isEmpty(text)) {
                return 0;
            }

            try {
                return Math.min(Integer.parseInt(text), maxValue);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };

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
        // The four children are taken by position, so the layout must keep label, seek bar, value
        // field and suffix in that order.
        LayoutInflater.from(context).inflate(R.layout.view_slider, this, true);
        labelTextView = (TextView) getChildAt(0);
        seekBar = (SeekBar) getChildAt(1);
        valueEditText = (EditText) getChildAt(2);
        suffixTextView = (TextView) getChildAt(3);

        // attribute indices follow the order of R.styleable.SliderView
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderView, 0, 0);
        String label = a.getString(0);
        int labelSize = a.getDimensionPixelSize(1, -1);
        // Text colour is applied only when the attribute is present, so otherwise the layout's own
        // colours stay.
        boolean hasTextColor = a.hasValue(7);
        int value = a.getInt(10, 0);
        String hint = a.getString(11);
        int valueSize = a.getDimensionPixelSize(12, -1);
        String suffix = a.getString(5);
        int suffixSize = a.getDimensionPixelSize(6, -1);
        if (hasTextColor) {
            this.textColor = a.getColor(7, 0);
        }
        this.sliderColor = a.getColor(4, StyleUtils.getAccentColor(context));
        // Thumb colour falls back to the slider colour, which itself falls back to the theme
        // accent colour.
        this.thumbColor = a.getColor(8, this.sliderColor);
        this.thumbSize = a.getDimensionPixelSize(9, (int) BitmapUtils.dpToPx(context, DEFAULT_THUMB_SIZE));
        this.maxValue = a.getInt(2, 100);
        this.minValue = a.getInt(3, 0);
        a.recycle();

        if (label != null) {
            setLabel(label);
        } else {
            hideLabel();
        }

        if (labelSize > 0) {
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        }

        setColor(this.sliderColor, this.thumbColor);

        if (hasTextColor) {
            setTextColor(this.textColor);
        }

        // The range is set before the value so that setValue subtracts the right minValue and the
        // seek bar max already allows the position.
        setMaxValue(maxValue, minValue);
        setValue(value);

        if (hint != null) {
            setHint(hint);
        }

        if (valueSize > 0) {
            valueEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
        }

        // This runs again after the value text size may have changed, because the field width is
        // derived from getTextSize.
        adjustValueEditTextSize(maxValue);

        if (suffix != null) {
            setSuffix(suffix);
        } else {
            hideSuffix();
        }

        if (suffixSize > 0) {
            suffixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, suffixSize);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags are echoed into the field; setProgress calls from setValue
                    // or applyNewValue report fromUser as false and do nothing here.
                    valueEditText.setText(progressConverter.toString(minValue + progress));

                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChange(SliderView.this, minValue + progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Apply fires once per drag, on release, and reads the final position through
                // getValue.
                if (valueChangeListener != null) {
                    valueChangeListener.onValueApply(SliderView.this, getValue());
                }
            }
        });
        valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    applyNewValue();
                }
            }
        });
        valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking the action id keeps only the action bits, so IME_ACTION_DONE matches
                // even when flags are combined with it; a hardware enter key event counts too.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // When the field has focus, clearing it applies the value in the focus handler.
                    if (!v.hasFocus()) {
                        applyNewValue();
                    }
                    clearValueFocus();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
    }

    private void clearValueFocus() {
        valueEditText.clearFocus();
        hideKeyboard(valueEditText);
    }

    /**
     * Keyboard hiding needs an Activity; when the view's context is a theme wrapper, its base
     * context is used.
     */
    private void hideKeyboard(View inputOwnerView) {
        if (context instanceof Activity) {
            UiUtils.hideKeyboard((Activity) context, inputOwnerView, true);
        } else {
            Activity baseActivity = (Activity) ((ContextThemeWrapper) context).getBaseContext();

            UiUtils.hideKeyboard(baseActivity, inputOwnerView, true);
        }
    }

    /**
     * This commits typed text. The text is rewritten with the parsed value, raised to minValue
     * when below it, so empty or non-numeric input shows as 0 or minValue, and both listener
     * callbacks fire.
     */
    private void applyNewValue() {
        String text = valueEditText.getText().toString();
        // With minValue 10 and maxValue 100, the text "5" gives 10 and seek bar offset 0, and
        // "abc" gives 0 from the converter and then 10.
        int intValue = Math.max(progressConverter.toInt(text), minValue);

        // A programmatic setProgress reports fromUser as false, so the seek bar listener does not
        // send a second onValueChange.
        seekBar.setProgress(intValue - minValue);
        valueEditText.setText(progressConverter.toString(intValue));

        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(this, intValue);
            valueChangeListener.onValueApply(this, intValue);
        }
    }

    /**
     * Sizes the field for the text of the given value, normally maxValue: the length filter limits
     * input to that many characters, and the width allows 0.82 of the text size per character. For
     * maxValue 100, "100" has length 3, so at a 40 px text size the width is (int) (32.8 * 3) = 98
     * px.
     */
    private void adjustValueEditTextSize(int progress) {
        int progressLabelLength = progressConverter.toString(progress).length();
        double widthPerChar = valueEditText.getTextSize() * 0.82;
        // set max length
        InputFilter[] editFilters = new InputFilter[1];
        editFilters[0] = new InputFilter.LengthFilter(progressLabelLength);
        valueEditText.setFilters(editFilters);
        // set width
        ViewGroup.LayoutParams params = valueEditText.getLayoutParams();

        params.width = (int) (widthPerChar * progressLabelLength);
        valueEditText.setLayoutParams(params);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * A new converter does not redraw the current text or resize the field; call setValue or
     * setMaxValue afterwards to apply it.
     */
    public void setProgressConverter(ProgressConverter converter) {
        this.progressConverter = converter;
    }

    public void setTextColor(int color) {
        labelTextView.setTextColor(color);
        valueEditText.setTextColor(color);
        suffixTextView.setTextColor(color);
    }

    public void setLabel(CharSequence label) {
        setLabel(label, false);
    }

    public void setLabel(int labelRes) {
        setLabel(labelRes, false);
    }

    /**
     * show only makes the label visible; with false the visibility is left as it is, so a label
     * hidden by hideLabel stays hidden.
     */
    public void setLabel(CharSequence label, boolean show) {
        labelTextView.setText(label);
        if (show) {
            showLabel();
        }
    }

    public void setLabel(int labelRes, boolean show) {
        labelTextView.setText(labelRes);
        if (show) {
            showLabel();
        }
    }

    /**
     * Sets the label's width, not its text size, converting dp to pixels.
     */
    public void setLabelSize(int labelSizeDp) {
        labelTextView.setWidth((int) BitmapUtils.dpToPx(context, labelSizeDp));
    }

    public void hideLabel() {
        labelTextView.setVisibility(GONE);
    }

    public void showLabel() {
        labelTextView.setVisibility(VISIBLE);
    }

    /**
     * The argument is the shown value, not a seek bar offset: minValue is subtracted before
     * setting the bar, and only the bar position is capped at maxValue.
     */
    public void setValue(int progress) {
        int boundProgress = Math.min(progress, maxValue);
        seekBar.setProgress(boundProgress - minValue);
        valueEditText.setText(progressConverter.toString(progress));
    }

    /**
     * After the range changes, the current offset is re-applied with the new minValue, so a bar at
     * offset 20 with a new minValue of 5 reads 25.
     */
    public void setMaxValue(int maxValue, int minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        seekBar.setMax(maxValue - minValue);
        adjustValueEditTextSize(maxValue);
        setValue(seekBar.getProgress() + minValue);
    }

    public int getValue() {
        return seekBar.getProgress() + minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Empties the text but leaves the bar at offset 0, so getValue then reports minValue.
     */
    public void cleanValue() {
        seekBar.setProgress(0);
        valueEditText.setText("");
    }

    public void setHint(CharSequence hint) {
        valueEditText.setHint(hint);
    }

    public void setHint(int hintId) {
        valueEditText.setHint(hintId);
    }

    public void setColorRes(@ColorRes int color) {
        setColorRes(color, color);
    }

    public void setColorRes(@ColorRes int color, @ColorRes int thumbColor) {
        setColor(
                ContextCompat.getColor(context, color),
                ContextCompat.getColor(context, thumbColor)
        );
    }

    public void setColor(@ColorInt int color) {
        setColor(color, color);
    }

    /**
     * Tints the track and replaces the thumb with a new oval in thumbColor, which is stored so
     * that setThumbSize can reuse it. A non-positive thumbSize falls back to DEFAULT_THUMB_SIZE
     * dp.
     */
    public void setColor(@ColorInt int color, @ColorInt int thumbColor) {
        this.thumbColor = thumbColor;
        Drawable progressDrawable = seekBar.getProgressDrawable();

        progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());

        shapeDrawable.getPaint().setColor(thumbColor);

        if (thumbSize > 0) {
            shapeDrawable.setIntrinsicHeight(thumbSize);
            shapeDrawable.setIntrinsicWidth(thumbSize);
        } else {
            int defaultThumbIcon = (int) BitmapUtils.dpToPx(context, DEFAULT_THUMB_SIZE);

            shapeDrawable.setIntrinsicHeight(defaultThumbIcon);
            shapeDrawable.setIntrinsicWidth(defaultThumbIcon);
        }

        seekBar.setThumb(shapeDrawable);
    }

    /**
     * Takes dp and ignores zero or negative sizes; the new oval uses the last thumb colour given
     * to setColor.
     */
    public void setThumbSize(int thumbSize) {
        if (thumbSize > 0) {
            this.thumbSize = (int) BitmapUtils.dpToPx(context, thumbSize);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());

            shapeDrawable.getPaint().setColor(thumbColor);

            shapeDrawable.setIntrinsicHeight(this.thumbSize);
            shapeDrawable.setIntrinsicWidth(this.thumbSize);

            seekBar.setThumb(shapeDrawable);
        }
    }

    public void setSuffix(CharSequence label) {
        setSuffix(label, false);
    }

    public void setSuffix(int labelRes) {
        setSuffix(labelRes, false);
    }

    /**
     * As with the label, show only makes the suffix visible and false leaves the current
     * visibility.
     */
    public void setSuffix(CharSequence label, boolean show) {
        suffixTextView.setText(label);
        if (show) {
            showSuffix();
        }
    }

    public void setSuffix(int labelRes, boolean show) {
        suffixTextView.setText(labelRes);
        if (show) {
            showSuffix();
        }
    }

    /**
     * Sets the suffix width from dp, the same way setLabelSize does for the label.
     */
    public void setSuffixSize(int labelSizeDp) {
        suffixTextView.setWidth((int) BitmapUtils.dpToPx(context, labelSizeDp));
    }

    public void hideSuffix() {
        suffixTextView.setVisibility(GONE);
    }

    public void showSuffix() {
        suffixTextView.setVisibility(VISIBLE);
    }

    /**
     * Converts between values and field text; toString also sizes the field, so the length of its
     * output for maxValue sets the input limit.
     */
    public interface ProgressConverter {
        String toString(int progress);

        int toInt(String text);
    }

    /**
     * onValueChange fires on each user drag step and on committed text; onValueApply fires on drag
     * release and on committed text.
     */
    public interface OnValueChangeListener {
        void onValueChange(View view, int newValue);

        void onValueApply(View view, int newValue);
    }
}
