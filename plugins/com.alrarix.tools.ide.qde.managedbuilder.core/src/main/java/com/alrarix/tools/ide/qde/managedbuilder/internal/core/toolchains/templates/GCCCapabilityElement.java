/*
 * Evaluates to true only when the context's foreign toolchain is GCC and it satisfies every listed
 * capability. Each map entry pairs a capability kind with a name or value that may contain
 * variables.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.alrarix.tools.ide.qde.internal.core.toolchains.GCCCapabilities;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;

import java.util.Map;

/**
 * A capability check on a GCC toolchain.
 */
class GCCCapabilityElement extends BooleanExpressionElement {
	
	private final Map<String, String> capabilities;

	public GCCCapabilityElement(String name, Map<String, String> capabilities) {
		super(name);
		
		this.capabilities = capabilities;
	}

	@Override
	boolean evaluate(TemplateContext context) {
		// An empty capability map or a non-GCC toolchain gives false without consulting
		// GCCCapabilities.
		boolean result = !capabilities.isEmpty() && (context.getForeignToolchain().getKind() == ToolchainKind.GCC);
		
		if (result) {
			GCCCapabilities caps = GCCCapabilities.getInstance(context.getForeignToolchain());
			
			for (Map.Entry<String, String> next : capabilities.entrySet()) {
				String capKind = next.getKey();
				String capName = context.resolveVariables(next.getValue());
				
				boolean worked = false;
				GCCCapabilities.GCCCapKind kind = GCCCapabilities.GCCCapKind.get(capKind);
				// A BOOLEAN kind needs the capability enabled, and a STRING kind needs the
				// toolchain's value to equal the resolved name. Any other type counts as failed
				// and ends the loop with false.
				switch (kind.type()) {
				case BOOLEAN:
					worked = caps.isEnabled(capKind, capName);
					break;
				case STRING:
					worked = capName.equals(caps.getValue(capKind, capName));
					break;
				default:
					break;
				}
				
				if (!worked) {
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
}
