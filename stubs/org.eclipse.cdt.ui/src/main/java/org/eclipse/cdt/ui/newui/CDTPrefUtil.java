/*
 * Stand-in for CDT's CDTPrefUtil (CDT is not served): C/C++ UI preferences: the preferred tool chains of new projects.
 */
package org.eclipse.cdt.ui.newui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CDTPrefUtil {
	private static final String KEY_PREFTC = "wizard.preferred.toolchains"; //$NON-NLS-1$
	private static List<String> preferred;

	private static Preferences prefs() {
		return InstanceScope.INSTANCE.getNode(CUIPlugin.PLUGIN_ID);
	}

	public static synchronized List<String> getPreferredTCs() {
		if (preferred == null)
			preferred = new ArrayList<>(Arrays.asList(prefs().get(KEY_PREFTC, "").split(" "))); //$NON-NLS-1$ //$NON-NLS-2$
		return preferred;
	}

	public static synchronized void addPreferredTC(String id) {
		List<String> l = getPreferredTCs();
		l.remove(""); //$NON-NLS-1$
		if (!l.contains(id))
			l.add(id);
	}

	public static synchronized void savePreferredTCs() {
		prefs().put(KEY_PREFTC, String.join(" ", getPreferredTCs())); //$NON-NLS-1$
		try {
			prefs().flush();
		} catch (BackingStoreException e) {
			// kept for this session
		}
	}
}
