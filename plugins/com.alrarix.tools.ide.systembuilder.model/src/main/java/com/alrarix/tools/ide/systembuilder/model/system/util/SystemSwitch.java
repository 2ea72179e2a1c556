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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance
 * hierarchy until a non-null result is returned, which is the result of the
 * switch. <!-- end-user-doc -->
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage
 * @generated
 */
public class SystemSwitch<R> {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static SystemPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SystemSwitch() {
		if (modelPackage == null) {
			modelPackage = SystemPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public R doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected R doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes
					.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a
	 * non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected R doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				SystemModel systemModel = (SystemModel) theEObject;
				R result = caseSystemModel(systemModel);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				File file = (File) theEObject;
				R result = caseFile(file);
				if (result == null)
					result = caseAtom(file);
				if (result == null)
					result = caseElement(file);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				NamedValue namedValue = (NamedValue) theEObject;
				R result = caseNamedValue(namedValue);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				Atom atom = (Atom) theEObject;
				R result = caseAtom(atom);
				if (result == null)
					result = caseElement(atom);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				Defaults defaults = (Defaults) theEObject;
				R result = caseDefaults(defaults);
				if (result == null)
					result = caseAtom(defaults);
				if (result == null)
					result = caseElement(defaults);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				Image image = (Image) theEObject;
				R result = caseImage(image);
				if (result == null)
					result = caseAtom(image);
				if (result == null)
					result = caseElement(image);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				SimpleCommand simpleCommand = (SimpleCommand) theEObject;
				R result = caseSimpleCommand(simpleCommand);
				if (result == null)
					result = caseCommand(simpleCommand);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				Proc proc = (Proc) theEObject;
				R result = caseProc(proc);
				if (result == null)
					result = caseSimpleCommand(proc);
				if (result == null)
					result = caseCommand(proc);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				EnvironmentVariable environmentVariable = (EnvironmentVariable) theEObject;
				R result = caseEnvironmentVariable(environmentVariable);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				Command command = (Command) theEObject;
				R result = caseCommand(command);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				ScriptCommand scriptCommand = (ScriptCommand) theEObject;
				R result = caseScriptCommand(scriptCommand);
				if (result == null)
					result = caseSimpleCommand(scriptCommand);
				if (result == null)
					result = caseCommand(scriptCommand);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				Element element = (Element) theEObject;
				R result = caseElement(element);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				Constraint constraint = (Constraint) theEObject;
				R result = caseConstraint(constraint);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				Requires requires = (Requires) theEObject;
				R result = caseRequires(requires);
				if (result == null)
					result = caseConstraint(requires);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				Component component = (Component) theEObject;
				R result = caseComponent(component);
				if (result == null)
					result = caseElement(component);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				Precludes precludes = (Precludes) theEObject;
				R result = casePrecludes(precludes);
				if (result == null)
					result = caseConstraint(precludes);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 16: {
				Condition condition = (Condition) theEObject;
				R result = caseCondition(condition);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 17: {
				OCLCondition oclCondition = (OCLCondition) theEObject;
				R result = caseOCLCondition(oclCondition);
				if (result == null)
					result = caseCondition(oclCondition);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 18: {
				Argument argument = (Argument) theEObject;
				R result = caseArgument(argument);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 19: {
				JavaCondition javaCondition = (JavaCondition) theEObject;
				R result = caseJavaCondition(javaCondition);
				if (result == null)
					result = caseCondition(javaCondition);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 20: {
				FilePattern filePattern = (FilePattern) theEObject;
				R result = caseFilePattern(filePattern);
				if (result == null)
					result = casePattern(filePattern);
				if (result == null)
					result = caseRepeatable(filePattern);
				if (result == null)
					result = caseConstraint(filePattern);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 21: {
				CommandPattern commandPattern = (CommandPattern) theEObject;
				R result = caseCommandPattern(commandPattern);
				if (result == null)
					result = casePattern(commandPattern);
				if (result == null)
					result = caseRepeatable(commandPattern);
				if (result == null)
					result = caseConstraint(commandPattern);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 22: {
				AttributePattern attributePattern = (AttributePattern) theEObject;
				R result = caseAttributePattern(attributePattern);
				if (result == null)
					result = casePattern(attributePattern);
				if (result == null)
					result = caseRepeatable(attributePattern);
				if (result == null)
					result = caseConstraint(attributePattern);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 23: {
				ArgumentPattern argumentPattern = (ArgumentPattern) theEObject;
				R result = caseArgumentPattern(argumentPattern);
				if (result == null)
					result = casePattern(argumentPattern);
				if (result == null)
					result = caseRepeatable(argumentPattern);
				if (result == null)
					result = caseConstraint(argumentPattern);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 24: {
				Pattern<?> pattern = (Pattern<?>) theEObject;
				R result = casePattern(pattern);
				if (result == null)
					result = caseRepeatable(pattern);
				if (result == null)
					result = caseConstraint(pattern);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 25: {
				Repetition repetition = (Repetition) theEObject;
				R result = caseRepetition(repetition);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 26: {
				Repeatable repeatable = (Repeatable) theEObject;
				R result = caseRepeatable(repeatable);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 27: {
				EFSImage efsImage = (EFSImage) theEObject;
				R result = caseEFSImage(efsImage);
				if (result == null)
					result = caseImage(efsImage);
				if (result == null)
					result = caseAtom(efsImage);
				if (result == null)
					result = caseElement(efsImage);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 28: {
				IFSImage ifsImage = (IFSImage) theEObject;
				R result = caseIFSImage(ifsImage);
				if (result == null)
					result = caseImage(ifsImage);
				if (result == null)
					result = caseAtom(ifsImage);
				if (result == null)
					result = caseElement(ifsImage);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 29: {
				ETFSImage etfsImage = (ETFSImage) theEObject;
				R result = caseETFSImage(etfsImage);
				if (result == null)
					result = caseImage(etfsImage);
				if (result == null)
					result = caseAtom(etfsImage);
				if (result == null)
					result = caseElement(etfsImage);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 30: {
				ImageProcess imageProcess = (ImageProcess) theEObject;
				R result = caseImageProcess(imageProcess);
				if (result == null)
					result = caseElement(imageProcess);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 31: {
				SourceBuildFile sourceBuildFile = (SourceBuildFile) theEObject;
				R result = caseSourceBuildFile(sourceBuildFile);
				if (result == null)
					result = caseSourceFile(sourceBuildFile);
				if (result == null)
					result = caseElement(sourceBuildFile);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 32: {
				SourceFile sourceFile = (SourceFile) theEObject;
				R result = caseSourceFile(sourceFile);
				if (result == null)
					result = caseElement(sourceFile);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 33: {
				ProcessStep processStep = (ProcessStep) theEObject;
				R result = caseProcessStep(processStep);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 34: {
				Objcopy objcopy = (Objcopy) theEObject;
				R result = caseObjcopy(objcopy);
				if (result == null)
					result = caseProcessStep(objcopy);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 35: {
				Mkrec mkrec = (Mkrec) theEObject;
				R result = caseMkrec(mkrec);
				if (result == null)
					result = caseProcessStep(mkrec);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 36: {
				Mkimage mkimage = (Mkimage) theEObject;
				R result = caseMkimage(mkimage);
				if (result == null)
					result = caseProcessStep(mkimage);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 37: {
				Cleanup cleanup = (Cleanup) theEObject;
				R result = caseCleanup(cleanup);
				if (result == null)
					result = caseProcessStep(cleanup);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 38: {
				Mkxfs mkxfs = (Mkxfs) theEObject;
				R result = caseMkxfs(mkxfs);
				if (result == null)
					result = caseProcessStep(mkxfs);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			case 39: {
				ProcessPhase processPhase = (ProcessPhase) theEObject;
				R result = caseProcessPhase(processPhase);
				if (result == null)
					result = defaultCase(theEObject);
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>System
	 * Model</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>System
	 *         Model</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseSystemModel(SystemModel object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Image</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Image</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseImage(Image object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple
	 * Command</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple
	 *         Command</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseSimpleCommand(SimpleCommand object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Proc</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Proc</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseProc(Proc object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Environment
	 * Variable</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Environment
	 *         Variable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseEnvironmentVariable(EnvironmentVariable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Command</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Command</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseCommand(Command object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Script
	 * Command</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Script
	 *         Command</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseScriptCommand(ScriptCommand object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Element</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Element</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseElement(Element object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Constraint</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Constraint</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseConstraint(Constraint object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Requires</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Requires</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseRequires(Requires object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Component</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Component</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseComponent(Component object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Precludes</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Precludes</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R casePrecludes(Precludes object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Condition</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Condition</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseCondition(Condition object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>OCL Condition</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>OCL Condition</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseOCLCondition(OCLCondition object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Argument</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Argument</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseArgument(Argument object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Java Condition</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Java Condition</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseJavaCondition(JavaCondition object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>File
	 * Pattern</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>File
	 *         Pattern</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseFilePattern(FilePattern object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Command
	 * Pattern</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Command
	 *         Pattern</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseCommandPattern(CommandPattern object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Attribute
	 * Pattern</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Attribute
	 *         Pattern</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseAttributePattern(AttributePattern object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Argument
	 * Pattern</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Argument
	 *         Pattern</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseArgumentPattern(ArgumentPattern object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Pattern</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Pattern</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public <T> R casePattern(Pattern<T> object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repetition</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repetition</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseRepetition(Repetition object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repeatable</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Repeatable</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseRepeatable(Repeatable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EFS Image</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EFS Image</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseEFSImage(EFSImage object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IFS Image</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IFS Image</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseIFSImage(IFSImage object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ETFS Image</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>ETFS Image</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseETFSImage(ETFSImage object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Image Process</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Image Process</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseImageProcess(ImageProcess object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Source
	 * Build File</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Source
	 *         Build File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseSourceBuildFile(SourceBuildFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Source
	 * File</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Source
	 *         File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseSourceFile(SourceFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Process
	 * Step</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Process
	 *         Step</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseProcessStep(ProcessStep object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Objcopy</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Objcopy</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseObjcopy(Objcopy object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Mkrec</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Mkrec</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseMkrec(Mkrec object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Mkimage</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Mkimage</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseMkimage(Mkimage object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Cleanup</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Cleanup</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseCleanup(Cleanup object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Mkxfs</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Mkxfs</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseMkxfs(Mkxfs object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Process
	 * Phase</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Process
	 *         Phase</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseProcessPhase(ProcessPhase object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>File</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>File</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseFile(File object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Named
	 * Value</em>'. <!-- begin-user-doc --> This implementation returns null;
	 * returning a non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Named
	 *         Value</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseNamedValue(NamedValue object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Atom</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Atom</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseAtom(Atom object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Defaults</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Defaults</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R caseDefaults(Defaults object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>
	 * '. <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>
	 *         '.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public R defaultCase(EObject object) {
		return null;
	}

} // SystemSwitch
