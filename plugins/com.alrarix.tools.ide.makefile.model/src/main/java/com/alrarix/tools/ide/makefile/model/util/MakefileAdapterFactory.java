package com.alrarix.tools.ide.makefile.model.util;

import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <p>
 * The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.alrarix.tools.ide.makefile.model.MakefilePackage
 * @generated
 */
public class MakefileAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static MakefilePackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public MakefileAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = MakefilePackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) { return true; }
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected MakefileSwitch<Adapter> modelSwitch = new MakefileSwitch<Adapter>() {
		public Adapter caseMakefileModel(MakefileModel object) {
			return createMakefileModelAdapter();
		}

		public Adapter caseShellScript(ShellScript object) {
			return createShellScriptAdapter();
		}

		public Adapter caseDefinition(Definition object) {
			return createDefinitionAdapter();
		}

		public Adapter caseVariableDef(VariableDef object) {
			return createVariableDefAdapter();
		}

		public Adapter caseMacroDef(MacroDef object) {
			return createMacroDefAdapter();
		}

		public Adapter caseRule(Rule object) {
			return createRuleAdapter();
		}

		public Adapter caseCommandLine(CommandLine object) {
			return createCommandLineAdapter();
		}

		public Adapter caseStringPart(StringPart object) {
			return createStringPartAdapter();
		}

		public Adapter caseLiteralPart(LiteralPart object) {
			return createLiteralPartAdapter();
		}

		public Adapter caseVariableCall(VariableCall object) {
			return createVariableCallAdapter();
		}

		public Adapter caseFunctionCall(FunctionCall object) {
			return createFunctionCallAdapter();
		}

		public Adapter caseCompositeString(CompositeString object) {
			return createCompositeStringAdapter();
		}

		public Adapter defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.MakefileModel <em>Makefile Model</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.MakefileModel
	 * @generated
	 */
	public Adapter createMakefileModelAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.ShellScript <em>Shell Script</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.ShellScript
	 * @generated
	 */
	public Adapter createShellScriptAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.Definition <em>Definition</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.Definition
	 * @generated
	 */
	public Adapter createDefinitionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.VariableDef <em>Variable Def</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.VariableDef
	 * @generated
	 */
	public Adapter createVariableDefAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.MacroDef <em>Macro Def</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.MacroDef
	 * @generated
	 */
	public Adapter createMacroDefAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.Rule <em>Rule</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.Rule
	 * @generated
	 */
	public Adapter createRuleAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.CommandLine <em>Command Line</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.CommandLine
	 * @generated
	 */
	public Adapter createCommandLineAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.StringPart <em>String Part</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.StringPart
	 * @generated
	 */
	public Adapter createStringPartAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.LiteralPart <em>Literal Part</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.LiteralPart
	 * @generated
	 */
	public Adapter createLiteralPartAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.VariableCall <em>Variable Call</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.VariableCall
	 * @generated
	 */
	public Adapter createVariableCallAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.FunctionCall <em>Function Call</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.FunctionCall
	 * @generated
	 */
	public Adapter createFunctionCallAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.makefile.model.CompositeString <em>Composite String</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.makefile.model.CompositeString
	 * @generated
	 */
	public Adapter createCompositeStringAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
