/*
 * Supplies the colours and fonts used for manifest header names and values, looking them up by key
 * in the current workbench theme's registries. Each lookup allocates through a
 * LocalResourceManager tied to the owner control. Its resources are released when that control is
 * disposed or when dispose() is called, whichever comes first.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

public class BAREditorTheme
{
	private static final String MF_HEADER_COLOR = "com.alrarix.tools.bbt.ui.colors.manifestHeader"; //$NON-NLS-1$
	private static final String MF_VALUE_COLOR = "com.alrarix.tools.bbt.ui.colors.manifestValue"; //$NON-NLS-1$

	private static final String MF_HEADER_FONT = "com.alrarix.tools.bbt.ui.fonts.manifestHeader"; //$NON-NLS-1$
	private static final String MF_VALUE_FONT = "com.alrarix.tools.bbt.ui.fonts.manifestValue"; //$NON-NLS-1$

	private final ColorRegistry colours;
	private final FontRegistry fonts;
	private final ResourceManager mgr;

	@SuppressWarnings("restriction")
	public BAREditorTheme(Control owner)
	{
		// The theme is captured once, at construction, so every later getter reads from this
		// theme's registries.
		ITheme theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
		colours = theme.getColorRegistry();
		fonts = theme.getFontRegistry();
		// Allocations are delegated to the shared JFace resource manager for the owner's display.
		// Passing the owner makes the local manager free its resources when the control is
		// disposed.
		mgr = new LocalResourceManager(JFaceResources.getResources(owner.getDisplay()), owner);
	}

	private Color getColor(String key)
	{
		// The registry returns only a descriptor. The manager turns it into a real Color and
		// counts the allocation, so it can be freed later.
		return mgr.get(colours.getColorDescriptor(key));
	}

	private Font getFont(String key)
	{
		return mgr.get(fonts.getDescriptor(key));
	}

	public void dispose()
	{
		// Releases everything allocated through the getters. Colors and Fonts obtained earlier
		// must not be used after this.
		mgr.dispose();
	}

	public Color getManifestHeaderColor()
	{
		return getColor(MF_HEADER_COLOR);
	}

	public Color getManifestValueColor()
	{
		return getColor(MF_VALUE_COLOR);
	}

	public Font getManifestHeaderFont()
	{
		return getFont(MF_HEADER_FONT);
	}

	public Font getManifestValueFont()
	{
		return getFont(MF_VALUE_FONT);
	}
}
