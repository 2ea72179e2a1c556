package com.alrarix.tools.ide.target.core;

import java.util.EventObject;

/**
 * Generic event indicating some significant state change relating to a target
 * connection model element.
 * 
 */
public class TargetConnectionEvent extends EventObject {

	/**
	 * A connection event type to indicate a successful connection to a QNX
	 * target has occurred.
	 */
	public static final String CONNECTED = "connected"; //$NON-NLS-1$

	/**
	 * A connection event type to indicate a disconnection for the associated
	 * target connection is about to occur. After receiving this event the
	 * associated connection may still be in a "connected" state meaning the
	 * connection may still be used, but the connection should be closed soon
	 * after.
	 */
	public static final String ABOUT_TO_DISCONNECT = "aboutToDisconnect"; //$NON-NLS-1$

	/**
	 * A connection event type to indicate that the target associated to this
	 * event has been disconnected. The connection associated to this event is
	 * not in a state where it may be used anymore.
	 */
	public static final String DISCONNECTED = "disconnected"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * The type of event this is.
	 */
	private final String eventType;

	/**
	 * Constructs a new generic connection event object.
	 * 
	 * @param type
	 *            the type of event being generated.
	 * @param source
	 *            the model element that generated this event.
	 */
	public TargetConnectionEvent(String type, ITargetConnection source) {
		// EventObject rejects a null source with an IllegalArgumentException, so every event has a
		// connection.
		super(source);
		// The type is kept as given. It is not checked against the constants above, and it may be
		// null.
		eventType = type;
	}

	/**
	 * Returns the type of event this is.
	 * 
	 * @return the type of event this is.
	 */
	public String getType() {
		return eventType;
	}

	/**
	 * Gets the model element that generated this event.
	 * 
	 * @return the model element that generated this event.
	 */
	@Override
	public ITargetConnection getSource() {
		// The constructor accepts only an ITargetConnection as source, so this cast holds and lets
		// callers skip their own cast.
		return (ITargetConnection) super.getSource();
	}

	/**
	 * @see EventObject#toString()
	 */
	@Override
	public String toString() {
		// For example, a connected event prints as "connected[source=" followed by the
		// connection's own text and "]".
		return eventType + "[source=" + getSource() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
