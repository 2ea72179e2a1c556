/*
 * Orders system-model elements in a viewer by a display name first, and by a fixed EClass rank
 * only when names collate equal. NameSwitch names models, atoms, files and script commands itself.
 * For every other type it borrows the text of a ComponentOutlineLabelProvider built over a fresh
 * SystemItemProviderAdapterFactory held by this comparator. The name is then stripped of leading
 * non-alphanumeric characters and compared with the default-locale Collator.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.emf.util.EcoreFunctions;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.provider.SystemItemProviderAdapterFactory;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;

import java.text.Collator;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class ComponentComparator extends ViewerComparator {

    /**
     * Tie-break rank follows the listed order; any EClass not listed makes Ordering.explicit throw
     * once two names tie.
     */
    private final Ordering<EClass> eclassOrdering = Ordering.explicit(
            SystemPackage.Literals.SYSTEM_MODEL, 
            SystemPackage.Literals.IFS_IMAGE, SystemPackage.Literals.EFS_IMAGE,
            SystemPackage.Literals.ETFS_IMAGE, SystemPackage.Literals.DEFAULTS, SystemPackage.Literals.FILE,
            SystemPackage.Literals.PROC, SystemPackage.Literals.SCRIPT_COMMAND, SystemPackage.Literals.SIMPLE_COMMAND,
            SystemPackage.Literals.IMAGE_PROCESS, SystemPackage.Literals.PROCESS_PHASE, SystemPackage.Literals.MKXFS,
            SystemPackage.Literals.OBJCOPY, SystemPackage.Literals.MKREC, SystemPackage.Literals.MKIMAGE,
            SystemPackage.Literals.CLEANUP, 
            SystemPackage.Literals.SOURCE_BUILD_FILE, SystemPackage.Literals.SOURCE_FILE);
	
    private final Ordering<EObject> nameOrdering = 
        	Ordering.from(Collator.getInstance()).
        	onResultOf(new NameSwitch(new SystemItemProviderAdapterFactory()));

    private final Ordering<EObject> elementOrdering =
            nameOrdering.compound(eclassOrdering.onResultOf(EcoreFunctions.eClass()));
    
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
	    return elementOrdering.compare((EObject) e1, (EObject) e2);
	}

	private static class NameSwitch extends SystemSwitch<String> implements Function<EObject, String> {
	    private final ILabelProvider labels;

	    NameSwitch(AdapterFactory adapterFactory) {
	        // The label provider is created once per switch and reused for every defaultCase
	        // lookup.
	        labels = new ComponentOutlineLabelProvider(adapterFactory);
	    }

	    @Override
        public String apply(EObject from) {
            String result = doSwitch(from);
    	    int i = 0, length = result.length();
    	    for (; i < length && !Character.isLetterOrDigit(result.charAt(i)); i++);
    	    // Leading punctuation is dropped only when a letter or digit follows, so /usr/lib
    	    // sorts as usr/lib while a name made only of punctuation stays as is.
    	    return (i == 0 || i >= length) ? result : result.substring(i);
    	}
    	    
    	@Override
    	public String defaultCase(EObject object) {
    	    // Types without their own case sort by the text the outline shows for them, which
    	    // keeps the sorted order close to the visible labels.
    	    return labels.getText(object);
    	}

        @Override
        public String caseSystemModel(SystemModel object) {
            return "SystemModel";
        }

        @Override
        public String caseAtom(Atom object) {
            return object.getName();
        }
        
        @Override
        public String caseFile(File object) {
            // Source path wins over target path, so a file with source lib/a.so and target
            // boot/a.so sorts under lib/a.so, although ComponentOutlineLabelProvider shows its
            // target path.
            return object.getSourcePath() != null ? object.getSourcePath().toString() : 
                   object.getTargetPath() != null ? object.getTargetPath().toString() : "";
        }
        
        @Override
        public String caseScriptCommand(ScriptCommand object) {
            String result;
            // A script command is named by its name, else by its first environment entry's name,
            // else by an empty string.
            if (object.getName() != null) {
                result = object.getName();
            } else if (!object.getEnvironment().isEmpty()) {
                result = object.getEnvironment().get(0).getName();
            } else {
                result = "";
            }
            return result;
        }
    }
}
