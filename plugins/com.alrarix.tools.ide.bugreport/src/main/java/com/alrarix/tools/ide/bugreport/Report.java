package com.alrarix.tools.ide.bugreport;

import java.util.Date;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Report</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getOs <em>Os</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getDate <em>Date</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getSummary <em>Summary</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getDescription <em>Description</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getError <em>Error</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getAttachments <em>Attachments</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getReporter <em>Reporter</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getProduct <em>Product</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getProperties <em>Properties</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getSeverity <em>Severity</em>}</li>
 * <li>{@link com.alrarix.tools.ide.bugreport.Report#getIssueType <em>Issue Type</em>}</li>
 * </ul>
 *
 * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport()
 * @model annotation="http://www.eclipse.org/emf/2002/Ecore constraints='validSummary validDescription validSeverity validIssueType'"
 * @generated
 */
public interface Report extends EObject {

    /**
     * Returns the value of the '<em><b>Os</b></em>' containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Os</em>' containment reference.
     * @see #setOs(OS)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Os()
     * @model containment="true" required="true"
     * @generated
     */
    OS getOs();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getOs <em>Os</em>}' containment reference.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Os</em>' containment reference.
     * @see #getOs()
     * @generated
     */
    void setOs(OS value);

    /**
     * Returns the value of the '<em><b>Date</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Date</em>' attribute.
     * @see #setDate(Date)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Date()
     * @model required="true"
     * @generated
     */
    Date getDate();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getDate <em>Date</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Date</em>' attribute.
     * @see #getDate()
     * @generated
     */
    void setDate(Date value);

    /**
     * Returns the value of the '<em><b>Summary</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Summary</em>' attribute.
     * @see #setSummary(String)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Summary()
     * @model required="true"
     * @generated
     */
    String getSummary();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getSummary <em>Summary</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Summary</em>' attribute.
     * @see #getSummary()
     * @generated
     */
    void setSummary(String value);

    /**
     * Returns the value of the '<em><b>Severity</b></em>' attribute. The default value is <code>""</code>. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Severity</em>' attribute.
     * @see #setSeverity(String)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Severity()
     * @model default="" required="true"
     * @generated
     */
    String getSeverity();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getSeverity <em>Severity</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Severity</em>' attribute.
     * @see #getSeverity()
     * @generated
     */
    void setSeverity(String value);

    /**
     * Returns the value of the '<em><b>Issue Type</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Issue Type</em>' attribute.
     * @see #setIssueType(String)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_IssueType()
     * @model required="true"
     * @generated
     */
    String getIssueType();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getIssueType <em>Issue Type</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Issue Type</em>' attribute.
     * @see #getIssueType()
     * @generated
     */
    void setIssueType(String value);

    /**
     * Returns the value of the '<em><b>Description</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Description</em>' attribute.
     * @see #setDescription(String)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Description()
     * @model required="true"
     * @generated
     */
    String getDescription();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getDescription <em>Description</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Description</em>' attribute.
     * @see #getDescription()
     * @generated
     */
    void setDescription(String value);

    /**
     * Returns the value of the '<em><b>Error</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Error</em>' attribute.
     * @see #setError(String)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Error()
     * @model
     * @generated
     */
    String getError();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getError <em>Error</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Error</em>' attribute.
     * @see #getError()
     * @generated
     */
    void setError(String value);

    /**
     * Returns the value of the '<em><b>Attachments</b></em>' containment reference list. The list contents are of type
     * {@link com.alrarix.tools.ide.bugreport.Attachment}. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Attachments</em>' containment reference list.
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Attachments()
     * @model type="com.alrarix.tools.ide.bugreport.Attachment" containment="true"
     * @generated
     */
    EList<Attachment> getAttachments();

    /**
     * Returns the value of the '<em><b>Reporter</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @return the value of the '<em>Reporter</em>' containment reference.
     * @see #setReporter(Reporter)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Reporter()
     * @model containment="true" required="true"
     * @generated
     */
    Reporter getReporter();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getReporter <em>Reporter</em>}' containment
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Reporter</em>' containment reference.
     * @see #getReporter()
     * @generated
     */
    void setReporter(Reporter value);

    /**
     * Returns the value of the '<em><b>Product</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @return the value of the '<em>Product</em>' containment reference.
     * @see #setProduct(Product)
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Product()
     * @model containment="true" required="true"
     * @generated
     */
    Product getProduct();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.bugreport.Report#getProduct <em>Product</em>}' containment
     * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param value the new value of the '<em>Product</em>' containment reference.
     * @see #getProduct()
     * @generated
     */
    void setProduct(Product value);

    /**
     * Returns the value of the '<em><b>Properties</b></em>' containment reference list. The list contents are of type
     * {@link com.alrarix.tools.ide.bugreport.Property}. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the value of the '<em>Properties</em>' containment reference list.
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#getReport_Properties()
     * @model type="com.alrarix.tools.ide.bugreport.Property" containment="true"
     * @generated
     */
    EList<Property> getProperties();

} // Report
