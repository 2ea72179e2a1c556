package com.alrarix.tools.ide.bugreport;

import com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.alrarix.tools.ide.bugreport.BugReportFactory
 * @generated
 */
public interface BugReportPackage extends EPackage {
    String eNAME = "bugreport";

    String eNS_URI = "http://www.alrarix.com/schemas/bugreport/1.0";

    String eNS_PREFIX = "bugreport";

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> This field or method will only
     * exist if the package is in the same plug-in as the model code. <!-- end-user-doc -->
     * @generated
     */
    BugReportPackage eINSTANCE = BugReportPackageImpl.init();

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.impl.ReportImpl <em>Report</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.impl.ReportImpl
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getReport()
     * @generated
     */
    int REPORT = 0;

    /**
     * The feature id for the '<em><b>Date</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__DATE = 0;

    /**
     * The feature id for the '<em><b>Summary</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__SUMMARY = 1;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__DESCRIPTION = 2;

    /**
     * The feature id for the '<em><b>Error</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__ERROR = 3;

    /**
     * The feature id for the '<em><b>Attachments</b></em>' containment reference list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__ATTACHMENTS = 4;

    /**
     * The feature id for the '<em><b>Reporter</b></em>' containment reference. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__REPORTER = 5;

    /**
     * The feature id for the '<em><b>Os</b></em>' containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__OS = 6;

    /**
     * The feature id for the '<em><b>Product</b></em>' containment reference. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * @generated
     * @ordered
     */
    int REPORT__PRODUCT = 7;

    /**
     * The feature id for the '<em><b>Properties</b></em>' containment reference list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__PROPERTIES = 8;

    /**
     * The feature id for the '<em><b>Severity</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__SEVERITY = 9;

    /**
     * The feature id for the '<em><b>Issue Type</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT__ISSUE_TYPE = 10;

    /**
     * The number of structural features of the '<em>Report</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORT_FEATURE_COUNT = 11;

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl <em>Attachment</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.impl.AttachmentImpl
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getAttachment()
     * @generated
     */
    int ATTACHMENT = 1;

    /**
     * The feature id for the '<em><b>Source Path</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ATTACHMENT__SOURCE_PATH = 0;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ATTACHMENT__DESCRIPTION = 1;

    /**
     * The feature id for the '<em><b>Target Path</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ATTACHMENT__TARGET_PATH = 2;

    /**
     * The feature id for the '<em><b>Effective Target Path</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    int ATTACHMENT__EFFECTIVE_TARGET_PATH = 3;

    /**
     * The feature id for the '<em><b>Absolute Source Path</b></em>' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    int ATTACHMENT__ABSOLUTE_SOURCE_PATH = 4;

    /**
     * The number of structural features of the '<em>Attachment</em>' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @generated
     * @ordered
     */
    int ATTACHMENT_FEATURE_COUNT = 5;

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.impl.ReporterImpl <em>Reporter</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.impl.ReporterImpl
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getReporter()
     * @generated
     */
    int REPORTER = 2;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORTER__NAME = 0;

    /**
     * The feature id for the '<em><b>Email</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORTER__EMAIL = 1;

    /**
     * The number of structural features of the '<em>Reporter</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int REPORTER_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.impl.OSImpl <em>OS</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.impl.OSImpl
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getOS()
     * @generated
     */
    int OS = 3;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int OS__NAME = 0;

    /**
     * The feature id for the '<em><b>Architecture</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int OS__ARCHITECTURE = 1;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int OS__VERSION = 2;

    /**
     * The number of structural features of the '<em>OS</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int OS_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.impl.ProductImpl <em>Product</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.impl.ProductImpl
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getProduct()
     * @generated
     */
    int PRODUCT = 4;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PRODUCT__NAME = 0;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PRODUCT__VERSION = 1;

    /**
     * The feature id for the '<em><b>Build Id</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PRODUCT__BUILD_ID = 2;

    /**
     * The number of structural features of the '<em>Product</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PRODUCT_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.impl.PropertyImpl <em>Property</em>}' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.impl.PropertyImpl
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getProperty()
     * @generated
     */
    int PROPERTY = 5;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROPERTY__NAME = 0;

    /**
     * The feature id for the '<em><b>Value</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROPERTY__VALUE = 1;

    /**
     * The feature id for the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROPERTY__TYPE = 2;

    /**
     * The number of structural features of the '<em>Property</em>' class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int PROPERTY_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '{@link com.alrarix.tools.ide.bugreport.PropertyType <em>Property Type</em>}' enum.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see com.alrarix.tools.ide.bugreport.PropertyType
     * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getPropertyType()
     * @generated
     */
    int PROPERTY_TYPE = 6;

