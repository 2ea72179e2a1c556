/*
 * Implements the Report model object on top of EMF's EObjectImpl. Six attributes (date, summary,
 * description, error, severity, issue type) live in plain fields, and each setter sends a SET
 * notification when listeners are attached. Reporter, OS and product are single contained
 * children, and attachments and properties are containment lists. The setters for the single
 * children work with each child's own inverse calls and gather every notification into one
 * NotificationChain before it is sent. The reflective eGet, eSet, eUnset and eIsSet methods map
 * BugReportPackage feature IDs onto the typed accessors, and eInverseRemove is the callback that
 * detaches a child leaving this report.
 */
package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.Attachment;
import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.OS;
import com.alrarix.tools.ide.bugreport.Product;
import com.alrarix.tools.ide.bugreport.Property;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.Reporter;

import java.util.Collection;
import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Report</b></em>'.
 * <p>
 * The reporter, OS, product, attachments and properties are contained in the report, so a copy of
 * the report copies them too.
 * </p>
 */
public class ReportImpl extends EObjectImpl implements Report {
    /**
     * The default value of the '{@link #getDate() <em>Date</em>}' attribute.
     */
    protected static final Date DATE_EDEFAULT = null;

    /**
     * Holds the exact Date reference passed to setDate, because setDate assigns it without
     * copying; null means no date.
     */
    protected Date date = DATE_EDEFAULT;

    /**
     * The default value of the '{@link #getSummary() <em>Summary</em>}' attribute.
     */
    protected static final String SUMMARY_EDEFAULT = null;

    protected String summary = SUMMARY_EDEFAULT;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     */
    protected static final String DESCRIPTION_EDEFAULT = null;

    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The default value of the '{@link #getError() <em>Error</em>}' attribute.
     */
    protected static final String ERROR_EDEFAULT = null;

    protected String error = ERROR_EDEFAULT;

    /**
     * The default value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
     */
    protected static final String SEVERITY_EDEFAULT = "";

    /**
     * Unlike the other string attributes, severity starts from a non-null default, so eIsSet
     * compares it with equals rather than with a null check.
     */
    protected String severity = SEVERITY_EDEFAULT;

    /**
     * The default value of the '{@link #getIssueType() <em>IssueType</em>}' attribute.
     */
    protected static final String ISSUE_TYPE_EDEFAULT = null;

    protected String issueType = ISSUE_TYPE_EDEFAULT;

    /**
     * Contained child. It is only assigned through basicSetReporter, so that setReporter and
     * eInverseRemove both keep this field in step with the child's container link.
     */
    protected Reporter reporter;

    protected OS os;

    protected Product product;

    /**
     * Stays null until getAttachments first runs. eIsSet reads the field directly so that asking
     * whether the feature is set never allocates the list.
     */
    protected EList<Attachment> attachments;

    protected EList<Property> properties;

