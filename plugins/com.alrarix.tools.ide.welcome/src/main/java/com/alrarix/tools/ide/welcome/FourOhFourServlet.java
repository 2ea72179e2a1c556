/*
 * Serves files from the plug-in's assets/fourohfour folder over HTTP. The request's path info is
 * appended to a platform:/plugin URL, the file is read whole with Guava's Resources, and its bytes
 * are written to the response.
 */
package com.alrarix.tools.ide.welcome;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FourOhFourServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Request paths are appended as they are, e.g. /style.css reads
	 * .../assets/fourohfour/style.css.
	 */
	private static final String BASE_URL = "platform:/plugin/com.alrarix.tools.ide.welcome/assets/fourohfour";

	@Override
	protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
		String relativePath = req.getPathInfo();
		// The bare servlet root maps to error.html. File contents are read as bytes and written
		// out unchanged.
		if ( relativePath.equals( "/" ) ) {
			relativePath = "/error.html";
		}

		byte[] contents = Resources.toByteArray( new URL( BASE_URL + relativePath ) );

		// The type is looked up by file extension; if the container knows none, no content type is
		// set.
		String mimeType = getServletContext().getMimeType( relativePath );
		if ( mimeType != null ) {
			resp.setContentType( mimeType );
		}
		OutputStream out = resp.getOutputStream();
		out.write( contents );
		out.close();
	}

}
