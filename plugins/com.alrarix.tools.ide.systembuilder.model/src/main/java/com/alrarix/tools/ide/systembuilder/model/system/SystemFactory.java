package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.system.impl.SystemFactoryImpl;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage
 * @generated
 */
public interface SystemFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	SystemFactory eINSTANCE = SystemFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Model</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Model</em>'.
	 * @generated
	 */
	SystemModel createSystemModel();

	/**
	 * Returns a new object of class '<em>File</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>File</em>'.
	 * @generated
	 */
	File createFile();

	/**
	 * <!-- begin-user-doc -->
	 * <p>
	 * A factory method that produces atoms preconfigured
	 * with all values specific to them.
	 * </p>
	 * <!-- end-user-doc -->
	 */
	File createFile(BinaryKind kind, Path path);

	/**
	 * Returns a new object of class '<em>Named Value</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Named Value</em>'.
	 * @generated
	 */
	NamedValue createNamedValue();

	/**
	 * Returns a new object of class '<em>Defaults</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Defaults</em>'.
	 * @generated
	 */
	Defaults createDefaults();

	/**
	 * Returns a new object of class '<em>Simple Command</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Simple Command</em>'.
	 * @generated
	 */
	SimpleCommand createSimpleCommand();

	/**
	 * Returns a new object of class '<em>Proc</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Proc</em>'.
	 * @generated
	 */
	Proc createProc();

	/**
	 * Returns a new object of class '<em>Environment Variable</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Environment Variable</em>'.
	 * @generated
	 */
	EnvironmentVariable createEnvironmentVariable();

	/**
	 * Returns a new object of class '<em>Script Command</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Script Command</em>'.
	 * @generated
	 */
	ScriptCommand createScriptCommand();

	/**
	 * Returns a new object of class '<em>Constraint</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Constraint</em>'.
	 * @generated
	 */
	Constraint createConstraint();

	/**
	 * Returns a new object of class '<em>Requires</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Requires</em>'.
	 * @generated
	 */
	Requires createRequires();

	/**
	 * Returns a new object of class '<em>Component</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Component</em>'.
	 * @generated
	 */
	Component createComponent();

	/**
	 * Returns a new object of class '<em>Precludes</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Precludes</em>'.
	 * @generated
	 */
	Precludes createPrecludes();

	/**
	 * Returns a new object of class '<em>OCL Condition</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>OCL Condition</em>'.
	 * @generated
	 */
	OCLCondition createOCLCondition();

	/**
	 * Returns a new object of class '<em>Argument</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Argument</em>'.
	 * @generated
	 */
	Argument createArgument();

	/**
	 * <!-- begin-user-doc -->
	 * <p>
	 * A factory method that produces atoms preconfigured
	 * with all values specific to them.
	 * </p>
	 * <!-- end-user-doc -->
	 */
	Argument createArgument(String stringValue);

	/**
	 * Returns a new object of class '<em>Java Condition</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Java Condition</em>'.
	 * @generated
	 */
	JavaCondition createJavaCondition();

	/**
	 * Returns a new object of class '<em>File Pattern</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>File Pattern</em>'.
	 * @generated
	 */
	FilePattern createFilePattern();

	/**
	 * Returns a new object of class '<em>Command Pattern</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Command Pattern</em>'.
	 * @generated
	 */
	CommandPattern createCommandPattern();

	/**
	 * Returns a new object of class '<em>Attribute Pattern</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Attribute Pattern</em>'.
	 * @generated
	 */
	AttributePattern createAttributePattern();

	/**
	 * Returns a new object of class '<em>Argument Pattern</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Argument Pattern</em>'.
	 * @generated
	 */
	ArgumentPattern createArgumentPattern();

	/**
	 * Returns a new object of class '<em>Repetition</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Repetition</em>'.
	 * @generated
	 */
	Repetition createRepetition();

	/**
	 * Returns a new object of class '<em>EFS Image</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>EFS Image</em>'.
	 * @generated
	 */
	EFSImage createEFSImage();

	/**
	 * Returns a new object of class '<em>IFS Image</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>IFS Image</em>'.
	 * @generated
	 */
	IFSImage createIFSImage();

	/**
	 * Returns a new object of class '<em>ETFS Image</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>ETFS Image</em>'.
	 * @generated
	 */
	ETFSImage createETFSImage();

	/**
	 * <!-- begin-user-doc -->
	 * <p>
	 * A factory method that produces atoms preconfigured
	 * with all values specific to them.
	 * </p>
	 * <!-- end-user-doc -->
	 */
	Image createImage(ImageKind kind);

	/**
	 * Returns a new object of class '<em>Image Process</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Image Process</em>'.
	 * @generated
	 */
	ImageProcess createImageProcess();

	/**
	 * Returns a new object of class '<em>Source Build File</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Source Build File</em>'.
	 * @generated
	 */
	SourceBuildFile createSourceBuildFile();

	/**
	 * Returns a new object of class '<em>Source File</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Source File</em>'.
	 * @generated
	 */
	SourceFile createSourceFile();

	/**
	 * Returns a new object of class '<em>Objcopy</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Objcopy</em>'.
	 * @generated
	 */
	Objcopy createObjcopy();

	/**
	 * Returns a new object of class '<em>Mkrec</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Mkrec</em>'.
	 * @generated
	 */
	Mkrec createMkrec();

	/**
	 * Returns a new object of class '<em>Mkimage</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Mkimage</em>'.
	 * @generated
	 */
	Mkimage createMkimage();

	/**
	 * Returns a new object of class '<em>Cleanup</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Cleanup</em>'.
	 * @generated
	 */
	Cleanup createCleanup();

	/**
	 * Returns a new object of class '<em>Mkxfs</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Mkxfs</em>'.
	 * @generated
	 */
	Mkxfs createMkxfs();

	/**
	 * Returns a new object of class '<em>Process Phase</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Process Phase</em>'.
	 * @generated
	 */
	ProcessPhase createProcessPhase();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	SystemPackage getSystemPackage();

} //SystemFactory
