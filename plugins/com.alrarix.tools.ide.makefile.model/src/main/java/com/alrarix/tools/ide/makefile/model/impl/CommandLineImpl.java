/*
 * Implements a command line as a composite string whose first part is the command and whose later
 * parts are the arguments; command and argument are computed from the part list on each call, not
 * stored. A command line is contained by a rule or by a shell script, and the container feature id
 * tells which, so getRule and getScript never both return non-null. setRule and setScript move the
 * object between containers and keep the container's command list in step through eInverseAdd and
 * eInverseRemove. The reflective eGet, eSet, eUnset and eIsSet route MakefilePackage ids to these
 * accessors.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A command line: the first part is the command, the others its arguments.
 */
public class CommandLineImpl extends CompositeStringImpl implements CommandLine {
	/**
	 * eIsSet reports a flag as set only when it differs from this default, and eUnset restores the
	 * default.
	 */
	protected static final boolean SUPPRESS_ECHO_EDEFAULT = false;
	protected boolean suppressEcho = SUPPRESS_ECHO_EDEFAULT;
	protected static final boolean IGNORE_ERROR_EDEFAULT = false;
	protected boolean ignoreError = IGNORE_ERROR_EDEFAULT;
	/**
	 * Has a default but no field, since the value is always computed from the parts.
	 */
	protected static final boolean SHELL_SCRIPT_CALL_EDEFAULT = false;
	/**
	 * The command text is compared after dropping everything up to its last slash, so a path
	 * ending in bash matches; the $(SHELL) entry matches a command whose resolveText returns
	 * exactly that text.
	 */
	private static final Set<String> SHELLS = ImmutableSet.of("sh", "ksh", "bash", "$(SHELL)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	protected CommandLineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.COMMAND_LINE;
	}

	@Override
	public Rule getRule() {
		// Inside a shell script the container is the script, so this returns null there even
		// though a container exists.
		if (eContainerFeatureID() != MakefilePackage.COMMAND_LINE__RULE)
			return null;
		return (Rule) eInternalContainer();
	}

