/*
 * Decides whether text generated for a makefile model element matches text already in the
 * document, keeping the current parsed makefile whose URI is used when re-parsing fragments.
 * isEquivalent hands the element to a switch that holds the two strings for the length of one
 * dispatch. Definitions and command lines are compared by re-parsing the existing text and
 * printing the result the same way generated text is printed. Other elements, and existing text
 * that does not parse, fall back to exact string equality. setTextModel must come before any
 * definition or command-line comparison, since parsing reads the model's URI.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.google.common.base.Joiner;
import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.parser.MakefileParsingFacade;
import com.alrarix.tools.ide.makefile.model.util.MakefileSwitch;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Implementation of the incremental synch manager for {@link ImageMakefileDocument}s.
 * 
 */
class IncrementalSynchManager implements AbstractTwoWayDocument.IIncrementalSynchManager<MakefileModel> {
	private MakefileModel makefile;

	private class EquivalenceTester extends MakefileSwitch<Boolean> {
		private String generated;
		private String existing;

		/**
		 * The strings live in fields only for one dispatch, and the finally block clears them even
		 * if a case throws.
		 */
		boolean isEquivalent(EObject element, String generated, String existing) {
			this.generated = generated;
			this.existing = existing;
			try {
				return doSwitch(element);
			} finally {
				this.generated = null;
				this.existing = null;
			}
		}

		private MakefileModel parse(String text) {
			MakefileModel result = null;
			ParseResult<MakefileModel> parsed = MakefileParsingFacade
					.parse(makefile.getUri(), text);
			// Warnings and infos still yield a model; only error severity or worse gives null.
			if (parsed.getDiagnostic().getSeverity() < Diagnostic.ERROR) {
				result = parsed.getResult();
			}

			return result;
		}

		@SuppressWarnings("unchecked")
		private <T extends EObject> T parse(String text, Class<T> expectedType) {
			T result = null;
			MakefileModel model = parse(text);
			if (model != null) {
				// Takes the first object of the requested EClass inside the parsed definition; the
				// isInstance check guards the unchecked cast below.
				Object element = EcoreUtil.getObjectByType(model.getDefinition(), modelPackage
						.getEClassifier(expectedType.getSimpleName()));
				if ((element != null) && expectedType.isInstance(element)) {
					result = (T) element;
				}
			}

			return result;
		}

		// compares the generated text with the existing text as re-parsed and
		// printed; null (if the existing text doesn't parse) falls through to
		// the default case
		private <T extends EObject> Boolean structuralComparison(T element, Class<T> type) {
			T parsed = parse(existing, type);
			return (parsed == null) ? null : generated.equals(toString(parsed));
		}

		String toString(EObject object) {
			String result;

			if (object instanceof Rule) {
				Rule rule = (Rule) object;
				StringBuilder buf = new StringBuilder(32);
				// Targets a and b with dependency c print as "a b: c"; with no dependencies the
				// result is "a b:" with no trailing space.
				Joiner.on(' ').appendTo(buf, rule.getTarget());
				buf.append(':');
				if (!rule.getDepend().isEmpty()) {
					buf.append(' ');
					Joiner.on(' ').appendTo(buf, rule.getDepend());
				}

				result = buf.toString();
			} else {
				result = ToStringVisitor.toString(object);
			}

			return result;
		}

		@Override
		public Boolean defaultCase(EObject object) {
			// Plain equality, used for element types with no case of their own and when a
			// structural case returns null.
			return generated.equals(existing);
		}

		@Override
		public Boolean caseDefinition(Definition object) {
			return structuralComparison(object, Definition.class);
		}

		@Override
		public Boolean caseCommandLine(CommandLine object) {
			return structuralComparison(object, CommandLine.class);
		}
	}

	private EquivalenceTester equivalenceTester = new EquivalenceTester();

	@Override
	public void setTextModel(MakefileModel textModel) {
		this.makefile = textModel;
	}

	@Override
	public MakefileModel getTextModel() {
		return makefile;
	}

	@Override
	public boolean isEquivalent(EObject element, String generated, String existing) {
		return equivalenceTester.isEquivalent(element, generated, existing);
	}

	@Override
	public void reset() {
		// Nothing to do
	}

	@Override
	public void dispose() {
		reset();
		// After this, setTextModel must be called again before any structural comparison, since
		// parsing needs the model's URI.
		this.makefile = null;
	}
}
