/*
 * Stand-in for CDT's IScannerConfigBuilderInfo2 (CDT is not served): the scanner discovery settings:
 * selected profile and the run command / arguments of its providers.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public interface IScannerConfigBuilderInfo2 {
	String getSelectedProfileId();

	void setSelectedProfileId(String profileId);

	boolean isAutoDiscoveryEnabled();

	void setAutoDiscoveryEnabled(boolean enabled);

	void setBuildOutputParserEnabled(boolean enabled);

	void setProblemReportingEnabled(boolean enabled);

	List<String> getProviderIdList();

	String getProviderRunCommand(String providerId);

	String getProviderRunArguments(String providerId);

	void setProviderRunArguments(String providerId, String arguments);

	void save() throws CoreException;
}
