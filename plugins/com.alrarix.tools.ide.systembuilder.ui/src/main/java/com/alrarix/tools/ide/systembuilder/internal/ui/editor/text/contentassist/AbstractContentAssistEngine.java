/*
 * Base for content-assist engines that propose completions at a caret position in a BuildDocument.
 * Callers set the viewer, document and offset first, because the helpers read those fields.
 * compute() then runs the subclass's generateProposals, which reads the text around the offset
 * through the look-back and look-ahead helpers and trigger matchers and adds proposals with
 * propose or proposeWithQNXUse. compute sorts the collected list by display string and returns it.
 * Each proposal replaces the viewer's current selection, and QNX-use proposals build their HTML
 * detail text only when it is requested.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildDocument;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

abstract class AbstractContentAssistEngine
		implements IContentAssistEngine {

	/**
	 * Maps a proposal to its display string so the collator ordering can compare proposals by it.
	 */
	private static final class ProposalDisplayStringFunction
			implements	Function<ICompletionProposal, String> {

		@Override
		public String apply(ICompletionProposal from) {
			return from.getDisplayString();
		}

	}

	/**
	 * Builds the detail text for a binary on each get() call rather than when the proposal is
	 * created.
	 */
	private static final class QNXUseAdditionalInfoSupplier
			implements	Supplier<String> {
		
		private Path binary;
		private Atom context;
	
		QNXUseAdditionalInfoSupplier(Path binary, Atom context) {
			this.binary = binary;
			this.context = context;
		}
	
		@Override
		public String get() {
			String result = null;
			// Without a context atom, or when the binary does not resolve to a host file, get
			// returns null.
			Path resolved = (context == null) ? null : PathUtil.resolveHostFile(binary, context);
			if(resolved != null) {
				String path = resolved.toFile().getAbsolutePath();
				try {
					IQNXUse use = IQNXUse.Factory.INSTANCE.createQNXUse(path);
					result = htmlFormat(path, use.getUseMessage());
				} catch(IOException e) {
					// A failure reading the use message still yields the host path section.
					result = htmlFormat(path, null);
				}
				
			}
			return result;
		}
	
		/**
		 * Emits a host-location section and, only when useMessage is non-blank, a description
		 * section; both texts are escaped and wrapped in pre blocks.
		 */
		private String htmlFormat(String path, String useMessage) {
			StringBuilder result = new StringBuilder();
			result.append("<p><b>Host Location:</b></p>").append(StringUtil.NEWLINE);
			result.append("<p><pre>").append(StringUtil.NEWLINE);
			result.append(escapeHtml(path)).append(StringUtil.NEWLINE);
			result.append("</pre></p>").append(StringUtil.NEWLINE);
			if(!StringUtil.isBlank(useMessage)) {
				result.append("<p>").append(StringUtil.NEWLINE);
				result.append("<b>Description:</b>").append(StringUtil.NEWLINE);
				result.append("</p>").append(StringUtil.NEWLINE);
				result.append("<p><pre>").append(StringUtil.NEWLINE);
				result.append(escapeHtml(useMessage)).append(StringUtil.NEWLINE);
				result.append("</pre></p>").append(StringUtil.NEWLINE);
			}
			return result.toString();
		}
		
		private static String escapeHtml(String text) {
			// The ampersand is replaced first, otherwise the entities added for angle brackets
			// would be escaped again, e.g. "<" would end up as "&amp;lt;".
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
		
	}

	private final Set<String> whitespaceTriggers = Sets.newHashSet(" ", "\t");
	/**
	 * Sorts by display string with the default-locale Collator, so order follows locale rules
	 * rather than raw character codes.
	 */
	private final Ordering<ICompletionProposal> proposalOrdering = Ordering.from(Collator.getInstance()).onResultOf(new ProposalDisplayStringFunction());
	
	private BuildDocument document;
	private int offset;
	/**
	 * Filled during compute; stays null until the first propose call.
	 */
	private List<ICompletionProposal> proposals;
	/**
	 * One or more letters, digits or underscores.
	 */
	private final Pattern word = Pattern.compile("\\w+");
	private ITextViewer viewer;
	
	protected AbstractContentAssistEngine() {}
	


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setViewer(ITextViewer viewer) {
		this.viewer = viewer;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setDocument(BuildDocument document) {
		this.document = document;
	}

	
	protected final BuildDocument document() {
		return document;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	
	protected final int offset() {
		return offset;
	}

	
	/**
	 * Distance from the start of the caret's line, e.g. offset 25 on a line starting at 20 gives
	 * 5.
	 */
	protected final int column()
			throws BadLocationException {
		int line = document().getLineOfOffset(offset());
		int start = document().getLineOffset(line);
	
		return offset() - start;
	}

	
	/**
	 * Returns -1 instead of throwing, and no column can equal -1.
	 */
	private int safeColumn() {
		int result = -1;
		try {
			result = column();
		} catch(BadLocationException e) {
			// An invalid offset is logged and reported as column -1
			UIPlugin.warning("Bad offset in content-assist processing.", e);
		}
		
		return result;
	}

	
	/**
	 * The viewer's range as x = start, y = length; setViewer must have been called.
	 */
	protected final Point selection() {
		return viewer.getSelectedRange();
	}

	
	protected final int selectionStart() {
		Point sel = selection();
		return (sel == null) ? offset() : sel.x;
	}

	
	protected final int selectionLength() {
		Point sel = selection();
		return (sel == null) ? 0 : sel.y;
	}

	
	protected final String lookingAtChar()
			throws BadLocationException {
		return lookingAt(1);
	}

	
	/**
	 * Returns up to count characters ending at the offset; count is clamped so the start never
	 * drops below 0, e.g. offset 2 with count 5 returns the first 2 characters.
	 */
	protected final String lookingAt(int count)
			throws BadLocationException {
		count = Math.min(count, offset());
		int pos = offset() - count;
		return document().get(pos, count);
	}

	
	/**
	 * Same as above but ending at pos; pos 0 yields an empty string.
	 */
	protected final String lookingAt(int pos, int count)
			throws BadLocationException {
		count = Math.min(count, pos);
		pos = pos - count;
		return document().get(pos, count);
	}

	
	/**
	 * Text from the last ch on the caret's line up to the caret, including ch, or null if ch does
	 * not occur there.
	 */
	protected final String lookBackTo(char ch)
			throws BadLocationException {
		String result = lookBackLine();
		int index = result.lastIndexOf(ch);
		if(index < 0) {
			result = null;
		} else {
			result = result.substring(index);
		}
	
		return result;
	}

	
	/**
	 * Also null when obstacle appears after the last ch, e.g. ch '$', obstacle ')' and "$(a) b":
	 * ch at 0, obstacle at 3, so null.
	 */
	protected final String lookBackTo(char ch, char obstacle)
			throws BadLocationException {
		String result = lookBackLine();
		int index = result.lastIndexOf(ch);
		if(index < 0 || index < result.lastIndexOf(obstacle)) {
			result = null;
		} else {
			result = result.substring(index);
		}

		return result;
	}

	
	/**
	 * Text from the caret through the first ch on the rest of the line, inclusive, or null.
	 */
	protected final String lookAheadTo(char ch)
			throws BadLocationException {
		String result = lookAheadLine();
		int index = result.indexOf(ch);
		if(index < 0) {
			result = null;
		} else {
			result = result.substring(0, index + 1);
		}
	
		return result;
	}

	
	protected final String lookBackLine()
			throws BadLocationException {
		int line = document().getLineOfOffset(offset());
		int beginningOfLine = document().getLineOffset(line);
		return document().get(beginningOfLine, offset() - beginningOfLine);
	}

	
	/**
	 * The line ends at the next line's start, or at the document length on the last line, so the
	 * delimiter is included before trimming.
	 */
	protected final String lookAheadLine()
			throws BadLocationException {
		int line = document().getLineOfOffset(offset());
		int nextLine = line + 1;
		int endOfLine;
		if(nextLine >= document().getNumberOfLines()) {
			endOfLine = document.getLength();
		} else {
			endOfLine = document().getLineOffset(nextLine);
		}
		
		// Drops trailing whitespace and the line delimiter; max keeps the end at or after the
		// caret so the length is never negative.
		endOfLine = Math.max(offset(), skipBackWhitespace(endOfLine));
	
		return document().get(offset(), endOfLine - offset());
	}

	
	/**
	 * Walks back while the character before result is whitespace, e.g. "foo  \n" from 6 gives 3;
	 * it stops at 0 because lookingAt(0, 1) returns an empty string.
	 */
	protected int skipBackWhitespace(int offset)
			throws BadLocationException {
		int result = offset;
		while((result >= 0) && isWhitespace(lookingAt(result, 1))) {
			--result;
		}
		
		return result;
	}

	
	/**
	 * Empty text counts as not whitespace, which is what ends the loop in skipBackWhitespace.
	 */
	protected final boolean isWhitespace(String text) {
		boolean result = (text.length() > 0);
		for(int i = 0; result && (i < text.length()); ++i) {
			result = Character.isWhitespace(text.charAt(i));
		}
		
		return result;
	}

	
	protected final String lastWordIn(String text) {
		return lastWordIn(text, word);
	}

	
	/**
	 * Returns the last match, or null when nothing matches.
	 */
	protected final String lastWordIn(String text, Pattern wordPattern) {
		String result = null;
		Matcher m = wordPattern.matcher(text);
		while(m.find()) {
			result = m.group();
		} 
	
		return result;
	}

	
	/**
	 * Returns the first match, or null when nothing matches.
	 */
	protected final String firstWordIn(String text) {
		String result = null;
		Matcher m = word.matcher(text);
		if(m.find()) {
			result = m.group();
		}
		
		return result;
	}



	protected PrefixCompletionTrigger matchWhitespaceTrigger(String lookback) {
		return matchWhitespaceTrigger(lookback, true);
	}



	protected PrefixCompletionTrigger matchWhitespaceTrigger(String lookback, boolean acceptLineStart) {
		return matchTrigger(lookback, whitespaceTriggers, acceptLineStart);
	}

	
	/**
	 * Takes the text looking-back from the current position to the beginning
	 * of the word and returns a parsed structure if the current position
	 * is within a word.  Returns <code>null</code> otherwise.
	 * @param lookback A string containing the text looking-back to the beginning
	 * of the word we're currently editing; it is acceptable for the text to extend
	 * before the beginning of the word
	 */
	protected PrefixCompletionTrigger matchWordTrigger(String lookback) {
		return matchWordTrigger(lookback, word);
	}



	/**
	 * Takes the text looking-back from the current position to the beginning
	 * of the word and returns a parsed structure if the current position
	 * is within a word.  Returns <code>null</code> otherwise.
	 * @param lookback A string containing the text looking-back to the beginning
	 * of the word we're currently editing; it is acceptable for the text to extend
	 * before the beginning of the word
	 * @param wordPattern A pattern describing what characters are allowable
	 * within a word
	 */
	protected PrefixCompletionTrigger matchWordTrigger(String lookback, Pattern wordPattern) {
		PrefixCompletionTrigger result = null;
		
		if(!StringUtil.isBlank(lookback)) {
			// Only the final character is tested, so the caret must sit right after a word
			// character; e.g. "abc de" gives trigger "", the whole string as lookback and prefix
			// "de".
			if(wordPattern.matcher(lookback.substring(lookback.length() - 1)).matches()) {
				result = new PrefixCompletionTrigger("", lookback, lastWordIn(lookback, wordPattern));
			}
		}
		
		return result;
	}


	protected PrefixCompletionTrigger matchTrigger(String lookback, Iterable<String> triggers) {
		return matchTrigger(lookback, triggers, false);
	}


	/**
	 * Picks the trigger that occurs latest in lookback; on equal positions the first in iteration
	 * order wins. Any whitespace after the trigger cancels the match. With no trigger found, line
	 * start acts as an empty trigger at 0, but only when lookback spans the whole line so far.
	 * E.g. whitespace triggers on "foo bar" gives trigger " ", lookback "foo", prefix "bar".
	 */
	protected PrefixCompletionTrigger matchTrigger(String lookback, Iterable<String> triggers, boolean acceptLineStart) {
		int index = -1;
		String result = null;
		for(String next : triggers) {
			int i = lookback.lastIndexOf(next);
			if(i > index) {
				index = i;
				result = next;
			}
		}
		
		if(index >= 0) {
			for(int i = (index + result.length()); i < lookback.length(); ++i) {
				if(Character.isWhitespace(lookback.charAt(i))) {
					result = null;
					break;
				}
			}
		} else if(acceptLineStart && (safeColumn() == lookback.length())) {
			result = "";
			index = 0;
		}

		if(result != null) {
			int prefixIndex = index + result.length();
			// Whitespace can only remain here in the line-start case, e.g. "  foo" gives prefix
			// "foo".
			while((prefixIndex < lookback.length()) && Character.isWhitespace(lookback.charAt(prefixIndex))) {
				++prefixIndex;
			}
			
			return new PrefixCompletionTrigger(result, lookback.substring(0, index), lookback.substring(prefixIndex));
		} else {
			return null;
		}
	}


	/**
	 * Strips every trailing slash or backslash, e.g. "a/b//" gives "a/b" and "/" gives "".
	 */
	protected String trimDirectory(Path path) {
		String result = path.toString();
		while(result.endsWith("/") || result.endsWith("\\")) {
			result = result.substring(0, result.length() - 1);
		}
	
		return result;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterable<? extends ICompletionProposal> compute() {
		// Cleared so proposals from an earlier run cannot leak into this one.
		proposals = null;
		try {
			generateProposals();
		} catch(Exception e) {
			// Failures are ignored; proposals generated before the failure are still returned
		}
		
		Iterable<? extends ICompletionProposal> result;
		if(proposals == null) {
			result = Collections.emptyList();
		} else {
			// A subclass may return null to keep proposals in the order they were added.
			Ordering<? super ICompletionProposal> ordering = proposalOrdering();
			if(ordering != null) {
				Collections.sort(proposals, ordering);
			}
			result = proposals;
			// The list now belongs to the caller; clearing the field keeps later propose calls
			// from appending to it.
			proposals = null;
		}
		return result;
	}



	protected Ordering<? super ICompletionProposal> proposalOrdering() {
		return proposalOrdering;
	}



	/**
	 * This method is intended to be overridden by child classes to add
	 * completion proposals via {@link #propose(String, String, String)}.
	 */
	protected abstract void generateProposals()
			throws BadLocationException;


	/**
	 * Replaces the selected range, or inserts at the caret when the length is 0, and places the
	 * cursor after the inserted text; description becomes the detail text.
	 */
	protected final void propose(String text, String display, String description) {
		if(proposals == null) {
			proposals = Lists.newArrayList();
		}
		
		Point sel = selection();
		int cursor = text.length();
		
		proposals.add(new CompletionProposal(text, sel.x, sel.y, cursor, null, display, null, description));
	}

	
	/**
	 * Like propose, but the detail text comes from the binary's use message, built on request.
	 */
	protected final void proposeWithQNXUse(String text, String display, Path binary, Atom context) {
		if(proposals == null) {
			proposals = Lists.<ICompletionProposal>newArrayList();
		}
		
		Point sel = selection();
		int cursor = text.length();
		
		proposals.add(new DynamicCompletionProposal(text, sel.x, sel.y, cursor, display, new QNXUseAdditionalInfoSupplier(binary, context)));
	}



	/**
	 * Result of a trigger match: the trigger text, the text before it, and the partly typed prefix
	 * after it.
	 */
	protected final class PrefixCompletionTrigger {
	
		private final String trigger;
		private final String lookback;
		private final String prefix;
		
		PrefixCompletionTrigger(String trigger, String lookback, String prefix) {
			this.trigger = trigger;
			this.lookback = lookback;
			this.prefix = prefix;
		}
	
		public String trigger() {
			return trigger;
		}
		
		public String lookback() {
			return lookback;
		}

		public String prefix() {
			return prefix;
		}
		
		/**
		 * Start of the prefix relative to the caret, e.g. prefix "ab" gives -2.
		 */
		public int offset() {
			return -prefix.length();
		}
		
		/**
		 * An empty prefix matches any text.
		 */
		public boolean isPrefixOf(String text) {
			boolean result = true;
			if(prefix.length() != 0) {
				result = text.startsWith(prefix);
			}
			return result;
		}

		public String suffix(String text) {
			// Expects text to start with prefix, e.g. prefix "ab" and "abc" give "c"; text shorter
			// than the prefix throws.
			return (prefix.length() == 0) ? text : text.substring(prefix.length());
		}
	}



	/**
	 * Forwards everything to a CompletionProposal except the monitor variant of
	 * getAdditionalProposalInfo, which calls the supplier each time.
	 */
	private static class DynamicCompletionProposal
			implements	ICompletionProposal, ICompletionProposalExtension5 {
	
		private final ICompletionProposal delegate;
		private final Supplier<String> additionalInfo;
	
		public DynamicCompletionProposal(String replacement, int offset, int length, int cursor, String displayString, Supplier<String> additionalInfo) {
			this.delegate = new CompletionProposal(replacement, offset, length, cursor, null, displayString, null, null);
			this.additionalInfo = additionalInfo;
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
			return additionalInfo.get();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void apply(IDocument document) {
			delegate.apply(document);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Point getSelection(IDocument document) {
			return delegate.getSelection(document);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public IContextInformation getContextInformation() {
			return delegate.getContextInformation();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Image getImage() {
			return delegate.getImage();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getDisplayString() {
			return delegate.getDisplayString();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getAdditionalProposalInfo() {
			// The delegate was built with a null description, so this returns null.
			return delegate.getAdditionalProposalInfo();
		}
		
	}
}
