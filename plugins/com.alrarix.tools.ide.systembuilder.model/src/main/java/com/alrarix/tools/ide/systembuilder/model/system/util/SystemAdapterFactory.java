package com.alrarix.tools.ide.systembuilder.model.system.util;

import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.AttributePattern;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.Command;
import com.alrarix.tools.ide.systembuilder.model.system.CommandPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.EFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.ETFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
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
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.Precludes;
import com.alrarix.tools.ide.systembuilder.model.system.Proc;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.Repeatable;
import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.Requires;
import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage
 * @generated
 */
public class SystemAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static SystemPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public SystemAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = SystemPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc --> This implementation returns <code>true</code> if
	 * the object is either the model's package or is an instance object of the
	 * model. <!-- end-user-doc -->
	 * 
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected SystemSwitch<Adapter> modelSwitch = new SystemSwitch<Adapter>() {
		@Override
		public Adapter caseSystemModel(SystemModel object) {
			return createSystemModelAdapter();
		}

		@Override
		public Adapter caseFile(File object) {
			return createFileAdapter();
		}

		@Override
		public Adapter caseNamedValue(NamedValue object) {
			return createNamedValueAdapter();
		}

		@Override
		public Adapter caseAtom(Atom object) {
			return createAtomAdapter();
		}

		@Override
		public Adapter caseDefaults(Defaults object) {
			return createDefaultsAdapter();
		}

		@Override
		public Adapter caseImage(Image object) {
			return createImageAdapter();
		}

		@Override
		public Adapter caseSimpleCommand(SimpleCommand object) {
			return createSimpleCommandAdapter();
		}

		@Override
		public Adapter caseProc(Proc object) {
			return createProcAdapter();
		}

		@Override
		public Adapter caseEnvironmentVariable(EnvironmentVariable object) {
			return createEnvironmentVariableAdapter();
		}

		@Override
		public Adapter caseCommand(Command object) {
			return createCommandAdapter();
		}

		@Override
		public Adapter caseScriptCommand(ScriptCommand object) {
			return createScriptCommandAdapter();
		}

		@Override
		public Adapter caseElement(Element object) {
			return createElementAdapter();
		}

		@Override
		public Adapter caseConstraint(Constraint object) {
			return createConstraintAdapter();
		}

		@Override
		public Adapter caseRequires(Requires object) {
			return createRequiresAdapter();
		}

		@Override
		public Adapter caseComponent(Component object) {
			return createComponentAdapter();
		}

		@Override
		public Adapter casePrecludes(Precludes object) {
			return createPrecludesAdapter();
		}

		@Override
		public Adapter caseCondition(Condition object) {
			return createConditionAdapter();
		}

		@Override
		public Adapter caseOCLCondition(OCLCondition object) {
			return createOCLConditionAdapter();
		}

		@Override
		public Adapter caseArgument(Argument object) {
			return createArgumentAdapter();
		}

		@Override
		public Adapter caseJavaCondition(JavaCondition object) {
			return createJavaConditionAdapter();
		}

		@Override
		public Adapter caseFilePattern(FilePattern object) {
			return createFilePatternAdapter();
		}

		@Override
		public Adapter caseCommandPattern(CommandPattern object) {
			return createCommandPatternAdapter();
		}

		@Override
		public Adapter caseAttributePattern(AttributePattern object) {
			return createAttributePatternAdapter();
		}

		@Override
		public Adapter caseArgumentPattern(ArgumentPattern object) {
			return createArgumentPatternAdapter();
		}

		@Override
		public <T> Adapter casePattern(Pattern<T> object) {
			return createPatternAdapter();
		}

		@Override
		public Adapter caseRepetition(Repetition object) {
			return createRepetitionAdapter();
		}

		@Override
		public Adapter caseRepeatable(Repeatable object) {
			return createRepeatableAdapter();
		}

		@Override
		public Adapter caseEFSImage(EFSImage object) {
			return createEFSImageAdapter();
		}

		@Override
		public Adapter caseIFSImage(IFSImage object) {
			return createIFSImageAdapter();
		}

		@Override
		public Adapter caseETFSImage(ETFSImage object) {
			return createETFSImageAdapter();
		}

		@Override
		public Adapter caseImageProcess(ImageProcess object) {
			return createImageProcessAdapter();
		}

		@Override
		public Adapter caseSourceBuildFile(SourceBuildFile object) {
			return createSourceBuildFileAdapter();
		}

		@Override
		public Adapter caseSourceFile(SourceFile object) {
			return createSourceFileAdapter();
		}

		@Override
		public Adapter caseProcessStep(ProcessStep object) {
			return createProcessStepAdapter();
		}

		@Override
		public Adapter caseObjcopy(Objcopy object) {
			return createObjcopyAdapter();
		}

		@Override
		public Adapter caseMkrec(Mkrec object) {
			return createMkrecAdapter();
		}

		@Override
		public Adapter caseMkimage(Mkimage object) {
			return createMkimageAdapter();
		}

		@Override
		public Adapter caseCleanup(Cleanup object) {
			return createCleanupAdapter();
		}

		@Override
		public Adapter caseMkxfs(Mkxfs object) {
			return createMkxfsAdapter();
		}

		@Override
		public Adapter caseProcessPhase(ProcessPhase object) {
			return createProcessPhaseAdapter();
		}

		@Override
		public Adapter defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.SystemModel <em>System Model</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemModel
	 * @generated
	 */
	public Adapter createSystemModelAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Image <em>Image</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Image
	 * @generated
	 */
	public Adapter createImageAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand <em>Simple Command</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand
	 * @generated
	 */
	public Adapter createSimpleCommandAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Proc <em>Proc</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Proc
	 * @generated
	 */
	public Adapter createProcAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable <em>Environment Variable</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable
	 * @generated
	 */
	public Adapter createEnvironmentVariableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Command <em>Command</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Command
	 * @generated
	 */
	public Adapter createCommandAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '
	 * {@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand <em>Script Command</em>}'. <!-- begin-user-doc --> This
	 * default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases
	 * anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand
	 * @generated
	 */
	public Adapter createScriptCommandAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Element <em>Element</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Element
	 * @generated
	 */
	public Adapter createElementAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Constraint <em>Constraint</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Constraint
	 * @generated
	 */
	public Adapter createConstraintAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Requires <em>Requires</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Requires
	 * @generated
	 */
	public Adapter createRequiresAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Component <em>Component</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Component
	 * @generated
	 */
	public Adapter createComponentAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Precludes <em>Precludes</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Precludes
	 * @generated
	 */
	public Adapter createPrecludesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Condition <em>Condition</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Condition
	 * @generated
	 */
	public Adapter createConditionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.OCLCondition <em>OCL Condition</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.OCLCondition
	 * @generated
	 */
	public Adapter createOCLConditionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Argument <em>Argument</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Argument
	 * @generated
	 */
	public Adapter createArgumentAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.JavaCondition <em>Java Condition</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.JavaCondition
	 * @generated
	 */
	public Adapter createJavaConditionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.FilePattern <em>File Pattern</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.FilePattern
	 * @generated
	 */
	public Adapter createFilePatternAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.CommandPattern <em>Command Pattern</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.CommandPattern
	 * @generated
	 */
	public Adapter createCommandPatternAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.AttributePattern <em>Attribute Pattern</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.AttributePattern
	 * @generated
	 */
	public Adapter createAttributePatternAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern <em>Argument Pattern</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern
	 * @generated
	 */
	public Adapter createArgumentPatternAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Pattern <em>Pattern</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Pattern
	 * @generated
	 */
	public Adapter createPatternAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Repetition <em>Repetition</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Repetition
	 * @generated
	 */
	public Adapter createRepetitionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Repeatable <em>Repeatable</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Repeatable
	 * @generated
	 */
	public Adapter createRepeatableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.EFSImage <em>EFS Image</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.EFSImage
	 * @generated
	 */
	public Adapter createEFSImageAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.IFSImage <em>IFS Image</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.IFSImage
	 * @generated
	 */
	public Adapter createIFSImageAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.ETFSImage <em>ETFS Image</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.ETFSImage
	 * @generated
	 */
	public Adapter createETFSImageAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.ImageProcess <em>Image Process</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.ImageProcess
	 * @generated
	 */
	public Adapter createImageProcessAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile <em>Source Build File</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile
	 * @generated
	 */
	public Adapter createSourceBuildFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.SourceFile <em>Source File</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SourceFile
	 * @generated
	 */
	public Adapter createSourceFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.ProcessStep <em>Process Step</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.ProcessStep
	 * @generated
	 */
	public Adapter createProcessStepAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Objcopy <em>Objcopy</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Objcopy
	 * @generated
	 */
	public Adapter createObjcopyAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Mkrec <em>Mkrec</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Mkrec
	 * @generated
	 */
	public Adapter createMkrecAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Mkimage <em>Mkimage</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Mkimage
	 * @generated
	 */
	public Adapter createMkimageAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Cleanup <em>Cleanup</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Cleanup
	 * @generated
	 */
	public Adapter createCleanupAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Mkxfs <em>Mkxfs</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Mkxfs
	 * @generated
	 */
	public Adapter createMkxfsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase <em>Process Phase</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase
	 * @generated
	 */
	public Adapter createProcessPhaseAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.File <em>File</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.File
	 * @generated
	 */
	public Adapter createFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.NamedValue <em>Named Value</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.NamedValue
	 * @generated
	 */
	public Adapter createNamedValueAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Atom <em>Atom</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Atom
	 * @generated
	 */
	public Adapter createAtomAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.system.Defaults <em>Defaults</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.Defaults
	 * @generated
	 */
	public Adapter createDefaultsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This
	 * default implementation returns null. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
