/*
 * Orders makefile-model elements by a name first, and by a fixed EClass rank only when names
 * collate equal. NameSwitch names macro and variable definitions by their name, rules by their
 * first target and command lines by their command. It resolves string parts and maps null to an
 * empty string before leading punctuation is stripped.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.emf.util.EcoreFunctions;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableDef;
import com.alrarix.tools.ide.makefile.model.util.MakefileSwitch;

import java.text.Collator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class MakefileElementComparator extends ViewerComparator {

    /**
     * Ranked in the listed order; an EClass outside this list makes Ordering.explicit throw once
     * two names tie.
     */
    private final Ordering<EClass> eclassOrdering = Ordering.explicit(
            MakefilePackage.Literals.MAKEFILE_MODEL, 
            MakefilePackage.Literals.RULE, MakefilePackage.Literals.VARIABLE_DEF,
            MakefilePackage.Literals.MACRO_DEF, MakefilePackage.Literals.COMMAND_LINE
        );
	
    private final Ordering<EObject> nameOrdering = 
        	Ordering.from(Collator.getInstance()).
        	onResultOf(new NameSwitch());
    
    /**
     * A rule and a variable definition both named CC sort with the rule first, since RULE precedes
     * VARIABLE_DEF.
     */
    private final Ordering<EObject> elementOrdering =
            nameOrdering.compound(eclassOrdering.onResultOf(EcoreFunctions.eClass()));
    
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
	    // Elements that are not EObjects fail the cast.
	    return elementOrdering.compare((EObject) e1, (EObject) e2);
	}

	private static class NameSwitch extends MakefileSwitch<String> implements Function<EObject, String> {

	    @Override
        public String apply(EObject from) {
            String result = doSwitch(from);
            int i = 0, length = result.length();
            // Skips leading non-alphanumeric characters, so $(CC) gives i = 2 and sorts as CC).
            for (; i < length && !Character.isLetterOrDigit(result.charAt(i)); i++);
            return (i == 0 || i >= length) ? result : result.substring(i);
        }
        
        @Override
        public String defaultCase(EObject object) {
            return "";
        }
        
        @Override
        public String caseMakefileModel(MakefileModel object) {
            return "MakefileModel";
        }

        /**
         * Which overload runs depends on the static type each getter returns; both give an empty
         * string for a null argument.
         */
        private String resolveText(StringPart stringPart) {
            return stringPart == null ? "" : stringPart.resolveText();
        }

        private String resolveText(String string) {
            return string == null ? "" : string;
        }

        @Override
        public String caseMacroDef(MacroDef object) {
            return resolveText(object.getName());
        }
        
        @Override
        public String caseVariableDef(VariableDef object) {
            return resolveText(object.getName());
        }
        
        @Override
        public String caseRule(Rule object) {
            // A rule with no targets gets an empty name rather than an out-of-range get(0).
            return object.getTarget().isEmpty() ? "" : resolveText(object.getTarget().get(0));
        }
        
        @Override
        public String caseCommandLine(CommandLine object) {
            return resolveText(object.getCommand());
        }
    }
}