	public NotificationChain basicSetRule(Rule newRule, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newRule, MakefilePackage.COMMAND_LINE__RULE, msgs);
		return msgs;
	}

	@Override
	public void setRule(Rule newRule) {
		// A full move happens when the container changes, or when the same object holds this
		// through another feature; otherwise only a SET notification with equal old and new values
		// goes out.
		if (newRule != eInternalContainer() || (eContainerFeatureID() != MakefilePackage.COMMAND_LINE__RULE && newRule != null)) {
			// Rejects a rule that lies inside this command line, which would make a containment
			// cycle.
			if (EcoreUtil.isAncestor(this, newRule))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// The old container, rule or script, is left first so this is out of its command list
			// before joining the new rule.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			// The rule adds this to its command list from its own side; the notifications of both
			// steps gather in msgs and are sent together at the end.
			if (newRule != null)
				msgs = ((InternalEObject) newRule).eInverseAdd(this, MakefilePackage.RULE__COMMAND, Rule.class, msgs);
			msgs = basicSetRule(newRule, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.COMMAND_LINE__RULE, newRule, newRule));
	}

	@Override
	public boolean isSuppressEcho() {
		return suppressEcho;
	}

	@Override
	public void setSuppressEcho(boolean newSuppressEcho) {
		boolean oldSuppressEcho = suppressEcho;
		suppressEcho = newSuppressEcho;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.COMMAND_LINE__SUPPRESS_ECHO, oldSuppressEcho, suppressEcho));
	}

	@Override
	public boolean isIgnoreError() {
		return ignoreError;
	}

	@Override
	public void setIgnoreError(boolean newIgnoreError) {
		boolean oldIgnoreError = ignoreError;
		ignoreError = newIgnoreError;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.COMMAND_LINE__IGNORE_ERROR, oldIgnoreError, ignoreError));
	}

	/**
	 * The first part.
	 */
	@Override
	public StringPart getCommand() {
		// Null when there are no parts.
		return getPart().isEmpty() ? null : getPart().get(0);
	}

	/**
	 * The parts after the first one.
	 */
	@Override
	public EList<StringPart> getArgument() {
		// Parts [sh, build.sh, -x] give [build.sh, -x]; one part or none gives an empty list. The
		// result copies the parts into a new array and cannot be changed, so later part changes do
		// not show in it.
		List<StringPart> parts = getPart();
		List<StringPart> rest = parts.isEmpty()
				? Collections.<StringPart>emptyList()
				: parts.subList(1, parts.size());
		return new EcoreEList.UnmodifiableEList<StringPart>(this,
				MakefilePackage.Literals.COMMAND_LINE__ARGUMENT, rest.size(), rest.toArray());
	}

	/**
	 * A command line calls a shell script when its command is a shell, such as {@code sh}, and
	 * it has an argument: the first argument is the path of the script.
	 */
	@Override
	public boolean isShellScriptCall() {
		StringPart command = getCommand();
		String text = (command == null) ? null : command.resolveText();
		// A command whose text resolves to null, or a bare shell with no argument, is not a script
		// call.
		if ((text == null) || getArgument().isEmpty()) {
			return false;
		}
		// For /usr/bin/ksh the last slash is at index 8, leaving ksh, which matches; with no slash
		// lastIndexOf gives -1 and the whole text is compared.
		return SHELLS.contains(text.substring(text.lastIndexOf('/') + 1));
	}

	/**
	 * The shell script of the makefile that this command line calls, if any.
	 */
	@Override
	public ShellScript getCalledScript() {
		// The makefile comes from the containing rule, or from the script's invoking makefile when
		// a script holds this; with neither, there is no makefile and the result is null.
		MakefileModel makefile = (getRule() != null) ? getRule().getMakefile()
				: (getScript() != null) ? getScript().getInvokingMakefile() : null;
		if (!isShellScriptCall() || (makefile == null)) {
			return null;
		}
		// The first argument becomes a file URI that the makefile resolves and then looks up with
		// getShellScript; a null URI or no matching script gives null.
		URI script = makefile.resolve(URI.createFileURI(getArgument().get(0).resolveText()));
		return (script == null) ? null : makefile.getShellScript(script);
	}

	@Override
	public ShellScript getScript() {
		// Returns the script only when it holds this in its command feature, mirroring getRule.
		if (eContainerFeatureID() != MakefilePackage.COMMAND_LINE__SCRIPT)
			return null;
		return (ShellScript) eInternalContainer();
	}

	public NotificationChain basicSetScript(ShellScript newScript, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newScript, MakefilePackage.COMMAND_LINE__SCRIPT, msgs);
		return msgs;
	}

	@Override
	public void setScript(ShellScript newScript) {
		// Same move rules as setRule, with the script's command list as the other end.
		if (newScript != eInternalContainer() || (eContainerFeatureID() != MakefilePackage.COMMAND_LINE__SCRIPT && newScript != null)) {
			if (EcoreUtil.isAncestor(this, newScript))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newScript != null)
				msgs = ((InternalEObject) newScript).eInverseAdd(this, MakefilePackage.SHELL_SCRIPT__COMMAND, ShellScript.class, msgs);
			msgs = basicSetScript(newScript, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.COMMAND_LINE__SCRIPT, newScript, newScript));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.COMMAND_LINE__RULE:
				// Runs when a rule or script adds this from its side; the old container is left
				// first so this is never in two command lists.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetRule((Rule) otherEnd, msgs);
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetScript((ShellScript) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.COMMAND_LINE__RULE:
				// Only the container is cleared here, since the other end is already taking this
				// out of its list.
				return basicSetRule(null, msgs);
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				return basicSetScript(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		// Picks the rule or script side by the feature that currently holds this and removes it
		// from that container's command list.
		switch (eContainerFeatureID()) {
			case MakefilePackage.COMMAND_LINE__RULE:
				return eInternalContainer().eInverseRemove(this, MakefilePackage.RULE__COMMAND, Rule.class, msgs);
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				return eInternalContainer().eInverseRemove(this, MakefilePackage.SHELL_SCRIPT__COMMAND, ShellScript.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Computed features are answered by their getters on each call; ids not listed here, such
		// as part, go to CompositeStringImpl.
		switch (featureID) {
			case MakefilePackage.COMMAND_LINE__RULE:
				return getRule();
			case MakefilePackage.COMMAND_LINE__SUPPRESS_ECHO:
				return isSuppressEcho();
			case MakefilePackage.COMMAND_LINE__IGNORE_ERROR:
				return isIgnoreError();
			case MakefilePackage.COMMAND_LINE__COMMAND:
				return getCommand();
			case MakefilePackage.COMMAND_LINE__ARGUMENT:
				return getArgument();
			case MakefilePackage.COMMAND_LINE__SHELL_SCRIPT_CALL:
				return isShellScriptCall();
			case MakefilePackage.COMMAND_LINE__CALLED_SCRIPT:
				return getCalledScript();
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				return getScript();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Only the two containers and the two flags can be set; a flag value must be a non-null
		// Boolean, since it is unboxed. The computed features fall through to the superclass.
		switch (featureID) {
			case MakefilePackage.COMMAND_LINE__RULE:
				setRule((Rule) newValue);
				return;
			case MakefilePackage.COMMAND_LINE__SUPPRESS_ECHO:
				setSuppressEcho((Boolean) newValue);
				return;
			case MakefilePackage.COMMAND_LINE__IGNORE_ERROR:
				setIgnoreError((Boolean) newValue);
				return;
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				setScript((ShellScript) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unsetting a container detaches the command line; unsetting a flag restores false.
		switch (featureID) {
			case MakefilePackage.COMMAND_LINE__RULE:
				setRule((Rule) null);
				return;
			case MakefilePackage.COMMAND_LINE__SUPPRESS_ECHO:
				setSuppressEcho(SUPPRESS_ECHO_EDEFAULT);
				return;
			case MakefilePackage.COMMAND_LINE__IGNORE_ERROR:
				setIgnoreError(IGNORE_ERROR_EDEFAULT);
				return;
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				setScript((ShellScript) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Computed features count as set from their current values: argument needs at least two
		// parts, and shellScriptCall must be true.
		switch (featureID) {
			case MakefilePackage.COMMAND_LINE__RULE:
				return getRule() != null;
			case MakefilePackage.COMMAND_LINE__SUPPRESS_ECHO:
				return suppressEcho != SUPPRESS_ECHO_EDEFAULT;
			case MakefilePackage.COMMAND_LINE__IGNORE_ERROR:
				return ignoreError != IGNORE_ERROR_EDEFAULT;
			case MakefilePackage.COMMAND_LINE__COMMAND:
				return getCommand() != null;
			case MakefilePackage.COMMAND_LINE__ARGUMENT:
				return !getArgument().isEmpty();
			case MakefilePackage.COMMAND_LINE__SHELL_SCRIPT_CALL:
				return isShellScriptCall() != SHELL_SCRIPT_CALL_EDEFAULT;
			case MakefilePackage.COMMAND_LINE__CALLED_SCRIPT:
				return getCalledScript() != null;
			case MakefilePackage.COMMAND_LINE__SCRIPT:
				return getScript() != null;
		}
		return super.eIsSet(featureID);
	}

} //CommandLineImpl
