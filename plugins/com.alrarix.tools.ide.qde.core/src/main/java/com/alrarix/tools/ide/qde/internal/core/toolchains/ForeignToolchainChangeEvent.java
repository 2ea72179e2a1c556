package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.EventObject;

/**
 * An event indicating that one or more toolchains have changed within the
 * {@link ForeignToolchainManager}.
 */
public final class ForeignToolchainChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Collection<IForeignToolchainDelta> deltas;

	ForeignToolchainChangeEvent(IForeignToolchain.Registry source,
			Iterable<? extends IForeignToolchainDelta> deltas) {
		super(source);
		// The deltas are copied into an immutable list, so the event cannot change after it is
		// built and keeps their order. Null elements are rejected here.
		this.deltas = ImmutableList.copyOf(deltas);
	}

	/**
	 * Gets the toolchain manager where the change occurred.
	 * 
	 * @return The non-<code>null</code> manager.
	 */
	@Override
	public IForeignToolchain.Registry getSource() {
		// The cast holds because the constructor only accepts a Registry as source.
		return (IForeignToolchain.Registry) super.getSource();
	}

	/**
	 * Gets the immutable collection of deltas that occurred under the toolchain
	 * manager represented by this event.
	 * 
	 * @return The non-<code>null</code> collection of deltas that occurred in
	 *         order.
	 */
	public Collection<IForeignToolchainDelta> getToolchainDeltas() {
		return deltas;
	}
}
