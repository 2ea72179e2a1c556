/*
 * Produces outline labels for system-model objects. EObjects go through TextSwitch, which builds
 * path-based text for files, source files and process steps and otherwise uses the superclass
 * adapter-factory label; other objects go straight to the superclass. basicGetText exposes the
 * superclass text so the switch can reach it without re-entering the overridden getText.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemSwitch;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;

import java.util.Iterator;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;

public class ComponentOutlineLabelProvider extends AdapterFactoryLabelProvider {

	public ComponentOutlineLabelProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	private final class TextSwitch extends SystemSwitch<String> {

		@Override
		public String defaultCase(EObject object) {
			return basicGetText(object);
		}

		@Override
		public String caseFile(File object) {
			String result;
			Path path = object.getTargetPath();
			if (path == null) {
				// A file without a target path falls back to the superclass label.
				result = defaultCase(object);
			} else {
				result = path.toString();
			}
			return result;
		}

		@Override
		public String caseSourceFile(SourceFile object) {
			String result;
			Path path = object.getPath();
			if (path == null) {
				// Null makes the generated switch try the remaining cases and finally defaultCase,
				// so a source file without a path gets the superclass label.
				result = null;
			} else {
				result = path.lastSegment();
			}
			return result;
		}

		@Override
		public String caseProcessStep(ProcessStep object) {
			// Label the step with its first non-blank source file name, plus an ellipsis if more follow
			StringBuilder result = new StringBuilder();
			// With source files a.c, b.c and c.c the loop appends a.c, then on the next pass adds
			// , ... and stops; blank names are skipped, so leading blank entries don't block a
			// later name.
			for (Iterator<SourceFile> iter = object.getSourceFile().iterator(); iter.hasNext();) {
				if (result.length() > 0) {
					result.append(", ...");
					break;
				}

				String next = doSwitch(iter.next());
				if (!StringUtil.isBlank(next)) {
					result.append(next);
				}
			}

			return result.toString();
		}
	}
	
	private final SystemSwitch<String> textSwitch = new TextSwitch();
	
	protected final String basicGetText(Object object) {
		return super.getText(object);
	}
	
	@Override
	public String getText(Object object) {
		return (object instanceof EObject)
				? textSwitch.doSwitch((EObject) object)
				: super.getText(object);
	}
}
