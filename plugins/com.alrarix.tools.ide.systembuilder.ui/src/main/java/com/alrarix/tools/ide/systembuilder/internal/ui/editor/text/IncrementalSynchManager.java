/*
 * Supplies the build-file parts of two-way document synchronisation: it stores the text model and
 * decides whether text generated for a model element matches the text already in the document. The
 * decision dispatches on the element's type through BuildSwitch. Host files, inline files and
 * attribute sets are compared by parsing the existing text, taking the first object of the
 * expected type and printing it with ToStringVisitor. The printed text is then compared with the
 * generated text, while other elements need an exact string match. Inline-file texts first get a
 * closing brace when they lack one.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch;
import com.alrarix.tools.ide.systembuilder.model.build.util.ToStringVisitor;
import com.alrarix.tools.ide.systembuilder.model.parser.BuildParsingFacade;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Client-specific document synchronization logic.
 */
class IncrementalSynchManager implements AbstractTwoWayDocument.IIncrementalSynchManager<BuildModel> {
	/**
	 * The text model last set; dispose clears it.
	 */
	private BuildModel buildModel;

	/**
	 * Stateful: generated and existing are held in fields for one doSwitch call and cleared in
	 * finally, so one instance must not serve overlapping calls.
	 */
	private static class EquivalenceTester extends BuildSwitch<Boolean> {
		private String generated;
		private String existing;

		boolean isEquivalent(final EObject element, final String generated, final String existing) {
			this.generated = generated;
			this.existing = existing;
			boolean result;
			try {
				result = doSwitch(element);
			}
			finally {
				this.generated = null;
				this.existing = null;
			}
			return result;
		}

		/**
		 * Returns null when the parse diagnostic is ERROR or worse; warnings still yield the
		 * model.
		 */
		private BuildModel parse(final String text) {
			BuildModel result = null;
			ParseResult<BuildModel> parsed = BuildParsingFacade.parse(text);
			if (parsed.getDiagnostic().getSeverity() < Diagnostic.ERROR) {
				result = parsed.getResult();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		private <T extends EObject> T parse(final String text, final Class<T> expectedType) {
			T result = null;
			BuildModel model = parse(text);
			if (model != null) {
				Object element = EcoreUtil.getObjectByType(model.getEntry(),
						modelPackage.getEClassifier(expectedType.getSimpleName()));
				if (element != null && expectedType.isInstance(element)) {
					result = (T) element;
				}
			}
			return result;
		}

		/**
		 * The element serves only to choose the type; existing text that reparses to the same
		 * printed form as generated counts as equivalent even when spelled differently, and null
		 * means existing did not parse to that type.
		 */
		private <T extends EObject> Boolean structuralComparison(final T element, final Class<T> type) {
			T parsed = parse(existing, type);
			return parsed == null ? null : generated.equals(ToStringVisitor.toString(parsed));
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch#defaultCase(org.eclipse.emf.ecore.EObject)
		 */
		@Override
		public Boolean defaultCase(EObject object) {
			// Element types without a case method need exact text equality.
			return generated.equals(existing);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch#caseHostFile(com.alrarix.tools.ide.systembuilder.model.build.HostFile)
		 */
		@Override
		public Boolean caseHostFile(HostFile object) {
			return structuralComparison(object, HostFile.class);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch#caseInlineFile(com.alrarix.tools.ide.systembuilder.model.build.InlineFile)
		 */
		@Override
		public Boolean caseInlineFile(InlineFile object) {
			// The completed texts replace the fields, so structuralComparison sees both.
			generated = completeInlineFile(generated);
			existing = completeInlineFile(existing);
			return structuralComparison(object, InlineFile.class);
		}

		/**
		 * Text whose trimmed form ends in an unescaped '}' is kept. Anything else, including a
		 * trailing "\}", gets two newlines and a '}' appended; e.g. "{ a" becomes "{ a" + NEWLINE
		 * + NEWLINE + "}".
		 */
		private String completeInlineFile(final String text) {
			String result;
			String trimmed = text.trim();
			if (trimmed.endsWith("}") && ! trimmed.endsWith("\\}")) { //$NON-NLS-1$ //$NON-NLS-2$
				result = text;
			}
			else {
				StringBuilder buf = new StringBuilder(text.length() + 5);
				buf.append(text).append(StringUtil.NEWLINE).append(StringUtil.NEWLINE).append("}"); //$NON-NLS-1$
				result = buf.toString();
			}
			return result;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch#caseAttributeSet(com.alrarix.tools.ide.systembuilder.model.build.AttributeSet)
		 */
		@Override
		public Boolean caseAttributeSet(AttributeSet object) {
			return structuralComparison(object, AttributeSet.class);
		}
	}

	/**
	 * One tester is shared by all isEquivalent calls on this manager.
	 */
	private EquivalenceTester equivalenceTester = new EquivalenceTester();

	@Override
	public void setTextModel(BuildModel textModel) {
		buildModel = textModel;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument.IIncrementalSynchManager#getTextModel()
	 */
	@Override
	public BuildModel getTextModel() {
		return buildModel;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument.IIncrementalSynchManager#isEquivalent(org.eclipse.emf.ecore.EObject, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isEquivalent(EObject element, final String generated, final String existing) {
		return equivalenceTester.isEquivalent(element, generated, existing);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument.IIncrementalSynchManager#reset()
	 */
	@Override
	public void reset() {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument.IIncrementalSynchManager#dispose()
	 */
	@Override
	public void dispose() {
		// Resets first, then drops the model reference.
		reset();
		buildModel = null;
	}
}
