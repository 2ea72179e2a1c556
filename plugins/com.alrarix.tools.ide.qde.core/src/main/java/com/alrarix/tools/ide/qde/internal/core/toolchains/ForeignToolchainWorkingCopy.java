package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * An editable copy of a toolchain. Edits do not reach the manager until save(). Most setters mark
 * the copy dirty and fire a property change to listeners on this copy.
 */
public class ForeignToolchainWorkingCopy extends ForeignToolchain implements
		IInternalForeignToolchainWorkingCopy {

	/** The immutable toolchain that this working copy refers to */
	private IInternalForeignToolchain toolchain;

	/** Flag indicating this working copy is dirty (has been modified) */
	private boolean dirty = false;

	/** Status contains information about the last auto configure update */
	private IStatus autoConfigStatus = Status.OK_STATUS;

	private final PropertyChangeSupport bean;

	/**
	 * Creates a new working copy for the given toolchain.
	 * 
	 * @param toolchain
	 */
	ForeignToolchainWorkingCopy(IInternalForeignToolchain toolchain) {
		// The super constructor copies the original's additional properties into a new map, so
		// setAdditionalProperty here leaves the original untouched.
		super(toolchain.getID(),
				toolchain.getName(),
				toolchain.getKind(),
				toolchain.getVersion(),
				toolchain.getTargetOS(),
				toolchain.getTargetCPU(),
				toolchain.getBinDirectory(),
				toolchain.getToolPrefix(),
				toolchain.getDriverSuffix(),
				toolchain.isAutoConfigured(),
				toolchain.getAutoDiscoveryURI(),
				toolchain.getAdditionalProperties());
		this.toolchain = toolchain;
		// Calls super directly. The override would mark a fresh copy dirty and fire through bean,
		// which is still null at this point.
		super.setAutoDiscovered(toolchain.isAutoDiscovered());
		this.bean = new PropertyChangeSupport(this);
	}

	/**
	 * Create a new empty working copy
	 */
	ForeignToolchainWorkingCopy() {
		// The empty ID is replaced by computeID() on save. There is no original toolchain, so
		// exists() is false.
		super("", "New Toolchain", ToolchainKind.GCC, Version.ZERO, TargetOS.NEUTRINO,
				TargetCPU.NULL, new Path("/usr/bin"), "", "", false, null, null);

		// new toolchains are dirty
		this.dirty = true;
		this.bean = new PropertyChangeSupport(this);
	}

	/**
	 * Returns the immutable toolchain that was used to create this working
	 * copy; otherwise null if this is a new toolchain.
	 * 
	 * @return
	 */
	@Override
	public IForeignToolchain getToolchain() {
		return toolchain;
	}

	/**
	 * Override the base implementation and check whether the original
	 * toolchain is the default foreign toolchain; otherwise return false
	 * if the original toolchain can't be found.
	 * 
	 * @return 'true' if this toolchain is the default toolchain for its target
	 *         platform
	 */
	@Override
	public boolean isDefaultForTargetPlatform() {
		// The registry compares by identity, which never matches this copy, so the answer comes
		// from the original toolchain.
		IForeignToolchain orig = getToolchain();
		if (orig != null && orig.isDefaultForTargetPlatform())
			return true;

		return false;
	}

	/**
	 * Returns 'true' if this working copy is dirty.
	 * 
	 * <p>
	 * A working copy is dirty if any modification has been made to the working
	 * copy since it was created, or if it is a new toolchain.
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Set the dirty flag for this working copy after a modification.
	 */
	private void markDirty() {
		this.dirty = true;
	}

	/**
	 * Returns 'true' if this working copy refers to an existing toolchain.
	 * 
	 * @return 'true' if an existing toolchain; otherwise 'false' if a new
	 *         toolchain.
	 */
	@Override
	public boolean exists() {
		if (getToolchain() != null)
			return true;

		return false;
	}

	/**
	 * Saves the changes in this working copy to the toolchain manager,
	 * replacing the original toolchain.
	 */
	@Override
	public void save() throws CoreException {
		if (isDirty()) {
			// The original is removed from the manager before the replacement is added. A copy
			// that is not dirty saves nothing.
			delete();

			// The ID is recomputed from this copy's current state, so edited fields can give the
			// saved toolchain a new ID.
			id = computeID();
			// The saved toolchain is a plain ForeignToolchain with its own property map, so later
			// edits to this copy do not reach it.
			toolchain = new ForeignToolchain(getID(), getName(), getKind(), getVersion(),
					getTargetOS(), getTargetCPU(), getBinDirectory(), getToolPrefix(),
					getDriverSuffix(), isAutoConfigured(), getAutoDiscoveryURI(),
					getAdditionalProperties());
			toolchain.setAutoDiscovered(isAutoDiscovered());
			ForeignToolchainManager.getInstance().add(toolchain);
		}
	}

	@Override
	public void delete() throws CoreException {
		if (exists()) {
			ForeignToolchainManager.getInstance().remove(getToolchain());
			// Cleared so exists() turns false and a later save adds the toolchain as new.
			toolchain = null;
		}
	}

	@Override
	public void setName(String name) {
		String old = this.name;
		this.name = name;
		markDirty();
		firePropertyChange("name", old, name);
	}

	@Override
	public void setBinDirectory(IPath binDirectory) {
		IPath old = this.binDirectory;
		this.binDirectory = binDirectory;
		markDirty();
		firePropertyChange("binDirectory", old, binDirectory);
	}

	@Override
	public void setKind(ToolchainKind kind) {
		ToolchainKind old = this.kind;
		this.kind = kind;
		markDirty();
		firePropertyChange("kind", old, kind);
	}

	@Override
	public void setVersion(Version version) {
		Version old = this.version;
		this.version = version;
		markDirty();
		firePropertyChange("version", old, version);
	}

	@Override
	public void setTargetCPU(TargetCPU cpu) {
		TargetCPU old = this.targetCPU;
		this.targetCPU = cpu;
		// The cached environment variable names depend on OS and CPU, so they are rebuilt on next
		// use.
		this.toolPrefixEnvironmentVariableName = null;
		this.driverSuffixEnvironmentVariableName = null;
		markDirty();
		firePropertyChange("targetCPU", old, cpu);
	}

	@Override
	public void setTargetOS(TargetOS os) {
		TargetOS old = this.targetOS;
		this.targetOS = os;
		this.toolPrefixEnvironmentVariableName = null;
		this.driverSuffixEnvironmentVariableName = null;
		markDirty();
		firePropertyChange("targetOS", old, os);
	}

	@Override
	public void setToolPrefix(String prefix) {
		String old = this.toolPrefix;
		this.toolPrefix = prefix;
		markDirty();
		firePropertyChange("toolPrefix", old, prefix);
	}

	@Override
	public void setDriverSuffix(String suffix) {
		String old = this.driverSuffix;
		this.driverSuffix = suffix;
		markDirty();
		firePropertyChange("driverSuffix", old, suffix);
	}

	@Override
	public void setAutoConfigured(boolean autoConfigured) {
		boolean old = this.autoConfigured;
		this.autoConfigured = autoConfigured;
		markDirty();
		firePropertyChange("autoConfigured", old, autoConfigured);
	}

	@Override
	public IStatus getAutoConfigurationStatus() {
		return this.autoConfigStatus;
	}

	@Override
	public void setAutoConfigurationStatus(IStatus status) {
		// Null is stored as OK. The status is not carried over by save, so setting it does not
		// mark the copy dirty.
		if (status == null)
			status = Status.OK_STATUS;

		IStatus old = this.autoConfigStatus;
		this.autoConfigStatus = status;

		firePropertyChange("autoConfigurationStatus", old, autoConfigStatus);
	}

	@Override
	public void setAutoDiscoveryURI(URI autoDiscoveryURI) {
		URI old = this.autoDiscoveryURI;
		this.autoDiscoveryURI = autoDiscoveryURI;
		markDirty();
		firePropertyChange("autoDiscoveryURI", old, autoDiscoveryURI);
	}

	@Override
	public void setAutoDiscovered(boolean autoDiscovered) {
		boolean old = isAutoDiscovered();
		super.setAutoDiscovered(autoDiscovered);
		markDirty();
		firePropertyChange("autoDiscovered", old, autoDiscovered);
	}

	@Override
	public void setAdditionalProperty(String name, Object value) {
		// A null value removes the entry. Unlike the other setters, this does not fire a change.
		if (value == null)
			additionalProperties.remove(name);
		else
			additionalProperties.put(name, value);
		markDirty();
	}

	@Override
	public IForeignToolchainWorkingCopy createWorkingCopy() {
		// Already a working copy, so it returns itself rather than a nested copy.
		return this;
	}

	@Override
	public boolean isWorkingCopy() {
		return true;
	}

	/**
	 * Compute the ID for this working copy from its identifier.
	 * 
	 * @return
	 */
	private String computeID() {
		return Identifier.identifierFor(this).toString();
	}

	@Override
	public void copy(IForeignToolchain other) {
		// Only name, kind, OS, CPU, bin directory and prefix are taken over. Each setter marks the
		// copy dirty and fires its own event.
		setName(other.getName());
		setKind(other.getKind());
		setTargetOS(other.getTargetOS());
		setTargetCPU(other.getTargetCPU());
		setBinDirectory(other.getBinDirectory());
		setToolPrefix(other.getToolPrefix());
	}

	/**
	 * @see PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.bean.addPropertyChangeListener(listener);
	}

	/**
	 * @see PropertyChangeSupport#addPropertyChangeListener(String,
	 *      PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.bean.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * @see PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.bean.removePropertyChangeListener(listener);
	}

	/**
	 * @see PropertyChangeSupport#removePropertyChangeListener(String,
	 *      PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.bean.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Propagate property change event to the listeners.
	 * 
	 * @param propertyName
	 * @param oldValue
	 * @param newValue
	 */
	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		this.bean.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append(super.toString());
		// Only the severity of the status is shown.
		result.append("[autoConfigStatus=").append(this.autoConfigStatus.getSeverity());
		result.append("]");

		return result.toString();
	}
}
