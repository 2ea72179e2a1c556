/*
 * EMF model object for a file attached to a bug report. It stores the source path, description and
 * target path, and it computes the effective target path and absolute source path on every read.
 * Changing either path also sends a notification for the derived effective target path, so
 * listeners on it stay current. The reflective methods dispatch on feature IDs 0 to 4 and pass any
 * other ID to EObjectImpl.
 */
package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.Attachment;
import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Attachment</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl#getSourcePath
 * <em>Source Path</em>}</li>
 * <li>
 * {@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl#getDescription
 * <em>Description</em>}</li>
 * <li>
 * {@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl#getTargetPath
 * <em>Target Path</em>}</li>
 * <li>
 * {@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl#getEffectiveTargetPath
 * <em>Effective Target Path</em>}</li>
 * <li>
 * {@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl#getAbsoluteSourcePath <em>Absolute
 * Source Path</em>}</li>
 * </ul>
 * </p>
 * Feature IDs: 0 source path, 1 description, 2 target path,
 * 3 effective target path, 4 absolute source path.
 */
public class AttachmentImpl extends EObjectImpl implements Attachment {
    /**
     * The default value of the '{@link #getSourcePath() <em>Source Path</em>}'
     * attribute.
     * 
     * @see #getSourcePath()
     */
    protected static final String SOURCE_PATH_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSourcePath() <em>Source Path</em>}'
     * attribute.
     * 
     * @see #getSourcePath()
     */
    protected String sourcePath = SOURCE_PATH_EDEFAULT;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}'
     * attribute.
     * 
     * @see #getDescription()
     */
    protected static final String DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}'
     * attribute.
     * 
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The default value of the '{@link #getTargetPath() <em>Target Path</em>}'
     * attribute.
     * 
     * @see #getTargetPath()
     */
    protected static final String TARGET_PATH_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTargetPath() <em>Target Path</em>}'
     * attribute.
     * 
     * @see #getTargetPath()
     */
    protected String targetPath = TARGET_PATH_EDEFAULT;

    /**
     * The default value of the '{@link #getEffectiveTargetPath()
     * <em>Effective Target Path</em>}' attribute.
     * 
     * @see #getEffectiveTargetPath()
     */
    protected static final String EFFECTIVE_TARGET_PATH_EDEFAULT = null;

    /**
     * The default value of the '{@link #getAbsoluteSourcePath()
     * <em>Absolute Source Path</em>}' attribute.
     * 
     * @see #getAbsoluteSourcePath()
     */
    protected static final String ABSOLUTE_SOURCE_PATH_EDEFAULT = null;

    /**
     * Protected, so instances come from the model factory, whose createAttachment calls this.
     */
    protected AttachmentImpl() {
        super();
    }

    /**
     * Binds this object to the ATTACHMENT class of the package, which EMF reflection uses to
     * resolve its features.
     */
    @Override
    protected EClass eStaticClass() {
        return BugReportPackage.Literals.ATTACHMENT;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String newSourcePath) {
        // The effective target path is derived from the source path, so it is read before the
        // field changes; reading it afterwards would give the new value, and the notification
        // would show no change.
        String oldEffectiveTargetPath = null;
        oldEffectiveTargetPath = getEffectiveTargetPath();
        String oldSourcePath = sourcePath;
        sourcePath = newSourcePath;
        // Two notifications go out, feature 0 for the source path and feature 3 for the recomputed
        // effective target path; both are skipped when nothing is listening.
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldSourcePath,
                    sourcePath));
            eNotify(new ENotificationImpl(this, Notification.SET,
                    3,
                    oldEffectiveTargetPath, getEffectiveTargetPath()));
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * The description feeds no derived feature, so only feature 1 is announced.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1, oldDescription,
                    description));
        }
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String newTargetPath) {
        String oldEffectiveTargetPath = null;
        // As in setSourcePath, the effective target path is read before the change, because a
        // target path that becomes blank or non-blank changes it.
        oldEffectiveTargetPath = getEffectiveTargetPath();
        String oldTargetPath = targetPath;
        targetPath = newTargetPath;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2, oldTargetPath,
                    targetPath));
            // Announced as feature 3 with the value recomputed after the change.
            eNotify(new ENotificationImpl(this, Notification.SET,
                    3,
                    oldEffectiveTargetPath, getEffectiveTargetPath()));
        }
    }

    /**
     * Returns the target path unless BugReportModelPlugin.isBlank judges it blank, in which case
     * the last segment of the source path is used: target "" with source "logs/run/a.log" gives
     * "a.log". If both are blank, the target path is returned as is, which may be null.
     */
    public String getEffectiveTargetPath() {
        String result = getTargetPath();

        if (BugReportModelPlugin.isBlank(result) && !BugReportModelPlugin.isBlank(getSourcePath())) {
            result = new Path(sourcePath).lastSegment();
        }
        return result;
    }

    public String getAbsoluteSourcePath() {
        IPath absPath = null;
        String sourcePath = getSourcePath();

        // A null source path gives a null result.
        if (sourcePath != null) {
            IPath path = new Path(sourcePath);

            // Absolute paths are returned unchanged, and relative ones are resolved against the
            // folder of the report file.
            if (path.isAbsolute()) {
                absPath = path;
            } else {
                // Maps the platform URI of the containing resource to a workspace file and takes
                // its file system location, so this needs eResource() to be non-null.
                IPath reportPath = ResourcesPlugin.getWorkspace().getRoot()
                        .getFile(new Path(eResource().getURI().toPlatformString(true))).getLocation();

                // Dropping the last segment removes the report file name: a report located at
                // /ws/proj/r.br with source "logs/a.log" gives "/ws/proj/logs/a.log".
                absPath = reportPath.removeLastSegments(1).append(path);
            }
        }
        return (absPath == null) ? null : absPath.toString();
    }

    /**
     * Reflective read: IDs 0 to 2 return stored fields, while 3 and 4 compute their derived
     * values.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 0:
            return getSourcePath();
        case 1:
            return getDescription();
        case 2:
            return getTargetPath();
        case 3:
            return getEffectiveTargetPath();
        case 4:
            return getAbsoluteSourcePath();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Only IDs 0 to 2 are writable; the derived features 3 and 4, and any unknown IDs, go to the
     * superclass.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 0:
            setSourcePath((String) newValue);
            return;
        case 1:
            setDescription((String) newValue);
            return;
        case 2:
            setTargetPath((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Unsetting restores the null defaults through the setters, so the same notifications fire,
     * including the one for feature 3.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
        case 0:
            setSourcePath(SOURCE_PATH_EDEFAULT);
            return;
        case 1:
            setDescription(DESCRIPTION_EDEFAULT);
            return;
        case 2:
            setTargetPath(TARGET_PATH_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * With null defaults each check reduces to a non-null test. The derived features count as set
     * whenever their computed value is non-null, so feature 4 needs the same resource lookup as
     * getAbsoluteSourcePath.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 0:
            return SOURCE_PATH_EDEFAULT == null ? sourcePath != null
                    : !SOURCE_PATH_EDEFAULT.equals(sourcePath);
        case 1:
            return DESCRIPTION_EDEFAULT == null ? description != null
                    : !DESCRIPTION_EDEFAULT.equals(description);
        case 2:
            return TARGET_PATH_EDEFAULT == null ? targetPath != null
                    : !TARGET_PATH_EDEFAULT.equals(targetPath);
        case 3:
            return EFFECTIVE_TARGET_PATH_EDEFAULT == null ? getEffectiveTargetPath() != null
                    : !EFFECTIVE_TARGET_PATH_EDEFAULT.equals(getEffectiveTargetPath());
        case 4:
            return ABSOLUTE_SOURCE_PATH_EDEFAULT == null ? getAbsoluteSourcePath() != null
                    : !ABSOLUTE_SOURCE_PATH_EDEFAULT
                            .equals(getAbsoluteSourcePath());
        }
        return super.eIsSet(featureID);
    }

    /**
     * Lists only the three stored attributes and leaves out the derived values; proxies fall back
     * to the superclass text.
     */
    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (sourcePath: ");
        result.append(sourcePath);
        result.append(", description: ");
        result.append(description);
        result.append(", targetPath: ");
        result.append(targetPath);
        result.append(')');
        return result.toString();
    }

} // AttachmentImpl
