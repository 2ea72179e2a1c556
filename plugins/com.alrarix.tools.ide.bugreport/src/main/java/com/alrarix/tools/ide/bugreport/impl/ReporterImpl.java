package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.Reporter;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Reporter</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.ReporterImpl#getName <em>Name</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.ReporterImpl#getEmail <em>Email</em>}</li>
 * </ul>
 * </p>
 */
public class ReporterImpl extends EObjectImpl implements Reporter {
    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * 
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * 
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getEmail() <em>Email</em>}' attribute.
     * 
     * @see #getEmail()
     */
    protected static final String EMAIL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEmail() <em>Email</em>}' attribute.
     * 
     * @see #getEmail()
     */
    protected String email = EMAIL_EDEFAULT;

    /**
     * Instances come from BugReportFactoryImpl.createReporter, which is why the constructor is
     * protected.
     */
    protected ReporterImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BugReportPackage.Literals.REPORTER;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORTER__NAME, oldName, name));
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String newEmail) {
        String oldEmail = email;
        email = newEmail;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORTER__EMAIL, oldEmail, email));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case BugReportPackage.REPORTER__NAME:
            return getName();
        case BugReportPackage.REPORTER__EMAIL:
            return getEmail();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case BugReportPackage.REPORTER__NAME:
            setName((String) newValue);
            return;
        case BugReportPackage.REPORTER__EMAIL:
            setEmail((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case BugReportPackage.REPORTER__NAME:
            setName(NAME_EDEFAULT);
            return;
        case BugReportPackage.REPORTER__EMAIL:
            setEmail(EMAIL_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case BugReportPackage.REPORTER__NAME:
            return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
        case BugReportPackage.REPORTER__EMAIL:
            return EMAIL_EDEFAULT == null ? email != null : !EMAIL_EDEFAULT.equals(email);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        result.append(name);
        result.append(", email: ");
        result.append(email);
        result.append(')');
        return result.toString();
    }

} // ReporterImpl
