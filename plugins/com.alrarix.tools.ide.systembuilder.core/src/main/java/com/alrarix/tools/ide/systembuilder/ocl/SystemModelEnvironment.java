/*
 * Sets up an Ecore OCL parsing environment that adds a custom Boolean helper operation, isDefined,
 * to OclAny, so expressions can call it on a value of any type. Each custom operation is built by
 * createOperation and tagged with an annotation whose source is SOURCE. The static annotate and
 * isAnnotated pair lets the evaluation side tell these operations apart from the rest. A nested
 * environment reuses its parent's operation instead of defining it again.
 */
package com.alrarix.tools.ide.systembuilder.ocl;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.ocl.EnvironmentFactory;
import org.eclipse.ocl.ecore.CallOperationAction;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.EcoreEnvironment;
import org.eclipse.ocl.ecore.SendSignalAction;

class SystemModelEnvironment extends EcoreEnvironment {

	// Annotation source marking the custom operations defined by this environment
	private static final String SOURCE = "http://www.alrarix.com/schema/SystemBuilder/2009/System"; //$NON-NLS-1$

	/**
	 * Created once by the root environment; nested environments copy this reference, so all of
	 * them share one operation object.
	 */
	private EOperation isDefined;
	
	SystemModelEnvironment(EPackage.Registry registry) {
		super(registry);
		defineCustomOperations();
	}
	
    SystemModelEnvironment(SystemModelEnvironment parent) {
		super(parent);
		// Copying rather than calling defineCustomOperations keeps a nested environment from
		// creating a second isDefined operation.
		isDefined = parent.isDefined;
	}
	    
    protected void setFactory(
	    				EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> factory) {
		super.setFactory(factory);
	}
    
    /**
     * The annotation carries no details; isAnnotated checks only its source.
     */
    static void annotate(EModelElement element){
		EAnnotation annotation = EcoreFactory.eINSTANCE
				.createEAnnotation();
		annotation.setSource(SOURCE);
		element.getEAnnotations().add(annotation);    	
    }
    
    /**
     * True whenever an annotation with source SOURCE is present, whoever added it.
     */
    static boolean isAnnotated(EModelElement element){
    	if (element.getEAnnotation(SOURCE) != null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * parameterTypes is read in step with parameterNames, so it must be at least as long; a null
     * parameterNames gives an operation with no parameters and ignores parameterTypes.
     */
    private EOperation createOperation(String name, EClassifier type, String[] parameterNames, EClassifier[] parameterTypes){    

		EOperation result = EcoreFactory.eINSTANCE.createEOperation();
		result.setName(name);

		result.setEType(type);
		if (parameterNames != null) {
			for (int i = 0; i < parameterNames.length; i++)
			{
				EParameter param = EcoreFactory.eINSTANCE.createEParameter();
				param.setName(parameterNames[i]);
				param.setEType(parameterTypes[i]);
				result.getEParameters().add(param);
			}

		}
		// Without this tag the evaluation environment would not route calls to the custom
		// implementation.
		annotate(result);
		return result;
    }
	
	private void defineCustomOperations(){
		isDefined = createOperation("isDefined", getOCLStandardLibrary().getBoolean(), null, null);  //$NON-NLS-1$
		// Attaching the operation to OclAny is what makes it callable on any type.
		this.addHelperOperation(getOCLStandardLibrary().getOclAny(), isDefined);
	}
	
}
