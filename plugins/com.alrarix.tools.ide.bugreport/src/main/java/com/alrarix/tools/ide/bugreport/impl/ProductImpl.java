package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.Product;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Product</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.ProductImpl#getName <em>Name</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.ProductImpl#getVersion <em>Version</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.impl.ProductImpl#getBuildId <em>Build Id</em>}</li>
 * </ul>
 * </p>
 */
public class ProductImpl extends EObjectImpl implements Product {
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
     * The default value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
     * 
     * @see #getBuildId()
     */
    protected static final String BUILD_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
     * 
     * @see #getBuildId()
     */
    protected String buildId = BUILD_ID_EDEFAULT;

    /**
     * Instances come from BugReportFactoryImpl.createProduct, which is why the constructor is
     * protected.
     */
    protected ProductImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BugReportPackage.Literals.PRODUCT;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.PRODUCT__NAME, oldName, name));
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.PRODUCT__VERSION, oldVersion, version));
        }
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String newBuildId) {
        String oldBuildId = buildId;
        buildId = newBuildId;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.PRODUCT__BUILD_ID, oldBuildId, buildId));
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case BugReportPackage.PRODUCT__NAME:
            return getName();
        case BugReportPackage.PRODUCT__VERSION:
            return getVersion();
        case BugReportPackage.PRODUCT__BUILD_ID:
            return getBuildId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case BugReportPackage.PRODUCT__NAME:
            setName((String) newValue);
            return;
        case BugReportPackage.PRODUCT__VERSION:
            setVersion((String) newValue);
            return;
        case BugReportPackage.PRODUCT__BUILD_ID:
            setBuildId((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case BugReportPackage.PRODUCT__NAME:
            setName(NAME_EDEFAULT);
            return;
        case BugReportPackage.PRODUCT__VERSION:
            setVersion(VERSION_EDEFAULT);
            return;
        case BugReportPackage.PRODUCT__BUILD_ID:
            setBuildId(BUILD_ID_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case BugReportPackage.PRODUCT__NAME:
            return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
        case BugReportPackage.PRODUCT__VERSION:
            return VERSION_EDEFAULT == null ? version != null : !VERSION_EDEFAULT.equals(version);
        case BugReportPackage.PRODUCT__BUILD_ID:
            return BUILD_ID_EDEFAULT == null ? buildId != null : !BUILD_ID_EDEFAULT.equals(buildId);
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
        result.append(", version: ");
        result.append(version);
        result.append(", buildId: ");
        result.append(buildId);
        result.append(')');
        return result.toString();
    }

} // ProductImpl
