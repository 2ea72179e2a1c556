package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.Property;
import com.alrarix.tools.ide.bugreport.PropertyType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Property</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.PropertyImpl#getName <em>Name</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.PropertyImpl#getValue <em>Value</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.PropertyImpl#getType <em>Type</em>}</li>
 * </ul>
 * </p>
 */
public class PropertyImpl extends EObjectImpl implements Property {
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
     * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
     * 
     * @see #getValue()
     */
    protected static final String VALUE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
     * 
     * @see #getValue()
     */
    protected String value = VALUE_EDEFAULT;

    /**
     * The default value of the '{@link #getType() <em>Type</em>}' attribute.
     * 
     * @see #getType()
     */
    protected static final PropertyType TYPE_EDEFAULT = PropertyType.USER;

    /**
     * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
     * 
     * @see #getType()
     */
    protected PropertyType type = TYPE_EDEFAULT;

    /**
     * Instances come from BugReportFactoryImpl.createProperty, which is why the constructor is
     * protected.
     */
    protected PropertyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BugReportPackage.Literals.PROPERTY;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.PROPERTY__NAME, oldName, name));
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        String oldValue = value;
        value = newValue;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.PROPERTY__VALUE, oldValue, value));
        }
    }

    public PropertyType getType() {
        return type;
    }

    public void setType(PropertyType newType) {
        PropertyType oldType = type;
        type = newType == null ? TYPE_EDEFAULT : newType;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.PROPERTY__TYPE, oldType, type));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case BugReportPackage.PROPERTY__NAME:
            return getName();
        case BugReportPackage.PROPERTY__VALUE:
            return getValue();
        case BugReportPackage.PROPERTY__TYPE:
            return getType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case BugReportPackage.PROPERTY__NAME:
            setName((String) newValue);
            return;
        case BugReportPackage.PROPERTY__VALUE:
            setValue((String) newValue);
            return;
        case BugReportPackage.PROPERTY__TYPE:
            setType((PropertyType) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case BugReportPackage.PROPERTY__NAME:
            setName(NAME_EDEFAULT);
            return;
        case BugReportPackage.PROPERTY__VALUE:
            setValue(VALUE_EDEFAULT);
            return;
        case BugReportPackage.PROPERTY__TYPE:
            setType(TYPE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case BugReportPackage.PROPERTY__NAME:
            return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
        case BugReportPackage.PROPERTY__VALUE:
            return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
        case BugReportPackage.PROPERTY__TYPE:
            return type != TYPE_EDEFAULT;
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
        result.append(", value: ");
        result.append(value);
        result.append(", type: ");
        result.append(type);
        result.append(')');
        return result.toString();
    }

} // PropertyImpl
