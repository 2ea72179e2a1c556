/*
 * Models a boot-script command: its path, argument strings, builtin and background flags, and
 * contained environment variables, with attribute support from AttributedImpl. Because its
 * superclass is AttributedImpl rather than BuildEntryImpl, it carries its own container link under
 * COMMAND__CONTAINER, with the same move and call-back protocol. The ID mapping methods translate
 * that feature to BUILD_ENTRY__CONTAINER, so code that uses BuildEntry reaches it. The reflective
 * methods route each feature to its accessor.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A command of a boot script.
 */
public class CommandImpl extends AttributedImpl implements Command {
	/**
	 * Path, builtin and background each have a default constant; eUnset restores it and eIsSet
	 * compares against it.
	 */
	protected static final Path PATH_EDEFAULT = null;
	protected Path path = PATH_EDEFAULT;
	/**
	 * Created on first use. It is a unique list of strings, so adding a string already present
	 * leaves the list unchanged; for example, adding -v twice keeps a single -v.
	 */
	protected EList<String> argument;
	protected static final boolean BUILTIN_EDEFAULT = false;
	protected boolean builtin = BUILTIN_EDEFAULT;
	protected static final boolean BACKGROUND_EDEFAULT = false;
	protected boolean background = BACKGROUND_EDEFAULT;
	/**
	 * Contained environment variables, created on first use; a variable's only link back is its
	 * container slot.
	 */
	protected EList<EnvironmentVariable> environment;

