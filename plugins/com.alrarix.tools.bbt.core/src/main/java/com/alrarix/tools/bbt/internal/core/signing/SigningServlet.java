/*
 * Serves the browser side of BlackBerry ID token signing as an HTTP servlet. A GET returns an HTML
 * form that posts to the signing service, carrying an absolute callback URL resolved through the
 * help system. A POST delivers the token in the cskData parameter. The token goes to the registry
 * SDK's bar signer, and the resulting status is broadcast to SigningEventManager listeners.
 */
package com.alrarix.tools.bbt.internal.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.internal.base.BaseHelpSystem;

public class SigningServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String CSK_DATA_PARAMETER_KEY = "cskData";

	/**
	 * An IOException is logged, not thrown. Once the writer has been obtained, it is closed on
	 * every path.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		PrintWriter out = null;
		try {
			out = resp.getWriter();
			// give absolute URL for POST back to signing service
			URL url = BaseHelpSystem.resolve("/", "/help/qnxsigning");
			String urlStr = url.toString();
			out.println("<html><body onload='injectPassword()'>");

			// The signing.bbid.url system property overrides the form's built-in target address.
			out.println(new StringBuilder("<form name='form' action='").append(System.getProperty("signing.bbid.url", "https://developer.garrobex.com/bdsc/ndk.pg")).append("' method='post'>").toString());
			out.println(new StringBuilder("<input type='hidden' name='callbackURL' value='").append(urlStr).append("'></input>").toString());
			out.println("<input type='hidden' id='cskPassword' name='cskPassword'></input>");

			out.println("</form></body></html>");

		} catch (IOException e) {
			BlackBerryTabletCorePlugin.error(e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String cskData = req.getParameter(CSK_DATA_PARAMETER_KEY);
		// Each path through doPost notifies the listeners exactly once, and errors reach them as
		// statuses rather than failing the request.
		if ((cskData == null) || (cskData.isEmpty())) {
			SigningEventManager.INSTANCE.notifyBBIDTokenDownloadComplete(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",
					"Unable to locate SDK to perform signing", null));
		} else {
			IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
			if (sdk != null) {
				// The status returned by setBlackBerryIDToken is passed to the listeners
				// unchanged.
				SigningEventManager.INSTANCE.notifyBBIDTokenDownloadComplete(sdk.getBarSigner().setBlackBerryIDToken(cskData));
			} else {
				SigningEventManager.INSTANCE.notifyBBIDTokenDownloadComplete(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",
						"Unable to locate SDK to perform signing", null));
			}
		}
	}
}
