package com.alrarix.tools.ide.bugreport.impl;

import com.alrarix.tools.ide.bugreport.Attachment;
import com.alrarix.tools.ide.bugreport.BugReportFactory;
import com.alrarix.tools.ide.bugreport.BugReportPackage;
import com.alrarix.tools.ide.bugreport.OS;
import com.alrarix.tools.ide.bugreport.Product;
import com.alrarix.tools.ide.bugreport.Property;
import com.alrarix.tools.ide.bugreport.PropertyType;
import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.Reporter;
import com.alrarix.tools.ide.bugreport.util.BugReportValidator;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Package</b>. <!-- end-user-doc -->
 * @generated
 */
public class BugReportPackageImpl extends EPackageImpl implements BugReportPackage {
    private EClass reportEClass = null;

    private EClass attachmentEClass = null;

    private EClass reporterEClass = null;

    private EClass osEClass = null;

    private EClass productEClass = null;

    private EClass propertyEClass = null;

    private EEnum propertyTypeEEnum = null;

    /**
     * Creates an instance of the model <b>Package</b> for the package URI value.
     * <p>Note: the correct way to create the package is via the static
     * factory method {@link #init init()}, which also performs
     * initialization of the package, or returns the registered package,
     * if one already exists. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see org.eclipse.emf.ecore.EPackage.Registry
     * @see com.alrarix.tools.ide.bugreport.BugReportPackage#eNS_URI
     * @see #init()
     * @generated
     */
    private BugReportPackageImpl() {
        super(eNS_URI, BugReportFactory.eINSTANCE);
    }

    /**
     * Set once the package has been initialized by {@link #init()}.
     */
    private static boolean isInited = false;

    /**
     * <p>This method is used to initialize {@link BugReportPackage#eINSTANCE} when that field is accessed.
     * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @see #eNS_URI
     * @see #createPackageContents()
     * @see #initializePackageContents()
     * @generated
     */
    public static BugReportPackage init() {
        if (isInited)
            return (BugReportPackage) EPackage.Registry.INSTANCE.getEPackage(BugReportPackage.eNS_URI);

        // Obtain or create and register package
        BugReportPackageImpl theBugReportPackage =
                (BugReportPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof BugReportPackageImpl
                        ? EPackage.Registry.INSTANCE.get(eNS_URI)
                        : new BugReportPackageImpl());

        isInited = true;

        // Create package meta-data objects
        theBugReportPackage.createPackageContents();

        // Initialize created meta-data
        theBugReportPackage.initializePackageContents();

        // Register package validator
        EValidator.Registry.INSTANCE.put(theBugReportPackage, new EValidator.Descriptor() {
            @Override
            public EValidator getEValidator() {
                return BugReportValidator.INSTANCE;
            }
        });

        // Mark meta-data to indicate it can't be changed
        theBugReportPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put(BugReportPackage.eNS_URI, theBugReportPackage);
        return theBugReportPackage;
    }

    @Override
    public EClass getReport() {
        return reportEClass;
    }

    @Override
    public EReference getReport_Os() {
        return (EReference) reportEClass.getEStructuralFeatures().get(6);
    }

