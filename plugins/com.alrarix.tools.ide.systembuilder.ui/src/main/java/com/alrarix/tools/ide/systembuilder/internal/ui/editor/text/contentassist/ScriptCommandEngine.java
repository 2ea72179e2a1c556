/*
 * Proposes script command names: a fixed list of built-in commands with descriptions, plus the
 * target names of binaries the build model already contains. generateProposals runs only when both
 * lookBackTo('#') and lookBackTo('[', ']') return null, and filters candidates by the
 * whitespace-delimited prefix before the caret. Binaries are chosen by the IsBinary predicate.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public class ScriptCommandEngine extends AbstractContentAssistEngine {

	private List<Pair<String, String>> builtIns =  
			Arrays.asList( Pair.of("display_msg", "Present a message on the console."),
					Pair.of("procnto", "The Neutrino process manager and kernel."),
					Pair.of("procmgr_symlink", "Create a symbolic link.  Does not require the ln tool."),
					Pair.of("reopen", "Redirect the script's standard input, output, and error streams to a file."),
					Pair.of("waitfor", "Suspends execution of the script until the specified file is available or the optional time-out expires."));
	
	@Override
	protected void generateProposals() throws BadLocationException {
		if (lookBackTo('#') == null && lookBackTo('[', ']') == null) {
			PrefixCompletionTrigger trigger = matchWhitespaceTrigger(lookBackLine());
			// With no prefix everything is proposed, but only at column 0; with a prefix only
			// names it starts are offered, inserting just the remaining suffix.
			if (trigger != null || column() == 0) {
				for (Pair<String, String> next: builtIns) {
					if (trigger == null) {
						propose(next.getFirst(), next.getFirst(), next.getSecond());
					} else if (trigger.isPrefixOf(next.getFirst())) {
						propose(trigger.suffix(next.getFirst()), next.getFirst(), next.getSecond());
					}
				}

				Image image = document().tryWithLock(new Function<IComponentModelDocument, Image>(){
					@Override 
					public  Image apply(IComponentModelDocument from) {
						return from.getComponentModel().getImage();
					}
				});
				for (HostFile next: getBinaries()) {
					Path path = next.getImplicitTargetPath();
					// Entries without a non-empty target path are skipped, since name and
					// description come from it.
					if (path != null && !path.isEmpty()) {
						String name = path.lastSegment();
						Path parent = path.parent();
						String desc = !parent.isEmpty() && !parent.isRoot()
							      ? name + " - " + trimDirectory(parent)
								  : name;
						if (trigger == null) {
							proposeWithQNXUse(name, desc, path, image);
						} else if (trigger.isPrefixOf(name)) {
							proposeWithQNXUse(trigger.suffix(name), desc, path, image);
						}
					}
				}
			}
		}
	}

	private Iterable<? extends HostFile> getBinaries() {
		return Iterables.filter(Iterables.filter(document().getModel().getEntry(), HostFile.class), new IsBinary());
	}


	/**
	 * A binary is a regular file whose source and target paths are not directories and whose
	 * target path is non-empty, not under dev and has no dot in its last segment: usr/bin/ls
	 * qualifies, lib/libc.so does not.
	 */
	private static final class IsBinary implements Predicate<HostFile> {
		@Override
		public boolean apply(HostFile input) {
			boolean result = input.isRegularFile();
			if (result) {
				Path path = input.getImplicitTargetPath();
				Path source = input.getSourcePath();
				if (source != null && source.isDirectory()) {
					result = false;
				} else if (path != null && path.isDirectory()) {
					result = false;
				} else {
					result = path != null 
							&& !path.isEmpty() 
							&& !"dev".equals(path.firstSegment()) 
							&& !path.lastSegment().contains(".");
				}
			}

			return result;
		}
	}
}
