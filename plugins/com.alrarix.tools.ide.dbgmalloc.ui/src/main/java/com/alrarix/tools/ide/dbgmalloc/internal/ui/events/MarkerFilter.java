package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Filter of a marker view: the marker types it shows and, while elements of the analysis model
 * are selected in the workbench, only the markers of their sessions. It can be switched off.
 */
public class MarkerFilter {

	private static final String TAG_DIALOG_SECTION = "filter"; //$NON-NLS-1$
	private static final String TAG_ENABLED = "enabled"; //$NON-NLS-1$

	protected String[] rootTypes;
	protected boolean enabled;
	private IAnalysisElement[] fFocus = new IAnalysisElement[0];

	public MarkerFilter(String[] rootTypes) {
		this.rootTypes = rootTypes;
	}

	public boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFocusResource(IAnalysisElement[] elements) {
		fFocus = elements;
	}

	public boolean selectMarker(ConcreteMarker marker) {
		boolean typeMatch = false;
		for (int i = 0; i < rootTypes.length; i++) {
			typeMatch |= rootTypes[i].equals(marker.getType());
		}
		if (!typeMatch) {
			return false;
		}
		if (fFocus.length == 0) {
			return true;
		}
		for (int i = 0; i < fFocus.length; i++) {
			IAnalysisSession session = fFocus[i].getSession();
			if (session == null || session.getID().equals(marker.getSessionID())) {
				return true;
			}
		}
		return false;
	}

	public void resetState() {
		enabled = true;
	}

	/**
	 * Starts from the defaults, then applies what the settings hold.
	 */
	public void restoreState(IDialogSettings dialogSettings) {
		resetState();
		IDialogSettings settings = dialogSettings.getSection(TAG_DIALOG_SECTION);
		if (settings != null && settings.get(TAG_ENABLED) != null) {
			enabled = settings.getBoolean(TAG_ENABLED);
		}
	}

	public void saveState(IDialogSettings dialogSettings) {
		if (dialogSettings != null) {
			IDialogSettings settings = dialogSettings.getSection(TAG_DIALOG_SECTION);
			if (settings == null) {
				settings = dialogSettings.addNewSection(TAG_DIALOG_SECTION);
			}
			settings.put(TAG_ENABLED, enabled);
		}
	}
}
