/*
 * Base for resource property editors: createContents records the owning page and returns the
 * parent unchanged, while subclasses supply initialising, validating and applying.
 */
package com.alrarix.tools.ide.fsys.properties;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public abstract class FsysResourcePropertyAdapter {

	protected CLabel imageArea;
	protected Text txtName;
	/**
	 * Null until createContents runs, so getPage returns null before then.
	 */
	protected FsysResourceProperties page;

	public Control createContents(Composite parent, FsysResourceProperties page) {
		this.page = page;
		return parent;
	}

	public abstract void initContents();

	public abstract boolean isValid();

	public abstract void performApply();

	public FsysResourceProperties getPage() {
		return page;
	}
}
