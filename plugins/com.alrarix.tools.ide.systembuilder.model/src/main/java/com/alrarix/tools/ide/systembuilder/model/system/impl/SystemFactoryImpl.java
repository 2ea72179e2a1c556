package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern;
import com.alrarix.tools.ide.systembuilder.model.system.AttributePattern;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.CommandPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.EFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.ETFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.FilePattern;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.JavaCondition;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.OCLCondition;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.Precludes;
import com.alrarix.tools.ide.systembuilder.model.system.Proc;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.Requires;
import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SymbolStripKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class SystemFactoryImpl extends EFactoryImpl implements SystemFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static SystemFactory init() {
		try {
			SystemFactory theSystemFactory = (SystemFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.alrarix.com/schema/SystemBuilder/2009/System"); 
			if (theSystemFactory != null) {
				return theSystemFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new SystemFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return createSystemModel();
			case 1: return createFile();
			case 2: return createNamedValue();
			case 4: return createDefaults();
			case 6: return createSimpleCommand();
			case 7: return createProc();
			case 8: return createEnvironmentVariable();
			case 10: return createScriptCommand();
			case 12: return createConstraint();
			case 13: return createRequires();
			case 14: return createComponent();
			case 15: return createPrecludes();
			case 17: return createOCLCondition();
			case 18: return createArgument();
			case 19: return createJavaCondition();
			case 20: return createFilePattern();
			case 21: return createCommandPattern();
			case 22: return createAttributePattern();
			case 23: return createArgumentPattern();
			case 25: return createRepetition();
			case 27: return createEFSImage();
			case 28: return createIFSImage();
			case 29: return createETFSImage();
			case 30: return createImageProcess();
			case 31: return createSourceBuildFile();
			case 32: return createSourceFile();
			case 34: return createObjcopy();
			case 35: return createMkrec();
			case 36: return createMkimage();
			case 37: return createCleanup();
			case 38: return createMkxfs();
			case 39: return createProcessPhase();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 40:
				return createTimestampStripKindFromString(eDataType, initialValue);
			case 41:
				return createRecordFormatKindFromString(eDataType, initialValue);
			case 42:
				return createSymbolStripKindFromString(eDataType, initialValue);
			case 43:
				return createProcessPhaseKindFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 40:
				return convertTimestampStripKindToString(eDataType, instanceValue);
			case 41:
				return convertRecordFormatKindToString(eDataType, instanceValue);
			case 42:
				return convertSymbolStripKindToString(eDataType, instanceValue);
			case 43:
				return convertProcessPhaseKindToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemModel createSystemModel() {
		SystemModelImpl systemModel = new SystemModelImpl();
		return systemModel;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public File createFile() {
		FileImpl file = new FileImpl();
		return file;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public File createFile(BinaryKind binary, Path path) {
		FileImpl result = new FileImpl();
		if (path != null) { 
			result.setSourcePath(path);
		}
		result.setBinary(binary);
		return result;
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NamedValue createNamedValue() {
		NamedValueImpl namedValue = new NamedValueImpl();
		return namedValue;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Defaults createDefaults() {
		DefaultsImpl defaults = new DefaultsImpl();
		return defaults;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SimpleCommand createSimpleCommand() {
		SimpleCommandImpl simpleCommand = new SimpleCommandImpl();
		return simpleCommand;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Proc createProc() {
		ProcImpl proc = new ProcImpl();
		return proc;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EnvironmentVariable createEnvironmentVariable() {
		EnvironmentVariableImpl environmentVariable = new EnvironmentVariableImpl();
		return environmentVariable;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ScriptCommand createScriptCommand() {
		ScriptCommandImpl scriptCommand = new ScriptCommandImpl();
		return scriptCommand;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Constraint createConstraint() {
		ConstraintImpl constraint = new ConstraintImpl();
		return constraint;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Requires createRequires() {
		RequiresImpl requires = new RequiresImpl();
		return requires;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Component createComponent() {
		ComponentImpl component = new ComponentImpl();
		return component;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Precludes createPrecludes() {
		PrecludesImpl precludes = new PrecludesImpl();
		return precludes;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public OCLCondition createOCLCondition() {
		OCLConditionImpl oclCondition = new OCLConditionImpl();
		return oclCondition;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Argument createArgument() {
		ArgumentImpl argument = new ArgumentImpl();
		return argument;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Argument createArgument(String value) {
		Argument result = createArgument();
		result.setName(value);
		return result;		
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public JavaCondition createJavaCondition() {
		JavaConditionImpl javaCondition = new JavaConditionImpl();
		return javaCondition;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public FilePattern createFilePattern() {
		FilePatternImpl filePattern = new FilePatternImpl();
		return filePattern;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CommandPattern createCommandPattern() {
		CommandPatternImpl commandPattern = new CommandPatternImpl();
		return commandPattern;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public AttributePattern createAttributePattern() {
		AttributePatternImpl attributePattern = new AttributePatternImpl();
		return attributePattern;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ArgumentPattern createArgumentPattern() {
		ArgumentPatternImpl argumentPattern = new ArgumentPatternImpl();
		return argumentPattern;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Repetition createRepetition() {
		RepetitionImpl repetition = new RepetitionImpl();
		return repetition;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EFSImage createEFSImage() {
		EFSImageImpl efsImage = new EFSImageImpl();
		return efsImage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IFSImage createIFSImage() {
		IFSImageImpl ifsImage = new IFSImageImpl();
		return ifsImage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ETFSImage createETFSImage() {
		ETFSImageImpl etfsImage = new ETFSImageImpl();
		return etfsImage;
	}

	/**
	 * @generated NOT
	 */
	public Image createImage(ImageKind kind) {
		switch(kind){
			case IFS: return createIFSImage();
			case EFS: return createEFSImage();
			case ETFS: return createETFSImage();
			default:
				throw new IllegalArgumentException("Unrecognized image kind: " + kind.getName());
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageProcess createImageProcess() {
		ImageProcessImpl imageProcess = new ImageProcessImpl();
		return imageProcess;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SourceBuildFile createSourceBuildFile() {
		SourceBuildFileImpl sourceBuildFile = new SourceBuildFileImpl();
		return sourceBuildFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SourceFile createSourceFile() {
		SourceFileImpl sourceFile = new SourceFileImpl();
		return sourceFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Objcopy createObjcopy() {
		ObjcopyImpl objcopy = new ObjcopyImpl();
		return objcopy;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Mkrec createMkrec() {
		MkrecImpl mkrec = new MkrecImpl();
		return mkrec;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Mkimage createMkimage() {
		MkimageImpl mkimage = new MkimageImpl();
		return mkimage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Cleanup createCleanup() {
		CleanupImpl cleanup = new CleanupImpl();
		return cleanup;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Mkxfs createMkxfs() {
		MkxfsImpl mkxfs = new MkxfsImpl();
		return mkxfs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ProcessPhase createProcessPhase() {
		ProcessPhaseImpl processPhase = new ProcessPhaseImpl();
		return processPhase;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public TimestampStripKind createTimestampStripKindFromString(EDataType eDataType, String initialValue) {
		TimestampStripKind result = TimestampStripKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertTimestampStripKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public RecordFormatKind createRecordFormatKindFromString(EDataType eDataType, String initialValue) {
		RecordFormatKind result = RecordFormatKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertRecordFormatKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SymbolStripKind createSymbolStripKindFromString(EDataType eDataType, String initialValue) {
		SymbolStripKind result = SymbolStripKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertSymbolStripKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ProcessPhaseKind createProcessPhaseKindFromString(EDataType eDataType, String initialValue) {
		ProcessPhaseKind result = ProcessPhaseKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertProcessPhaseKindToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemPackage getSystemPackage() {
		return (SystemPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static SystemPackage getPackage() {
		return SystemPackage.eINSTANCE;
	}

} //SystemFactoryImpl
