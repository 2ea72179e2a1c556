/*
 * Colours image makefile source in the viewer: comment partitions get one fixed comment style, and
 * default-partition text is scanned for variable references, quoted strings and whitespace.
 * getPresentationReconciler pairs the lazily built rule scanner with the default content type and
 * a NonRuleBasedDamagerRepairer with the comment type. Every text attribute comes from the colour
 * manager given to the constructor.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileStyles;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileWhitespaceDetector;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.ColorManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.NonRuleBasedDamagerRepairer;

import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Colours the image makefile source: comments in one style, and in the rest of the text the
 * variable references and quoted strings, in the styles of the build file editor.
 */
public class MakefileSourceConfiguration extends SourceViewerConfiguration {
	private final ColorManager colorManager;
	/**
	 * Null until the first call to getMakefileScanner, which builds it once and reuses it
	 * afterwards.
	 */
	private RuleBasedScanner scanner;

	public MakefileSourceConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Must match the partition names given to the partitioner in ImageMakefileDocumentProvider.
		return new String[] {
			IDocument.DEFAULT_CONTENT_TYPE,
			MakefileSourcePartitionScanner.COMMENT,
		};
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new DefaultAnnotationHover();
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new DefaultTextHover(sourceViewer);
	}

	/**
	 * Text that matches no rule gets the default token. For example, in $(CC) "a\"b" the $(CC)
	 * part gets the envvar style, and the backslash escape keeps the inner quote inside the
	 * string.
	 */
	protected RuleBasedScanner getMakefileScanner() {
		if (scanner == null) {
			scanner = new RuleBasedScanner();
			Token envvar = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.ENVVAR, colorManager));
			Token string = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.STRING, colorManager));
			// Rules are tried in this order at each position, and the first match wins. A
			// reference or string that does not close on the same line does not match.
			scanner.setRules(new IRule[] {
				new SingleLineRule("$(", ")", envvar), //$NON-NLS-1$ //$NON-NLS-2$
				new SingleLineRule("${", "}", envvar), //$NON-NLS-1$ //$NON-NLS-2$
				new SingleLineRule("\"", "\"", string, '\\'), //$NON-NLS-1$ //$NON-NLS-2$
				new WhitespaceRule(new BuildFileWhitespaceDetector()),
			});
			scanner.setDefaultReturnToken(
				new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.DEFAULT, colorManager)));
		}
		return scanner;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();

		// One object is both damager and repairer, so both use the same scanner.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getMakefileScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Comment partitions are styled whole without scanning, so a $(...) reference inside a
		// comment keeps the comment style.
		NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.COMMENT, colorManager));
		reconciler.setDamager(ndr, MakefileSourcePartitionScanner.COMMENT);
		reconciler.setRepairer(ndr, MakefileSourcePartitionScanner.COMMENT);

		return reconciler;
	}
}
