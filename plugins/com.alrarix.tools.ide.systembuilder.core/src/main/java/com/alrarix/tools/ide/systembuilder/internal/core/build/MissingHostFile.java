/*
 * Matches "Host file '<path>' missing." messages and maps the quoted path to the model. The lazy
 * quantifier stops the capture at the first closing quote. For "Host file 'a/b.c' missing." the
 * captured path is "a/b.c".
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

public class MissingHostFile extends ProblemParser.RegexProblemHandler {

	public MissingHostFile() {
		super( 	"Host file '(.*?)' missing."
			);
	}

	@Override
	protected Iterable<? extends EObject> findElements(SystemModel model,
			List<String> matchedGroups) {
		// Every File element whose source path equals this host path is reported, so there may be
		// none or several.
		Path path = Path.newHostPath(matchedGroups.get(1));

		@SuppressWarnings("unchecked")
		Iterable<File> elems = Iterables.filter(
				Iterables.filter(model.getElement(), File.class),
							ASTPredicates.sourcePath(path));
		return elems;
	}
	
}
