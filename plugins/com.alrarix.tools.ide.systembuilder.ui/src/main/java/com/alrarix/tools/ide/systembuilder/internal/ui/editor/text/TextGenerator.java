package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.AbstractTwoWayDocument;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;
import com.alrarix.tools.ide.systembuilder.model.build.util.BuildSwitch;
import com.alrarix.tools.utils.StringUtil;

import java.util.Collections;

import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;

/**
 * The {@link BuildModel} to {@link BuildDocument} text generator implementation.
 * 
 */
class TextGenerator extends BuildSwitch<String> implements AbstractTwoWayDocument.ITextGenerator<BuildModel>,
		Function<EObject, String> {
	/**
	 * Walks the model in document order. Elements that already have a location range are replaced
	 * in place; new ones are inserted at insertionPoint, which advances past each element handled.
	 */
	private final BuildDocument document;
	
	private final ILocationInfo locations;
	
	/**
	 * Offset just past the last element handled; reset to 0 after each generate.
	 */
	private int insertionPoint;

	/**
	 * Created lazily; holds text for elements whose insertion point lies at or beyond the current
	 * document end.
	 */
	private StringBuilder textToAppend;
	
	private AbstractTwoWayDocument.IIncrementalSynchManager<? super BuildModel> synchManager;
	
	/**
	 * Initializes me with the build file document that I am to keep in sync with a build file model.
	 * 
	 * @param document the document to synchronize
	 * @param locations the location information in the document
	 */
	protected TextGenerator(BuildDocument document, ILocationInfo locations) {
		super();
		
		this.document = document;
		this.locations = locations;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generate(BuildModel model, AbstractTwoWayDocument.IIncrementalSynchManager<? super BuildModel> synchMgr) {
		try {
			// we try to keep around the synch manager and use it to check whether an update is required
			this.synchManager = synchMgr;
			
			apply(model);
			
			// append any text that we were not able to insert in the middle of the document
			if (textToAppend != null) {
				try {
					// Deferred text goes at the end only after the whole model has been walked.
					document.replace(document.getLength(), 0, textToAppend.toString());
				} catch (BadLocationException e) {
					throw new WrappedException(e);
				}
			}
		} finally {
			// Cleared even on failure so that no state carries into the next generate.
			this.synchManager = null;
			this.textToAppend = null;
			this.insertionPoint = 0;
		}
	}

	@Override
	public final String apply(EObject from) {
		return doSwitch(from);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String defaultCase(EObject object) {
		// make sure that all element types that we do not support are recursed into the containment hierarchy
		for (EObject next : object.eContents()) {
			doSwitch(next);
		}
		
		return null;
	}
	
	private boolean isOwnedAttributeSet(EObject object) {
		boolean result = false;
		
		// An attribute set with no container is one owned inline by a file or command.
		if ((object instanceof AttributeSet) && (((AttributeSet) object).getContainer() == null)) {
			// it doesn't belong to a container, so it is not a container attribute set
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Generate the text for an element located on a free line, where the
	 * {@code insertionPoint} tells us where to insert the element's text.
	 * 
	 * @param object
	 *            the object that should exist at the {@code insertionPoint}
	 * @param text
	 *            the object's text, to be inserted there
	 */
	private void generateText(EObject object, String text) {
		generateText(object, text, false, null);
	}
	
	/**
	 * Generate the text for an element located on a free line, where the
	 * {@code insertionPoint} tells us where to insert the element's text.
	 * 
	 * @param object
	 *            the object that should exist at the {@code insertionPoint}
	 * @param text
	 *            the object's text, to be inserted there
	 * @param isCompound
	 *            whether the object has children indicated by positions in the
	 *            compound {@code key}; ignored if the {@code key} is {@code null}
	 * @param key
	 *            key for a child range with which to wrap the object's
	 *            location range, if the document requires insertion of new
	 *            text; ignored if {@code null}
	 * @return whether a range was pushed onto my location stack which needs
	 *     to be popped when the parent element is done
	 */
	private boolean generateText(EObject object, String text, boolean isCompound, Object key) {
		boolean result = false;
		
		ILocationInfo.Range range = LocationInfo.getRange(object);
		
		// if the compound was pushed then we must pop it after handling all of the compound's children
		if (key != null) {
			// A compound not yet in the document is pushed; the caller must pop it after its
			// children, so true is returned.
			if (range == null) {
				result = true;
				locations.push(object);
			} else {
				// An existing range for a keyed object must be a CompoundRange.
				range = ((ILocationInfo.CompoundRange) range).child(key);
			}
		}
		
		if (range == null) {
			// not in the document yet; insert the text
			int length = text.length();
			
			if (isOwnedAttributeSet(object)) {
				// inline attribute sets don't have a newline at the end
				text += " "; //$NON-NLS-1$
				
				// an owned attribute set goes in front of its owner's text
				ILocationInfo.Range ownerRange = LocationInfo.getRange(object.eContainer());
				if (ownerRange != null) {
					// If the owner is not placed yet, insertionPoint stays put and the owner's
					// text follows this set on the same line.
					insertionPoint = ownerRange.getStart();
				}
			} else {
				// all other elements get newlines
				text += StringUtil.NEWLINE;
			}
			
			// Insertion past the end is impossible, so the text is deferred to the append at the
			// end of generate.
			if (insertionPoint >= document.getLength()) {
				// the current text is shorter than our logical model, so we can't actually insert right where we want
				// to, but need to append it
				if (textToAppend == null) {
					textToAppend = new StringBuilder();
				}
				
				textToAppend.append(text);
			} else {
				try {
					document.replace(insertionPoint, 0, text);
				} catch (BadLocationException e) {
					throw new WrappedException(e);
				}
			}
			
			// Recorded at the logical insertion point even when the text was deferred.
			range = locations.update(object, insertionPoint, insertionPoint + length);
			if (key != null) {
				range.setKey(key);
			}
			
			// Advances past the suffix too. For example, "[+script]" inserted at 10 gets range
			// 10..19, and insertionPoint becomes 20.
			insertionPoint += text.length();
		} else {
			// The Position tracks earlier edits to the document, so the range is refreshed from it
			// before use.
			Position pos = (Position) range.getData();
			if (pos != null) {
				range.updatePosition(pos.offset, pos.length);
			}
			
			// already in the document; replace old text with new text and update locations
			final int offset = range.getStart();
			int length = range.getEnd() - offset;
			
			try {
				// don't perform a redundant replace operation
				if (!synchManager.isEquivalent(object, text, document.get(offset, length))) {
					document.replace(offset, length, text);
					length = text.length();
					locations.update(object, offset, offset + length);
				}
				
				// An owned set is followed by one space. For example, a set at 10 of length 9
				// gives 20; anything else continues at the start of the next line.
				insertionPoint = isOwnedAttributeSet(object) ? (offset + length + 1) : document.offsetOfNextLine(offset + length);
			} catch (BadLocationException e) {
				// unexpected
				throw new WrappedException(e);
			}
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseHostFile(HostFile object) {
		if (object.getOwnedAttributeSet() != null) {
			// Generated first so that its text lands in front of the owner's.
			doSwitch(object.getOwnedAttributeSet());
		}
		
		StringBuilder buf = new StringBuilder();
		if (object.getTargetPath() != null) {
			buf.append(object.getTargetPath())
					.append(" = "); //$NON-NLS-1$
		}
		
		buf.append(object.getSourcePath());
		String result = buf.toString();
		
		generateText(object, result);
		
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseInlineFile(InlineFile object) {
		if (object.getOwnedAttributeSet() != null) {
			doSwitch(object.getOwnedAttributeSet());
		}
		
		StringBuilder buf = new StringBuilder();
		
		buf.append(object.getTargetPath())
				.append(" = "); //$NON-NLS-1$
		
		String result;
		if (object.getBootScript() != null) {
			buf.append("{"); //$NON-NLS-1$
			
			result = buf.toString();
			// The "pre" child covers "target = {" and the "post" child covers "}", with the
			// commands placed between them.
			boolean pop = generateText(object, result, true, "pre"); //$NON-NLS-1$
			
			for (Command next : object.getBootScript().getCommand()) {
				doSwitch(next);
			}
			
			generateText(object, "}", false, "post"); //$NON-NLS-1$ //$NON-NLS-2$
			
			if (pop) {
				locations.pop();
			}
		} else {
			buf.append(com.alrarix.tools.ide.systembuilder.model.util.StringUtil.brace(object.getContents()));
			
			result = buf.toString();
			generateText(object, result);
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseCommand(Command object) {
		if (object.getOwnedAttributeSet() != null) {
			doSwitch(object.getOwnedAttributeSet());
		}
		
		StringBuilder buf = new StringBuilder();
		
		Iterable<?> parts = Iterables.transform(object.getEnvironment(), this);
		if (object.getPath() != null) {
			// generate the command, if any
			parts = Iterables.concat(parts, Collections.singleton(object.getPath()), object.getArgument());
		}
		Joiner.on(" ").appendTo(buf, parts); //$NON-NLS-1$
		
		if (object.isBackground()) {
			buf.append(" &"); //$NON-NLS-1$
		}
		
		String result = buf.toString();
		generateText(object, result);
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseEnvironmentVariable(EnvironmentVariable object) {
		StringBuilder result = new StringBuilder();
		result.append(object.getName());
		result.append("="); //$NON-NLS-1$
		result.append(object.getValue());
		
		return result.toString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseAttributeSet(AttributeSet object) {
		StringBuilder buf = new StringBuilder();
		
		buf.append("["); //$NON-NLS-1$
		
		Joiner.on(" ").appendTo(buf, Iterables.transform(object.getAttribute(), this)); //$NON-NLS-1$
		
		buf.append("]"); //$NON-NLS-1$
		
		String result = buf.toString();
		generateText(object, result);
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseBooleanAttribute(BooleanAttribute object) {
		return handleAttribute(object, object.isIsSet(), null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseValueAttribute(ValueAttribute object) {
		return handleAttribute(object, null, handleValue(object.getValue()));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseBooleanWithValueAttribute(BooleanWithValueAttribute object) {
		ValueSpecification value = object.getValue();
		
		// Here a missing value means no "=" is written at all.
		return handleAttribute(object, object.isIsSet(), (value == null) ? null : handleValue(object.getValue()));
	}
	
	private String handleValue(ValueSpecification value) {
		// A missing value becomes empty text, so a value attribute is written as "name=".
		return (value == null) ? "" : apply(value); //$NON-NLS-1$
	}
	
	private String handleAttribute(Attribute attribute, Boolean isSet, String valueResult) {
		String name = attribute.getName();
		if (name == null) {
			// hmm, unexpected for a well-formed model
			name = ""; //$NON-NLS-1$
		}
		
		String condition = attribute.isConditional() ? "?" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		// A null isSet means the attribute carries no "+" or "-" prefix.
		String setting = (isSet == null) ? "" : isSet.booleanValue() ? "+" : "-"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The +1 is for the "=" separator. For example, "?+name=0x10" is 1 + 1 + 4 + 5 characters.
		int valueLength = (valueResult == null) ? 0 : valueResult.length() + 1;
		
		StringBuilder result = new StringBuilder(condition.length() + setting.length() + name.length() + valueLength);
		result.append(condition).append(setting).append(name);
		if (valueResult != null) {
			result.append("=").append(valueResult); //$NON-NLS-1$
		}
		
		return result.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseStringValue(StringValue object) {
		return com.alrarix.tools.ide.systembuilder.model.util.StringUtil.quote(object.getValue());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseIntegerValue(IntegerValue object) {
		return Integer.toString(object.getValue());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseLongValue(LongValue object) {
		// Written in hex, so 255 becomes "0xff"; negative values give all sixteen two's-complement
		// digits.
		return "0x" + Long.toHexString(object.getValue()); //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String caseWildcardValue(WildcardValue object) {
		return "*"; //$NON-NLS-1$
	}

}
