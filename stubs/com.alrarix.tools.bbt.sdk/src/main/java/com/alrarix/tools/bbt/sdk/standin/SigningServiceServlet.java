/*
 * Stand-in for the signing service's web pages that hand out BlackBerry ID tokens, served on this
 * machine by the help server at /help/signingservice; point the IDE at it with
 * -Dserver_port=<port> -Dsigning.bbid.url=http://127.0.0.1:<port>/help/signingservice. It signs no
 * one in and issues no token: a token request is answered by posting an empty token back to the
 * IDE's callback page, which reports the refusal.
 */
package com.alrarix.tools.bbt.sdk.standin;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SigningServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The sign-in page, shown before the IDE posts its token request. */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/html"); //$NON-NLS-1$
		resp.getWriter().println("<html><body><p>Signing service (stand-in)</p></body></html>"); //$NON-NLS-1$
	}

	/** A token request: refused, the empty token posted back to the callback URL. */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String callback = req.getParameter("callbackURL"); //$NON-NLS-1$
		resp.setContentType("text/html"); //$NON-NLS-1$
		PrintWriter out = resp.getWriter();
		out.println("<html><body onload='document.forms[0].submit()'>"); //$NON-NLS-1$
		out.println("<p>The signing service refused the request: this developer has no signing registration.</p>"); //$NON-NLS-1$
		out.println("<form method='post' action='" + escape(callback) + "'><input type='hidden' name='cskData' value=''/></form>"); //$NON-NLS-1$ //$NON-NLS-2$
		out.println("</body></html>"); //$NON-NLS-1$
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}
}
