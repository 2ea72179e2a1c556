/*
 * Turns a make failure line such as "make: *** [foo.o] Error 2" into problem targets. The text
 * inside the square brackets is read as a host path. The handler then picks out each File in the
 * system model whose source path matches it.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.build;

import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.core.build.ProblemParser;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class MakeError extends ProblemParser.RegexProblemHandler {
    public MakeError() {
        super(  "make:.*\\[(.*)\\] "		    // matches include path
        		+ "Error (?:[0-9]+)"                // matches error message
        		+ "(.*?)"                       	// matches anything else
        );
    }

	/**
	 * RequiredHostFile uses this same fixed severity; MissingHostFile does not override it.
	 */
	public int getSeverity() {
		return 4;
	}

	@Override
	protected Iterable<? extends EObject> findElements(SystemModel model,
			List<String> matchedGroups) {
		// Entry 1 holds the bracketed capture, "foo.o" in the example.
		Path path = Path.newHostPath(matchedGroups.get(1));

		// This is a lazy Guava view, so the model elements are only filtered when the result is
		// iterated.
		@SuppressWarnings("unchecked")
		Iterable<File> elems = Iterables.filter(
				Iterables.filter(model.getElement(), File.class),
							ASTPredicates.sourcePath(path));
		return elems;
	}
}
