package com.alrarix.tools.ide.bugreport;

import com.alrarix.tools.ide.bugreport.impl.BugReportFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory </b> for the model. It provides a
 * create method for each non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.alrarix.tools.ide.bugreport.BugReportPackage
 * @generated
 */
public interface BugReportFactory
		extends
			EFactory {

	/**
	 * The singleton instance of the factory.
	 * 
	 * @generated
	 */
	BugReportFactory eINSTANCE = BugReportFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Report</em>'.
	 * 
	 * @return a new object of class '<em>Report</em>'.
	 * @generated
	 */
	Report createReport();

	/**
	 * Returns a new object of class '<em>Attachment</em>'.
	 * 
	 * @return a new object of class '<em>Attachment</em>'.
	 * @generated
	 */
	Attachment createAttachment();

	/**
	 * Returns a new object of class '<em>Reporter</em>'.
	 * 
	 * @return a new object of class '<em>Reporter</em>'.
	 * @generated
	 */
	Reporter createReporter();

	/**
	 * Returns a new object of class '<em>OS</em>'.
	 * 
	 * @return a new object of class '<em>OS</em>'.
	 * @generated
	 */
	OS createOS();

	/**
	 * Returns a new object of class '<em>Product</em>'.
	 * 
	 * @return a new object of class '<em>Product</em>'.
	 * @generated
	 */
	Product createProduct();

	/**
	 * Returns a new object of class '<em>Property</em>'.
	 * 
	 * @return a new object of class '<em>Property</em>'.
	 * @generated
	 */
	Property createProperty();

	/**
	 * Returns the package supported by this factory.
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	BugReportPackage getBugReportPackage();

} // BugReportFactory
