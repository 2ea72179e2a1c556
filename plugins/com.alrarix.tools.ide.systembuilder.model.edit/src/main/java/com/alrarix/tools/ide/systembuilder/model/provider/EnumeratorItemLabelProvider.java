/*
 * Labels IEnumerator values by their displayName and gives them no image; the stateless shared
 * INSTANCE serves every caller.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import com.alrarix.tools.utils.IEnumerator;

import org.eclipse.emf.edit.provider.IItemLabelProvider;

public class EnumeratorItemLabelProvider implements IItemLabelProvider {
	public static final EnumeratorItemLabelProvider INSTANCE = new EnumeratorItemLabelProvider();

	public Object getImage(Object object) {
		return null;
	}

	public String getText(Object object) {
		// Any object that is not an IEnumerator throws ClassCastException.
		return ((IEnumerator)object).displayName();
	}
}
