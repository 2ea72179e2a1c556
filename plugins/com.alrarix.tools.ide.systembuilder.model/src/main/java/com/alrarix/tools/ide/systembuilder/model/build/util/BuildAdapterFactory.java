package com.alrarix.tools.ide.systembuilder.model.build.util;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * 
 * @see com.alrarix.tools.ide.systembuilder.model.build.BuildPackage
 * @generated
 */
public class BuildAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static BuildPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = BuildPackage.eINSTANCE;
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
	@Override
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected BuildSwitch<Adapter> modelSwitch = new BuildSwitch<Adapter>() {
		@Override
		public Adapter caseBuildModel(BuildModel object) {
			return createBuildModelAdapter();
		}

		@Override
		public Adapter caseBuildEntry(BuildEntry object) {
			return createBuildEntryAdapter();
		}

		@Override
		public Adapter caseAttributeSet(AttributeSet object) {
			return createAttributeSetAdapter();
		}

		@Override
		public Adapter caseFile(File object) {
			return createFileAdapter();
		}

		@Override
		public Adapter caseAttribute(Attribute object) {
			return createAttributeAdapter();
		}

		@Override
		public Adapter caseHostFile(HostFile object) {
			return createHostFileAdapter();
		}

		@Override
		public Adapter caseInlineFile(InlineFile object) {
			return createInlineFileAdapter();
		}

		@Override
		public Adapter caseBooleanAttribute(BooleanAttribute object) {
			return createBooleanAttributeAdapter();
		}

		@Override
		public Adapter caseValueAttribute(ValueAttribute object) {
			return createValueAttributeAdapter();
		}

		@Override
		public Adapter caseValueSpecification(ValueSpecification object) {
			return createValueSpecificationAdapter();
		}

		@Override
		public Adapter caseIntegerValue(IntegerValue object) {
			return createIntegerValueAdapter();
		}

		@Override
		public Adapter caseStringValue(StringValue object) {
			return createStringValueAdapter();
		}

		@Override
		public Adapter caseWildcardValue(WildcardValue object) {
			return createWildcardValueAdapter();
		}

		@Override
		public Adapter caseLongValue(LongValue object) {
			return createLongValueAdapter();
		}

		@Override
		public Adapter caseBootScript(BootScript object) {
			return createBootScriptAdapter();
		}

		@Override
		public Adapter caseBuildContainer(BuildContainer object) {
			return createBuildContainerAdapter();
		}

		@Override
		public Adapter caseCommand(Command object) {
			return createCommandAdapter();
		}

		@Override
		public Adapter caseAttributed(Attributed object) {
			return createAttributedAdapter();
		}

		@Override
		public Adapter caseEnvironmentVariable(EnvironmentVariable object) {
			return createEnvironmentVariableAdapter();
		}

		@Override
		public Adapter caseBooleanWithValueAttribute(BooleanWithValueAttribute object) {
			return createBooleanWithValueAttributeAdapter();
		}

		@Override
		public Adapter defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		return modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.BuildModel <em>Build Model</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.BuildModel 
	 * @generated
	 */
	public Adapter createBuildModelAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.BuildEntry <em>Build Entry</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.BuildEntry 
	 * @generated
	 */
	public Adapter createBuildEntryAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.AttributeSet <em>Attribute Set</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.AttributeSet 
	 * @generated
	 */
	public Adapter createAttributeSetAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.File <em>File</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.File 
	 * @generated
	 */
	public Adapter createFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.Attribute <em>Attribute</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.Attribute 
	 * @generated
	 */
	public Adapter createAttributeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.HostFile <em>Host File</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.HostFile 
	 * @generated
	 */
	public Adapter createHostFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.InlineFile <em>Inline File</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.InlineFile 
	 * @generated
	 */
	public Adapter createInlineFileAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute <em>Boolean Attribute</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute 
	 * @generated
	 */
	public Adapter createBooleanAttributeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute <em>Value Attribute</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute 
	 * @generated
	 */
	public Adapter createValueAttributeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification <em>Value Specification</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification 
	 * @generated
	 */
	public Adapter createValueSpecificationAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.IntegerValue <em>Integer Value</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.IntegerValue 
	 * @generated
	 */
	public Adapter createIntegerValueAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.StringValue <em>String Value</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.StringValue 
	 * @generated
	 */
	public Adapter createStringValueAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.WildcardValue <em>Wildcard Value</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.WildcardValue 
	 * @generated
	 */
	public Adapter createWildcardValueAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.LongValue <em>Long Value</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.LongValue 
	 * @generated
	 */
	public Adapter createLongValueAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.BootScript <em>Boot Script</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.BootScript 
	 * @generated
	 */
	public Adapter createBootScriptAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.BuildContainer <em>Build Container</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.BuildContainer 
	 * @generated
	 */
	public Adapter createBuildContainerAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.Command <em>Command</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.Command 
	 * @generated
	 */
	public Adapter createCommandAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.Attributed <em>Attributed</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.Attributed 
	 * @generated
	 */
	public Adapter createAttributedAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable <em>Environment Variable</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable 
	 * @generated
	 */
	public Adapter createEnvironmentVariableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute <em>Boolean With Value Attribute</em>}'. <!--
	 * begin-user-doc --> This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute 
	 * @generated
	 */
	public Adapter createBooleanWithValueAttributeAdapter() {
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

} // BuildAdapterFactory
