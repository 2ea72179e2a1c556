package com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

/**
 * The one document provider of descriptor files, shared by its clients: each takes it with
 * {@link #getInstance()} and gives it back with {@link #release()}; it is disposed when the
 * last one gives it back.
 */
public class BBTXMLDocumentProvider extends TextFileDocumentProvider {

	private static BBTXMLDocumentProvider instance;

	private static int references;

	public static synchronized BBTXMLDocumentProvider getInstance() {
		if (instance == null) {
			instance = new BBTXMLDocumentProvider();
		}
		references++;
		return instance;
	}

	public void release() {
		synchronized (BBTXMLDocumentProvider.class) {
			if (--references == 0 && instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * @return the document of a connected descriptor file, or null when the element is not
	 *         connected
	 */
	public IBBTXMLDocument getBBTXMLDocument(Object element) {
		final IDocument document = getDocument(element);
		return (document == null) ? null : new IBBTXMLDocument() {
			public IDocument getDocument() {
				return document;
			}
		};
	}
}
