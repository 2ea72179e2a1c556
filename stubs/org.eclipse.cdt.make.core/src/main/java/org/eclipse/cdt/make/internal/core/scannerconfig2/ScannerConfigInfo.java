/*
 * Part of the stand-in for CDT's scanner discovery (CDT is not served): discovery settings as string
 * attributes; save() hands them to whoever keeps them (project data or a build configuration).
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.core.runtime.CoreException;

public class ScannerConfigInfo implements IScannerConfigBuilderInfo2 {
	private final Map<String, String> attrs;
	private final Consumer<Map<String, String>> saver;

	public ScannerConfigInfo(Map<String, String> attrs, Consumer<Map<String, String>> saver) {
		this.attrs = attrs;
		this.saver = saver;
	}

	public Map<String, String> getAttributes() {
		return attrs;
	}

	@Override
	public String getSelectedProfileId() {
		return attrs.getOrDefault("selectedProfileId", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setSelectedProfileId(String profileId) {
		attrs.put("selectedProfileId", profileId); //$NON-NLS-1$
	}

	@Override
	public boolean isAutoDiscoveryEnabled() {
		return Boolean.parseBoolean(attrs.getOrDefault("autoDiscoveryEnabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setAutoDiscoveryEnabled(boolean enabled) {
		attrs.put("autoDiscoveryEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public void setBuildOutputParserEnabled(boolean enabled) {
		attrs.put("buildOutputParserEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public void setProblemReportingEnabled(boolean enabled) {
		attrs.put("problemReportingEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public List<String> getProviderIdList() {
		ScannerConfigProfileManager.Profile p = ScannerConfigProfileManager.getInstance().getSCProfileConfiguration(getSelectedProfileId());
		return p == null ? new ArrayList<>() : new ArrayList<>(p.getProviderIds());
	}

	@Override
	public String getProviderRunCommand(String providerId) {
		String cmd = attrs.get("provider." + providerId + ".command"); //$NON-NLS-1$ //$NON-NLS-2$
		if (cmd == null) {
			ScannerConfigProfileManager.Profile p = ScannerConfigProfileManager.getInstance().getSCProfileConfiguration(getSelectedProfileId());
			cmd = p == null ? null : p.getRunAttribute(providerId, "command"); //$NON-NLS-1$
		}
		return cmd;
	}

	@Override
	public String getProviderRunArguments(String providerId) {
		String args = attrs.get("provider." + providerId + ".arguments"); //$NON-NLS-1$ //$NON-NLS-2$
		if (args == null) {
			ScannerConfigProfileManager.Profile p = ScannerConfigProfileManager.getInstance().getSCProfileConfiguration(getSelectedProfileId());
			args = p == null ? null : p.getRunAttribute(providerId, "arguments"); //$NON-NLS-1$
		}
		return args;
	}

	@Override
	public void setProviderRunArguments(String providerId, String arguments) {
		attrs.put("provider." + providerId + ".arguments", arguments); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void save() throws CoreException {
		if (saver != null)
			saver.accept(attrs);
	}
}
