/*
 * Welcome-page block that shows the samples web page, and that switches itself to the reloading
 * state when the SDK manager reports a finished install.
 */
package com.alrarix.tools.ide.welcome.samples;

import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.welcome.AbstractExternalPageBlock;
import com.alrarix.tools.ide.welcome.WelcomeExternalURLs;

import java.net.URL;

import org.eclipse.help.internal.base.BaseHelpSystem;

public class SamplesBlock extends AbstractExternalPageBlock {

	/**
	 * The listener is registered on the shared SDK manager in the constructor and stays there
	 * until dispose removes it, so every created block needs a matching dispose.
	 */
	private final ISDKManagerListener listener = new ISDKManagerListener() {
		public void handleEvent(ISDKManagerListener.Event event) {
			if (event.getType() == ISDKManagerListener.EventType.INSTALL_COMPLETE) {
				setState(State.RELOADING_PAGE);
			}
		}
	};

	public SamplesBlock() {
		ISDKManager.INSTANCE.addListener(listener);
	}

	@Override
	public String getExternalPageURL() {
		// The help system's local URL for the samples help path is appended as the host query
		// parameter, as is, with no extra encoding.
		URL url = BaseHelpSystem.resolve("/", "/help/qnxsamples");
		String urlStr = url.toString();
		return WelcomeExternalURLs.getSamplesURL() + "?host=" + urlStr;
	}

	@Override
	public String getContentDescription() {
		return "Samples"; //$NON-NLS-1$
	}
	
	public void dispose() {
		ISDKManager.INSTANCE.removeListener(listener);
	}

}
