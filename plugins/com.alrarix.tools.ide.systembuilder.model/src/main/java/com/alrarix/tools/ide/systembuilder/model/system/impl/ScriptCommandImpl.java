/*
 * Holds the script settings of a command on top of the simple command it extends: a priority, an
 * argv0 string, a cpu number, and the external and session switches. Each of these five features
 * is unsettable, so besides its value it keeps a separate set bit in the inherited eFlags word.
 * The setters, unset methods, reflective eGet/eSet/eUnset/eIsSet and toString all read those bits.
 * The two booleans keep their values in eFlags too, not in fields, and any feature ID outside 5 to
 * 9 is passed to the parent class.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ScriptCommandImpl extends SimpleCommandImpl
		implements ScriptCommand {

	protected static final PrioritySpec PRIORITY_EDEFAULT = null;
	protected PrioritySpec priority = PRIORITY_EDEFAULT;
	/**
	 * This class uses bits 1 to 7 of eFlags because bit 0 holds the parent's background value, so
	 * a new flag must take a free bit or it will overwrite one of these.
	 */
	protected static final int PRIORITY_ESETFLAG = 1 << 1;
	protected static final String ARGV0_EDEFAULT = null;
	protected String argv0 = ARGV0_EDEFAULT;
	protected static final int ARGV0_ESETFLAG = 1 << 2;
	protected static final int CPU_EDEFAULT = 0;
	protected int cpu = CPU_EDEFAULT;
	protected static final int CPU_ESETFLAG = 1 << 3;
	protected static final boolean EXTERNAL_EDEFAULT = false;
	/**
	 * external needs two bits: EXTERNAL_EFLAG holds the value and EXTERNAL_ESETFLAG records
	 * whether it was set, so a default false and an explicitly set false can be told apart.
	 */
	protected static final int EXTERNAL_EFLAG = 1 << 4;
	protected static final int EXTERNAL_ESETFLAG = 1 << 5;
	protected static final boolean SESSION_EDEFAULT = false;
	protected static final int SESSION_EFLAG = 1 << 6;
	protected static final int SESSION_ESETFLAG = 1 << 7;

	protected ScriptCommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.SCRIPT_COMMAND;
	}

	@Override
	public PrioritySpec getPriority() {
		return priority;
	}

	@Override
	public void setPriority(PrioritySpec newPriority) {
		PrioritySpec oldPriority = priority;
		priority = newPriority;
		// The set bit is read before it is turned on, so the final notification argument is true
		// only when this call moves the feature from unset to set.
		boolean oldPriorityESet = (eFlags & PRIORITY_ESETFLAG) != 0;
		eFlags |= PRIORITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					5, oldPriority,
					priority, !oldPriorityESet));
	}

	@Override
	public void unsetPriority() {
		PrioritySpec oldPriority = priority;
		// The old value and the old set bit are both captured before clearing. Unsetting a feature
		// that is already unset still notifies, with the last argument false.
		boolean oldPriorityESet = (eFlags & PRIORITY_ESETFLAG) != 0;
		priority = PRIORITY_EDEFAULT;
		eFlags &= ~PRIORITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					5, oldPriority,
					PRIORITY_EDEFAULT, oldPriorityESet));
	}

	@Override
	public boolean isSetPriority() {
		return (eFlags & PRIORITY_ESETFLAG) != 0;
	}

	@Override
	public String getArgv0() {
		return argv0;
	}

	@Override
	public void setArgv0(String newArgv0) {
		String oldArgv0 = argv0;
		argv0 = newArgv0;
		boolean oldArgv0ESet = (eFlags & ARGV0_ESETFLAG) != 0;
		eFlags |= ARGV0_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					6, oldArgv0, argv0,
					!oldArgv0ESet));
	}

	@Override
	public void unsetArgv0() {
		String oldArgv0 = argv0;
		boolean oldArgv0ESet = (eFlags & ARGV0_ESETFLAG) != 0;
		argv0 = ARGV0_EDEFAULT;
		eFlags &= ~ARGV0_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					6, oldArgv0,
					ARGV0_EDEFAULT, oldArgv0ESet));
	}

	@Override
	public boolean isSetArgv0() {
		return (eFlags & ARGV0_ESETFLAG) != 0;
	}

	@Override
	public int getCpu() {
		return cpu;
	}

	@Override
	public void setCpu(int newCpu) {
		int oldCpu = cpu;
		// Setting cpu to 0, its default, still turns on the set bit, so isSetCpu returns true and
		// toString prints 0 rather than <unset>.
		cpu = newCpu;
		boolean oldCpuESet = (eFlags & CPU_ESETFLAG) != 0;
		eFlags |= CPU_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					7, oldCpu, cpu,
					!oldCpuESet));
	}

	@Override
	public void unsetCpu() {
		int oldCpu = cpu;
		boolean oldCpuESet = (eFlags & CPU_ESETFLAG) != 0;
		cpu = CPU_EDEFAULT;
		eFlags &= ~CPU_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					7, oldCpu, CPU_EDEFAULT,
					oldCpuESet));
	}

	@Override
	public boolean isSetCpu() {
		return (eFlags & CPU_ESETFLAG) != 0;
	}

	@Override
	public boolean isExternal() {
		return (eFlags & EXTERNAL_EFLAG) != 0;
	}

	@Override
	public void setExternal(boolean newExternal) {
		// The old value is taken from the value bit before it is overwritten. Example: on a fresh
		// object, setExternal(true) turns on bits 4 and 5, and a later setExternal(false) clears
		// bit 4 only, so isExternal is false while isSetExternal stays true.
		boolean oldExternal = (eFlags & EXTERNAL_EFLAG) != 0;
		if (newExternal)
			eFlags |= EXTERNAL_EFLAG;
		else
			eFlags &= ~EXTERNAL_EFLAG;
		boolean oldExternalESet = (eFlags & EXTERNAL_ESETFLAG) != 0;
		eFlags |= EXTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					8, oldExternal,
					newExternal, !oldExternalESet));
	}

	@Override
	public void unsetExternal() {
		boolean oldExternal = (eFlags & EXTERNAL_EFLAG) != 0;
		boolean oldExternalESet = (eFlags & EXTERNAL_ESETFLAG) != 0;
		// Clearing the value bit returns isExternal to false, which matches EXTERNAL_EDEFAULT, the
		// value the notification reports as new.
		eFlags &= ~EXTERNAL_EFLAG;
		eFlags &= ~EXTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					8, oldExternal,
					EXTERNAL_EDEFAULT, oldExternalESet));
	}

	@Override
	public boolean isSetExternal() {
		return (eFlags & EXTERNAL_ESETFLAG) != 0;
	}

	@Override
	public boolean isSession() {
		return (eFlags & SESSION_EFLAG) != 0;
	}

	@Override
	public void setSession(boolean newSession) {
		// Works like setExternal, but with bits 6 and 7.
		boolean oldSession = (eFlags & SESSION_EFLAG) != 0;
		if (newSession)
			eFlags |= SESSION_EFLAG;
		else
			eFlags &= ~SESSION_EFLAG;
		boolean oldSessionESet = (eFlags & SESSION_ESETFLAG) != 0;
		eFlags |= SESSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					9, oldSession,
					newSession, !oldSessionESet));
	}

	@Override
	public void unsetSession() {
		boolean oldSession = (eFlags & SESSION_EFLAG) != 0;
		boolean oldSessionESet = (eFlags & SESSION_ESETFLAG) != 0;
		eFlags &= ~SESSION_EFLAG;
		eFlags &= ~SESSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					9, oldSession,
					SESSION_EDEFAULT, oldSessionESet));
	}

	@Override
	public boolean isSetSession() {
		return (eFlags & SESSION_ESETFLAG) != 0;
	}

	// Feature IDs: 5 priority, 6 argv0, 7 cpu, 8 external, 9 session
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Primitive values are boxed on return, so cpu comes back as an Integer and the switches
		// as Boolean; IDs 1 to 4 fall through to the parent.
		switch (featureID) {
			case 5:
				return getPriority();
			case 6:
				return getArgv0();
			case 7:
				return getCpu();
			case 8:
				return isExternal();
			case 9:
				return isSession();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue must have the feature's boxed type: an Integer for 7 and a Boolean for 8 and 9.
		// Each case goes through the public setter, so the set bit and the notification are
		// handled there.
		switch (featureID) {
			case 5:
				setPriority((PrioritySpec) newValue);
				return;
			case 6:
				setArgv0((String) newValue);
				return;
			case 7:
				setCpu((Integer) newValue);
				return;
			case 8:
				setExternal((Boolean) newValue);
				return;
			case 9:
				setSession((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 5:
				unsetPriority();
				return;
			case 6:
				unsetArgv0();
				return;
			case 7:
				unsetCpu();
				return;
			case 8:
				unsetExternal();
				return;
			case 9:
				unsetSession();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// The answer comes from the set bits alone, not from comparing values with defaults, so a
		// feature set explicitly to its default reports true.
		switch (featureID) {
			case 5:
				return isSetPriority();
			case 6:
				return isSetArgv0();
			case 7:
				return isSetCpu();
			case 8:
				return isSetExternal();
			case 9:
				return isSetSession();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (priority: ");
		// A feature prints <unset> whenever its set bit is clear. Example: after setCpu(3) and
		// then unsetCpu(), the text shows cpu: <unset>, not 0.
		if ((eFlags & PRIORITY_ESETFLAG) != 0)
			result.append(priority);
		else
			result.append("<unset>");
		result.append(", argv0: ");
		if ((eFlags & ARGV0_ESETFLAG) != 0)
			result.append(argv0);
		else
			result.append("<unset>");
		result.append(", cpu: ");
		if ((eFlags & CPU_ESETFLAG) != 0)
			result.append(cpu);
		else
			result.append("<unset>");
		result.append(", external: ");
		if ((eFlags & EXTERNAL_ESETFLAG) != 0)
			result.append((eFlags & EXTERNAL_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", session: ");
		if ((eFlags & SESSION_ESETFLAG) != 0)
			result.append((eFlags & SESSION_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ScriptCommandImpl