    /**
     * Returns the meta object for class '{@link com.alrarix.tools.ide.bugreport.Report <em>Report</em>}'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Report</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report
     * @generated
     */
    EClass getReport();

    /**
     * Returns the meta object for the containment reference '{@link com.alrarix.tools.ide.bugreport.Report#getOs <em>Os</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the containment reference '<em>Os</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getOs()
     * @see #getReport()
     * @generated
     */
    EReference getReport_Os();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Report#getDate <em>Date</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Date</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getDate()
     * @see #getReport()
     * @generated
     */
    EAttribute getReport_Date();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Report#getSummary <em>Summary</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Summary</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getSummary()
     * @see #getReport()
     * @generated
     */
    EAttribute getReport_Summary();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Report#getDescription <em>Description</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getDescription()
     * @see #getReport()
     * @generated
     */
    EAttribute getReport_Description();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Report#getError <em>Error</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Error</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getError()
     * @see #getReport()
     * @generated
     */
    EAttribute getReport_Error();

    /**
     * Returns the meta object for the containment reference list '{@link com.alrarix.tools.ide.bugreport.Report#getAttachments
     * <em>Attachments</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Attachments</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getAttachments()
     * @see #getReport()
     * @generated
     */
    EReference getReport_Attachments();

    /**
     * Returns the meta object for the containment reference '{@link com.alrarix.tools.ide.bugreport.Report#getReporter <em>Reporter</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the containment reference '<em>Reporter</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getReporter()
     * @see #getReport()
     * @generated
     */
    EReference getReport_Reporter();

    /**
     * Returns the meta object for the containment reference '{@link com.alrarix.tools.ide.bugreport.Report#getProduct <em>Product</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the containment reference '<em>Product</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getProduct()
     * @see #getReport()
     * @generated
     */
    EReference getReport_Product();

    /**
     * Returns the meta object for the containment reference list '{@link com.alrarix.tools.ide.bugreport.Report#getProperties
     * <em>Properties</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Properties</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getProperties()
     * @see #getReport()
     * @generated
     */
    EReference getReport_Properties();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Report#getSeverity <em>Severity</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Severity</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getSeverity()
     * @see #getReport()
     * @generated
     */
    EAttribute getReport_Severity();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Report#getIssueType <em>Issue Type</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Issue Type</em>'.
     * @see com.alrarix.tools.ide.bugreport.Report#getIssueType()
     * @see #getReport()
     * @generated
     */
    EAttribute getReport_IssueType();

    /**
     * Returns the meta object for class '{@link com.alrarix.tools.ide.bugreport.Attachment <em>Attachment</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Attachment</em>'.
     * @see com.alrarix.tools.ide.bugreport.Attachment
     * @generated
     */
    EClass getAttachment();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Attachment#getSourcePath <em>Source Path</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Source Path</em>'.
     * @see com.alrarix.tools.ide.bugreport.Attachment#getSourcePath()
     * @see #getAttachment()
     * @generated
     */
    EAttribute getAttachment_SourcePath();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Attachment#getDescription <em>Description</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see com.alrarix.tools.ide.bugreport.Attachment#getDescription()
     * @see #getAttachment()
     * @generated
     */
    EAttribute getAttachment_Description();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Attachment#getTargetPath <em>Target Path</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Target Path</em>'.
     * @see com.alrarix.tools.ide.bugreport.Attachment#getTargetPath()
     * @see #getAttachment()
     * @generated
     */
    EAttribute getAttachment_TargetPath();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Attachment#getEffectiveTargetPath
     * <em>Effective Target Path</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Effective Target Path</em>'.
     * @see com.alrarix.tools.ide.bugreport.Attachment#getEffectiveTargetPath()
     * @see #getAttachment()
     * @generated
     */
    EAttribute getAttachment_EffectiveTargetPath();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Attachment#getAbsoluteSourcePath
     * <em>Absolute Source Path</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Absolute Source Path</em>'.
     * @see com.alrarix.tools.ide.bugreport.Attachment#getAbsoluteSourcePath()
     * @see #getAttachment()
     * @generated
     */
    EAttribute getAttachment_AbsoluteSourcePath();

    /**
     * Returns the meta object for class '{@link com.alrarix.tools.ide.bugreport.Reporter <em>Reporter</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Reporter</em>'.
     * @see com.alrarix.tools.ide.bugreport.Reporter
     * @generated
     */
    EClass getReporter();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Reporter#getName <em>Name</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.alrarix.tools.ide.bugreport.Reporter#getName()
     * @see #getReporter()
     * @generated
     */
    EAttribute getReporter_Name();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Reporter#getEmail <em>Email</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Email</em>'.
     * @see com.alrarix.tools.ide.bugreport.Reporter#getEmail()
     * @see #getReporter()
     * @generated
     */
    EAttribute getReporter_Email();

