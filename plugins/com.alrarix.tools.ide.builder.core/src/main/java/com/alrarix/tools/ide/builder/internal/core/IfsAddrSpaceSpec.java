package com.alrarix.tools.ide.builder.internal.core;

/**
 * An mkifs address space specification as given for the image and ram attributes, e.g.
 * "0x100000-0x1fffff" or "0x200000,4M". The text is kept as written; format gives it back for
 * the model file and the build file.
 */
public class IfsAddrSpaceSpec {
	private String spec;

	public IfsAddrSpaceSpec(String spec) {
		this.spec = spec.trim();
	}

	public String format() {
		return spec;
	}

	public String toString() {
		return spec;
	}
}
