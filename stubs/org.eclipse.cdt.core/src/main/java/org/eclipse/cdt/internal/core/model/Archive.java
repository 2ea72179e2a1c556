/*
 * Part of the stand-in for CDT's C model (CDT is not served): an ar archive of a project.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser.IBinaryArchive;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.IArchive;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;

public class Archive extends CElement implements IArchive {
	private final IBinaryArchive archive;

	Archive(ICElement parent, IFile file, IBinaryArchive archive) {
		super(parent, file.getName(), file);
		this.archive = archive;
	}

	@Override
	public int getElementType() {
		return C_ARCHIVE;
	}

	@Override
	public IBinary[] getBinaries() {
		List<IBinary> out = new ArrayList<>();
		for (IBinaryObject o : archive.getObjects())
			out.add(new Binary(this, (IFile) resource, o) {
				@Override
				public String getElementName() {
					return o.getName();
				}
			});
		return out.toArray(new IBinary[0]);
	}

	@Override
	public ICElement[] getChildren() {
		return getBinaries();
	}
}
