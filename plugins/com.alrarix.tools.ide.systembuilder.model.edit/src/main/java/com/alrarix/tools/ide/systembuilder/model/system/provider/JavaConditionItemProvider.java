/*
 * Supplies the icon and the language name Java for a condition, relying on ConditionItemProvider
 * for everything else.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;


/**
 * This is the item provider adapter for a {@link com.alrarix.tools.ide.systembuilder.model.system.JavaCondition} object.
 */
public class JavaConditionItemProvider extends ConditionItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public JavaConditionItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * The icon path is resolved through the inherited resource locator, then passed through
	 * overlayImage.
	 */
	@Override
	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/JavaCondition"));
	}

	/**
	 * The fixed language name handed to the ConditionItemProvider base; the NON-NLS marker keeps
	 * it out of translation.
	 */
	@Override
	protected String getLanguage() {
		return "Java"; //$NON-NLS-1$
	}

}