    /**
     * Returns the meta object for class '{@link com.alrarix.tools.ide.bugreport.OS <em>OS</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>OS</em>'.
     * @see com.alrarix.tools.ide.bugreport.OS
     * @generated
     */
    EClass getOS();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.OS#getName <em>Name</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.alrarix.tools.ide.bugreport.OS#getName()
     * @see #getOS()
     * @generated
     */
    EAttribute getOS_Name();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.OS#getArchitecture <em>Architecture</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Architecture</em>'.
     * @see com.alrarix.tools.ide.bugreport.OS#getArchitecture()
     * @see #getOS()
     * @generated
     */
    EAttribute getOS_Architecture();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.OS#getVersion <em>Version</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Version</em>'.
     * @see com.alrarix.tools.ide.bugreport.OS#getVersion()
     * @see #getOS()
     * @generated
     */
    EAttribute getOS_Version();

    /**
     * Returns the meta object for class '{@link com.alrarix.tools.ide.bugreport.Product <em>Product</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Product</em>'.
     * @see com.alrarix.tools.ide.bugreport.Product
     * @generated
     */
    EClass getProduct();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Product#getName <em>Name</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.alrarix.tools.ide.bugreport.Product#getName()
     * @see #getProduct()
     * @generated
     */
    EAttribute getProduct_Name();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Product#getVersion <em>Version</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Version</em>'.
     * @see com.alrarix.tools.ide.bugreport.Product#getVersion()
     * @see #getProduct()
     * @generated
     */
    EAttribute getProduct_Version();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Product#getBuildId <em>Build Id</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Build Id</em>'.
     * @see com.alrarix.tools.ide.bugreport.Product#getBuildId()
     * @see #getProduct()
     * @generated
     */
    EAttribute getProduct_BuildId();

    /**
     * Returns the meta object for class '{@link com.alrarix.tools.ide.bugreport.Property <em>Property</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for class '<em>Property</em>'.
     * @see com.alrarix.tools.ide.bugreport.Property
     * @generated
     */
    EClass getProperty();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Property#getName <em>Name</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.alrarix.tools.ide.bugreport.Property#getName()
     * @see #getProperty()
     * @generated
     */
    EAttribute getProperty_Name();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Property#getValue <em>Value</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Value</em>'.
     * @see com.alrarix.tools.ide.bugreport.Property#getValue()
     * @see #getProperty()
     * @generated
     */
    EAttribute getProperty_Value();

    /**
     * Returns the meta object for the attribute '{@link com.alrarix.tools.ide.bugreport.Property#getType <em>Type</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Type</em>'.
     * @see com.alrarix.tools.ide.bugreport.Property#getType()
     * @see #getProperty()
     * @generated
     */
    EAttribute getProperty_Type();

    /**
     * Returns the meta object for enum '{@link com.alrarix.tools.ide.bugreport.PropertyType <em>Property Type</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the meta object for enum '<em>Property Type</em>'.
     * @see com.alrarix.tools.ide.bugreport.PropertyType
     * @generated
     */
    EEnum getPropertyType();

    /**
     * Returns the factory that creates the instances of the model. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    BugReportFactory getBugReportFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.impl.ReportImpl <em>Report</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.impl.ReportImpl
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getReport()
         * @generated
         */
        EClass REPORT = eINSTANCE.getReport();

        /**
         * The meta object literal for the '<em><b>Os</b></em>' containment reference feature. <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference REPORT__OS = eINSTANCE.getReport_Os();

        /**
         * The meta object literal for the '<em><b>Date</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORT__DATE = eINSTANCE.getReport_Date();

        /**
         * The meta object literal for the '<em><b>Summary</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORT__SUMMARY = eINSTANCE.getReport_Summary();

        /**
         * The meta object literal for the '<em><b>Severity</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORT__SEVERITY = eINSTANCE.getReport_Severity();

        /**
         * The meta object literal for the '<em><b>Issue Type</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORT__ISSUE_TYPE = eINSTANCE.getReport_IssueType();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORT__DESCRIPTION = eINSTANCE.getReport_Description();

        /**
         * The meta object literal for the '<em><b>Error</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORT__ERROR = eINSTANCE.getReport_Error();

        /**
         * The meta object literal for the '<em><b>Attachments</b></em>' containment reference list feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
        EReference REPORT__ATTACHMENTS = eINSTANCE.getReport_Attachments();

        /**
         * The meta object literal for the '<em><b>Reporter</b></em>' containment reference feature. <!-- begin-user-doc
         * --> <!-- end-user-doc -->
         * @generated
         */
        EReference REPORT__REPORTER = eINSTANCE.getReport_Reporter();

