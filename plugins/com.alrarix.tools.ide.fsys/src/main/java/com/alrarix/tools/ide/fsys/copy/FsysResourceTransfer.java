package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.core.IFsysResource;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of target file system resources (an IFsysResource[]) for drag and drop and the
 * clipboard. Resources live only in this workbench, so the array itself is kept here and the
 * native side carries only the type name.
 */
public class FsysResourceTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.alrarix.tools.ide.fsys.resourceTransfer"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final FsysResourceTransfer INSTANCE = new FsysResourceTransfer();

	private IFsysResource[] resources;

	private FsysResourceTransfer() {
	}

	public static FsysResourceTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		if (!(object instanceof IFsysResource[]) || !isSupportedType(transferData)) {
			return;
		}
		resources = (IFsysResource[]) object;
		super.javaToNative(TYPE_NAME.getBytes(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		if (bytes instanceof byte[] && TYPE_NAME.equals(new String((byte[]) bytes))) {
			return resources;
		}
		return null;
	}

	protected boolean validate(Object object) {
		return object instanceof IFsysResource[];
	}
}
