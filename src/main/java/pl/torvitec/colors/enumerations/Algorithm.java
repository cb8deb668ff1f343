/*
 * Lists the color-scheme algorithms, each tied to the drawable resource that pictures it.
 * getDrawableId returns that resource id, boxed as an Integer though the constructor takes an int.
 */
package pl.torvitec.colors.enumerations;

import android.support.annotation.DrawableRes;

import pl.torvitec.colors.R;

public enum Algorithm {
	AUTOMATIC(R.drawable.automatic),
	TETRADIC(R.drawable.tetradic),
	ANALOGOUS(R.drawable.analogous),
	COMPLIMENTARY(R.drawable.complimentary),
	MONOCHROMATIC(R.drawable.monochromatic),
	TRIAD(R.drawable.triad),
	PENTAGON(R.drawable.pentagon),
	COMPLIMENTARY_LEFT(R.drawable.left_complimentary),
	COMPLIMENTARY_RIGHT(R.drawable.right_complimentary),
	COMPLIMENTARY_SPLIT(R.drawable.split_complimentary);

	private Integer drawableId;

	Algorithm(@DrawableRes int drawableResId) {
		drawableId = drawableResId;
	}

	@DrawableRes
	public Integer getDrawableId() {
		return drawableId;
	}
}
