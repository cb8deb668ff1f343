/*
 * Shows a color as four sliders for the cyan, magenta, yellow and key channels and turns slider
 * moves back into Color objects. A host pushes colors in through setColor and hears edits through
 * the ColorChooserListener given to setListener. The color field is shared by those pushes and the
 * slider callbacks, so a slider edit starts from the color that was last pushed or built. A color
 * pushed before the view exists is kept and applied once onCreateView has found the sliders.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import pl.torvitec.colorharmony.R;
import pl.torvitec.colorharmony.colors.domain.CmykColor;
import pl.torvitec.colorharmony.colors.domain.Color;
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory;
import pl.torvitec.colorharmony.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.app.TorvitecApplication;
import pl.torvitec.core.context.AndroidContextAware;

public class CmykColorChooserFragment extends ColorChooserFragment implements AndroidContextAware {
	
	/**
	 * These stay null until onCreateView runs, and setColor uses that to tell whether the view
	 * exists yet.
	 */
	private SliderView cmyk_cSlider;
	private SliderView cmyk_mSlider;
	private SliderView cmyk_ySlider;
	private SliderView cmyk_kSlider;
	
	public static final Mode MODE = Mode.CMYK;
	
	/**
	 * Last color pushed in or built from a slider; each slider callback reads the other three
	 * channels from it.
	 */
	private Color color;
	private ColorChooserListener listener;
	
	@Inject("colorFactory")
	private ColorFactory colorFactory;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TableLayout rootView = (TableLayout) inflater.inflate(R.layout.fragment_color_chooser_cmyk, container, false);
		// Injection runs on every view creation, before any slider callback can reach
		// colorFactory.
		TorvitecApplication.injectDependencies(this);
		
		if(rootView != null){

			// The layout's first four rows are taken by position as the C, M, Y and K sliders, so
			// reordering the layout file changes which channel each slider edits.
			cmyk_cSlider = (SliderView)rootView.getChildAt(0);
			cmyk_mSlider = (SliderView)rootView.getChildAt(1);
			cmyk_ySlider = (SliderView)rootView.getChildAt(2);
			cmyk_kSlider = (SliderView)rootView.getChildAt(3);
			
			setupListeners();
			// Applies a color that arrived through setColor before the sliders existed.
			if(color != null) {
				updateColor(color);
			}
			
		}
		return rootView;
	}
	
	@Override
	public void setColor(Color color, Boolean fromHex, Mode currentMode) {
		this.color = color;
       	// fromHex and currentMode are not used here; before the view exists only the field is set.
       	if(cmyk_cSlider != null){
    		updateColor(color);
    	}
	}
	
	private void updateColor(Color color) {
		CmykColor cmyk = color.getCmyk();

		// Channels are held in 0..1 and shown as rounded percentages, for example 0.375 becomes
		// round(37.5) = 38.
		cmyk_cSlider.setValue((int)Math.round(cmyk.getC() * 100));
		cmyk_mSlider.setValue((int)Math.round(cmyk.getM() * 100));
		cmyk_ySlider.setValue((int)Math.round(cmyk.getY() * 100));
		cmyk_kSlider.setValue((int)Math.round(cmyk.getK() * 100));
	}

	@Override
	public void setListener(ColorChooserListener listener) {
		this.listener = listener;
	}
	
	private void setupListeners() {
		cmyk_cSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(View view,int newValue) {
				// Reverses updateColor's scaling: slider value 38 becomes 0.38, so a round trip
				// drops fractions below one percent.
				double valueInRangeZeroToOne = newValue/100.0;
				
				CmykColor cmyk;
				if(color != null) {
					cmyk = color.getCmyk();
				} else {
					// With no color yet, the seed has this channel set and the other three at 0,
					// so the first move builds a pure cyan shade.
					cmyk = new CmykColor(valueInRangeZeroToOne, 0.0, 0.0, 0.0);
				}
				
				// A new Color is built only when this channel differs from the slider, otherwise
				// the existing instance is kept; the listener is notified either way.
				if(color == null || cmyk.getC() != valueInRangeZeroToOne) {
					color = colorFactory.buildFromCmyk(valueInRangeZeroToOne, cmyk.getM(), cmyk.getY(), cmyk.getK());
				}
				
				if(listener != null) {
					listener.onColorChanged(color, MODE);
				}
			}
			
			@Override
			public void onValueApply(View view, int newValue) {
				// Reports the color left by the last value change, not newValue.
				listener.onColorApplied(color, MODE);
			}
		});

		// Same flow as the C slider, with magenta as the edited channel and the other three taken
		// from the current color.
		cmyk_mSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(View view,int newValue) {
				double valueInRangeZeroToOne = newValue/100.0;
				
				CmykColor cmyk;
				if(color != null) {
					cmyk = color.getCmyk();
				} else {
					cmyk = new CmykColor(0.0, valueInRangeZeroToOne, 0.0, 0.0);
				}
				
				if(color == null || cmyk.getM() != valueInRangeZeroToOne) {
					color = colorFactory.buildFromCmyk(cmyk.getC(), valueInRangeZeroToOne, cmyk.getY(), cmyk.getK());
				}
				
				if(listener != null) {
					listener.onColorChanged(color, MODE);
				}
			}
			
			@Override
			public void onValueApply(View view, int newValue) {
				listener.onColorApplied(color, MODE);
			}
		});

		// Same flow for yellow.
		cmyk_ySlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(View view,int newValue) {
				double valueInRangeZeroToOne = newValue/100.0;
				
				CmykColor cmyk;
				if(color != null) {
					cmyk = color.getCmyk();
				} else {
					cmyk = new CmykColor(0.0, 0.0, valueInRangeZeroToOne, 0.0);
				}
				
				if(color == null || cmyk.getY() != valueInRangeZeroToOne) {
					color = colorFactory.buildFromCmyk(cmyk.getC(), cmyk.getM(), valueInRangeZeroToOne, cmyk.getK());
				}
				
				if(listener != null) {
					listener.onColorChanged(color, MODE);
				}
			}
			
			@Override
			public void onValueApply(View view, int newValue) {
				listener.onColorApplied(color, MODE);
			}
		});
		
		// Same flow for the key channel.
		cmyk_kSlider.setValueChangeListener(new SliderView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(View view,int newValue) {
				double valueInRangeZeroToOne = newValue/100.0;
				
				CmykColor cmyk;
				if(color != null) {
					cmyk = color.getCmyk();
				} else {
					cmyk = new CmykColor(0.0, 0.0, 0.0, valueInRangeZeroToOne);
				}
				
				if(color == null || cmyk.getK() != valueInRangeZeroToOne) {
					color = colorFactory.buildFromCmyk(cmyk.getC(), cmyk.getM(), cmyk.getY(), valueInRangeZeroToOne);
				}
				
				if(listener != null) {
					listener.onColorChanged(color, MODE);
				}
			}
			
			@Override
			public void onValueApply(View view, int newValue) {
				listener.onColorApplied(color, MODE);
			}
		});
	}
}
