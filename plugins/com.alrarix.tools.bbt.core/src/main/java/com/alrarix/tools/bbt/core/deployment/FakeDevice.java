/*
 * Stands in as an ITarget for a bare hostname, always reporting UNKNOWN type and connection
 * status. Name and hostname share one field, so setHostname also changes getName.
 */
package com.alrarix.tools.bbt.core.deployment;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;

import java.util.UUID;

/**
 * Target placeholder for a hostname whose target type is not known.
 * Each instance gets a random <code>id</code>.
 */
public class FakeDevice implements ITarget {
	
	/**
	 * Set once at construction and never changed, so two instances for the same hostname still
	 * have different ids.
	 */
	private String id = UUID.randomUUID().toString();
	private String hostname;

	public FakeDevice(String hostname) {
		this.hostname = hostname;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return hostname;
	}
	
	@Override
	public String getHostname() {
		return hostname;
	}
	
	@Override
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	@Override
	public TargetType getType() {
		return TargetType.UNKNOWN;
	}
	
	@Override
	public TargetConnectionStatus getConnectionStatus() {
		return TargetConnectionStatus.UNKNOWN;
	}
}
