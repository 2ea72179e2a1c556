/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: thrown when
 * the port does not support the requested setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
