/*
 * Combines a mode switcher, a pager of per-mode chooser pages and a hex text field into one color
 * picker. The view keeps the current color and mode; an edit from a page, the hex field or a call
 * to setColor replaces the color, and recalculateValues fans it out to every page and to the hex
 * field. Page edits arrive through the ColorChooserListener methods and are passed on to the
 * OnChangeListener. A mode change moves the pager to that mode's page and resizes it, retrying on
 * a timer until the page's table has been laid out.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.enumerations.Mode;
import pl.torvitec.colorharmony.ui.common.utils.UiUtils;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.AndroidContextAware;

public class ColorChooserView extends LinearLayout implements ColorChooserListener, AndroidContextAware{
	
	/**
	 * Receives color edits and applies, dropper clicks and mode changes, each with the color and
	 * mode at that moment.
	 */
	public interface OnChangeListener {
		void colorChanged(Color newColor, Mode newMode);
		void colorApplied(Color newColor, Mode newMode);
		void onDropperModeClick();
		void modeChanged(Color newColor, Mode newMode);
	}
	
	private LinearLayout dropperModeView;
	private ImageButton dropperMode;
	private ColorModeSwitcherView modeSwitcher;
	private ViewPager layouts;
	private LinearLayout hexLayout;
	private TextInputLayout hexInputLayout;
	private AppCompatEditText hexEditText;
	private ImageButton hexPasteButton;

	/**
	 * Both maps are filled only outside edit mode; viewsPosition keeps insertion order so
	 * positions 0 to 3 map to RGB, HSV, CMYK and RAL, and availableViews turns a mode into its
	 * page.
	 */
	private Map<Mode, ColorChooserFragment> availableViews;
	private Map<Integer, Mode> viewsPosition;
	private Context context;
	private OnChangeListener onChangeListener;
	
	private Mode currentMode;
	private Color color;
	
	/**
	 * Counts setProperHeight attempts since the last mode change and caps its 100 ms retries.
	 */
	private int reloadHeightCount = 0;
	/**
	 * Read from the XML attribute; when true the hex row stays hidden whatever mode is shown.
	 */
	private boolean hideHexValue = false;

    /**
	 * DI
	 */
	@Inject("colorFactory")
	private ColorFactory colorFactory;
	
	/**
	 * Only sets orientation; inflation, page creation and listener wiring happen in the attribute
	 * constructor.
	 */
	public ColorChooserView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
	}
	
	public ColorChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
    	
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_color_chooser, this, true);
    	
    	// Children are looked up by position: the first row holds the dropper group and the mode
    	// switcher, then come the pager and the hex row, whose second and third children are the
    	// input layout and the paste button.
    	LinearLayout mainLayout = (LinearLayout)getChildAt(0);
    	dropperModeView = (LinearLayout)mainLayout.getChildAt(0);
    	dropperMode = (ImageButton)dropperModeView.getChildAt(0);
    	
		modeSwitcher = (ColorModeSwitcherView)mainLayout.getChildAt(1);

		layouts = (ViewPager)getChildAt(1);

		hexLayout = (LinearLayout)getChildAt(2); 
		hexInputLayout = (TextInputLayout)hexLayout.getChildAt(1);
		hexEditText = (AppCompatEditText)hexInputLayout.getEditText();
        hexPasteButton = (ImageButton)hexLayout.getChildAt(2);

		// Index 0 is read as the hide-hex flag, 1 as the starting color and 2 as an ordinal into
		// Mode.values().
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorChooserView, 0, 0);
		int colorFromXml = a.getColor(1, 0);
		Mode defaultMode = Mode.values()[a.getInt(2, 0)];

		hideHexValue = a.getBoolean(0, false);

		if (hideHexValue) {
			hexLayout.setVisibility(GONE);
		}

		a.recycle();

		// The layout editor gets no injection, pages or maps; color stays null there, so the
		// recalculation in onModeChanged does nothing and it returns at its null map check.
		if(!isInEditMode()) {
			TorvitecApplication.injectDependencies(this);
			color = colorFactory.buildFromColor(colorFromXml);

			availableViews = new HashMap<Mode,ColorChooserFragment>();
			viewsPosition = new LinkedHashMap<Integer, Mode>();

			availableViews.put(Mode.RGB, new RgbColorChooserFragment());
			viewsPosition.put(0, Mode.RGB);
			availableViews.put(Mode.HSV, new HsvColorChooserFragment());
			viewsPosition.put(1, Mode.HSV);
			availableViews.put(Mode.CMYK, new CmykColorChooserFragment());
			viewsPosition.put(2, Mode.CMYK);

			availableViews.put(Mode.RAL, new RalColorChooserFragment());
			viewsPosition.put(3, Mode.RAL);

			// With four pages, a limit of three on each side keeps every page alive, so no page is
			// torn down while another is shown.
			layouts.setOffscreenPageLimit(3);
			final ColorModeChooserAdapter layoutsAdapter;

			// An Activity context supplies its own manager; otherwise the context is unwrapped one
			// level, cast to a FragmentActivity, and the child manager of the first fragment it
			// holds is used, failing when it holds none.
			if (context instanceof FragmentActivity) {
				layoutsAdapter = new ColorModeChooserAdapter(((FragmentActivity) context).getSupportFragmentManager());
			} else {
				Context baseContext = ((ContextWrapper) context).getBaseContext();
				java.util.Collection<Fragment> fragments =  ((FragmentActivity) baseContext).getSupportFragmentManager().getFragments();
				FragmentManager fragmentManager = null;
				for (Fragment fragment: fragments) {
					fragmentManager = fragment.getChildFragmentManager();
					break;
				}

				if (fragmentManager != null) {
					layoutsAdapter = new ColorModeChooserAdapter(fragmentManager);
				} else {
					throw new IllegalStateException("Cannot find child fragment manager");
				}
			}

			layouts.setAdapter(layoutsAdapter);

			setupListeners(context);
		}
		
		modeSwitcher.setMode(defaultMode);
		
		//if layout is set from code you need to set current mode
		//by calling onModeChanged otherwise it will not refresh layout
		onModeChanged(defaultMode);
	}
	
	/**
	 * you need to add # to hex
	 * @param hex
	 */
	private void setColorFromHex(String hex){
		// For example "ff8800" becomes "#FF8800" before parsing.
		hex = "#" + hex.toUpperCase();
		color = colorFactory.buildFromHex(hex);
		// The hex field is rewritten here from the new color, and the listener gets the switcher's
		// mode.
		recalculateValues(Boolean.FALSE);
		if(onChangeListener != null) {
			onChangeListener.colorChanged(color, modeSwitcher.getMode());
		}
	}
	
	/**
	 * Every page gets the color, including the page that produced it, so its controls resync to
	 * the stored value; nothing happens while color is null.
	 */
	private void recalculateValues(Boolean fromHex) {
		if(color != null) {
			for (ColorChooserFragment view : availableViews.values()) {
				view.setColor(color, fromHex, currentMode);
			}
			updateHex();
		}		
	}
	
	private void updateHex() {
		String colorHex;
		if(modeSwitcher.getMode() == Mode.RAL) {
			// In RAL mode the field shows the hex of the color's RAL value instead; substring(1)
			// drops the first character, so "#FF8800" becomes "FF8800".
			colorHex = color.getRal().getHex().substring(1);
		} else {
			colorHex = color.getHex().substring(1);
		}
		hexEditText.setText(colorHex);
	}

	@Override
	public void onColorChanged(Color newColor, Mode mode) {
		// Entry point for page edits: store the color, redistribute it to all pages and the hex
		// field, then report outward with the page's mode.
		this.color = newColor;
		recalculateValues(Boolean.FALSE);
		if(onChangeListener != null) {
			onChangeListener.colorChanged(newColor, mode);
		}
	}
	
	@Override
	public void onColorApplied(Color newColor, Mode mode) {
		onChangeListener.colorApplied(newColor,mode);
	}
	
	private void setupListeners(Context context) {
        setupHexListeners(context);

		// This view is the one listener of every page, so all page edits route through
		// onColorChanged and onColorApplied.
		for (ColorChooserFragment view : availableViews.values()) {
			view.setListener(this);
		}
		
		dropperMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onChangeListener != null){
					onChangeListener.onDropperModeClick();
				}
			}
		});
		
		modeSwitcher.setOnChangeListener(new ColorModeSwitcherView.OnChangeListener() {
			@Override
			public void modeChanged(Mode newMode) {
				// The outer listener hears the change after the pager has moved and the pages have
				// the new mode.
				onModeChanged(newMode);
				if(onChangeListener != null){
					onChangeListener.modeChanged(color,newMode);
				}
			}
		});
	}

	private void setupHexListeners(Context context) {
		// The helper takes three Kotlin callbacks, hence the Unit returns: one applies a typed hex
		// string, one rewrites the field from the current color, one clears focus and hides the
		// keyboard.
		HexHelper.Companion.setupHexListeners(
				context,
				hexEditText,
				hexInputLayout,
				hexPasteButton,
				hex -> {
					setColorFromHex(hex);
					return Unit.INSTANCE;
				},
				() -> {
					updateHex();
					return Unit.INSTANCE;
				},
				() -> {
					clearHexFocus();
					return Unit.INSTANCE;
				}
		);
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	
	public void setColor(Color color, Boolean fromHex) {
		this.color = color;
		recalculateValues(fromHex);
	}

	public void setMode(Mode mode) {
		// Only a real change updates the switcher and the pager, so repeating the current mode
		// does nothing.
		if(mode != modeSwitcher.getMode()) {
			modeSwitcher.setMode(mode);
			onModeChanged(mode);
		}
	}
	
	private void onModeChanged(Mode newMode) {
		// currentMode is set before the recalculation so the pages receive the new mode with the
		// color.
		currentMode = newMode;
		recalculateValues(Boolean.FALSE);
		if (viewsPosition == null) return;

		Integer currentPosition = null;
		// Reverse lookup of the pager position for the mode; a mode missing from the map leaves
		// the pager untouched.
		for (Map.Entry<Integer, Mode> entry : viewsPosition.entrySet()) {
			if(entry.getValue() == newMode) {
				currentPosition = entry.getKey();
				break;
			}
		}
		
		if(currentPosition != null) {
			layouts.setCurrentItem(currentPosition, Boolean.TRUE);
			// Each mode change gives setProperHeight a fresh retry budget.
			reloadHeightCount = 0;
			final ViewGroup.LayoutParams layoutParams = layouts.getLayoutParams();
			// Position 3 is the RAL page: it hides the hex row and lets the pager fill its parent
			// instead of fitting a table.
			if (currentPosition == 3) {
				setHexLayoutVisiblity(GONE);
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layouts.setLayoutParams(layoutParams);
                layouts.requestLayout();
            } else {
				setHexLayoutVisiblity(VISIBLE);
                // Other pages show the hex row unless hideHexValue is set, and size the pager to
                // their table.
                setProperHeight(layoutParams, currentMode);
            }
		}
	}
	
	public void setProperHeight(final ViewGroup.LayoutParams layoutParams, final Mode mode) {
		// A retry posted for an earlier mode stops here once the mode has moved on.
		if (currentMode != mode) return;

		reloadHeightCount++;
		int layoutHeight = 0;
		View currentChild = null;
		// The page table is recognised as a TableLayout child of the pager with exactly four rows;
		// if several match, the last one wins.
		for(int i=0; i < layouts.getChildCount(); i++) {
			View child = layouts.getChildAt(i);
			if(child instanceof TableLayout) {
				TableLayout tlChild = (TableLayout)child;
				if(tlChild.getChildCount() == 4) {
					currentChild = child;
				}
			}
		}
		if(currentChild != null && currentChild instanceof TableLayout) {
			TableLayout tableLayout = (TableLayout)currentChild;
			// measure(0, 0) passes UNSPECIFIED specs, so the table reports its natural height.
			tableLayout.measure(0, 0);
			// For example a measured height of 300 with 16 each of top and bottom padding gives
			// 332.
			layoutHeight += tableLayout.getMeasuredHeight()+layoutHeight + tableLayout.getPaddingBottom() + tableLayout.getPaddingTop();
		} else if (currentChild == null && reloadHeightCount <= 10){
			layouts.postDelayed(() -> setProperHeight(layoutParams, mode), 100);
		}

		// Until a table is found the pager wraps its content.
		layoutParams.height=layoutHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutHeight;
		layouts.setLayoutParams(layoutParams);
		layouts.requestLayout();
	}

	public Color getColor() {
		return color;
	}
	
	public Mode getMode() {
		return modeSwitcher.getMode();
	}

	/**
	 * Hands out the page fragments kept in availableViews instead of creating them, and adds or
	 * removes them itself through the manager chosen in the constructor.
	 */
	private class ColorModeChooserAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;

		public ColorModeChooserAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return availableViews.get(viewsPosition.get(position));
		}

		@Override
		public int getCount() {
			return availableViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.remove(availableViews.get(viewsPosition.get(position)));
			try {
				trans.commit();
			} catch (IllegalStateException e) {
			}
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = getItem(position);
			FragmentTransaction trans = fragmentManager.beginTransaction();
			// The tag carries the position, for example "fragment:2" for the CMYK page.
			trans.add(container.getId(), fragment, "fragment:" + position);
			try {
				trans.commit();
			} catch (IllegalStateException e) {
			}
			return fragment;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches the pager child that is its own fragment view.
			return ((Fragment)object).getView() == view;
		}
	}

	public void setDropperModeEnabled(boolean show) {
		if(show) {
			dropperModeView.setVisibility(VISIBLE);
		} else {
			dropperModeView.setVisibility(GONE);
		}
	}
	
	private void clearHexFocus(){
		hexEditText.clearFocus();
		hideKeyboard();
	}

	private void setHexLayoutVisiblity(int visiblity) {
		// hideHexValue wins over the requested visibility.
		if (hideHexValue) {
			hexLayout.setVisibility(GONE);
		} else {
			hexLayout.setVisibility(visiblity);
		}
	}

	private void hideKeyboard() {
        // Unwraps the view's context to the Activity it wraps.
        Context activityContext = context;
        // The view's context may wrap the Activity in several layers, so each wrapper is peeled
        // off until an Activity is reached.
        while (!(activityContext instanceof Activity) && activityContext instanceof ContextWrapper) {
            activityContext = ((ContextWrapper) activityContext).getBaseContext();
        }
        UiUtils.hideKeyboard((Activity) activityContext, true);
	}
}
