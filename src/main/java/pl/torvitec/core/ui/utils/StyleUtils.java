/*
 * Reads values from theme and layout attributes. The color helpers resolve a single color
 * attribute, such as the primary or accent color, through getColorAttribute. getAndroidStyleable
 * returns the raw TypedValue of one attribute from an AttributeSet.
 */
package pl.torvitec.core.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.util.AttributeSet;
import android.util.TypedValue;

import pl.torvitec.R;

public final class StyleUtils {
	private StyleUtils() {
	}

	public static int getPrimaryColor(Context context) {
		return getColorAttribute(context, R.attr.colorPrimary);
	}

	public static int getPrimaryDarkColor(Context context) {
		return getColorAttribute(context, R.attr.colorPrimaryDark);
	}

	public static int getAccentColor(Context context) {
		return getColorAttribute(context, R.attr.colorAccent);
	}

	public static int getColorAttribute(Context context, @AttrRes int attrId) {
		TypedValue typedValue = new TypedValue();
		TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{attrId});
		// Returns 0 when the attribute cannot be resolved to a color.
		int color = arr.getColor(0, 0);
		// The TypedArray has to be recycled after reading; the value was copied out beforehand.
		arr.recycle();
		return color;
	}

	public static TypedValue getAndroidStyleable(Context context, AttributeSet attrs, int attrId) {
		final TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attrId}, 0, 0);
		TypedValue typedValue = new TypedValue();
		// getValue returns false when the attribute has no value, and the caller then receives
		// null.
		if (!a.getValue(0, typedValue)) {
			typedValue = null;
		}
		a.recycle();
		return typedValue;
	}
}
