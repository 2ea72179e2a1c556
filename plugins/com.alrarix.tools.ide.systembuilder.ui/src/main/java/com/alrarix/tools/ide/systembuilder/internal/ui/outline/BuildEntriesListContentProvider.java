/*
 * Feeds a tree viewer a two-level view of a build model: the model's entries at the top and, under
 * each file flagged as a script, the commands of its boot script. getChildren reuses getElements
 * so both levels follow one rule, while hasChildren answers from the element's type alone.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.File;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;

public class BuildEntriesListContentProvider extends AdapterFactoryContentProvider {

    public BuildEntriesListContentProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}
	
	@Override
	public Object[] getElements(Object object) {
		if (object instanceof BuildModel) {
			return ((BuildModel) object).getEntry().toArray();
		} else if (isScript(object)) {
			BootScript script = ((File) object).getBootScript();
			// A script file without a boot script contributes an empty array rather than null.
			return (script == null) ? new Object[0] : script.getCommand().toArray();
		}
		return new Object[0];
	}
	
	@Override
	public Object[] getChildren(Object object) {
		return getElements(object);
	}

	@Override
	public boolean hasChildren(Object object) {
		return (object instanceof BuildModel) ? true :
			isScript(object) ? true : false;
	}

	private boolean isScript(Object object) {
		if (object instanceof File && ((File) object).isScript()) {
			return true;
		}
		return false;
	}

}
