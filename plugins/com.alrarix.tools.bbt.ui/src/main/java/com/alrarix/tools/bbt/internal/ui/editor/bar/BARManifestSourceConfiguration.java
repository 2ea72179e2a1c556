/*
 * Builds a presentation reconciler in which default-content-type text is scanned by a single
 * header-name rule. Matched header names are drawn with the theme's header colour and font. All
 * other text gets the scanner's default token, so it keeps the viewer's normal styling.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Source viewer configuration that highlights manifest header names.
 */
public class BARManifestSourceConfiguration extends SourceViewerConfiguration
{
	private BAREditorTheme theme;

	public BARManifestSourceConfiguration(BAREditorTheme theme)
	{
		this.theme = theme;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		// The cast assumes the inherited implementation returns a PresentationReconciler. Its
		// default-content-type damager and repairer are replaced below.
		PresentationReconciler result = (PresentationReconciler) super.getPresentationReconciler(sourceViewer);
		RuleBasedScanner scanner = new RuleBasedScanner();
		// The colour and font are fetched from the theme when the reconciler is built, so the
		// theme's resource manager owns them.
		scanner.setRules(new IRule[] {
				new BARManifestHeaderRule(new Token(new TextAttribute(
						theme.getManifestHeaderColor(),
						null, 0, theme.getManifestHeaderFont())))});
		// Using one object as both damager and repairer makes every damaged region get rescanned
		// with this same scanner.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		result.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		result.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		return result;
	}
}
