/*
 * Part of the stand-in for CDT's C model (CDT is not served): an ELF file of a project, described by
 * the binary parser that read it.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.IBinaryShared;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;

public class Binary extends CElement implements IBinary {
	private final IBinaryObject object;

	Binary(ICElement parent, IFile file, IBinaryObject object) {
		super(parent, file.getName(), file);
		this.object = object;
	}

	@Override
	public int getElementType() {
		return C_BINARY;
	}

	/**
	 * Always empty in this stub, unlike CDT, whose Binary has child elements built from the
	 * symbols its binary parser reports.
	 */
	@Override
	public ICElement[] getChildren() {
		return new ICElement[0];
	}

	@Override
	public boolean isExecutable() {
		return object.getType() == IBinaryFile.EXECUTABLE;
	}

	@Override
	public boolean isSharedLib() {
		return object.getType() == IBinaryFile.SHARED;
	}

	@Override
	public boolean isObject() {
		return object.getType() == IBinaryFile.OBJECT;
	}

	@Override
	public boolean isCore() {
		return object.getType() == IBinaryFile.CORE;
	}

	@Override
	public boolean hasDebug() {
		return object.hasDebug();
	}

	@Override
	public String getCPU() {
		return object.getCPU();
	}

	@Override
	public boolean isLittleEndian() {
		return object.isLittleEndian();
	}

	@Override
	public String[] getNeededSharedLibs() {
		return object instanceof IBinaryExecutable ? ((IBinaryExecutable) object).getNeededSharedLibs() : new String[0];
	}

	@Override
	public String getSoname() {
		return object instanceof IBinaryShared ? ((IBinaryShared) object).getSoName() : ""; //$NON-NLS-1$
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(object))
			return (T) object;
		return super.getAdapter(adapter);
	}
}
