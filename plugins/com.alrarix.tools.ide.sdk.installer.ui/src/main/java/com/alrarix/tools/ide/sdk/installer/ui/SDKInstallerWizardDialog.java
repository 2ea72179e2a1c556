/*
 * Hosts the installer in a dialog that creates its own SDKInstallerWizard, registers the named
 * text and header colors in a private ColorRegistry, fixes the page size and hides help. Once
 * Finish is pressed it restarts the workbench.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SDKInstallerWizardDialog extends HackedWizardDialog {

	
	public static final String	COLOR_TEXT_GREEN						= "com.alrarix.tools.ide.sdk.installer.ui.Text.Green"; //$NON-NLS-1$
	public static final String	COLOR_TEXT_RED							= "com.alrarix.tools.ide.sdk.installer.ui.Text.Red"; //$NON-NLS-1$
	public static final String	COLOR_TEXT_GREY							= "com.alrarix.tools.ide.sdk.installer.ui.Text.Grey"; //$NON-NLS-1$
	public static final String	COLOR_DEFAULT							= "com.alrarix.tools.ide.sdk.installer.ui.Default.Color"; //$NON-NLS-1$

	public static final String	COLOR_HEADER_BACKGROUND					= "com.alrarix.tools.ide.sdk.installer.ui.header_background"; //$NON-NLS-1$

	/**
	 * Owned by this dialog, so getColor only resolves names registered in the constructor.
	 */
	protected ColorRegistry colorRegistry = new ColorRegistry();
	protected FontRegistry	fontRegistry	= new FontRegistry();

	public SDKInstallerWizardDialog(Shell parentShell) {
		super(parentShell, new SDKInstallerWizard());
		
		colorRegistry.put(COLOR_DEFAULT, new RGB(0, 255, 255));
		colorRegistry.put(COLOR_TEXT_GREEN, new RGB(117, 163, 64));
		colorRegistry.put(COLOR_TEXT_RED, new RGB(191, 72, 25));
		colorRegistry.put(COLOR_TEXT_GREY, new RGB(86, 72, 25));
		colorRegistry.put(COLOR_HEADER_BACKGROUND, new RGB(43,149,163));
		setPageSize(350, 250);
		setHelpAvailable(false);
	}
	
	public Color getColor(String symbolicName) {
		Color color = colorRegistry.get(symbolicName);
		// Unknown names fall back to COLOR_DEFAULT; for example getColor("x") gives RGB(0, 255,
		// 255).
		if(color == null){
			color = colorRegistry.get(COLOR_DEFAULT);
		}
		return color;
	}
	
	@Override
	protected void finishPressed() {
		super.finishPressed();
		// Runs after the wizard's finish handling, whatever performFinish returned.
		PlatformUI.getWorkbench().restart();
	}
	
}
