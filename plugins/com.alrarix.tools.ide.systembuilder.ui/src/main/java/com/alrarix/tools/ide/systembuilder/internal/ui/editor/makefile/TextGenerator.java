/*
 * Writes a makefile model back into its text documents, inserting new elements and rewriting only
 * the ones whose text has changed. The switch walks the model: each MakefileModel or ShellScript
 * opens a State on its own document and location info. Child elements are then emitted in order at
 * an insertion point that moves forward as text is produced. States form a stack through their
 * next links. Text at or past the end of a document is buffered and appended when its State is
 * popped. Comparisons with existing text use the synch manager, which is set only for the duration
 * of generate.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.VariableDef;
import com.alrarix.tools.ide.makefile.model.util.MakefileSwitch;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;

class TextGenerator extends MakefileSwitch<String> implements
		AbstractTwoWayDocument.ITextGenerator<MakefileModel>, Function<EObject, String> {

	private final ImageMakefileDocument master;

	private AbstractTwoWayDocument.IIncrementalSynchManager<? super MakefileModel> synchManager;

	/**
	 * Top of the stack of active States; null when no document is being written.
	 */
	private State state;

	private class State {

		private final ImageMakefileDocument document;

		private final ILocationInfo locations;

		private int insertionPoint;

		private final StringBuilder textToAppend;

		/**
		 * Enclosing State, restored as the top of the stack by pop.
		 */
		private final State next;

		State(ImageMakefileDocument document, ILocationInfo locations,
				int insertionPoint) {

			this.document = document;
			this.locations = locations;
			this.insertionPoint = insertionPoint;

			this.textToAppend = new StringBuilder();
			// Constructing a State pushes it, so each construction must be matched by a pop.
			this.next = TextGenerator.this.state;
			TextGenerator.this.state = this;
		}

		void pop() {

			// Flushes text buffered by insert while the insertion point was at or past the end of
			// the document.
			if (this.textToAppend.length() > 0) {
				try {
					this.document.replace(this.document.getLength(), 0,
							this.textToAppend.toString());
				} catch (BadLocationException e) {
					throw new WrappedException(e);
				}
			}

			TextGenerator.this.state = this.next;
		}

		String get(int offset, int length) {
			try {
				return this.document.get(offset, length);
			} catch (BadLocationException e) {
				throw new WrappedException(e);
			}
		}

		ILocationInfo.Range replace(EObject object, int offset, int length,
				String text) {

			try {
				this.document.replace(offset, length, text);
			} catch (BadLocationException e) {
				throw new WrappedException(e);
			}

			// The recorded range covers the new text, not the old length, and the next element is
			// placed on the line after it.
			length = text.length();
			this.advanceTo(offset + length);

			return this.locations.update(object, offset, offset + length);
		}

		ILocationInfo.Range insert(EObject object, String text) {
			// Length is taken before the newline and any prefix are added, so the recorded range
			// holds only the element text. For example, "cc x.c" in a rule is written as a tab,
			// the text and a newline, with a range from insertionPoint+1 to insertionPoint+7.
			int length = text.length();
			text += StringUtil.NEWLINE;

			String textToInsert = text;
			int offset = 0;

			if (object instanceof CommandLine) {
				CommandLine c = (CommandLine) object;
				if (c.getRule() != null) {
					// Need a tab first
					textToInsert = '\t' + text;
					offset = 1;
				}
			} else if (object instanceof Rule) {
				// This is a rule requiring newline preceeding
				textToInsert = StringUtil.NEWLINE + text;
				offset = StringUtil.NEWLINE.length();
			}

			try {
				// Once the end is reached, text goes to the buffer instead of the document, but
				// the insertion point still advances so later elements keep appending in order.
				if (this.insertionPoint >= this.document.getLength()) {
					this.textToAppend.append(textToInsert);
				} else {
					this.document.replace(this.insertionPoint, 0, textToInsert);
				}
			} catch (BadLocationException e) {
				throw new WrappedException(e);
			}

			ILocationInfo.Range result = this.locations.update(object,
					this.insertionPoint + offset, this.insertionPoint + offset
							+ length);

			// Moves past the whole inserted string, including the tab or leading newline and the
			// trailing newline.
			this.advance(textToInsert.length());

			return result;
		}

		ILocationInfo.CompoundRange pushObject(EObject object) {
			return this.locations.push(object);
		}

		ILocationInfo.CompoundRange popObject() {
			return this.locations.pop();
		}

		void advance(int delta) {
			this.insertionPoint += delta;
		}

		/**
		 * Sets the insertion point to the start of the line following offset.
		 */
		void advanceTo(int offset) {
			try {
				this.insertionPoint = this.document.offsetOfNextLine(offset);
			} catch (BadLocationException e) {
				throw new WrappedException(e);
			}
		}
	}

	protected TextGenerator(ImageMakefileDocument document) {
		this.master = document;
	}

	@Override
	public void generate(MakefileModel model,
			AbstractTwoWayDocument.IIncrementalSynchManager<? super MakefileModel> synchManager) {

		try {
			this.synchManager = synchManager;
			this.apply(model);
		} finally {
			this.synchManager = null;
		}
	}

	@Override
	public final String apply(EObject from) {
		return this.doSwitch(from);
	}

	@Override
	public String defaultCase(EObject object) {
		for (EObject next : object.eContents()) {
			this.doSwitch(next);
		}

		return null;
	}

	/**
	 * Gives the subtree its own State starting at offset 0 and returns the document URI as text.
	 * The finally block flushes buffered text and restores the outer State even when generation
	 * fails.
	 */
	private String descend(EObject element, URI documentURI) {
		new State(this.master.getDocument(documentURI),
				this.master.getLocationInfo(documentURI), 0);
		try {
			this.defaultCase(element);

			return documentURI.toString();
		} finally {
			this.state.pop();
		}
	}

	@Override
	public String caseMakefileModel(MakefileModel object) {
		return this.descend(object, object.getUri());
	}

	@Override
	public String caseShellScript(ShellScript object) {
		return this.descend(object, object.getUri());
	}

	private void generateText(EObject object, String text) {
		if (this.generateText(object, text, false, null)) {
			this.state.popObject();
		}
	}

	/**
	 * Returns true when a compound range was newly pushed for object, in which case the caller
	 * must call popObject after emitting the object's children. With a null key this always
	 * returns false.
	 */
	private boolean generateText(EObject object, String text,
			boolean isCompound, Object key) {

		boolean result = false;
		ILocationInfo.Range range = LocationInfo.getRange(object);

		if (key != null) {
			if (range == null) {
				// Need to create the compound location, too
				result = true;
				this.state.pushObject(object);
			} else {
				// The compound range already exists; get its child
				range = ((ILocationInfo.CompoundRange) range).child(key);
			}
		}

		if (range == null) {
			// No range, yet? Insert the text and record the range
			range = this.state.insert(object, text);
			if (key != null) {
				range.setKey(key);
			}
		} else {
			// The object exists and may or may not have been
			// modified since we last parsed it
			Position pos = (Position) range.getData();
			// When a Position is attached, it holds the offsets the document has tracked through
			// edits since parsing, so it takes priority over the stored start and end.
			if (pos != null) {
				// Adjust to the latest positions recorded by the document
				range.updatePosition(pos.offset, pos.length);
			}

			int offset = range.getStart();
			int length = range.getEnd() - offset;

			// Equivalent text is left untouched so that user formatting survives. Only differing
			// text is overwritten.
			if (!this.synchManager.isEquivalent(object, text,
					this.state.get(offset, length))) {

				// Not equivalent. Replace the text
				this.state.replace(object, offset, length, text);
			} else {
				// Advance past this object
				this.state.advanceTo(offset + length);
			}
		}

		return result;
	}

	public String caseVariableDef(VariableDef object) {
		String result = object.toString();
		this.generateText(object, result);

		return result;
	}

	public String caseMacroDef(MacroDef object) {
		String result = object.toString();
		// The header is the child range keyed "define". Its compound range is popped only after
		// the body, so the body lines are recorded under it before the "endef" line is generated.
		boolean pop = this.generateText(object, result, true, "define");

		this.defaultCase(object);

		if (pop) {
			this.state.popObject();
		}

		if (this.generateText(object, "endef", true, "endef")) {
			this.state.popObject();
		}

		return result;
	}

	public String caseRule(Rule object) {
		StringBuilder buf = new StringBuilder(32);
		// Targets and dependencies are joined with spaces. For example, target all with
		// dependencies a.o and b.o gives "all: a.o b.o", and with no dependencies it gives "all:".
		Joiner.on(' ').appendTo(buf, object.getTarget());
		buf.append(':');
		if (!object.getDepend().isEmpty()) {
			buf.append(' ');
			Joiner.on(' ').appendTo(buf, object.getDepend());
		}
		String result = buf.toString();
		boolean pop = this.generateText(object, result, true, "target");

		// Command lines are emitted after the rule line while the rule's compound range is still
		// pushed, and insert prefixes each of them with a tab.
		this.defaultCase(object);

		if (pop) {
			this.state.popObject();
		}

		return result;
	}

	@Override
	public String caseCommandLine(CommandLine object) {
		String result = object.toString();
		this.generateText(object, result);

		return result;
	}
}
