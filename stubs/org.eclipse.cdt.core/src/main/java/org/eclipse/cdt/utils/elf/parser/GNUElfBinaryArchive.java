/*
 * Part of the stand-in for CDT's GNU ELF binary parser (CDT is not served): an ar archive whose
 * ELF members are read in place.
 */
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryArchive;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.utils.AR;
import org.eclipse.core.runtime.IPath;

public class GNUElfBinaryArchive implements IBinaryArchive {
	private final IBinaryParser parser;
	private final IPath path;
	private IBinaryObject[] objects;

	public GNUElfBinaryArchive(IBinaryParser parser, IPath path) {
		this.parser = parser;
		this.path = path;
	}

	@Override
	public synchronized IBinaryObject[] getObjects() {
		if (objects == null) {
			List<IBinaryObject> out = new ArrayList<>();
			try {
				AR ar = new AR(path.toOSString());
				try {
					for (AR.ARHeader h : ar.getHeaders())
						out.add(new GNUElfBinaryObject(parser, path, OBJECT, h.getObjectDataOffset(), h.getObjectName()));
				} finally {
					ar.dispose();
				}
			} catch (IOException e) {
				// not readable: no members
			}
			objects = out.toArray(new IBinaryObject[0]);
		}
		return objects;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	@Override
	public int getType() {
		return ARCHIVE;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
