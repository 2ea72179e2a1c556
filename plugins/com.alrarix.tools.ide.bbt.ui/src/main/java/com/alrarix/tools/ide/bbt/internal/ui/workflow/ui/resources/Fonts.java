/*
 * Derives fonts from the owner composite's current font, changing only its style or height, and
 * caches one font per font number. Each created font is disposed when the owner composite is
 * disposed.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class Fonts {
	public static final int 	SECTION_TITLE		= 1000;
	public static final int 	NORMAL			= 1001;
	public static final int 	BOLD				= 1002;
	public static final int 	ITALIC			= 1003;
	
	private final HashMap<Integer, Font> customFonts = new HashMap<Integer, Font>();
	private final Composite owner;
	private final Display display;
	
	public Fonts(Composite owner){
		this.owner = owner;
		display = owner.getDisplay();
		owner.addDisposeListener(new DisposeListener() {			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}	
	
	public Font get(int fontNumber){
		Font font = customFonts.get(fontNumber);
		if(font==null){
			// Built from the owner's font at the first request, so later changes to the owner's
			// font don't reach a font that is already cached.
			FontData fontData[] = owner.getFont().getFontData();
			switch(fontNumber){
				case SECTION_TITLE:
					fontData[0].setStyle(SWT.BOLD);
					// SECTION_TITLE is the owner's face in bold at 11 points; only the first
					// FontData entry is modified.
					fontData[0].setHeight(11);					
					break;
				case NORMAL:
					fontData[0].setStyle(SWT.NORMAL);
					break;
				case BOLD:
					fontData[0].setStyle(SWT.BOLD);
					break;
				case ITALIC:
					fontData[0].setStyle(SWT.ITALIC);
					break;
				default:
					// Unknown numbers return null and leave the cache untouched.
					return null;
			}
			font = new Font(display, fontData);
			customFonts.put(fontNumber, font);
		}					
		return font;
	}	
	
	private void dispose(){
		for(Integer key : customFonts.keySet()){
			Font font = customFonts.get(key);
			if(font!=null && !font.isDisposed()){
				font.dispose();
			}
		}
	}
}
