package com.alrarix.tools.ide.systembuilder.internal.core.build;

import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.core.build.ProblemParser;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.util.ASTPredicates;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class RequiredHostFile extends ProblemParser.RegexProblemHandler {
    public RequiredHostFile() {
        super(  "Line \\d+: "               // matches line numbers
                + "(Host file '(.*?)' not available.)"
        );
    }

	public int getSeverity() {
		return 4;
	}

	@Override
	protected String extractMessage(String line, List<String> matchedGroups) {
		// Entry 1 is the outer group, so the example reports "Host file 'x.bin' not available.".
		return matchedGroups.get(1);
	}

	@Override
	protected Iterable<? extends EObject> findElements(SystemModel model,
			List<String> matchedGroups) {
		// Entry 2 is the nested group inside the outer one, "x.bin" in the example.
		Path path = Path.newHostPath(matchedGroups.get(2));

		@SuppressWarnings("unchecked")
		Iterable<File> elems = Iterables.filter(
				Iterables.filter(model.getElement(), File.class),
							ASTPredicates.sourcePath(path));
		return elems;
	}
}
