/*
 * Holds a default colour and font style for each StyleClass and combines them, through a
 * ColorManager, into TextAttribute objects for the scanners. Both tables are EnumMaps filled once
 * in static initialisers. Every StyleClass constant has an entry in each, so a lookup for any
 * constant finds a value.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class BuildFileStyles {

	public enum StyleClass {
		DEFAULT, COMMENT, ATTRIBUTE_MODIFIER, ATTRIBUTE_NAME, STRING, NUMBER, BRACKET, BRACE, ENVVAR, COMMAND
	};

	/**
	 * Colours are kept as RGB values; actual Color objects come from the ColorManager passed to
	 * getTextAttribute.
	 */
	private static Map<StyleClass, RGB> defaultRGBs;
	static {
		defaultRGBs = new EnumMap<StyleClass, RGB>(StyleClass.class);
		defaultRGBs.put(StyleClass.DEFAULT, new RGB(0, 0, 0));
		defaultRGBs.put(StyleClass.COMMENT, new RGB(0x20, 0x80, 0x40));
		defaultRGBs.put(StyleClass.ATTRIBUTE_MODIFIER, new RGB(0x80, 0x40, 0));
		defaultRGBs.put(StyleClass.ATTRIBUTE_NAME, new RGB(0x80, 0x40, 0));
		defaultRGBs.put(StyleClass.STRING, new RGB(0x20, 0x20, 0xc4));
		defaultRGBs.put(StyleClass.NUMBER, new RGB(0x80, 0, 0));
		defaultRGBs.put(StyleClass.BRACE, new RGB(0x80, 0, 0x80));
		defaultRGBs.put(StyleClass.BRACKET, new RGB(0x80, 0, 0x80));
		defaultRGBs.put(StyleClass.ENVVAR, new RGB(0x20, 0x20, 0x80));
		defaultRGBs.put(StyleClass.COMMAND, new RGB(0xa0, 0, 0x40));
	}

	/**
	 * SWT style bits for each class: NORMAL, BOLD or ITALIC.
	 */
	private static Map<StyleClass, Integer> defaultFontStyles;
	static {
		defaultFontStyles = new EnumMap<StyleClass, Integer>(StyleClass.class);
		defaultFontStyles.put(StyleClass.DEFAULT, SWT.NORMAL);
		defaultFontStyles.put(StyleClass.COMMENT, SWT.NORMAL);
		defaultFontStyles.put(StyleClass.ATTRIBUTE_MODIFIER, SWT.BOLD);
		defaultFontStyles.put(StyleClass.ATTRIBUTE_NAME, SWT.NORMAL);
		defaultFontStyles.put(StyleClass.STRING, SWT.NORMAL);
		defaultFontStyles.put(StyleClass.NUMBER, SWT.NORMAL);
		defaultFontStyles.put(StyleClass.BRACE, SWT.BOLD);
		defaultFontStyles.put(StyleClass.BRACKET, SWT.BOLD);
		defaultFontStyles.put(StyleClass.ENVVAR, SWT.ITALIC);
		defaultFontStyles.put(StyleClass.COMMAND, SWT.BOLD);
	}

	/**
	 * Never null for a StyleClass constant, since every constant has an entry.
	 */
	public static RGB getRGB(final StyleClass styleClass) {
		return defaultRGBs.get(styleClass);
	}

	/**
	 * The foreground comes from the shared ColorManager cache, the null background leaves the
	 * widget default, and the font style is unboxed from the table.
	 */
	public static TextAttribute getTextAttribute(final StyleClass styleClass, final ColorManager colors) {
		return new TextAttribute(colors.getColor(getRGB(styleClass)), null,
				defaultFontStyles.get(styleClass).intValue());
	}

}
