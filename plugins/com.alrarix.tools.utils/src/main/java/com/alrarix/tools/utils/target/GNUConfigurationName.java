/*
 * Splits a GNU configuration string into CPU, company and system parts, or takes them directly,
 * then builds names and the matching TargetOS and TargetCPU on request. Each derived value is
 * computed once and cached in a field, so the getters may run in any order.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.StringUtil;

/**
 * Utility class for dealing with GNU triplets.
 *
 */
public final class GNUConfigurationName {
	private static final String UNKNOWN = "unknown";
	private final String cpuName, companyName, systemName;
	private String name, canonical;
	private TargetOS os;
	private TargetCPU cpu;

	public GNUConfigurationName(String t) {
		// A limit of 3 keeps later dashes in the last token, so "x86_64-pc-linux-gnu" yields
		// "x86_64", "pc" and "linux-gnu".
		String[] tokens = t.split("-",3);
		switch (tokens.length) {
		case 1:
		{
			TargetOS os = TargetOS.NULL;
			for (TargetOS alt : TargetOS.NULL.otherValues()) {
				if (t.startsWith(alt.key())) {
					os = alt;
					break;
				}
			}
			// With no known OS prefix, every part becomes "unknown" and the names, OS and CPU are
			// fixed here, so the lazy getters never recompute them.
			if (os.isNull()) {
				cpuName = companyName = systemName = name = canonical = UNKNOWN;
				this.os = os;
				cpu = TargetCPU.NULL;
			} else {
				cpuName = t.substring(os.key().length());
				companyName = UNKNOWN;
				systemName = os.key();
			}
			break;
		}
		case 2:
			cpuName = tokens[0];
			companyName = UNKNOWN;
			systemName = tokens[1];
			break;
		default:
			cpuName = tokens[0];
			// When the second token is itself an OS key, the company is taken as absent and the
			// system rejoins the last two tokens.
			if (!TargetOS.forKey(tokens[1]).isNull()) {
				companyName = UNKNOWN;
				// TODO: Real parsing of system name
				systemName = String.format("%s-%s", tokens[1], tokens[2]);
			} else {
				companyName = tokens[1];
				// TODO: Real parsing of system name
				systemName = tokens[2];
			}
		}
	}
	public GNUConfigurationName(String cpu, String system) {
		this(cpu,UNKNOWN,system);
	}
	public GNUConfigurationName(String cpu, String company, String system) {
		cpuName = cpu;
		companyName = StringUtil.isBlank(company) ? UNKNOWN : company;
		systemName = system;
	}
	public String getName() {
		if (name == null) {
			// The short name drops an "unknown" company: "x86", "unknown", "linux" gives
			// "x86-linux", while the canonical name keeps all three parts.
			name = String.format(UNKNOWN.equals(companyName) ? "%1$s-%3$s" : "%s-%s-%s",
						cpuName,companyName,systemName);
		}
		return name;
	}
	public String getCanonicalName() {
		if (canonical == null) {
			canonical = String.format("%s-%s-%s",
					cpuName,companyName,systemName);
		}
		return canonical;
	}
	public String getCPUName() {
		return cpuName;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getSystemName() {
		return systemName;
	}
	public TargetOS getOS() {
		if (os == null) {
			os = TargetOS.NULL;
			for (TargetOS alt : TargetOS.NULL.otherValues()) {
				 // The first key that prefixes the system name wins, so the order of otherValues
				 // decides overlapping keys.
				 if (systemName.startsWith(alt.key())) {
					os = alt;
					break;
				}
			}
		}
		return os;
	}
	public TargetCPU getCPU() {
		if (cpu == null) {
			cpu = TargetCPU.NULL;
			for (TargetCPU alt : TargetCPU.NULL.otherValues()) {
				if (cpuName.startsWith(alt.key())) {
					cpu = alt;
					break;
				}
			}
			// TODO: Start with special cases, migrate to TargetCPU for generic support
			if (cpu.isNull()) {
				// For example, "i686" falls back to X86.
				if (cpuName.startsWith("i") && cpuName.endsWith("86")) {
					cpu = TargetCPU.X86;
				} else if (cpuName.startsWith("powerpc")) {
					cpu = TargetCPU.PPC;
				} 
			}
		}
		return cpu;
	}
}
