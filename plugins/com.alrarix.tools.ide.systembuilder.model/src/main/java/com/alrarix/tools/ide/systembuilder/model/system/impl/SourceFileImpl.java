/*
 * Stores a source file's path and lazily derives a resolved path from it through a path resolver
 * adapter registered on the owning model. The resolved value is cached and dropped whenever
 * setPath runs. Reflective eSet and eUnset go through setPath as well, so a subclass that
 * overrides setPath sees every change.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.PathResolver;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SourceFileImpl extends ElementImpl
		implements SourceFile {

	protected static final Path PATH_EDEFAULT = null;
	protected Path path = PATH_EDEFAULT;
	/**
	 * Null means the path has not been resolved yet, or resolving produced nothing.
	 */
	private Path resolvedPath;

	protected SourceFileImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.SOURCE_FILE;
	}

	@Override
	public Path getPath() {
		return path;
	}

	private void setPathGen(Path newPath) {
		Path oldPath = path;
		path = newPath;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldPath, path));
	}

	@Override
	public void setPath(Path newPath) {
		// Clearing the cache before storing the path makes the next resolvePath use the new value;
		// the cache is cleared even when the path does not change.
		resolvedPath = null;
		setPathGen(newPath);
	}

	@Override
	public Path resolvePath() {
		// Without a model or a registered resolver, the result is null and nothing is cached, so a
		// later call tries again. Once resolved, the value is kept until setPath runs, even if the
		// model changes.
		if (resolvedPath == null && getModel() != null) {
			PathResolver resolver = EcoreUtil2.getRegisteredAdapter(getModel(),
					PathResolver.class);
			if (resolver != null) {
				resolvedPath = resolver.resolve(path, this);
			}
		}
		return resolvedPath;
	}

	// Feature ID 2 is the path
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getPath();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				setPath((Path) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				// Unsetting goes through setPath, so it also clears the resolved path.
				setPath(PATH_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				return PATH_EDEFAULT == null ? path != null : !PATH_EDEFAULT.equals(path);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (path: ");
		result.append(path);
		result.append(')');
		return result.toString();
	}

} //SourceFileImpl
