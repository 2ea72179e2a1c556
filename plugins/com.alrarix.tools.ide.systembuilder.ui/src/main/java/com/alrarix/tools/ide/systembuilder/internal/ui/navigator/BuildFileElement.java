/*
 * Represents one build file under a project's build files node. Qualifier, detail and icon are
 * computed lazily from the file and its image kind and cached in fields, and adaptation hands out
 * the wrapped IFile.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.ImageKind;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;

class BuildFileElement implements IBuildFileElement, IAdaptable
{
	private Object parent;
	private IFile buildFile;
	/**
	 * A separate flag is needed because null is a valid cached kind, so a null kind cannot mean
	 * "not yet looked up"; the lookup therefore runs at most once.
	 */
	private boolean kindInitialized;
	private ImageKind kind;
	
	private Object icon;
	private String qualifier;
	private String detail;

	BuildFileElement(Object parent, IFile buildFile)
	{
		this.parent = parent;
		this.buildFile = buildFile;
	}

	public String getLabel()
	{
		return buildFile.getName();
	}

	public String getQualifier()
	{
		if (qualifier == null)
		{
			// A file with no image kind gets just its folder path, such as "boards/x86"; a kind
			// whose literal is "ifs" gives "boards/x86 (mkifs)".
			if (getKind() == null)
			{
				qualifier = buildFile.getParent().getProjectRelativePath().toString();
			}
			else
			{
				qualifier = NLS.bind("{0} (mk{1})", buildFile.getParent().getProjectRelativePath().toString(), getKind().getLiteral());
			}
		}
		return qualifier;
	}

	public String getDetail()
	{
		if (detail == null)
		{
			detail = NLS.bind("{0} - {1}", getLabel(), getQualifier());
		}
		return detail;
	}

	IFile getFile()
	{
		return buildFile;
	}

	ImageKind getKind()
	{
		if (!kindInitialized)
		{
			kindInitialized = true;

			kind = CorePlugin.getImageKind(buildFile);
		}
		return kind;
	}

	public Object getIcon()
	{
		if (icon == null)
		{
			if (getKind() != null)
			{
				icon = Images.getMkxfsType(getKind());
			}
			else
			// getKind() == null
			{
				icon = Images.getMakefile();
			}
		}
		return icon;
	}

	public Object getParent()
	{
		return parent;
	}

	public Object[] getChildren()
	{
		return BuildFilesContentProvider.NOTHING;
	}

	public boolean hasChildren()
	{
		return false;
	}

	/**
	 * Returns the file itself for any type it is an instance of, and otherwise defers to the
	 * file's own adaptation.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class type)
	{
		Object result;
		if (type.isInstance(buildFile))
		{
			result = buildFile;
		}
		else
		{
			result = buildFile.getAdapter(type);
		}
		return result;
	}
}
