/*
 * Creates the bug report model objects by EMF classifier ID and converts the PropertyType data
 * type to and from strings. init prefers the factory already registered under the model's
 * namespace URI. It builds a new factory only when none is registered or the lookup throws. The
 * numeric cases in create, createFromString and convertToString must match the package's
 * classifier IDs.
 */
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class BugReportFactoryImpl extends EFactoryImpl implements
        BugReportFactory {
    /**
     * Creates the default factory implementation.
     */
    public static BugReportFactory init() {
        try {
            // Any exception from the registry lookup is logged rather than thrown, and either a
            // null result or an exception leads to a new factory below.
            BugReportFactory theBugReportFactory = (BugReportFactory) EPackage.Registry.INSTANCE
                    .getEFactory("http://www.alrarix.com/schemas/bugreport/1.0");
            if (theBugReportFactory != null) {
                return theBugReportFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new BugReportFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public BugReportFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // IDs 0 to 5 map in turn to Report, Attachment, Reporter, OS, Product and Property; any
        // other ID throws IllegalArgumentException naming the class.
        switch (eClass.getClassifierID()) {
        case 0:
            return createReport();
        case 1:
            return createAttachment();
        case 2:
            return createReporter();
        case 3:
            return createOS();
        case 4:
            return createProduct();
        case 5:
            return createProperty();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName()
                    + "' is not a valid classifier");
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        // Only the PropertyType data type, ID 6, can be parsed from text; any other data type
        // throws.
        switch (eDataType.getClassifierID()) {
        case 6: // PropertyType
            return createPropertyTypeFromString(eDataType, initialValue);
        default:
            throw new IllegalArgumentException("The datatype '"
                    + eDataType.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        // The writing side of createFromString, likewise limited to ID 6.
        switch (eDataType.getClassifierID()) {
        case 6: // PropertyType
            return convertPropertyTypeToString(eDataType, instanceValue);
        default:
            throw new IllegalArgumentException("The datatype '"
                    + eDataType.getName() + "' is not a valid classifier");
        }
    }

    public Report createReport() {
        ReportImpl report = new ReportImpl();
        return report;
    }

    public Attachment createAttachment() {
        AttachmentImpl attachment = new AttachmentImpl();
        return attachment;
    }

    public Reporter createReporter() {
        ReporterImpl reporter = new ReporterImpl();
        return reporter;
    }

    public OS createOS() {
        OSImpl os = new OSImpl();
        return os;
    }

    public Product createProduct() {
        ProductImpl product = new ProductImpl();
        return product;
    }

    public Property createProperty() {
        PropertyImpl property = new PropertyImpl();
        return property;
    }

    public PropertyType createPropertyTypeFromString(EDataType eDataType,
            String initialValue) {
        // A null from PropertyType.get is turned into an IllegalArgumentException naming both the
        // value and the data type.
        PropertyType result = PropertyType.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException("The value '" + initialValue
                    + "' is not a valid enumerator of '" + eDataType.getName()
                    + "'");
        return result;
    }

    public String convertPropertyTypeToString(EDataType eDataType,
            Object instanceValue) {
        // Null stays null; otherwise the enumerator's toString becomes the stored text.
        return instanceValue == null ? null : instanceValue.toString();
    }

    public BugReportPackage getBugReportPackage() {
        // Returns the package that owns this factory, typed as BugReportPackage.
        return (BugReportPackage) getEPackage();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static BugReportPackage getPackage() {
        // Static access to the package singleton, which does not depend on any factory instance.
        return BugReportPackage.eINSTANCE;
    }

} // BugReportFactoryImpl
