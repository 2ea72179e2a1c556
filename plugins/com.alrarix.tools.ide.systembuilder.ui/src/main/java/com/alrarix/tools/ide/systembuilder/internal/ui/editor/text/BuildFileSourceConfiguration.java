/*
 * Sets up the build-file source viewer around five content types: the default one and the four
 * named partitions set up by the document provider. Each type gets its own damager-repairer for
 * syntax coloring, and three of them get content-assist processors. The scanners and the
 * double-click strategy are created on first use and cached, so later calls share one instance.
 * Every scanner and style lookup uses the single ColorManager passed to the constructor.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist.AttributeEngine;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist.BuildFileContentAssistProcessor;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist.BuildFileDoubleClickStrategy;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist.CloseMatchingPairAutoEditStrategy;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist.HostFileEngine;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist.ScriptCommandEngine;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

public class BuildFileSourceConfiguration extends SourceViewerConfiguration {
	private BuildFileDoubleClickStrategy doubleClickStrategy;
	/**
	 * This one scanner keeps the AttributeRule state across tokens and is reused by the attributes
	 * damager-repairer.
	 */
	private BuildFileAttributesScanner attrScanner;
	private BuildFileSourceScanner generalScanner;
	private ScriptSourceScanner scriptScanner;
	private InlineFileSourceScanner inlineScanner;
	private ColorManager colorManager;
	
	public BuildFileSourceConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}
	
	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] {
			IDocument.DEFAULT_CONTENT_TYPE,
			"__comment",
			"__attributes",
			"__script",
			"__inline_file",
		};
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new DefaultAnnotationHover();
	}
	
	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		return new DefaultTextHover(sourceViewer);
	}
	
	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(
			ISourceViewer sourceViewer, String contentType) {
		// One strategy instance is returned for every content type.
		if (doubleClickStrategy == null) {
			doubleClickStrategy = new BuildFileDoubleClickStrategy();
		}
		return doubleClickStrategy;
	}

	protected BuildFileSourceScanner getBuildFileSourceScanner() {
		if (generalScanner == null) {
			generalScanner = new BuildFileSourceScanner(colorManager);
			// Characters that no rule matches get the DEFAULT style instead of no styling.
			generalScanner.setDefaultReturnToken(
				new Token(
						BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.DEFAULT, colorManager)));
		}
		return generalScanner;
	}

	protected ScriptSourceScanner getScriptSourceScanner() {
		if (scriptScanner == null) {
			scriptScanner = new ScriptSourceScanner(colorManager);
			scriptScanner.setDefaultReturnToken(
				new Token(
						BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.DEFAULT, colorManager)));
		}
		return scriptScanner;
	}

	protected InlineFileSourceScanner getInlineFileSourceScanner() {
		if (inlineScanner == null) {
			inlineScanner = new InlineFileSourceScanner(colorManager);
			inlineScanner.setDefaultReturnToken(
				new Token(
						BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.DEFAULT, colorManager)));
		}
		return inlineScanner;
	}
	
	protected BuildFileAttributesScanner getAttributesScanner() {
		if (attrScanner == null) {
			attrScanner = new BuildFileAttributesScanner(colorManager);
			// In attribute text, characters that no rule claims, including those for which
			// AttributeRule returns UNDEFINED, are colored with the ATTRIBUTE_NAME style.
			attrScanner.setDefaultReturnToken(
					new Token(
						BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.ATTRIBUTE_NAME, colorManager)));
		}
		return attrScanner;
	}
	
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		
		// The same object is registered as both damager and repairer, so the region it marks as
		// changed is the one it recolors.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getAttributesScanner());
		reconciler.setDamager(dr,"__attributes");
		reconciler.setRepairer(dr, "__attributes");
		
		dr = new DefaultDamagerRepairer(getBuildFileSourceScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		dr = new DefaultDamagerRepairer(getScriptSourceScanner());
		reconciler.setDamager(dr, "__script");
		reconciler.setRepairer(dr, "__script");

		dr = new DefaultDamagerRepairer(getInlineFileSourceScanner());
		reconciler.setDamager(dr, "__inline_file");
		reconciler.setRepairer(dr, "__inline_file");

		// Comments need no tokenizing; the whole partition gets the single COMMENT style.
		NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.COMMENT, colorManager));
		reconciler.setDamager(ndr, "__comment");
		reconciler.setRepairer(ndr, "__comment");

		return reconciler;
	}
	
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant result = new ContentAssistant();
		// Processors are looked up by the partition at the caret, so the assistant must use the
		// document's partitioning.
		result.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		
		// These are the same characters that AttributeRule treats as modifiers ('+', '-', '?') and
		// as the value delimiter ('=').
		IContentAssistProcessor attributes =
			new BuildFileContentAssistProcessor('+','-','=','?').with(new AttributeEngine());
		result.setContentAssistProcessor(attributes,"__attributes");
		
		// Script partitions combine attribute proposals in the IFS_SCRIPT context with
		// script-command proposals.
		IContentAssistProcessor scriptCommands =
			new BuildFileContentAssistProcessor('+','-','=','?')
					.with(new AttributeEngine(AttributeEngine.ContextKind.IFS_SCRIPT), new ScriptCommandEngine());
		result.setContentAssistProcessor(scriptCommands,"__script");
		
		// Plain build-file text only uses '=' and offers host-file proposals. Comment and
		// inline-file partitions get no processor, so content assist offers nothing there.
		IContentAssistProcessor hostFiles =
			new BuildFileContentAssistProcessor('=')
					.with(new HostFileEngine());
		result.setContentAssistProcessor(hostFiles,IDocument.DEFAULT_CONTENT_TYPE);
	
		result.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		result.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		result.enableAutoActivation(true); // auto-popup
		// Auto-activation waits 500 ms after typing before showing the popup.
		result.setAutoActivationDelay(500);
		result.enableAutoInsert(true); // complete text for a single proposal
		
		return result;
	}
	
	@Override
    public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
        // Each call gives a new creator, and every control it makes is a plain
        // DefaultInformationControl.
        return new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return new DefaultInformationControl(parent, false);
            }
        };
    }
	
	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer,
			String contentType) {
		// Every content type gets the same two new strategies, with pair closing listed before
		// line indentation.
		return new IAutoEditStrategy[] {
			new CloseMatchingPairAutoEditStrategy(),
			new DefaultIndentLineAutoEditStrategy(),
		};
	}
	
}
