/*
 * Stand-in for the Java Communications API (javax.comm): an open communications port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {
	protected String name;

	public String getName() {
		return name;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public void close() {
		CommPortIdentifier.released(name);
	}
}
