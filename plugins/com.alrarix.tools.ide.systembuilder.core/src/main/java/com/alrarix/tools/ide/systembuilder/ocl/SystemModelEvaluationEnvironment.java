/*
 * Evaluates OCL operation calls by passing ordinary operations to the Ecore evaluator and handling
 * those tagged by SystemModelEnvironment itself. isDefined is the only tagged operation
 * implemented here; any other tagged operation throws.
 */
package com.alrarix.tools.ide.systembuilder.ocl;

import com.alrarix.tools.utils.StringUtil;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ocl.EvaluationEnvironment;
import org.eclipse.ocl.ecore.EcoreEvaluationEnvironment;

class SystemModelEvaluationEnvironment extends EcoreEvaluationEnvironment {


	public SystemModelEvaluationEnvironment() {
		super();
	}

	public SystemModelEvaluationEnvironment(EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> parent) {
		super(parent);
	}


    public Object callOperation(EOperation operation,
    		int operationID,
    		Object source,
    		Object[] args){    	
    	if (SystemModelEnvironment.isAnnotated(operation) == false){
    		return super.callOperation(operation, operationID, source, args);
    	}
    	
    	// Tagged operations are matched by name alone.
    	if ("isDefined".equals(operation.getName())) { //$NON-NLS-1$
    		return isDefined(source);
    	}
    	    	 
    	throw new UnsupportedOperationException();
    }

	private boolean isDefined(Object source) {
		// A null source gives false without calling toString; otherwise the test is on the string
		// form of the value, not only on null.
		if (source != null && !StringUtil.isNullOrEmpty(source.toString())){
			return true;
		}
		return false;
	}

	

}