    /**
     * Instances come from BugReportFactoryImpl.createReport, which is why the constructor is
     * protected.
     */
    protected ReportImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // The reflective machinery resolves feature IDs such as REPORT__DATE against this
        // metaclass, so it must match the IDs used in the switches below.
        return BugReportPackage.Literals.REPORT;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Notifies even when the new date equals the old one; listeners get a SET with old and new
     * values either way.
     */
    public void setDate(Date newDate) {
        Date oldDate = date;
        date = newDate;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__DATE, oldDate, date));
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String newSummary) {
        String oldSummary = summary;
        summary = newSummary;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__SUMMARY, oldSummary, summary));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__DESCRIPTION, oldDescription, description));
    }

    public String getError() {
        return error;
    }

    public void setError(String newError) {
        String oldError = error;
        error = newError;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__ERROR, oldError, error));
    }

    public String getSeverity() {
        return severity;
    }

    /**
     * Accepts null. Because the default is non-null, a null severity later counts as set in
     * eIsSet.
     */
    public void setSeverity(String newSeverity) {
        String oldSeverity = severity;
        severity = newSeverity;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__SEVERITY, oldSeverity, severity));
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String newIssueType) {
        String oldIssueType = issueType;
        issueType = newIssueType;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__ISSUE_TYPE, oldIssueType, issueType));
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * Swaps the field without touching the child's container pointer. It appends its notification
     * to msgs, or starts a chain when msgs is null, and the caller must dispatch the returned
     * chain. setReporter and eInverseRemove both use it.
     */
    public NotificationChain basicSetReporter(Reporter newReporter, NotificationChain msgs) {
        Reporter oldReporter = reporter;
        reporter = newReporter;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__REPORTER, oldReporter, newReporter);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    public void setReporter(Reporter newReporter) {
        // The old value is released from this container and the new one taken from its former
        // container before it is set.
        if (newReporter != reporter) {
            NotificationChain msgs = null;
            if (reporter != null)
                msgs = ((InternalEObject) reporter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BugReportPackage.REPORT__REPORTER, null, msgs);
            if (newReporter != null)
                msgs = ((InternalEObject) newReporter).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BugReportPackage.REPORT__REPORTER, null, msgs);
            // The field is assigned only after both inverse calls, so all notifications from the
            // old child, the new child and this report reach listeners as one chain.
            msgs = basicSetReporter(newReporter, msgs);
            // msgs stays null when no listener needed a notification, so there is nothing to
            // dispatch.
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__REPORTER, newReporter, newReporter));
    }

    public OS getOs() {
        return os;
    }

    /**
     * Same role as basicSetReporter, for the OS child: swaps the field and queues a notification
     * without changing containment.
     */
    public NotificationChain basicSetOs(OS newOs, NotificationChain msgs) {
        OS oldOs = os;
        os = newOs;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__OS, oldOs, newOs);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Follows the same order as setReporter. For example, setOs(null) with an existing os runs
     * only the inverse remove on the old OS, then basicSetOs(null), then one dispatch.
     */
    public void setOs(OS newOs) {
        // The old value is released from this container and the new one taken from its former
        // container before it is set.
        if (newOs != os) {
            NotificationChain msgs = null;
            if (os != null)
                msgs = ((InternalEObject) os).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BugReportPackage.REPORT__OS, null, msgs);
            if (newOs != null)
                msgs = ((InternalEObject) newOs).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BugReportPackage.REPORT__OS, null, msgs);
            msgs = basicSetOs(newOs, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__OS, newOs, newOs));
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Same role as basicSetReporter, for the product child.
     */
    public NotificationChain basicSetProduct(Product newProduct, NotificationChain msgs) {
        Product oldProduct = product;
        product = newProduct;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__PRODUCT, oldProduct, newProduct);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Follows the same order as setReporter: release the old product, take in the new one, assign
     * the field, then dispatch once.
     */
    public void setProduct(Product newProduct) {
        // The old value is released from this container and the new one taken from its former
        // container before it is set.
        if (newProduct != product) {
            NotificationChain msgs = null;
            if (product != null)
                msgs = ((InternalEObject) product).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - BugReportPackage.REPORT__PRODUCT, null, msgs);
            if (newProduct != null)
                msgs = ((InternalEObject) newProduct).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - BugReportPackage.REPORT__PRODUCT, null, msgs);
            msgs = basicSetProduct(newProduct, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, BugReportPackage.REPORT__PRODUCT, newProduct, newProduct));
    }

    public EList<Attachment> getAttachments() {
        if (attachments == null) {
            // The containment list makes this report the container of every element added, and the
            // feature ID passed in lets it raise notifications under REPORT__ATTACHMENTS.
            attachments = new EObjectContainmentEList<Attachment>(Attachment.class, this, BugReportPackage.REPORT__ATTACHMENTS);
        }
        return attachments;
    }

    public EList<Property> getProperties() {
        if (properties == null) {
            // Created lazily like attachments; elements added here become contained by this report
            // under REPORT__PROPERTIES.
            properties = new EObjectContainmentEList<Property>(Property.class, this, BugReportPackage.REPORT__PROPERTIES);
        }
        return properties;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
        case BugReportPackage.REPORT__ATTACHMENTS:
            return ((InternalEList<?>) getAttachments()).basicRemove(otherEnd, msgs);
        case BugReportPackage.REPORT__PROPERTIES:
            return ((InternalEList<?>) getProperties()).basicRemove(otherEnd, msgs);
        case BugReportPackage.REPORT__REPORTER:
            return basicSetReporter(null, msgs);
        case BugReportPackage.REPORT__OS:
            return basicSetOs(null, msgs);
        case BugReportPackage.REPORT__PRODUCT:
            return basicSetProduct(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The many-valued features return the live containment lists, which are created on demand,
        // so a caller's edits to the returned list change this report directly.
        switch (featureID) {
        case BugReportPackage.REPORT__DATE:
            return getDate();
        case BugReportPackage.REPORT__SUMMARY:
            return getSummary();
        case BugReportPackage.REPORT__DESCRIPTION:
            return getDescription();
        case BugReportPackage.REPORT__ERROR:
            return getError();
        case BugReportPackage.REPORT__ATTACHMENTS:
            return getAttachments();
        case BugReportPackage.REPORT__REPORTER:
            return getReporter();
        case BugReportPackage.REPORT__OS:
            return getOs();
        case BugReportPackage.REPORT__PRODUCT:
            return getProduct();
        case BugReportPackage.REPORT__PROPERTIES:
            return getProperties();
        case BugReportPackage.REPORT__SEVERITY:
            return getSeverity();
        case BugReportPackage.REPORT__ISSUE_TYPE:
            return getIssueType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case BugReportPackage.REPORT__DATE:
            setDate((Date) newValue);
            return;
        case BugReportPackage.REPORT__SUMMARY:
            setSummary((String) newValue);
            return;
        case BugReportPackage.REPORT__DESCRIPTION:
            setDescription((String) newValue);
            return;
        case BugReportPackage.REPORT__ERROR:
            setError((String) newValue);
            return;
        case BugReportPackage.REPORT__ATTACHMENTS:
            // Clearing first removes the old attachments from containment before addAll adopts the
            // new ones, so the list ends up holding exactly the given collection's elements.
            getAttachments().clear();
            getAttachments().addAll((Collection<? extends Attachment>) newValue);
            return;
        case BugReportPackage.REPORT__REPORTER:
            setReporter((Reporter) newValue);
            return;
        case BugReportPackage.REPORT__OS:
            setOs((OS) newValue);
            return;
        case BugReportPackage.REPORT__PRODUCT:
            setProduct((Product) newValue);
            return;
        case BugReportPackage.REPORT__PROPERTIES:
            // Same replace-all pattern as attachments: old properties lose this report as
            // container, then the new ones are added.
            getProperties().clear();
            getProperties().addAll((Collection<? extends Property>) newValue);
            return;
        case BugReportPackage.REPORT__SEVERITY:
            setSeverity((String) newValue);
            return;
        case BugReportPackage.REPORT__ISSUE_TYPE:
            setIssueType((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Restores each attribute to its default. The single children are set to null through
        // their setters, so they are released from containment and notifications are sent, and the
        // lists are emptied rather than discarded.
        switch (featureID) {
        case BugReportPackage.REPORT__DATE:
            setDate(DATE_EDEFAULT);
            return;
        case BugReportPackage.REPORT__SUMMARY:
            setSummary(SUMMARY_EDEFAULT);
            return;
        case BugReportPackage.REPORT__DESCRIPTION:
            setDescription(DESCRIPTION_EDEFAULT);
            return;
        case BugReportPackage.REPORT__ERROR:
            setError(ERROR_EDEFAULT);
            return;
        case BugReportPackage.REPORT__ATTACHMENTS:
            getAttachments().clear();
            return;
        case BugReportPackage.REPORT__REPORTER:
            setReporter((Reporter) null);
            return;
        case BugReportPackage.REPORT__OS:
            setOs((OS) null);
            return;
        case BugReportPackage.REPORT__PRODUCT:
            setProduct((Product) null);
            return;
        case BugReportPackage.REPORT__PROPERTIES:
            getProperties().clear();
            return;
        case BugReportPackage.REPORT__SEVERITY:
            setSeverity(SEVERITY_EDEFAULT);
            return;
        case BugReportPackage.REPORT__ISSUE_TYPE:
            setIssueType(ISSUE_TYPE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports whether a feature differs from its default: the lists count as set only if
        // created and not empty, and the children count as set when non-null.
        switch (featureID) {
        case BugReportPackage.REPORT__DATE:
            return DATE_EDEFAULT == null ? date != null : !DATE_EDEFAULT.equals(date);
        case BugReportPackage.REPORT__SUMMARY:
            return SUMMARY_EDEFAULT == null ? summary != null : !SUMMARY_EDEFAULT.equals(summary);
        case BugReportPackage.REPORT__DESCRIPTION:
            return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
        case BugReportPackage.REPORT__ERROR:
            return ERROR_EDEFAULT == null ? error != null : !ERROR_EDEFAULT.equals(error);
        case BugReportPackage.REPORT__ATTACHMENTS:
            // For example, a report whose getAttachments was never called has a null field here,
            // so the result is false and no list is created.
            return attachments != null && !attachments.isEmpty();
        case BugReportPackage.REPORT__REPORTER:
            return reporter != null;
        case BugReportPackage.REPORT__OS:
            return os != null;
        case BugReportPackage.REPORT__PRODUCT:
            return product != null;
        case BugReportPackage.REPORT__PROPERTIES:
            return properties != null && !properties.isEmpty();
        case BugReportPackage.REPORT__SEVERITY:
            // For example, a severity of null makes the default's equals return false, so this
            // returns true; only a severity equal to the default returns false.
            return SEVERITY_EDEFAULT == null ? severity != null : !SEVERITY_EDEFAULT.equals(severity);
        case BugReportPackage.REPORT__ISSUE_TYPE:
            return ISSUE_TYPE_EDEFAULT == null ? issueType != null : !ISSUE_TYPE_EDEFAULT.equals(issueType);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy has not loaded its attribute values, so only the base description, which
        // includes the proxy URI, is returned.
        if (eIsProxy())
            return super.toString();

        // Appends only the attribute fields; the reporter, OS, product and the two lists are left
        // out of the text.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (date: ");
        result.append(date);
        result.append(", summary: ");
        result.append(summary);
        result.append(", description: ");
        result.append(description);
        result.append(", error: ");
        result.append(error);
        result.append(", severity: ");
        result.append(severity);
        result.append(", issueType: ");
        result.append(issueType);
        result.append(')');
        return result.toString();
    }

} // ReportImpl
