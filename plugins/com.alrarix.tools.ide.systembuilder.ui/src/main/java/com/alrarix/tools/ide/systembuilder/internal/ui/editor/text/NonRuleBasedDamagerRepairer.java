package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;

/**
 * Gives a whole partition one fixed style, without scanning its tokens. The damage of a change
 * reaches from the start of the changed line to the end of the last line it touches, bounded by
 * the partition.
 */
public class NonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

	private IDocument document;
	private final TextAttribute defaultTextAttribute;

	public NonRuleBasedDamagerRepairer(TextAttribute defaultTextAttribute) {
		this.defaultTextAttribute = defaultTextAttribute;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

	/**
	 * The offset of the end of the line holding the offset, or the document length.
	 */
	private int endOfLineOf(int offset) throws BadLocationException {
		IRegion info = document.getLineInformationOfOffset(offset);
		if (offset <= info.getOffset() + info.getLength()) {
			return info.getOffset() + info.getLength();
		}

		int line = document.getLineOfOffset(offset);
		try {
			info = document.getLineInformation(line + 1);
			return info.getOffset() + info.getLength();
		} catch (BadLocationException e) {
			return document.getLength();
		}
	}

	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
		if (!documentPartitioningChanged) {
			try {
				IRegion info = document.getLineInformationOfOffset(event.getOffset());
				int start = Math.max(partition.getOffset(), info.getOffset());

				int end = event.getOffset() + (event.getText() == null ? event.getLength() : event.getText().length());

				if ((info.getOffset() <= end) && (end <= info.getOffset() + info.getLength())) {
					// the change is within one line
					end = info.getOffset() + info.getLength();
				} else {
					end = endOfLineOf(end);
				}

				end = Math.min(partition.getOffset() + partition.getLength(), end);
				return new Region(start, end - start);
			} catch (BadLocationException e) {
				// fall through to the whole partition
			}
		}
		return partition;
	}

	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		if (defaultTextAttribute != null) {
			StyleRange range = new StyleRange(region.getOffset(), region.getLength(),
					defaultTextAttribute.getForeground(), defaultTextAttribute.getBackground(),
					defaultTextAttribute.getStyle());
			presentation.addStyleRange(range);
		}
	}
}
