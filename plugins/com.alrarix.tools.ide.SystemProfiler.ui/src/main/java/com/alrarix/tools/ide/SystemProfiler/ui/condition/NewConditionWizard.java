/*
 * A single-page wizard that collects the parts of a trace event condition through a ConditionPage,
 * which is either blank or prefilled from an existing condition for editing. performFinish copies
 * the page's values into fields only when the page is complete, and getCondition then builds a new
 * TraceEventCondition from those fields. Callers therefore read getCondition only after the wizard
 * dialog has returned OK.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;

import java.util.Properties;

import org.eclipse.jface.wizard.Wizard;

public class NewConditionWizard extends Wizard {
    ConditionPage condPage;
    ITraceEventProvider fEventProvider;
    String []fConditionNames;
    TraceEventCondition fCurrentCondition;
    
    // from the wizard
    int ev_class;
    int ev_code;
    ITraceElement elements[];
    String name;
    Properties properties;
    
    public NewConditionWizard( ITraceEventProvider provider, String []condNames) {
    	this(null, provider, condNames);
    }
    
    public NewConditionWizard(TraceEventCondition condition,
                              ITraceEventProvider provider,
                              String []condNames){
    	fCurrentCondition = condition;
    	fEventProvider = provider;
		fConditionNames = condNames;
		super.setWindowTitle( "Trace Condition Wizard" );
    }
    
    /**
     * Builds a fresh object on every call. Before a successful finish, the fields still hold their
     * null and zero defaults.
     */
    public TraceEventCondition getCondition() {
    	return new TraceEventCondition(name, elements, ev_class, ev_code, properties);
    }
    
    public void addPages()
    {
		super.addPages();
		// With no condition to edit, the page starts empty. Otherwise it is seeded with that
		// condition's name, event class, code, element IDs and properties.
		if (fCurrentCondition == null) {
	        condPage = new ConditionPage( fConditionNames, fEventProvider, "Describe condition" );
		} else {
			condPage = new ConditionPage( fCurrentCondition.getConditionName(),
	           	    				  fConditionNames,	
	           	    				  fCurrentCondition.getTraceEventClass(), 
									  fCurrentCondition.getTraceEventCode(), 
									  fCurrentCondition.getTraceElementIDs(),
									  fCurrentCondition.getConditionProperties(),
									  fEventProvider, 
									  "Describe condition");
		}
		super.addPage(condPage);
    }
    
    public boolean performFinish() {
		 
		// Returning false keeps the wizard open and leaves the fields as they were, so no values
		// from a half-filled page are stored.
		boolean ok = condPage.isPageComplete();
		if ( ok == true ) {
	      name = condPage.getConditionName();
	      elements = condPage.getSelectedElements();
	      ev_class = condPage.getSelectedEventClass();
	      ev_code = condPage.getSelectedEventCode();
	      properties = condPage.getEventProperties();
		}
		return ok;
    }
}
