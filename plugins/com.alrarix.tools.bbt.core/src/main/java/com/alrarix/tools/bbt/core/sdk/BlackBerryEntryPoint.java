package com.alrarix.tools.bbt.core.sdk;

/**
 * This class represents an entry point of an application.
 * 
 */
public class BlackBerryEntryPoint {

	public static final String INVOKE_TARGET_TYPE_HEADLESS = "application.headless"; // Invocation
																						// type
																						// which
																						// starts
																						// no
																						// UI
	public static final String INVOKE_TARGET_TYPE_APP = "application";
	
	private String entryPointId;
	private String binaryPath;
	private String invokeTargetId;
	private String invokeTargetType;
	
	/**
	 * The id must be non-null because equals dereferences it.
	 */
	public BlackBerryEntryPoint(String entryPointId, String binaryPath) {
		if (entryPointId == null) {
			throw new IllegalArgumentException("Parameter entryPointId cannot be null");
		}
		this.entryPointId = entryPointId;
		this.binaryPath = binaryPath;
	}
	
	/**
	 * Get the id of the entry point.
	 * 
	 * @return id Entry point id
	 */
	public String getEntryPointId() {
		return entryPointId;
	}
	
	/**
	 * Get the path of the binary belonging to the entry point.
	 * 
	 * @return path Binary path
	 */
	public String getBinaryPath() {
		return binaryPath;
	}
	
	/**
	 * Get the id of the invoke target.
	 * 
	 * @return id Invoke target id
	 */
	public String getInvokeTargetId() {
		return invokeTargetId;
	}

	public void setInvokeTargetId(String invokeTargetId) {
		this.invokeTargetId = invokeTargetId;
	}

	/**
	 * Get the invoke target type.
	 * 
	 * @return type Invoke target type
	 */
	public String getInvokeTargetType() {
		return invokeTargetType;
	}

	public void setInvokeTargetType(String invokeTargetType) {
		this.invokeTargetType = invokeTargetType;
	}

	/**
	 * A null or differently cased invoke target type is not headless; only an exact match with the
	 * constant counts.
	 */
	public boolean isHeadless() {
		return INVOKE_TARGET_TYPE_HEADLESS.equals(invokeTargetType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof BlackBerryEntryPoint))
			return false;
		
		// Equality depends on the entry point id only; binary path and invoke target fields are
		// ignored.
		return this.entryPointId.equals(((BlackBerryEntryPoint)obj).getEntryPointId());
	}

	@Override
	public int hashCode() {
		return entryPointId.hashCode();
	}
}
