/*
 * Orders build-model elements in a viewer by a display name first and, only when two names collate
 * as equal, by a fixed rank of their EClass. NameSwitch picks the name for each element type and
 * strips leading characters that are neither letters nor digits before the default-locale Collator
 * compares it.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.emf.util.EcoreFunctions;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch;

import java.text.Collator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class BuildEntryComparator extends ViewerComparator {

    /**
     * Rank follows the listed order; an EClass missing from the list makes Ordering.explicit
     * throw, but only when a name tie sends the comparison here.
     */
    private final Ordering<EClass> eclassOrdering = Ordering.explicit(
            BuildPackage.Literals.BUILD_MODEL, 
            BuildPackage.Literals.ATTRIBUTE_SET, BuildPackage.Literals.HOST_FILE,
            BuildPackage.Literals.INLINE_FILE, BuildPackage.Literals.COMMAND
        );
	
    private final Ordering<EObject> nameOrdering = 
        	Ordering.from(Collator.getInstance()).
        	onResultOf(new NameSwitch());

    /**
     * For example, a HostFile and a Command that are both named bin/ls compare equal by name, so
     * the HostFile goes first because HOST_FILE precedes COMMAND.
     */
    private final Ordering<EObject> elementOrdering =
            nameOrdering.compound(eclassOrdering.onResultOf(EcoreFunctions.eClass()));
    
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
	    // Every element the viewer sorts must be an EObject, or the cast fails.
	    return elementOrdering.compare((EObject) e1, (EObject) e2);
	}

    private static class NameSwitch extends BuildSwitch<String> implements Function<EObject, String> {
    	@Override
    	public String apply(EObject from) {
    	    String result = doSwitch(from);
    	    int i = 0, length = result.length();
    	    // Advances i past the leading run of non-alphanumeric characters, so ./boot gives i =
    	    // 2 and sorts as boot.
    	    for (; i < length && !Character.isLetterOrDigit(result.charAt(i)); i++);
    	    // With nothing to strip the string is returned as is, and a string made only of
    	    // punctuation is kept whole, so [...] still sorts under its own text.
    	    return (i == 0 || i >= length) ? result : result.substring(i);
    	}

    	@Override
            public String defaultCase(EObject object) {
                return "";
            }
    	    
    	@Override
    	public String caseBuildModel(BuildModel object) {
    	    return "BuildModel";
    	}
    	
        @Override
        public String caseHostFile(HostFile object) {
            // Returning null lets the generated switch fall through to the remaining matching
            // cases and finally defaultCase, so a host file without a source path still gets a
            // non-null name.
            return object.getSourcePath() != null ? object.getSourcePath().toString() : null;
        }
        
        @Override
        public String caseFile(File object) {
            return object.getTargetPath() == null ? "" : object.getTargetPath().toString();
        }
        
        @Override
        public String caseAttributeSet(AttributeSet object) {
            StringBuilder result = new StringBuilder();       
            result.append("[");
            if (object.getAttribute().isEmpty()) {
                result.append("...");
            } else {
                // Shows only the first attribute name; with attributes a and b the label is [a,
                // ...], which apply trims to a, ...] for sorting.
                result.append(object.getAttribute().get(0).getName());
                if (object.getAttribute().size() > 1) {
                    result.append(", ...");
                }
            }
            result.append("]");
            return result.toString();
        }
        
        @Override
        public String caseCommand(Command object) {
            String result;
            if (object.getPath() != null) {
                result = object.getPath().toString();
            } else if (!object.getEnvironment().isEmpty()) {
                result = object.getEnvironment().get(0).getName();
            } else {
                result = "";
            }
            return result;
        }
    }
}