	protected CommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.COMMAND;
	}

	@Override
	public BuildContainer getContainer() {
		// Only COMMAND__CONTAINER counts; a command held through any other feature reports no
		// container.
		if (eContainerFeatureID() != BuildPackage.COMMAND__CONTAINER)
			return null;
		return (BuildContainer) eInternalContainer();
	}

	public NotificationChain basicSetContainer(BuildContainer newContainer, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newContainer, BuildPackage.COMMAND__CONTAINER, msgs);
		return msgs;
	}

	@Override
	public void setContainer(BuildContainer newContainer) {
		// Uses the same test as an entry's setContainer: act when the container object changes, or
		// when the same container holds this command through another feature.
		if (newContainer != eInternalContainer() || (eContainerFeatureID() != BuildPackage.COMMAND__CONTAINER && newContainer != null)) {
			if (EcoreUtil.isAncestor(this, newContainer))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newContainer != null)
				msgs = ((InternalEObject) newContainer).eInverseAdd(this, BuildPackage.BUILD_CONTAINER__ENTRY, BuildContainer.class, msgs);
			msgs = basicSetContainer(newContainer, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMMAND__CONTAINER, newContainer, newContainer));
	}

	@Override
	public Path getPath() {
		return path;
	}

	/**
	 * Stores and notifies even when the new path equals the old one; setBuiltin and setBackground
	 * work the same way.
	 */
	@Override
	public void setPath(Path newPath) {
		Path oldPath = path;
		path = newPath;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMMAND__PATH, oldPath, path));
	}

	@Override
	public EList<String> getArgument() {
		if (argument == null) {
			argument = new EDataTypeUniqueEList<String>(String.class, this, BuildPackage.COMMAND__ARGUMENT);
		}
		return argument;
	}

	@Override
	public boolean isBuiltin() {
		return builtin;
	}

	@Override
	public void setBuiltin(boolean newBuiltin) {
		boolean oldBuiltin = builtin;
		builtin = newBuiltin;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMMAND__BUILTIN, oldBuiltin, builtin));
	}

	@Override
	public boolean isBackground() {
		return background;
	}

	@Override
	public void setBackground(boolean newBackground) {
		boolean oldBackground = background;
		background = newBackground;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.COMMAND__BACKGROUND, oldBackground, background));
	}

	@Override
	public EList<EnvironmentVariable> getEnvironment() {
		if (environment == null) {
			environment = new EObjectContainmentEList<EnvironmentVariable>(EnvironmentVariable.class, this, BuildPackage.COMMAND__ENVIRONMENT);
		}
		return environment;
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.COMMAND__CONTAINER:
				// Leaves any current container first, because the container slot can hold only one
				// owner.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetContainer((BuildContainer) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.COMMAND__CONTAINER:
				return basicSetContainer(null, msgs);
			case BuildPackage.COMMAND__ENVIRONMENT:
				// Called when a contained variable moves to another owner, so the list drops it
				// without notifying the variable back.
				return ((InternalEList<?>) getEnvironment()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case BuildPackage.COMMAND__CONTAINER:
				// Routes removal to the container's entry list, so the list and this command's
				// link change together.
				return eInternalContainer().eInverseRemove(this, BuildPackage.BUILD_CONTAINER__ENTRY, BuildContainer.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.COMMAND__CONTAINER:
				return getContainer();
			case BuildPackage.COMMAND__PATH:
				return getPath();
			case BuildPackage.COMMAND__ARGUMENT:
				return getArgument();
			case BuildPackage.COMMAND__BUILTIN:
				return isBuiltin();
			case BuildPackage.COMMAND__BACKGROUND:
				return isBackground();
			case BuildPackage.COMMAND__ENVIRONMENT:
				return getEnvironment();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.COMMAND__CONTAINER:
				setContainer((BuildContainer) newValue);
				return;
			case BuildPackage.COMMAND__PATH:
				setPath((Path) newValue);
				return;
			case BuildPackage.COMMAND__ARGUMENT:
				// Clearing and then adding replaces the arguments; duplicates in the given
				// collection collapse to one because the list is unique.
				getArgument().clear();
				getArgument().addAll((Collection<? extends String>) newValue);
				return;
			case BuildPackage.COMMAND__BUILTIN:
				// Unboxing the Boolean makes a null value throw NullPointerException; eUnset is
				// how a flag is reset.
				setBuiltin((Boolean) newValue);
				return;
			case BuildPackage.COMMAND__BACKGROUND:
				setBackground((Boolean) newValue);
				return;
			case BuildPackage.COMMAND__ENVIRONMENT:
				getEnvironment().clear();
				getEnvironment().addAll((Collection<? extends EnvironmentVariable>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.COMMAND__CONTAINER:
				setContainer((BuildContainer) null);
				return;
			case BuildPackage.COMMAND__PATH:
				setPath(PATH_EDEFAULT);
				return;
			case BuildPackage.COMMAND__ARGUMENT:
				getArgument().clear();
				return;
			case BuildPackage.COMMAND__BUILTIN:
				setBuiltin(BUILTIN_EDEFAULT);
				return;
			case BuildPackage.COMMAND__BACKGROUND:
				setBackground(BACKGROUND_EDEFAULT);
				return;
			case BuildPackage.COMMAND__ENVIRONMENT:
				getEnvironment().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.COMMAND__CONTAINER:
				return getContainer() != null;
			case BuildPackage.COMMAND__PATH:
				// With a null default this is a plain non-null test: the path counts as set
				// whenever it holds any Path.
				return PATH_EDEFAULT == null ? path != null : !PATH_EDEFAULT.equals(path);
			case BuildPackage.COMMAND__ARGUMENT:
				// Tests the fields directly, so that asking does not create the lists.
				return argument != null && !argument.isEmpty();
			case BuildPackage.COMMAND__BUILTIN:
				return builtin != BUILTIN_EDEFAULT;
			case BuildPackage.COMMAND__BACKGROUND:
				return background != BACKGROUND_EDEFAULT;
			case BuildPackage.COMMAND__ENVIRONMENT:
				return environment != null && !environment.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		// BuildEntry numbers its container feature differently from COMMAND__CONTAINER, so this
		// maps between the two; any other BuildEntry feature maps to -1.
		if (baseClass == BuildEntry.class) {
			switch (derivedFeatureID) {
				case BuildPackage.COMMAND__CONTAINER:
					return BuildPackage.BUILD_ENTRY__CONTAINER;
				default:
					return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == BuildEntry.class) {
			switch (baseFeatureID) {
				case BuildPackage.BUILD_ENTRY__CONTAINER:
					return BuildPackage.COMMAND__CONTAINER;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Lists the path and both flags after the default object text; arguments, environment and
		// container are left out.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (path: "); //$NON-NLS-1$
		result.append(path);
		result.append(", builtin: "); //$NON-NLS-1$
		result.append(builtin);
		result.append(", background: "); //$NON-NLS-1$
		result.append(background);
		result.append(')');
		return result.toString();
	}

} //CommandImpl
