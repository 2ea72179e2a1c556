package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;

/**
 * This content provider presents the structure of a MakefileModel,
 * in such a way that it looks like a list:
 *
 * <ul>
 * <li>MakefileModel
 * <ul>
 * <li>Definitions as listed</li>
 * <ul><li>CommandLine</li></ul>
 * </ul>
 * </ul>
 */
public class MakefileElementsListContentProvider extends AdapterFactoryContentProvider {

    /**
     * Initializes me with my adapter factory.
     * 
     * @param adapterFactory my adapter factory
     */
    public MakefileElementsListContentProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}
	
	@Override
	public Object[] getElements(Object object) {
		// Serves both roots and children: the model lists its definitions, a rule lists its
		// command lines, and anything else is a leaf.
		if (object instanceof MakefileModel) {
			return ((MakefileModel) object).getDefinition().toArray();
		} else if (object instanceof Rule) {
		    return ((Rule) object).getCommand().toArray();
		}
		return new Object[0];
	}
	
	@Override
	public Object[] getChildren(Object object) {
		return getElements(object);
	}
	
	@Override
	public boolean hasChildren(Object object) {
		// Every rule shows as expandable, even one with no commands.
		return (object instanceof MakefileModel) ? true : (object instanceof Rule);
	}
}
