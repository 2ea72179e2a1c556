/*
 * Stores one word's text as a plain attribute with change notification and returns it unchanged as
 * the resolved text. The reflective methods map the text feature to the getter and setter.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A literal word, whose text is its own.
 */
public class LiteralPartImpl extends StringPartImpl implements LiteralPart {
	/**
	 * The default is null, so a new literal has no text and resolveText returns null until the
	 * text is set.
	 */
	protected static final String TEXT_EDEFAULT = null;
	protected String text = TEXT_EDEFAULT;

	protected LiteralPartImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.LITERAL_PART;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String newText) {
		String oldText = text;
		text = newText;
		// Listeners receive the old and new text; nothing is built when no adapter needs
		// notifying.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.LITERAL_PART__TEXT, oldText, text));
	}

	@Override
	public String resolveText() {
		return getText();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.LITERAL_PART__TEXT:
				return getText();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.LITERAL_PART__TEXT:
				setText((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.LITERAL_PART__TEXT:
				// Unsetting restores the null default through the setter, so listeners see the
				// change.
				setText(TEXT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.LITERAL_PART__TEXT:
				// With a null default, any non-null text counts as set.
				return TEXT_EDEFAULT == null ? text != null : !TEXT_EDEFAULT.equals(text);
		}
		return super.eIsSet(featureID);
	}

} //LiteralPartImpl
