/*
 * Models a shell script that a makefile calls: its URI, the makefile model that contains it, and
 * an ordered list of contained command lines. Both links are two-way containments. The script's
 * container is the model's script list, and each command line points back to the script through
 * its own feature. setInvokingMakefile and the inverse callbacks detach from the old container
 * before joining the new one and dispatch the gathered notifications once. The reflective methods
 * dispatch on the three features and pass any other feature to EObjectImpl, and toString renders
 * the script through the visitor unless it is an unresolved proxy.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A shell script called from a rule, with its command lines.
 */
public class ShellScriptImpl extends EObjectImpl implements ShellScript {
	protected static final URI URI_EDEFAULT = null;
	/**
	 * Identifies the script; the makefile model's getShellScript finds a script by equality on
	 * this value.
	 */
	protected URI uri = URI_EDEFAULT;
	/**
	 * Created lazily; each command line's script feature refers to this object.
	 */
	protected EList<CommandLine> command;

	protected ShellScriptImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.SHELL_SCRIPT;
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
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.SHELL_SCRIPT__URI, oldUri, uri));
	}

	@Override
	public MakefileModel getInvokingMakefile() {
		// Null if the container holds this through some other feature.
		if (eContainerFeatureID() != MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE)
			return null;
		return (MakefileModel) eInternalContainer();
	}

	public NotificationChain basicSetInvokingMakefile(MakefileModel newInvokingMakefile, NotificationChain msgs) {
		// Sets only the container and queues a notification; the model's list is updated by the
		// caller.
		msgs = eBasicSetContainer((InternalEObject) newInvokingMakefile, MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE, msgs);
		return msgs;
	}

	@Override
	public void setInvokingMakefile(MakefileModel newInvokingMakefile) {
		// A change happens when the container differs, or when the same object holds this through
		// another feature; otherwise listeners get a touch notification with equal old and new
		// values.
		if (newInvokingMakefile != eInternalContainer() || (eContainerFeatureID() != MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE && newInvokingMakefile != null)) {
			// Stops a model contained inside this script from becoming its container, which would
			// form a cycle.
			if (EcoreUtil.isAncestor(this, newInvokingMakefile))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// The old model's list is left first, so this script is never in two lists at once.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newInvokingMakefile != null)
				msgs = ((InternalEObject) newInvokingMakefile).eInverseAdd(this, MakefilePackage.MAKEFILE_MODEL__SCRIPT, MakefileModel.class, msgs);
			msgs = basicSetInvokingMakefile(newInvokingMakefile, msgs);
			// All queued notifications are sent together after both ends agree.
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE, newInvokingMakefile, newInvokingMakefile));
	}

	@Override
	public EList<CommandLine> getCommand() {
		if (command == null) {
			// With an inverse, adding a command here sets its script, and setting a command's
			// script adds it here.
			command = new EObjectContainmentWithInverseEList<CommandLine>(CommandLine.class, this, MakefilePackage.SHELL_SCRIPT__COMMAND, MakefilePackage.COMMAND_LINE__SCRIPT);
		}
		return command;
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				// Reached from the model's script list; any previous container is dropped before
				// the new one is adopted.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetInvokingMakefile((MakefileModel) otherEnd, msgs);
			case MakefilePackage.SHELL_SCRIPT__COMMAND:
				// Called when a command line sets this script as its owner; basicAdd appends
				// without calling back.
				return ((InternalEList<InternalEObject>) (InternalEList<?>) getCommand()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				// The model has already removed this from its list, so only the container is
				// cleared.
				return basicSetInvokingMakefile(null, msgs);
			case MakefilePackage.SHELL_SCRIPT__COMMAND:
				return ((InternalEList<?>) getCommand()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				// Asks the containing model to take this out of its script list.
				return eInternalContainer().eInverseRemove(this, MakefilePackage.MAKEFILE_MODEL__SCRIPT, MakefileModel.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.SHELL_SCRIPT__URI:
				return getUri();
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				return getInvokingMakefile();
			case MakefilePackage.SHELL_SCRIPT__COMMAND:
				return getCommand();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.SHELL_SCRIPT__URI:
				setUri((URI) newValue);
				return;
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				setInvokingMakefile((MakefileModel) newValue);
				return;
			case MakefilePackage.SHELL_SCRIPT__COMMAND:
				// Replaces all command lines, detaching the old ones first.
				getCommand().clear();
				getCommand().addAll((Collection<? extends CommandLine>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.SHELL_SCRIPT__URI:
				setUri(URI_EDEFAULT);
				return;
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				// Detaches from the model, which also takes this out of the model's script list.
				setInvokingMakefile((MakefileModel) null);
				return;
			case MakefilePackage.SHELL_SCRIPT__COMMAND:
				getCommand().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.SHELL_SCRIPT__URI:
				return URI_EDEFAULT == null ? uri != null : !URI_EDEFAULT.equals(uri);
			case MakefilePackage.SHELL_SCRIPT__INVOKING_MAKEFILE:
				return getInvokingMakefile() != null;
			case MakefilePackage.SHELL_SCRIPT__COMMAND:
				// An empty command list counts as unset.
				return command != null && !command.isEmpty();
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

} //ShellScriptImpl
