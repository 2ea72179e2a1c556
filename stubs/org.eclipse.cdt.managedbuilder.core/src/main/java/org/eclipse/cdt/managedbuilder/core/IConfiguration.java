/*
 * Stand-in for CDT's IConfiguration (CDT is not served): a build configuration of a project type or of a managed project.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IConfiguration extends IBuildObject {
	String PARENT = "parent"; //$NON-NLS-1$

	IConfiguration getParent();

	IProjectType getProjectType();

	IManagedProject getManagedProject();

	IResource getOwner();

	void setName(String name);

	IToolChain getToolChain();

	IBuilder getBuilder();

	IBuilder getEditableBuilder();

	ITool[] getTools();

	ITool[] getFilteredTools();

	ITool[] getToolsBySuperClassId(String id);

	ITool calculateTargetTool();

	IFolderInfo getRootFolderInfo();

	IResourceInfo[] getResourceInfos();

	IResourceInfo getResourceInfo(IPath path, boolean exactPath);

	void removeResourceConfiguration(IResourceInfo info);

	ICSourceEntry[] getSourceEntries();

	String getArtifactName();

	void setArtifactName(String name);

	String getArtifactExtension();

	void setArtifactExtension(String extension);

	String getErrorParserIds();

	String getPrebuildStep();

	String getPostbuildStep();

	IBuildProperties getBuildProperties();

	IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier();

	boolean isManagedBuildOn();

	/** The configuration data the project description keeps for this configuration. */
	org.eclipse.cdt.core.settings.model.extension.CConfigurationData getConfigurationData();

	boolean isExtensionElement();

	boolean needsRebuild();

	void setRebuildState(boolean rebuild);

	IOption setOption(IHoldsOptions parent, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions parent, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions parent, IOption option, String[] value) throws BuildException;
}
