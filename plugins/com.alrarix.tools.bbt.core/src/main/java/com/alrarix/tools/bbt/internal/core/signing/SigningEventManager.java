package com.alrarix.tools.bbt.internal.core.signing;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class SigningEventManager {
	/**
	 * One shared instance holds all listeners.
	 */
	public static final SigningEventManager INSTANCE = new SigningEventManager();
	
	/**
	 * Listeners are called in registration order, and a listener added twice is notified twice.
	 * Adding or removing during notification does not affect the notification in progress,
	 * which iterates over a snapshot of the listeners.
	 */
	private List<ISigningListener> listeners;

	private SigningEventManager() {
		listeners = new CopyOnWriteArrayList<ISigningListener>();
	}
	
	/**
	 * Notify listeners about the download completion of the BBID token.
	 * 
	 * @param status status of handling the downloaded token
	 */
	public void notifyBBIDTokenDownloadComplete(IStatus status) {
		for ( ISigningListener listener : listeners ) {
			listener.bbidTokenDownloadComplete(status);
		}
	}
	
	public void addListener(ISigningListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ISigningListener listener) {
		listeners.remove(listener);
	}
}
