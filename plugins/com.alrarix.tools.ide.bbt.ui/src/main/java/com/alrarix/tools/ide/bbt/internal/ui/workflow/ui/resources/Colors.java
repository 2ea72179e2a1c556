/*
 * Hands out SWT colors by integer number for widgets under one owner composite. Numbers below
 * DARK_GRAY are passed to the display as SWT system color constants. Numbers from DARK_GRAY upward
 * are built from the rgb table on first request and then cached. Every cached color is disposed
 * when the owner composite is disposed, so callers must not dispose what get returns.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class Colors {
	/**
	 * Palette numbers start at 1000 so they stay clear of the small SWT.COLOR_* constants, and get
	 * relies on that split.
	 */
	public static final int 	DARK_GRAY	= 1000;
	public static final int 	MEDIUM_GRAY	= 1001;
	public static final int 	LIGHT_GRAY	= 1002;
	public static final int 	VERY_LIGHT_GRAY	= 1003;
	public static final int 	SUPER_LIGHT_GRAY	= 1004;
	public static final int 	LIGHT_RED	= 1005;
	public static final int 	GREEN_STATUS	= 1006;
	public static final int 	RED_STATUS		= 1007;
	public static final int 	GREEN_ADD_BTN	= 1008;
	public static final int 	BLUE_GREEN	= 1009;
	public static final int 	YELLOW_GREEN	= 1010;
	public static final int 	RED		= 1011;
	public static final int 	GREEN		= 1012;
	
	public static final int BG_NORMAL 		= VERY_LIGHT_GRAY;
	public static final int BG_ERROR		= LIGHT_RED;
	public static final int BG_DISABLED		= SUPER_LIGHT_GRAY;
	
	public static final int	OUTLINE_NORMAL		= MEDIUM_GRAY;
	public static final int	OUTLINE_ERROR		= RED_STATUS;
	public static final int	OUTLINE_DISABLED	= LIGHT_GRAY;
	
	/**
	 * SWT.COLOR_BLACK is below DARK_GRAY, so get resolves it through the display's system colors
	 * instead of the rgb table.
	 */
	public static final int	TEXT_NORMAL			= SWT.COLOR_BLACK;
	public static final int	TEXT_ERROR			= RED_STATUS;
	public static final int	TEXT_GREEN			= GREEN_STATUS;
	public static final int	TEXT_DISABLED		= LIGHT_GRAY;

	// indexed by (color number - DARK_GRAY)
	private static final RGB rgb[] = {
		new RGB(71, 78, 84),	// DARK_GRAY			(#47 4E 54)
		new RGB(88, 94, 102),	// MEDIUM_GRAY			(#58 5E 66)
		new RGB(189,195,200),	// LIGHT_GRAY			(#BD C3 C8)
		new RGB(244, 244, 244),	// VERY_LIGHT_GRAY		(#F4 F4 F4)
		new RGB(250, 250, 250), // SUPER_LIGHT_GRAY     (#FA FA FA)
		new RGB(251,203,192),	// LIGHT_RED			(#FB CB C0)
		new RGB(88,165,69),		// GREEN_STATUS			(#58 A5 45)
		new RGB(167,82,37),		// RED_STATUS			(#A7 52 25)
		new RGB(104,161,81),	// GREEN ADD LINK BTN	(#68 A1 51)
		new RGB(43,149,163),	// BLUE_GREEN			(#2B 95 A3)
		new RGB(150,176,0),		// YELLOW_GREEN			(#96 B0 00)
		new RGB(191,72,25),		// RED					(#BF 48 19)
		new RGB(117,163,64),	// GREEN				(#75 A3 40)
	};
	private final Display display;
	private final HashMap<Integer, Color> 	customColors	= new HashMap<Integer, Color>();
	
	public Colors(Composite owner){
		display = owner.getDisplay();
		owner.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}
	
	public Color get(int colorNumber){
		Color color = null;
		if(colorNumber<DARK_GRAY){
			color = display.getSystemColor(colorNumber);
		} else {
			color = customColors.get(colorNumber);
			if(color==null){
				// Example: LIGHT_RED is 1005, giving index 5, the (251,203,192) entry; a number
				// above GREEN runs past the table and throws ArrayIndexOutOfBoundsException.
				color = new Color(display, rgb[colorNumber-DARK_GRAY]);
				customColors.put(colorNumber, color);					
			}
		}			
		return color;
	}
	
	/**
	 * Runs from the owner's dispose listener; system colors never enter the map, so they are left
	 * to the display.
	 */
	private void dispose(){
		for(Integer key : customColors.keySet()){
			Color color = customColors.get(key);
			if(color!=null && !color.isDisposed()){
				color.dispose();
			}
		}
	}	
}
