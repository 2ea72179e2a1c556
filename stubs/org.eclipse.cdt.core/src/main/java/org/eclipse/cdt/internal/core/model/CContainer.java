/*
 * Part of the stand-in for CDT's C model (CDT is not served): a folder (or source root) whose
 * children are sub-folders, binaries, archives and translation units.
 */
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryArchive;
import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CContainer extends CElement implements ISourceRoot {
	public CContainer(ICElement parent, IContainer folder) {
		super(parent, folder.getName(), folder);
	}

	@Override
	public int getElementType() {
		return C_CCONTAINER;
	}

	/** Whether the file starts like an ELF file or an ar archive. */
	static boolean looksBinary(IFile file) {
		if (file.getLocation() == null)
			return false;
		byte[] head = new byte[8];
		try (InputStream in = new java.io.FileInputStream(file.getLocation().toFile())) {
			int n = in.read(head);
			return n >= 4 && ((head[0] == 0x7f && head[1] == 'E' && head[2] == 'L' && head[3] == 'F')
					|| (n == 8 && new String(head, "ISO-8859-1").equals("!<arch>\n"))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			return false;
		}
	}

	/** The element of a file: a binary or archive read by the project's binary parsers, or a translation unit. */
	static ICElement createFile(ICContainer parent, IFile file) {
		if (looksBinary(file)) {
			try {
				for (IBinaryParser parser : CCorePlugin.getDefault().getBinaryParser(file.getProject())) {
					IBinaryFile bin = parser.getBinary(file.getLocation());
					if (bin instanceof IBinaryArchive)
						return new Archive(parent, file, (IBinaryArchive) bin);
					if (bin instanceof IBinaryObject)
						return new Binary(parent, file, (IBinaryObject) bin);
				}
			} catch (CoreException | IOException e) {
				CCorePlugin.log(e);
			}
			return null;
		}
		return CoreModel.isValidSourceUnitName(file.getProject(), file.getName()) ? new TranslationUnit(parent, file) : null;
	}

	@Override
	public ICElement[] getChildren() throws CModelException {
		List<ICElement> out = new ArrayList<>();
		try {
			for (IResource r : ((IContainer) resource).members()) {
				if (r instanceof IFolder)
					out.add(new CContainer(this, (IFolder) r));
				else if (r instanceof IFile) {
					ICElement e = createFile(this, (IFile) r);
					if (e != null)
						out.add(e);
				}
			}
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
		return out.toArray(new ICElement[0]);
	}

	/** The elements of the given kind anywhere below this container. */
	<T> List<T> collect(Class<T> kind, List<T> out) throws CModelException {
		for (ICElement e : getChildren()) {
			if (kind.isInstance(e))
				out.add(kind.cast(e));
			if (e instanceof CContainer)
				((CContainer) e).collect(kind, out);
		}
		return out;
	}

	@Override
	public IBinary[] getBinaries() throws CModelException {
		List<IBinary> out = new ArrayList<>();
		for (ICElement e : getChildren())
			if (e instanceof IBinary)
				out.add((IBinary) e);
		return out.toArray(new IBinary[0]);
	}
}
