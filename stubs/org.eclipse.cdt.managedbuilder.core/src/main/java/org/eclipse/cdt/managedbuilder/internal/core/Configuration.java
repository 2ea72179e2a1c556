/*
 * Stand-in for CDT's Configuration (CDT is not served): a build configuration. Extension
 * configurations come from build definitions (project types); project configurations derive from
 * one (their parent) or from a tool chain, keep their own tool chain copy with the option values set
 * on it, and are stored in the project's .cproject file by the configuration data provider.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class Configuration extends BuildObject implements IConfiguration {
	private ProjectType projectType;
	private ManagedProject managedProject;
	private FolderInfo rootFolderInfo;
	private boolean rebuild;
	private final Map<String, String> scannerConfig = new LinkedHashMap<>();
	private CConfigurationData data;
	private ICConfigurationDescription description;

	/** An extension configuration of a project type, made from a build definition. */
	public Configuration(ProjectType projectType, IManagedConfigElement element, String managedBuildRevision) {
		super(element);
		this.projectType = projectType;
		for (IManagedConfigElement tc : element.getChildren("toolChain")) //$NON-NLS-1$
			rootFolderInfo = new FolderInfo(this, tc, managedBuildRevision);
		if (projectType != null)
			projectType.addConfiguration(this);
		ManagedBuildManager.getExtensionConfigurationMap().put(getId(), this);
	}

	/** A project configuration using (a copy of) a tool chain. */
	public Configuration(ManagedProject managedProject, ToolChain toolChain, String id, String name) {
		super(null, id, name);
		this.managedProject = managedProject;
		this.isExtension = false;
		if (toolChain != null)
			rootFolderInfo = new FolderInfo(this, toolChain, ManagedBuildManager.calculateChildId(toolChain.getId(), null), toolChain.getName());
		if (managedProject != null)
			managedProject.addConfiguration(this);
		rebuild = true;
	}

	/** A project configuration copied from another configuration (its parent if an extension one). */
	public Configuration(ManagedProject managedProject, Configuration cloneConfig, String id, boolean cloneChildren, boolean temporary, boolean isExtensionConfig) {
		super(null, id, cloneConfig.getName());
		this.managedProject = managedProject;
		for (Map.Entry<String, String> e : cloneConfig.attrs.entrySet())
			if (!e.getKey().equals(ID))
				attrs.put(e.getKey(), e.getValue());
		attrs.put(PARENT, cloneConfig.isExtension ? cloneConfig.getId() : cloneConfig.ownAttr(PARENT));
		if (cloneConfig.isExtension) {
			for (String key : new String[] { NAME, "artifactName", "artifactExtension", "errorParsers", "prebuildStep", "postbuildStep", "buildProperties", "description" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				if (cloneConfig.ownAttr(key) != null)
					attrs.put(key, cloneConfig.ownAttr(key));
		}
		scannerConfig.putAll(cloneConfig.scannerConfig);
		ToolChain tc = (ToolChain) cloneConfig.getToolChain();
		if (tc != null)
			rootFolderInfo = new FolderInfo(this, tc, ManagedBuildManager.calculateChildId(tc.getId(), null), tc.getName());
		if (managedProject != null && !temporary)
			managedProject.addConfiguration(this);
		rebuild = true;
	}

	/**
	 * A project configuration read back from the project's settings, or from an older project's
	 * .cdtbuild, where the tool chain stands right in the configuration.
	 */
	public Configuration(ManagedProject managedProject, ICStorageElement stored) {
		super(stored);
		this.managedProject = managedProject;
		for (ICStorageElement c : stored.getChildrenByName("folderInfo")) //$NON-NLS-1$
			rootFolderInfo = new FolderInfo(this, c);
		if (rootFolderInfo == null && stored.getChildrenByName("toolChain").length > 0) //$NON-NLS-1$
			rootFolderInfo = new FolderInfo(this, stored.getChildrenByName("toolChain")); //$NON-NLS-1$
		for (ICStorageElement c : stored.getChildrenByName("scannerConfig")) //$NON-NLS-1$
			for (String key : c.getAttributeNames())
				scannerConfig.put(key, c.getAttribute(key));
		resolveReferences();
		if (managedProject != null)
			managedProject.addConfiguration(this);
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return null;
	}

	@Override
	public void resolveReferences() {
		if (resolved)
			return;
		super.resolveReferences();
		if (rootFolderInfo != null)
			rootFolderInfo.resolveReferences();
	}

	@Override
	public String attr(String key) {
		String v = super.attr(key);
		if (v == null && !isExtension) {
			Configuration parent = (Configuration) getParent();
			if (parent != null && parent != this && !key.equals(ID) && !key.equals(PARENT))
				v = parent.attr(key);
		}
		return v;
	}

	/** A configuration derives from its parent. */
	@Override
	public IRealBuildObjectAssociation getSuperClassObject() {
		IConfiguration parent = getParent();
		return parent == this ? null : (Configuration) parent;
	}

	@Override
	public IConfiguration getParent() {
		String id = ownAttr(PARENT);
		return id == null ? null : ManagedBuildManager.getExtensionConfiguration(id);
	}

	@Override
	public IProjectType getProjectType() {
		if (projectType != null)
			return projectType;
		if (managedProject != null && managedProject.getProjectType() != null)
			return managedProject.getProjectType();
		IConfiguration parent = getParent();
		return parent != null && parent != this ? parent.getProjectType() : null;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	void setManagedProject(ManagedProject managedProject) {
		this.managedProject = managedProject;
	}

	@Override
	public IResource getOwner() {
		return managedProject == null ? null : managedProject.getOwner();
	}

	@Override
	public IToolChain getToolChain() {
		return rootFolderInfo == null ? null : rootFolderInfo.getToolChain();
	}

	@Override
	public IBuilder getBuilder() {
		IToolChain tc = getToolChain();
		return tc == null ? null : tc.getBuilder();
	}

	/** The configuration's own builder (made from the inherited one on first use). */
	@Override
	public IBuilder getEditableBuilder() {
		ToolChain tc = (ToolChain) getToolChain();
		if (tc == null)
			return null;
		if (tc.getOwnBuilder() == null && tc.getBuilder() != null && !isExtension)
			tc.createBuilder(tc.getBuilder(), ManagedBuildManager.calculateChildId(tc.getBuilder().getId(), null), tc.getBuilder().getName(), false);
		return tc.getBuilder();
	}

	public void changeBuilder(IBuilder superClass, String id, String name) {
		ToolChain tc = (ToolChain) getToolChain();
		if (tc != null && superClass != null)
			tc.createBuilder(superClass, id, name, false);
		rebuild = true;
	}

	@Override
	public ITool[] getTools() {
		return rootFolderInfo == null ? new ITool[0] : rootFolderInfo.getTools();
	}

	@Override
	public ITool[] getFilteredTools() {
		return rootFolderInfo == null ? new ITool[0] : rootFolderInfo.getFilteredTools();
	}

	/** The tools for the project's language (see getFilteredTools) that derive from the given one. */
	@Override
	public ITool[] getToolsBySuperClassId(String id) {
		IToolChain tc = getToolChain();
		List<ITool> tools = new ArrayList<>(Arrays.asList(tc == null ? new ITool[0] : tc.getToolsBySuperClassId(id)));
		tools.retainAll(Arrays.asList(getFilteredTools()));
		return tools.toArray(new ITool[0]);
	}

	@Override
	public ITool calculateTargetTool() {
		ToolChain tc = (ToolChain) getToolChain();
		return tc == null ? null : tc.getTargetTool();
	}

	@Override
	public IFolderInfo getRootFolderInfo() {
		return rootFolderInfo;
	}

	@Override
	public IResourceInfo[] getResourceInfos() {
		return rootFolderInfo == null ? new IResourceInfo[0] : new IResourceInfo[] { rootFolderInfo };
	}

	@Override
	public IResourceInfo getResourceInfo(IPath path, boolean exactPath) {
		return !exactPath || path == null || path.segmentCount() == 0 ? rootFolderInfo : null;
	}

	/**
	 * CDT's Configuration drops the given resource info from the configuration; here the call
	 * changes nothing.
	 */
	@Override
	public void removeResourceConfiguration(IResourceInfo info) {
		// the stand-in keeps only the root folder info, which stays: its tool-chain remains reachable
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		ICConfigurationDescription des = ManagedBuildManager.getDescriptionForConfiguration(this);
		return des == null ? new ICSourceEntry[0] : des.getSourceEntries();
	}

	@Override
	public String getArtifactName() {
		String n = attr("artifactName"); //$NON-NLS-1$
		return n != null ? n : getOwner() != null ? getOwner().getName() : null;
	}

	@Override
	public void setArtifactName(String name) {
		setAttr("artifactName", name); //$NON-NLS-1$
	}

	@Override
	public String getArtifactExtension() {
		String e = attr("artifactExtension"); //$NON-NLS-1$
		return e == null ? "" : e; //$NON-NLS-1$
	}

	@Override
	public void setArtifactExtension(String extension) {
		setAttr("artifactExtension", extension); //$NON-NLS-1$
	}

	@Override
	public String getErrorParserIds() {
		String ids = attr("errorParsers"); //$NON-NLS-1$
		if (ids == null && getToolChain() != null)
			ids = getToolChain().getErrorParserIds();
		return ids;
	}

	public void setErrorParserIds(String ids) {
		setAttr("errorParsers", ids); //$NON-NLS-1$
	}

	@Override
	public String getPrebuildStep() {
		String s = attr("prebuildStep"); //$NON-NLS-1$
		return s == null ? "" : s; //$NON-NLS-1$
	}

	@Override
	public String getPostbuildStep() {
		String s = attr("postbuildStep"); //$NON-NLS-1$
		return s == null ? "" : s; //$NON-NLS-1$
	}

	@Override
	public IBuildProperties getBuildProperties() {
		return new BuildProperties(attr("buildProperties")); //$NON-NLS-1$
	}

	@Override
	public IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
		IToolChain tc = getToolChain();
		return tc == null ? null : tc.getEnvironmentVariableSupplier();
	}

	@Override
	public boolean isManagedBuildOn() {
		IBuilder b = getBuilder();
		return b != null && b.isManagedBuildOn();
	}

	@Override
	public boolean needsRebuild() {
		return rebuild;
	}

	@Override
	public void setRebuildState(boolean rebuild) {
		this.rebuild = rebuild;
	}

	public void updateManagedBuildRevision(String revision) {
		setAttr("managedBuildRevision", revision); //$NON-NLS-1$
	}

	public Map<String, String> getScannerConfig() {
		return scannerConfig;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return rootFolderInfo.setOption(holder, option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		return rootFolderInfo.setOption(holder, option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return rootFolderInfo.setOption(holder, option, value);
	}

	/** The data the C/C++ settings model keeps for this configuration. */
	public synchronized CConfigurationData getConfigurationData() {
		if (data == null)
			data = new BuildConfigurationData(this);
		return data;
	}

	/** The writable description this configuration is a copy for, or null for the project's own. */
	public ICConfigurationDescription getConfigurationDescription() {
		return description;
	}

	void setConfigurationDescription(ICConfigurationDescription description) {
		this.description = description;
	}

	@Override
	public void serialize(ICStorageElement e) {
		super.serialize(e);
		if (rootFolderInfo != null)
			rootFolderInfo.serialize(e.createChild("folderInfo")); //$NON-NLS-1$
		if (!scannerConfig.isEmpty()) {
			ICStorageElement sc = e.createChild("scannerConfig"); //$NON-NLS-1$
			scannerConfig.forEach(sc::setAttribute);
		}
	}
}
