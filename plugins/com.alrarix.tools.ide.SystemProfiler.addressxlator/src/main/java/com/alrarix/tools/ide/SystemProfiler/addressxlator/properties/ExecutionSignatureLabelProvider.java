/*
 * Supplies the three columns listed by getColumnHeaders for signatures and their library blocks: a
 * name, a load address that only libraries show, and a process that only executables show. Column
 * 0 is handled by getText, which names a signature after its executable. Elements of any other
 * type get an empty string in columns 1 and 2.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.utils.Fmt;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ExecutionSignatureLabelProvider extends LabelProvider
implements ITableLabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String[] getColumnHeaders() {
		return new String[] { "Name", "Load Address", "Process"};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0)
			return this.getText(element);

		BinaryBlock block = null;
		boolean isLibrary = false;
		if (element instanceof ExecutionSignature)
			block = ((ExecutionSignature)element).getExecutable();
		else if (element instanceof BinaryBlock) {
			block = (BinaryBlock)element;
			isLibrary = true;
		}

		if (block == null)
			return ""; //$NON-NLS-1$

		switch(columnIndex) {
		case 0: return block.getName();
		// A library with no fixed load address shows "Auto-discover"; otherwise its address is
		// formatted as hex by Fmt.toHex with a width of 8. An executable row leaves this column
		// blank.
		case 1: return isLibrary ?
				(block.getLoadAddress() == null ? "Auto-discover" : Fmt.toHex(8, block.getLoadAddress().getValue().longValue())) :
					""; //$NON-NLS-1$
		// The process column is filled only for the executable row of a signature.
		case 2: return isLibrary ? "" : block.getProcess(); //$NON-NLS-1$
		}

		return ""; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof ExecutionSignature)
			return ((ExecutionSignature)element).getExecutable().getName();
		else if (element instanceof BinaryBlock)
			return ((BinaryBlock)element).getName();

		// Other elements fall back to LabelProvider's text, which comes from toString.
		return super.getText(element);
	}
}
