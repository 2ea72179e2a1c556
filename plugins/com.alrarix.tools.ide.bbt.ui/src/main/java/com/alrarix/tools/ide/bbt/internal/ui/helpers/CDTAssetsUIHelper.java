/*
 * Provides the assets UI helper, keeping CDTAssetsHelper's behaviour and adding one label
 * provider. That provider turns workspace files, java.io.File objects and paths into CDT model
 * elements where the CDT core model can create one, then asks the workbench label provider for the
 * image of that element.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.google.common.base.Supplier;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.bbt.xml.ui.sdk.IAssetsUIHelper;

import java.io.File;
import java.util.Collections;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class CDTAssetsUIHelper extends CDTAssetsHelper implements IAssetsUIHelper {

	public CDTAssetsUIHelper(Supplier<IProject> project, IShellProvider shellProvider, IPathResolver pathResolver) {
		super(project, shellProvider, pathResolver);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.bbt.xml.ui.sdk.IAssetsUIHelper#getAssetLabelProviders()
	 */
	public Iterable<? extends ILabelProvider> getAssetLabelProviders() {
		// Each call builds a new CLabels, and with it a new workbench delegate, so each returned
		// provider is disposed on its own.
		return Collections.singletonList(new CLabels());
	}
	
	private static class CLabels extends LabelProvider {
		private final ILabelProvider delegate = new WorkbenchLabelProvider();
		/**
		 * Fetched once per provider from the CDT core plugin and reused by every getImage call.
		 */
		private final CoreModel model = CCorePlugin.getDefault().getCoreModel();
		
		@Override
		public void dispose() {
			delegate.dispose();
			super.dispose();
		}
	
		public Image getImage(Object element) {
			ICElement binary = null;

			if (element instanceof IFile) {
				binary = model.create((IFile) element);
			} else if (element instanceof File) {
				// A java.io.File has no workspace handle, so its absolute path is wrapped in an
				// IPath before the model lookup.
				binary = model.create(new Path(((File) element).getAbsolutePath()));
			} else if (element instanceof IPath) {
				binary = model.create((IPath) element);
			}
	
			// When no branch matched, or the model returned null, the original object goes to the
			// delegate unchanged.
			if (binary != null) {
				element = binary;
			}
			return delegate.getImage(element);
		}
	}
}
