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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance
 * hierarchy until a non-null result is returned, which is the result of the
 * switch. If every <code>caseXXX</code> method returns null,
 * {@link #defaultCase(EObject) defaultCase} is called. <!-- end-user-doc -->
 * 
 * @see com.alrarix.tools.ide.systembuilder.model.build.BuildPackage
 * @generated
 */
public class BuildSwitch<T> {
	/**
	 * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static BuildPackage modelPackage;

	/**
	 * Creates an instance of the switch. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildSwitch() {
		if (modelPackage == null) {
			modelPackage = BuildPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated
	 */
	public T doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated
	 */
	protected T doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(
					eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 * @generated
	 */
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				BuildModel buildModel = (BuildModel) theEObject;
				T result = caseBuildModel(buildModel);
				if (result == null) {
					result = caseBuildContainer(buildModel);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 1: {
				BuildEntry buildEntry = (BuildEntry) theEObject;
				T result = caseBuildEntry(buildEntry);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 2: {
				AttributeSet attributeSet = (AttributeSet) theEObject;
				T result = caseAttributeSet(attributeSet);
				if (result == null) {
					result = caseBuildEntry(attributeSet);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 3: {
				File file = (File) theEObject;
				T result = caseFile(file);
				if (result == null) {
					result = caseAttributed(file);
				}
				if (result == null) {
					result = caseBuildEntry(file);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 4: {
				Attribute attribute = (Attribute) theEObject;
				T result = caseAttribute(attribute);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 5: {
				HostFile hostFile = (HostFile) theEObject;
				T result = caseHostFile(hostFile);
				if (result == null) {
					result = caseFile(hostFile);
				}
				if (result == null) {
					result = caseAttributed(hostFile);
				}
				if (result == null) {
					result = caseBuildEntry(hostFile);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 6: {
				InlineFile inlineFile = (InlineFile) theEObject;
				T result = caseInlineFile(inlineFile);
				if (result == null) {
					result = caseFile(inlineFile);
				}
				if (result == null) {
					result = caseAttributed(inlineFile);
				}
				if (result == null) {
					result = caseBuildEntry(inlineFile);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 7: {
				BooleanAttribute booleanAttribute = (BooleanAttribute) theEObject;
				T result = caseBooleanAttribute(booleanAttribute);
				if (result == null) {
					result = caseAttribute(booleanAttribute);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 8: {
				ValueAttribute valueAttribute = (ValueAttribute) theEObject;
				T result = caseValueAttribute(valueAttribute);
				if (result == null) {
					result = caseAttribute(valueAttribute);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 9: {
				ValueSpecification valueSpecification = (ValueSpecification) theEObject;
				T result = caseValueSpecification(valueSpecification);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 10: {
				IntegerValue integerValue = (IntegerValue) theEObject;
				T result = caseIntegerValue(integerValue);
				if (result == null) {
					result = caseValueSpecification(integerValue);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 11: {
				StringValue stringValue = (StringValue) theEObject;
				T result = caseStringValue(stringValue);
				if (result == null) {
					result = caseValueSpecification(stringValue);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 12: {
				WildcardValue wildcardValue = (WildcardValue) theEObject;
				T result = caseWildcardValue(wildcardValue);
				if (result == null) {
					result = caseValueSpecification(wildcardValue);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 13: {
				LongValue longValue = (LongValue) theEObject;
				T result = caseLongValue(longValue);
				if (result == null) {
					result = caseValueSpecification(longValue);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 14: {
				BootScript bootScript = (BootScript) theEObject;
				T result = caseBootScript(bootScript);
				if (result == null) {
					result = caseBuildContainer(bootScript);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 15: {
				BuildContainer buildContainer = (BuildContainer) theEObject;
				T result = caseBuildContainer(buildContainer);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 16: {
				Command command = (Command) theEObject;
				T result = caseCommand(command);
				if (result == null) {
					result = caseAttributed(command);
				}
				if (result == null) {
					result = caseBuildEntry(command);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 17: {
				Attributed attributed = (Attributed) theEObject;
				T result = caseAttributed(attributed);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 18: {
				EnvironmentVariable environmentVariable = (EnvironmentVariable) theEObject;
				T result = caseEnvironmentVariable(environmentVariable);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case 19: {
				BooleanWithValueAttribute booleanWithValueAttribute = (BooleanWithValueAttribute) theEObject;
				T result = caseBooleanWithValueAttribute(booleanWithValueAttribute);
				if (result == null) {
					result = caseBooleanAttribute(booleanWithValueAttribute);
				}
				if (result == null) {
					result = caseValueAttribute(booleanWithValueAttribute);
				}
				if (result == null) {
					result = caseAttribute(booleanWithValueAttribute);
				}
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Model</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Model</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseBuildModel(BuildModel object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Entry</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Entry</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseBuildEntry(BuildEntry object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Attribute Set</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Attribute Set</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseAttributeSet(AttributeSet object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>File</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseFile(File object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Attribute</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Attribute</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseAttribute(Attribute object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Host File</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Host File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseHostFile(HostFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Inline File</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Inline File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseInlineFile(InlineFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Boolean Attribute</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Boolean Attribute</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseBooleanAttribute(BooleanAttribute object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Value Attribute</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Value Attribute</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseValueAttribute(ValueAttribute object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Value Specification</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Value Specification</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseValueSpecification(ValueSpecification object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Integer Value</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Integer Value</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseIntegerValue(IntegerValue object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>String Value</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>String Value</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStringValue(StringValue object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Wildcard Value</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Wildcard Value</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseWildcardValue(WildcardValue object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Long Value</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Long Value</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseLongValue(LongValue object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Boot Script</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Boot Script</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseBootScript(BootScript object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Container</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Container</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseBuildContainer(BuildContainer object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Command</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Command</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseCommand(Command object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Attributed</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Attributed</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseAttributed(Attributed object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Environment Variable</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Environment Variable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseEnvironmentVariable(EnvironmentVariable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Boolean With Value Attribute</em>'. <!--
	 * begin-user-doc --> This implementation returns null; returning a non-null
	 * result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Boolean With Value Attribute</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseBooleanWithValueAttribute(BooleanWithValueAttribute object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!--
	 * begin-user-doc --> This implementation returns null; this is the last
	 * case of the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T defaultCase(EObject object) {
		return null;
	}

} //BuildSwitch