        /**
         * The meta object literal for the '<em><b>Product</b></em>' containment reference feature. <!-- begin-user-doc
         * --> <!-- end-user-doc -->
         * @generated
         */
        EReference REPORT__PRODUCT = eINSTANCE.getReport_Product();

        /**
         * The meta object literal for the '<em><b>Properties</b></em>' containment reference list feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
        EReference REPORT__PROPERTIES = eINSTANCE.getReport_Properties();

        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.impl.AttachmentImpl <em>Attachment</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.impl.AttachmentImpl
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getAttachment()
         * @generated
         */
        EClass ATTACHMENT = eINSTANCE.getAttachment();

        /**
         * The meta object literal for the '<em><b>Source Path</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute ATTACHMENT__SOURCE_PATH = eINSTANCE.getAttachment_SourcePath();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute ATTACHMENT__DESCRIPTION = eINSTANCE.getAttachment_Description();

        /**
         * The meta object literal for the '<em><b>Target Path</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute ATTACHMENT__TARGET_PATH = eINSTANCE.getAttachment_TargetPath();

        /**
         * The meta object literal for the '<em><b>Effective Target Path</b></em>' attribute feature. <!-- begin-user-doc
         * --> <!-- end-user-doc -->
         * @generated
         */
        EAttribute ATTACHMENT__EFFECTIVE_TARGET_PATH = eINSTANCE.getAttachment_EffectiveTargetPath();

        /**
         * The meta object literal for the '<em><b>Absolute Source Path</b></em>' attribute feature. <!--
         * begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
        EAttribute ATTACHMENT__ABSOLUTE_SOURCE_PATH = eINSTANCE.getAttachment_AbsoluteSourcePath();

        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.impl.ReporterImpl <em>Reporter</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.impl.ReporterImpl
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getReporter()
         * @generated
         */
        EClass REPORTER = eINSTANCE.getReporter();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORTER__NAME = eINSTANCE.getReporter_Name();

        /**
         * The meta object literal for the '<em><b>Email</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute REPORTER__EMAIL = eINSTANCE.getReporter_Email();

        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.impl.OSImpl <em>OS</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.impl.OSImpl
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getOS()
         * @generated
         */
        EClass OS = eINSTANCE.getOS();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute OS__NAME = eINSTANCE.getOS_Name();

        /**
         * The meta object literal for the '<em><b>Architecture</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute OS__ARCHITECTURE = eINSTANCE.getOS_Architecture();

        /**
         * The meta object literal for the '<em><b>Version</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute OS__VERSION = eINSTANCE.getOS_Version();

        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.impl.ProductImpl <em>Product</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.impl.ProductImpl
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getProduct()
         * @generated
         */
        EClass PRODUCT = eINSTANCE.getProduct();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute PRODUCT__NAME = eINSTANCE.getProduct_Name();

        /**
         * The meta object literal for the '<em><b>Version</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute PRODUCT__VERSION = eINSTANCE.getProduct_Version();

        /**
         * The meta object literal for the '<em><b>Build Id</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute PRODUCT__BUILD_ID = eINSTANCE.getProduct_BuildId();

        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.impl.PropertyImpl <em>Property</em>}'
         * class. <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.impl.PropertyImpl
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getProperty()
         * @generated
         */
        EClass PROPERTY = eINSTANCE.getProperty();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute PROPERTY__NAME = eINSTANCE.getProperty_Name();

        /**
         * The meta object literal for the '<em><b>Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute PROPERTY__VALUE = eINSTANCE.getProperty_Value();

        /**
         * The meta object literal for the '<em><b>Type</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * @generated
         */
        EAttribute PROPERTY__TYPE = eINSTANCE.getProperty_Type();

        /**
         * The meta object literal for the '{@link com.alrarix.tools.ide.bugreport.PropertyType <em>Property Type</em>}'
         * enum. <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.alrarix.tools.ide.bugreport.PropertyType
         * @see com.alrarix.tools.ide.bugreport.impl.BugReportPackageImpl#getPropertyType()
         * @generated
         */
        EEnum PROPERTY_TYPE = eINSTANCE.getPropertyType();

    }

} //BugReportPackage
