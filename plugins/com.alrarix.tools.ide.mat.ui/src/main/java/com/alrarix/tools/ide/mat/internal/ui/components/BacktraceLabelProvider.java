/*
 * Formats the one-line text for each BacktraceTreeElement and returns the same icon for every row.
 * A frame row shows a depth number, an optional hex address, an optional binary name and a
 * location string from MemoryEventLabelProvider. The four flags choose which optional parts
 * appear, and they start as false. A group row shows its relationship tag, the locator's pointer
 * in hex and its trap function. The setters fire no label events, so a flag change shows only
 * after the viewer refreshes.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.math.BigInteger;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * UI representation of the IBacktrace entry.
 */
public class BacktraceLabelProvider extends BaseLabelProvider implements  ILabelProvider
{
	private static final String EMPTY = "";
	private static final String HEX_PREFIX = "0x";
	/**
	 * Formatter that builds the source location text for frame rows.
	 */
	private MemoryEventLabelProvider mpro = MemoryEventLabelProvider.getInstance();
	private boolean fullPath;
	private boolean showAddress;
	private boolean showBinary;
	private boolean showFunction;
	
	

	/**
	 * 
	 * @return whether we are showing the function, default = false
	 */
	public final boolean isShowFunction()
	{
		return showFunction;
	}

	public final void setShowFunction(boolean showFunction)
	{
		this.showFunction = showFunction;
	}

	public final boolean isShowAddress()
	{
		return showAddress;
	}
	
	public final boolean isShowBinary()
	{
		return showBinary;
	}

	public final void setShowAddress(boolean showAddress)
	{
		this.showAddress = showAddress;
	}
	
	public final void setShowBinary(boolean showBinary)
	{
		this.showBinary = showBinary;
	}
	

 

	public boolean isShowFullPath()
	{
		return fullPath;
	}

	public void setShowFullPath(boolean fullPath)
	{
		this.fullPath = fullPath;
	}
	 
	
	public Image getImage(Object element) {
		 return MATUIPlugin.getDefault().getImage("icons/backtrace.gif");
	}

	public String getText(Object element) {
		 // Elements that are not tree wrappers get null text.
		 if (!(element instanceof BacktraceTreeElement)) return null;
			BacktraceTreeElement tel = (BacktraceTreeElement) element;
			Object item = tel.item;
			if (item instanceof IBacktrace) {
				// an individual backtrace
				String addr = EMPTY;
				IBacktrace location = (IBacktrace) item;
				// BacktraceContentProvider always creates frame rows with a locator parent and an
				// Integer tag, which these casts depend on.
				IBacktraceLocator locator = (IBacktraceLocator)tel.parent;
				int i =((Integer)tel.relationship).intValue();
				// depth counts down from the number of frames to 1
				int depth = locator.getBacktraces().length-i;
				StringBuffer buffer = new StringBuffer();
				buffer.append(depth).append(' ');
				BigInteger pointer = location.getAddress();
				if (pointer != null) {
					// Lowercase hex with no padding: address 255 gives "0xff". When the address is
					// null, addr stays empty, and showAddress still adds "[]".
					addr = HEX_PREFIX + pointer.toString(16);
				}
				if (isShowAddress()) {
					buffer.append('[').append(addr).append(']');
				}
				
				String dllName = location.getDLLName();
				// The binary name is left out when it is null or empty, even if showBinary is set.
				if (isShowBinary() && dllName != null && dllName.length() > 0) {
					buffer.append('(').append(dllName).append(')');
				}
				buffer.append(" ");
				buffer.append(mpro.getLocation(location, isShowFullPath(), isShowFunction()));
				return buffer.toString();
			}
			else if (item instanceof IBacktraceLocator) {
				// the group label
				IBacktraceLocator locator = (IBacktraceLocator)item;
				IMemoryEvent parent = (IMemoryEvent)tel.parent;
				String type = (String)tel.relationship;
				// With tag "allocated" and pointer 4096 this gives "allocated 0x1000 (" plus the
				// trap function and ")".
				return type + " " + HEX_PREFIX +
	             locator.getPointer().toString(16) + " (" + locator.getTrapFunction() + ")";
		
			}
			// The "no backtrace" placeholder rows reach this line and show their String item.
			return item.toString();
	}

	  

}
