package com.alrarix.tools.utils.ui.help;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class HelpUtil {
	
	public static final String BOOK_IDE_USER_GUIDE = "com.alrarix.doc.ide.userguide";
		
	public static final String TOPIC_API_LEVEL = "API_level";
	
	public static void openHelpTopic(String book, String topic) {
		// The base ends in "/topic" with no trailing slash, so resolving "API_level.html" against
		// it replaces that last segment, giving
		// /help/topic/com.alrarix.doc.ide.userguide/API_level.html.
		URL baseURL = BaseHelpSystem.resolve("/", NLS.bind("/help/topic/{0}/topic", book));	//$NON-NLS-1$ //$NON-NLS-2$
	    try {
			// Opens in the external browser. Failures are only logged and never reach the caller.
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(baseURL, NLS.bind("{0}.html", topic)));
		} catch (PartInitException e1) {
			UtilsUIPlugin.log(e1);
		} catch (MalformedURLException e1) {
			UtilsUIPlugin.log(e1);
		}
	}
}
