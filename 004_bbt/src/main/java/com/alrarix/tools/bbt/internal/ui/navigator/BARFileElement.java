package com.alrarix.tools.bbt.internal.ui.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * A representation of a {@link IFile BAR file} within the {@link BARFileNavigator
 * BARFileNavigator}.
 */
@SuppressWarnings ( "rawtypes" )
public class BARFileElement implements IBBTNavigatorElement, IAdaptable {

	private Object parent;

	private IFile barFile;

	private String qualifier;

	private String detail;

	public BARFileElement(Object parent, IFile barFile) {
		this.parent = parent;
		this.barFile = barFile;
	}

	public String getLabel() {
		return barFile.getName();
	}

	public String getQualifier() {
		// Computed once and cached, so a later move of the file does not change it. The
		// project-relative path of the file's folder is empty when the file sits directly in the
		// project.
		if (qualifier == null) {
			IPath relative = barFile.getParent().getProjectRelativePath();
			qualifier = relative.toString().trim();
		}
		return qualifier;
	}

	public String getDetail() {
		if (detail == null) {
			// An empty qualifier means the file is at the project root, and the detail is then the
			// bare file name.
			if (!"".equals(getQualifier())) {
				detail = NLS.bind(Messages.BARFileElement_detail, getLabel(), getQualifier());
			}
			else {
				detail = getLabel();
			}
		}
		return detail;
	}

	public IFile getFile() {
		return barFile;
	}

	public Kind kind() {
		return IBBTNavigatorElement.Kind.BAR;
	}

	/**
	 * Returns the icon for the BAR object file element.
	 * @return The key of the image in the plug-in's image registry.
	 */
	public Object getIcon() {
		return "bar_file";
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		return BARFilesContentProvider.NOTHING;
	}

	public boolean hasChildren() {
		return false;
	}

	public Object getAdapter(Class anAdapter) {
		// Goes through the platform adapter manager, so adapter factories registered for this type
		// give the answer.
		return Platform.getAdapterManager().getAdapter(this, anAdapter);
	}

}
