/*
 * Eclipse content-assist processor that asks each registered engine for proposals at the caret and
 * joins the results into one array. Engines are added through the chainable with methods. Before
 * compute, each engine receives the viewer, the viewer's document cast to BuildDocument, and the
 * offset, so a document that is not a BuildDocument raises ClassCastException. Context information
 * is not offered.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildDocument;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class BuildFileContentAssistProcessor implements IContentAssistProcessor {
  private final List<IContentAssistEngine> engines = Lists.newArrayList();

  private final char[] triggerChars;

  public BuildFileContentAssistProcessor(
      final char... triggerChar) {
    // The array is copied here, but getCompletionProposalAutoActivationCharacters returns this
    // copy itself.
    this.triggerChars = triggerChar.clone();
  }

  public BuildFileContentAssistProcessor with(
      final IContentAssistEngine... engine) {
    return with(Arrays.asList(engine));
  }

  public BuildFileContentAssistProcessor with(
      final Iterable<? extends IContentAssistEngine> engines) {
    Iterables.addAll(this.engines, engines);
    return this;
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(
      final ITextViewer viewer,
      final int offset) {
    return Iterables.toArray(
        Iterables2.collect(
            this.engines,
            new Function<IContentAssistEngine, Iterable<? extends ICompletionProposal>>() {
              @Override
              public Iterable<? extends ICompletionProposal> apply(
                  final IContentAssistEngine from) {
                // Engines hold the request's viewer, document and offset as state, so these
                // setters must run before compute.
                from.setViewer(viewer);
                from.setDocument((BuildDocument) viewer.getDocument());
                from.setOffset(offset);
                return from.compute();
              }
            }),
        ICompletionProposal.class);
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    return this.triggerChars;
  }

  /**
   * Returning null from this and the remaining methods means no context information, activation
   * characters, error message or validator is provided.
   */
  @Override
  public IContextInformation[] computeContextInformation(
      final ITextViewer viewer,
      final int offset) {
    return null;
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    return null;
  }
}
