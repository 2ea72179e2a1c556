/*
 * Maps an address to a symbol by keeping one BinaryComponent per code mapping met so far.
 * findSymbol tries the last component hit, then scans the list. On a miss it asks the
 * ICodeMappingProvider for a mapping, registers a new component, loads its symbols and notifies
 * listeners. Every change to the list is made while synchronized on it, but events are fired
 * outside that lock.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import com.alrarix.tools.ide.addresstranslator.AddressTranslatorPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.commands.common.EventManager;

public class ComponentAddressResolver extends EventManager implements
		IAddressResolver {

	public static class AddressResolvingEvent {
		private int type;
		private IAddressResolver res;
		private BinaryComponent component;
		public static final int START_SYMBOL_LOADING = 1;
		public static final int SYMBOLS_LOADED = 2;
		public static final int NEW_COMPONENT_ADDED = 3;

		public AddressResolvingEvent(IAddressResolver res, int type,
				BinaryComponent comp) {
			this.res = res;
			this.type = type;
			this.component = comp;
		}

		public IAddressResolver getSource() {
			return res;
		}

		public final int getType() {
			return type;
		}

		public final BinaryComponent getComponent() {
			return component;
		}
	}

	public interface AddressResolvingListener {
		void handleEvent(AddressResolvingEvent e);
	}

	private BinaryComponent fUnknownComponent;

	private BinaryComponent fLastComponent;

	private boolean trackUnknownInfo;

	ArrayList fComponents = new ArrayList(1);

	private ICodeMappingProvider provider;

	public ComponentAddressResolver(ICodeMappingProvider provider) {
		this.provider = provider;
	}

	public void addListener(AddressResolvingListener listener) {
		addListenerObject(listener);
	}

	public void removeListener(AddressResolvingListener listener) {
		removeListenerObject(listener);
	}

	/**
	 * Listeners run in turn, and a Throwable from one is logged so later listeners still receive
	 * the event.
	 */
	protected void fireEvent(AddressResolvingEvent e) {
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AddressResolvingListener res = (AddressResolvingListener) listeners[i];
			try {
				res.handleEvent(e);
			} catch (Throwable t) {
				AddressTranslatorPlugin.log(t);
			}
		}

	}

	public ICodeSymbol findSymbol(IAddress laddr) {
		BinaryComponent fromComponent = getComponent(laddr);
		if (fromComponent == null) {
			/*
			 * Check if we have now a map info
			 */
			fromComponent = newComponent(laddr);
		}
		if (fromComponent == null)
			return null;

		return fromComponent.findSymbol(laddr);

	}

	public BinaryComponent getComponent(IAddress vma) {

		// The last matching component is tried first without the lock; a hit skips the scan.
		if (fLastComponent != null && fLastComponent.isInComponent(vma))
			return fLastComponent;
		BinaryComponent pc;

		synchronized (fComponents) {
			for (Iterator list = fComponents.listIterator(); list.hasNext();) {
				pc = (BinaryComponent) list.next();
				if (pc.isInComponent(vma)) {
					fLastComponent = pc;
					return pc;
				}
			}
		}
		return null;
	}

	private BinaryComponent newComponent(IAddress vma) {
		ICodeMapping mapping = provider.getCodeMappingFor(vma);

		if (mapping != null) {
			BinaryComponent component = new BinaryComponent(mapping);
			synchronized (fComponents) {
				// Checking again under the lock keeps two threads resolving the same new address
				// from both adding a component; the second one gets the existing component, whose
				// symbols may still be loading.
				BinaryComponent existing = getComponent(vma);
				if (existing != null)
					return existing;
				fComponents.add(component);
			}
			fireEvent(new AddressResolvingEvent(this,
					AddressResolvingEvent.NEW_COMPONENT_ADDED, component));
			fireEvent(new AddressResolvingEvent(this,
					AddressResolvingEvent.START_SYMBOL_LOADING, component));
			// Symbols load on the calling thread, between the START_SYMBOL_LOADING and
			// SYMBOLS_LOADED events.
			component.loadSymbols();
			fireEvent(new AddressResolvingEvent(this,
					AddressResolvingEvent.SYMBOLS_LOADED, component));
			return component;
		} else {
			// With tracking on, one shared placeholder with a null mapping is added once and
			// announced. Because it contains no address, later misses come back here and get the
			// same placeholder, whose findSymbol yields null. With tracking off, this returns null
			// unless a placeholder was made earlier.
			if (trackUnknownInfo) {
				if (fUnknownComponent == null) {
					synchronized (fComponents) {
						fComponents.add(fUnknownComponent = new BinaryComponent(
								null));
					}
					fireEvent(new AddressResolvingEvent(this,
							AddressResolvingEvent.NEW_COMPONENT_ADDED,
							fUnknownComponent));
				}
			}
		}
		return fUnknownComponent;
	}

	/**
	 * Returns the live list itself, which is the object this class locks on when reading or
	 * changing it.
	 */
	public Collection getComponents() {
		return fComponents;
	}

	public ICodeMappingProvider getProvider() {
		return provider;
	}

	public final boolean isTrackUnknownInfo() {
		return trackUnknownInfo;
	}

	public final void setTrackUnknownInfo(boolean trackUnknownInfo) {
		this.trackUnknownInfo = trackUnknownInfo;
	}

}
