/*
 * The root of a parsed makefile: it keeps the file's URI and owns an ordered list of definitions
 * and a list of shell scripts. Each list is a two-way containment whose back reference lives on
 * the child. The lookups scan these lists in order and return the first match or null. resolve
 * makes a relative URI absolute against the makefile's URI and returns it only if the file exists.
 * The inverse add and remove callbacks are the model's side of the links that definitions and
 * scripts set from their own end, and toString renders the whole model as makefile text.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.VariableDef;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;
import com.google.common.base.Objects;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A parsed makefile with its definitions and the shell scripts its rules call.
 */
public class MakefileModelImpl extends EObjectImpl implements MakefileModel {
	/**
	 * Created lazily; each entry's container is this model, through the definition-to-makefile
	 * feature.
	 */
	protected EList<Definition> definition;
	protected static final URI URI_EDEFAULT = null;
	/**
	 * The base for resolve; while it is null, relative URIs cannot be resolved.
	 */
	protected URI uri = URI_EDEFAULT;
	/**
	 * Created lazily like the definitions; each script points back through its invoking-makefile
	 * feature.
	 */
	protected EList<ShellScript> script;

	protected MakefileModelImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.MAKEFILE_MODEL;
	}

	@Override
	public EList<Definition> getDefinition() {
		if (definition == null) {
			// With an inverse, adding a definition here sets its makefile, and setting a
			// definition's makefile adds it here, each side updating the other exactly once.
			definition = new EObjectContainmentWithInverseEList<Definition>(Definition.class, this, MakefilePackage.MAKEFILE_MODEL__DEFINITION, MakefilePackage.DEFINITION__MAKEFILE);
		}
		return definition;
	}

	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public void setUri(URI newUri) {
		URI oldUri = uri;
		uri = newUri;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.MAKEFILE_MODEL__URI, oldUri, uri));
	}

	@Override
	public EList<ShellScript> getScript() {
		if (script == null) {
			script = new EObjectContainmentWithInverseEList<ShellScript>(ShellScript.class, this, MakefilePackage.MAKEFILE_MODEL__SCRIPT, MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE);
		}
		return script;
	}

	/**
	 * Returns the first rule that has the given target.
	 */
	@Override
	public Rule getRule(String target) {
		for (Definition next : getDefinition()) {
			// Earlier definitions win, and deciding whether a rule matches is left to its
			// hasTarget.
			if ((next instanceof Rule) && ((Rule) next).hasTarget(target)) {
				return (Rule) next;
			}
		}
		return null;
	}

	/**
	 * Returns the first definition of the named variable.
	 */
	@Override
	public VariableDef getVariable(String name) {
		for (Definition next : getDefinition()) {
			// Objects.equal accepts null, so a null name finds the first variable definition that
			// has no name.
			if ((next instanceof VariableDef) && Objects.equal(name, ((VariableDef) next).getName())) {
				return (VariableDef) next;
			}
		}
		return null;
	}

	@Override
	public ShellScript getShellScript(URI uri) {
		for (ShellScript next : getScript()) {
			// Uses exact URI equality with no resolving, so the URI must be in the same form the
			// script was stored with, for example the result of resolve.
			if (Objects.equal(uri, next.getUri())) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Resolves a URI, such as the path of a called shell script, against the URI of this makefile.
	 * Returns null when there is nothing to resolve against or the resolved file does not exist.
	 */
	@Override
	public URI resolve(URI relative) {
		// An absolute URI is used as given and is only checked for existence.
		URI result = relative;
		if (relative.isRelative()) {
			// A relative URI needs an absolute, hierarchical base; the base's last segment is
			// replaced, so a/b.sh against .../dir/Makefile gives .../dir/a/b.sh.
			if ((uri == null) || !uri.isHierarchical() || uri.isRelative()) {
				return null;
			}
			result = relative.resolve(uri);
		}
		// Existence is checked through the global URI converter with no options; a missing file
		// gives null.
		return URIConverter.INSTANCE.exists(result, null) ? result : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.MAKEFILE_MODEL__DEFINITION:
				// Called from a definition's or a script's setter after the child has left its old
				// container; basicAdd appends without calling back into the child.
				return ((InternalEList<InternalEObject>) (InternalEList<?>) getDefinition()).basicAdd(otherEnd, msgs);
			case MakefilePackage.MAKEFILE_MODEL__SCRIPT:
				return ((InternalEList<InternalEObject>) (InternalEList<?>) getScript()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.MAKEFILE_MODEL__DEFINITION:
				// Drops the entry from the list only; the child clears its own container.
				return ((InternalEList<?>) getDefinition()).basicRemove(otherEnd, msgs);
			case MakefilePackage.MAKEFILE_MODEL__SCRIPT:
				return ((InternalEList<?>) getScript()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.MAKEFILE_MODEL__DEFINITION:
				return getDefinition();
			case MakefilePackage.MAKEFILE_MODEL__URI:
				return getUri();
			case MakefilePackage.MAKEFILE_MODEL__SCRIPT:
				return getScript();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.MAKEFILE_MODEL__DEFINITION:
				// Clearing detaches each current definition before the new ones are added in the
				// collection's order.
				getDefinition().clear();
				getDefinition().addAll((Collection<? extends Definition>) newValue);
				return;
			case MakefilePackage.MAKEFILE_MODEL__URI:
				setUri((URI) newValue);
				return;
			case MakefilePackage.MAKEFILE_MODEL__SCRIPT:
				getScript().clear();
				getScript().addAll((Collection<? extends ShellScript>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.MAKEFILE_MODEL__DEFINITION:
				getDefinition().clear();
				return;
			case MakefilePackage.MAKEFILE_MODEL__URI:
				setUri(URI_EDEFAULT);
				return;
			case MakefilePackage.MAKEFILE_MODEL__SCRIPT:
				getScript().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.MAKEFILE_MODEL__DEFINITION:
				return definition != null && !definition.isEmpty();
			case MakefilePackage.MAKEFILE_MODEL__URI:
				return URI_EDEFAULT == null ? uri != null : !URI_EDEFAULT.equals(uri);
			case MakefilePackage.MAKEFILE_MODEL__SCRIPT:
				return script != null && !script.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The text of the object as in a makefile.
	 */
	@Override
	public String toString() {
		// A proxy has no loaded content, so the default EMF text is used instead of the visitor.
		if (eIsProxy()) {
			return super.toString();
		}
		return ToStringVisitor.toString(this);
	}

} //MakefileModelImpl
