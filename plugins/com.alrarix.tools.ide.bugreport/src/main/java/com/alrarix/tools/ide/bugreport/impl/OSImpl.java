/*
 * Holds three string attributes of an operating system (name, architecture and version) as an EMF
 * object. Each setter stores the value and, only when eNotificationRequired says so, sends a SET
 * notification with the old value, the new value and the feature id from BugReportPackage. The
 * reflective eGet, eSet, eUnset and eIsSet switch on those same ids and route to the typed
 * accessors, so reflective and typed changes notify alike, while other ids go to EObjectImpl.
 * Every default is null, so unsetting a feature stores null and a feature counts as set only when
 * it is non-null.
 */
package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.OS;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>OS</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.OSImpl#getName <em>Name</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.OSImpl#getArchitecture <em>Architecture</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.OSImpl#getVersion <em>Version</em>}</li>
 * </ul>
 * </p>
 */
public class OSImpl extends EObjectImpl implements OS {
    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * 
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * 
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getArchitecture() <em>Architecture</em>}' attribute.
     * 
     * @see #getArchitecture()
     */
    protected static final String ARCHITECTURE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getArchitecture() <em>Architecture</em>}' attribute.
     * 
     * @see #getArchitecture()
     */
    protected String architecture = ARCHITECTURE_EDEFAULT;

    /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * 
     * @see #getVersion()
     */
    protected static final String VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * 
     * @see #getVersion()
     */
    protected String version = VERSION_EDEFAULT;

    /**
     * Instances come from BugReportFactoryImpl.createOS, which is why the constructor is
     * protected.
     */
    protected OSImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // EObjectImpl uses this EClass as the object's class for reflection.
        return BugReportPackage.Literals.OS;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        // The old value is captured before the assignment, because the notification reports both
        // values.
        String oldName = name;
        name = newName;
        // False when no listener is attached, which skips building the notification object.
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.OS__NAME, oldName, name));
        }
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(String newArchitecture) {
        String oldArchitecture = architecture;
        architecture = newArchitecture;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.OS__ARCHITECTURE, oldArchitecture, architecture));
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.OS__VERSION, oldVersion, version));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // resolve and coreType only matter for references and data conversion; plain string
        // attributes ignore them.
        switch (featureID) {
        case BugReportPackage.OS__NAME:
            return getName();
        case BugReportPackage.OS__ARCHITECTURE:
            return getArchitecture();
        case BugReportPackage.OS__VERSION:
            return getVersion();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case BugReportPackage.OS__NAME:
            // The cast throws ClassCastException for a value that is not a String.
            setName((String) newValue);
            return;
        case BugReportPackage.OS__ARCHITECTURE:
            setArchitecture((String) newValue);
            return;
        case BugReportPackage.OS__VERSION:
            setVersion((String) newValue);
            return;
        }
        // Ids not handled here go to EObjectImpl.
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case BugReportPackage.OS__NAME:
            // Unsetting goes through the setter, so it notifies listeners like a set to null.
            setName(NAME_EDEFAULT);
            return;
        case BugReportPackage.OS__ARCHITECTURE:
            setArchitecture(ARCHITECTURE_EDEFAULT);
            return;
        case BugReportPackage.OS__VERSION:
            setVersion(VERSION_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case BugReportPackage.OS__NAME:
            // With a null default, "set" means non-null: after setName("") the name counts as set,
            // after setName(null) it does not.
            return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
        case BugReportPackage.OS__ARCHITECTURE:
            return ARCHITECTURE_EDEFAULT == null ? architecture != null : !ARCHITECTURE_EDEFAULT.equals(architecture);
        case BugReportPackage.OS__VERSION:
            return VERSION_EDEFAULT == null ? version != null : !VERSION_EDEFAULT.equals(version);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy keeps the base text only, since its attributes are not loaded.
        if (eIsProxy())
            return super.toString();

        // A fresh object appends " (name: null, architecture: null, version: null)" to the base
        // text.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        result.append(name);
        result.append(", architecture: ");
        result.append(architecture);
        result.append(", version: ");
        result.append(version);
        result.append(')');
        return result.toString();
    }

} // OSImpl
