/*
 * Builds a color-picking AlertDialog from an inflated layout and wires up its picker view, preview
 * panel and three buttons. Each button gets a listener object that keeps a reference to this
 * dialog and reads its package-visible fields colorPickerView and context when clicked. Picker
 * changes come back through onColorChanged, which updates the preview panel. The reset color is
 * static, so every instance shares it and the last setResetColor call wins.
 */
package com.minolor.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.ColorPickerIds;
import com.app.ColorPickerLayouts;
import com.minolor.colorpicker.views.ColorPanelView;
import com.minolor.colorpicker.views.ColorPickerView;
import com.minolor.colorpicker.views.OnColorChangedListener;

/**
 * Represents a ColorPicker Dialog. For user dialog events. 
 * 
 */
public final class ColorPickerDialog extends AlertDialog implements OnColorChangedListener {

	/**
	 * -1 is 0xFFFFFFFF, the same int as Color.WHITE, so until setResetColor is called the reset
	 * button applies opaque white.
	 */
	static int resetColor = -1;
	private static int initialColor = -1;
	
	ColorPickerView colorPickerView;
	ColorPanelView colorPanelView;
	private ImageButton resetButton, oldColorButton;
	private Button hexButton;
	private OnColorChangedListener colorListener;
	Context context;
		
	/**
	 * Creates a new ColorPicker Dialog
	 * @param pContext Context of Application
	 * @param pInitialColor Initial color
	 */
	public ColorPickerDialog(final Context pContext, int pInitialColor) {
		super(pContext);
		this.context = pContext;
		initialColor = pInitialColor;
		getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(ColorPickerLayouts.colorPickerDialog, null);            
        setView(layout);
        setTitle("Pick a color");
        colorPickerView = (ColorPickerView) layout.findViewById(ColorPickerIds.colorPickerView);

        // setLayerType exists only from Honeycomb on, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	//Honeycomb and up
        	colorPickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
        }     
        
        colorPanelView = (ColorPanelView) layout.findViewById(ColorPickerIds.colorPanelView);
        oldColorButton = (ImageButton) layout.findViewById(ColorPickerIds.oldColorButton);    
        resetButton = (ImageButton) layout.findViewById(ColorPickerIds.resetButton);    
        hexButton = (Button) layout.findViewById(ColorPickerIds.hexButton);
        
        hexButton.setOnClickListener(new SetHexClickListener(this));        

        resetButton.setOnClickListener(new ResetColorClickListener(this));         

        oldColorButton.setOnClickListener(new OldColorClickListener(this, pInitialColor));      
        
        // The row holding the reset button is padded on both sides by the picker's drawing offset,
        // rounded to whole pixels.
        LinearLayout resetParent = ((LinearLayout)resetButton.getParent());
        resetParent.setPadding(Math.round(colorPickerView.getDrawingOffset()), 0, Math.round(colorPickerView.getDrawingOffset()), 0);
        colorPickerView.setOnColorChangedListener(this);   
        // The picker always starts at white; pInitialColor appears only on the old-color button,
        // and the reset button shows white to match the default resetColor.
        colorPickerView.setColor(Color.WHITE);
        resetButton.setBackgroundColor(Color.WHITE);
        oldColorButton.setBackgroundColor(pInitialColor);
	}
	     
	/**
     * Refreshes the ColorPicker dialog.
     */
    public final void refresh() {
        colorPickerView.refresh();
    }
    
    @Override
	public final void onColorChanged(int pColor) {
    	// Adding 255 << 24 gives full alpha when the top byte is zero, for example 0x00336699
    	// becomes 0xFF336699; the listener receives the unchanged value.
    	colorPanelView.setColor(pColor + (255 << 24));   
    	if(colorListener != null) {
    		colorListener.onColorChanged(pColor);
    	}  	
	}
    
    /**
     * Gets the ColorPicker's int color value.
     * @return Integer representation of the selected color.
     */
    public final int getColor() {
    	return colorPickerView.getColor();
    }
    
    /**
     * Sets the ColorPicker dialogs color value.
     * @param pColorValue Integer representation of the desired color. . 
     */
    public final void setColor(int pColorValue) {
    	colorPickerView.setColor(pColorValue);
    }    
    
    /**
     * Sets the color applied by the reset button.
     * @param pColorValue Integer representation of the desired color.
     */
    public final void setResetColor(int pColorValue) {
    	resetButton.setBackgroundColor(pColorValue);
    	// This is the static field that ResetColorClickListener reads at click time, so it also
    	// changes what the reset button of any other open instance applies.
    	resetColor = pColorValue;
    }
}