    @Override
    public EAttribute getReport_Date() {
        return (EAttribute) reportEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getReport_Summary() {
        return (EAttribute) reportEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getReport_Description() {
        return (EAttribute) reportEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getReport_Error() {
        return (EAttribute) reportEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EReference getReport_Attachments() {
        return (EReference) reportEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EReference getReport_Reporter() {
        return (EReference) reportEClass.getEStructuralFeatures().get(5);
    }

    @Override
    public EReference getReport_Product() {
        return (EReference) reportEClass.getEStructuralFeatures().get(7);
    }

    @Override
    public EReference getReport_Properties() {
        return (EReference) reportEClass.getEStructuralFeatures().get(8);
    }

    @Override
    public EAttribute getReport_Severity() {
        return (EAttribute) reportEClass.getEStructuralFeatures().get(9);
    }

    @Override
    public EAttribute getReport_IssueType() {
        return (EAttribute) reportEClass.getEStructuralFeatures().get(10);
    }

    @Override
    public EClass getAttachment() {
        return attachmentEClass;
    }

    @Override
    public EAttribute getAttachment_SourcePath() {
        return (EAttribute) attachmentEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getAttachment_Description() {
        return (EAttribute) attachmentEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getAttachment_TargetPath() {
        return (EAttribute) attachmentEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EAttribute getAttachment_EffectiveTargetPath() {
        return (EAttribute) attachmentEClass.getEStructuralFeatures().get(3);
    }

    @Override
    public EAttribute getAttachment_AbsoluteSourcePath() {
        return (EAttribute) attachmentEClass.getEStructuralFeatures().get(4);
    }

    @Override
    public EClass getReporter() {
        return reporterEClass;
    }

    @Override
    public EAttribute getReporter_Name() {
        return (EAttribute) reporterEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getReporter_Email() {
        return (EAttribute) reporterEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EClass getOS() {
        return osEClass;
    }

    @Override
    public EAttribute getOS_Name() {
        return (EAttribute) osEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getOS_Architecture() {
        return (EAttribute) osEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getOS_Version() {
        return (EAttribute) osEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getProduct() {
        return productEClass;
    }

    @Override
    public EAttribute getProduct_Name() {
        return (EAttribute) productEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getProduct_Version() {
        return (EAttribute) productEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getProduct_BuildId() {
        return (EAttribute) productEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EClass getProperty() {
        return propertyEClass;
    }

    @Override
    public EAttribute getProperty_Name() {
        return (EAttribute) propertyEClass.getEStructuralFeatures().get(0);
    }

    @Override
    public EAttribute getProperty_Value() {
        return (EAttribute) propertyEClass.getEStructuralFeatures().get(1);
    }

    @Override
    public EAttribute getProperty_Type() {
        return (EAttribute) propertyEClass.getEStructuralFeatures().get(2);
    }

    @Override
    public EEnum getPropertyType() {
        return propertyTypeEEnum;
    }

    @Override
    public BugReportFactory getBugReportFactory() {
        return (BugReportFactory) getEFactoryInstance();
    }

    /**
     * Set once the package meta-data objects have been created.
     */
    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package. This method is guarded to have no effect on any invocation
     * but its first.
     */
    public void createPackageContents() {
        if (isCreated)
            return;
        isCreated = true;

        // Create classes and their features
        reportEClass = createEClass(REPORT);
        createEAttribute(reportEClass, REPORT__DATE);
        createEAttribute(reportEClass, REPORT__SUMMARY);
        createEAttribute(reportEClass, REPORT__DESCRIPTION);
        createEAttribute(reportEClass, REPORT__ERROR);
        createEReference(reportEClass, REPORT__ATTACHMENTS);
        createEReference(reportEClass, REPORT__REPORTER);
        createEReference(reportEClass, REPORT__OS);
        createEReference(reportEClass, REPORT__PRODUCT);
        createEReference(reportEClass, REPORT__PROPERTIES);
        createEAttribute(reportEClass, REPORT__SEVERITY);
        createEAttribute(reportEClass, REPORT__ISSUE_TYPE);

        attachmentEClass = createEClass(ATTACHMENT);
        createEAttribute(attachmentEClass, ATTACHMENT__SOURCE_PATH);
        createEAttribute(attachmentEClass, ATTACHMENT__DESCRIPTION);
        createEAttribute(attachmentEClass, ATTACHMENT__TARGET_PATH);
        createEAttribute(attachmentEClass, ATTACHMENT__EFFECTIVE_TARGET_PATH);
        createEAttribute(attachmentEClass, ATTACHMENT__ABSOLUTE_SOURCE_PATH);

        reporterEClass = createEClass(REPORTER);
        createEAttribute(reporterEClass, REPORTER__NAME);
        createEAttribute(reporterEClass, REPORTER__EMAIL);

        osEClass = createEClass(OS);
        createEAttribute(osEClass, OS__NAME);
        createEAttribute(osEClass, OS__ARCHITECTURE);
        createEAttribute(osEClass, OS__VERSION);

        productEClass = createEClass(PRODUCT);
        createEAttribute(productEClass, PRODUCT__NAME);
        createEAttribute(productEClass, PRODUCT__VERSION);
        createEAttribute(productEClass, PRODUCT__BUILD_ID);

        propertyEClass = createEClass(PROPERTY);
        createEAttribute(propertyEClass, PROPERTY__NAME);
        createEAttribute(propertyEClass, PROPERTY__VALUE);
        createEAttribute(propertyEClass, PROPERTY__TYPE);

        // Create enums
        propertyTypeEEnum = createEEnum(PROPERTY_TYPE);
    }

    /**
     * Set once the package contents have been initialized.
     */
    private boolean isInitialized = false;

    /**
     * Initializes the package contents after they have been created.
     * <!-- begin-user-doc --> This method is guarded to have no effect on any invocation
     * but its first. <!-- end-user-doc -->
     * @see #createPackageContents()
     * @generated
     */
    public void initializePackageContents() {
        if (isInitialized)
            return;
        isInitialized = true;

        // Initialize package
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // Initialize classes, features, and operations; add parameters
        initEClass(reportEClass, Report.class, "Report", !IS_ABSTRACT, !IS_INTERFACE, //$NON-NLS-1$
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getReport_Date(), ecorePackage.getEDate(), "date", null, 1, 1, //$NON-NLS-1$
                Report.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEAttribute(getReport_Summary(), ecorePackage.getEString(), "summary", null, 1, 1, //$NON-NLS-1$
                Report.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEAttribute(getReport_Description(), ecorePackage.getEString(), "description", null, 1, 1, //$NON-NLS-1$
                Report.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEAttribute(getReport_Error(), ecorePackage.getEString(), "error", null, 0, 1, Report.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getReport_Attachments(), getAttachment(), null, "attachments", null, 0, -1, Report.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEReference(getReport_Reporter(), getReporter(), null, "reporter", null, 1, 1, Report.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getReport_Os(), getOS(), null, "os", null, 1, 1, Report.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
                IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getReport_Product(), getProduct(), null, "product", null, 1, 1, Report.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getReport_Properties(), getProperty(), null, "properties", null, 0, -1, Report.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getReport_Severity(), ecorePackage.getEString(), "severity", "", 1, 1, Report.class, //$NON-NLS-1$ //$NON-NLS-2$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getReport_IssueType(), ecorePackage.getEString(), "issueType", null, 1, 1, Report.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(attachmentEClass, Attachment.class, "Attachment", !IS_ABSTRACT, !IS_INTERFACE, //$NON-NLS-1$
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getAttachment_SourcePath(), ecorePackage.getEString(), "sourcePath", null, 1, 1, //$NON-NLS-1$
                Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getAttachment_Description(), ecorePackage.getEString(), "description", null, 0, 1, //$NON-NLS-1$
                Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getAttachment_TargetPath(), ecorePackage.getEString(), "targetPath", null, 0, 1, //$NON-NLS-1$
                Attachment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                !IS_DERIVED, IS_ORDERED);
        initEAttribute(getAttachment_EffectiveTargetPath(), ecorePackage.getEString(), "effectiveTargetPath", null, 0, //$NON-NLS-1$
                1, Attachment.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                IS_DERIVED, IS_ORDERED);
        initEAttribute(getAttachment_AbsoluteSourcePath(), ecorePackage.getEString(), "absoluteSourcePath", null, 0, 1, //$NON-NLS-1$
                Attachment.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
                IS_DERIVED, IS_ORDERED);

        initEClass(reporterEClass, Reporter.class, "Reporter", !IS_ABSTRACT, !IS_INTERFACE, //$NON-NLS-1$
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getReporter_Name(), ecorePackage.getEString(), "name", "", 0, 1, Reporter.class, !IS_TRANSIENT, //$NON-NLS-1$ //$NON-NLS-2$
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getReporter_Email(), ecorePackage.getEString(), "email", null, 0, 1, Reporter.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(osEClass, OS.class, "OS", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        initEAttribute(getOS_Name(), ecorePackage.getEString(), "name", null, 1, 1, OS.class, !IS_TRANSIENT, //$NON-NLS-1$
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getOS_Architecture(), ecorePackage.getEString(), "architecture", null, 1, 1, OS.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getOS_Version(), ecorePackage.getEString(), "version", null, 1, 1, OS.class, !IS_TRANSIENT, //$NON-NLS-1$
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(productEClass, Product.class, "Product", !IS_ABSTRACT, !IS_INTERFACE, //$NON-NLS-1$
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getProduct_Name(), ecorePackage.getEString(), "name", null, 1, 1, Product.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProduct_Version(), ecorePackage.getEString(), "version", null, 1, 1, Product.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProduct_BuildId(), ecorePackage.getEString(), "buildId", null, 1, 1, Product.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(propertyEClass, Property.class, "Property", !IS_ABSTRACT, !IS_INTERFACE, //$NON-NLS-1$
                IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getProperty_Name(), ecorePackage.getEString(), "name", null, 1, 1, Property.class, !IS_TRANSIENT, //$NON-NLS-1$
                !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProperty_Value(), ecorePackage.getEString(), "value", null, 0, 1, Property.class, //$NON-NLS-1$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getProperty_Type(), this.getPropertyType(), "type", "2", 1, 1, Property.class, //$NON-NLS-1$ //$NON-NLS-2$
                !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEEnum(propertyTypeEEnum, PropertyType.class, "PropertyType"); //$NON-NLS-1$
        addEEnumLiteral(propertyTypeEEnum, PropertyType.SYSTEM);
        addEEnumLiteral(propertyTypeEEnum, PropertyType.ENVIRONMENT);
        addEEnumLiteral(propertyTypeEEnum, PropertyType.USER);

        // Create resource
        createResource(eNS_URI);

        // Create annotations
        // http://www.eclipse.org/emf/2002/Ecore
        createEcoreAnnotations();
    }

    /**
     * Initializes the annotations <b>http://www.eclipse.org/emf/2002/Ecore</b>.
     */
    protected void createEcoreAnnotations() {
        String source = "http://www.eclipse.org/emf/2002/Ecore"; //$NON-NLS-1$
        addAnnotation(reportEClass, source,
                new String[]{"constraints", //$NON-NLS-1$
                        "validSummary validDescription validSeverity validIssueType" //$NON-NLS-1$
                });
        addAnnotation(attachmentEClass, source, new String[]{"constraints", //$NON-NLS-1$
                "sourceExists isUnique notRepeated" //$NON-NLS-1$
        });
    }

} //BugReportPackageImpl
