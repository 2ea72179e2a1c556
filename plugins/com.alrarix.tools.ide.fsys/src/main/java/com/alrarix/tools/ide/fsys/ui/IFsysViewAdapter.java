package com.alrarix.tools.ide.fsys.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public interface IFsysViewAdapter extends IWorkbenchAdapter {
	/**
	 * The flags are distinct bits and may be combined with bitwise OR. Each implementation decides
	 * which bits it reads and in what precedence.
	 */
	public static final int IMAGE_DEFAULT	= 0x00000001; /* Default image based on type */
	public static final int IMAGE_CUT		= 0x00000002; /* Image is in a cut state */
	public static final int IMAGE_EXPANDED	= 0x00000004; /* Element is expanded */
	public static final int IMAGE_COLLAPSED	= 0x00000008; /* Element is collapsed */
	public static final int IMAGE_LARGE		= 0x00000010; /* Large image */

	/**
	 * Returns whether the element has children.
	 * 
	 * @param element the element
	 * @return <code>true</code> if the element has children, <code>false</code>
	 *         if it has no children
	 */
	boolean hasChildren(Object element);

	/**
	 * Returns the name of the element.
	 * 
	 * @param element the element
	 * @return the name of the element
	 */
	String getName(Object element);

	
	/**
	 * Returns the manipulation image descriptor for the element. 
	 * Returns <code>null</code> if there is no such image.
	 * 
	 * @param element the element
	 * @param flags a bitwise combination of type IMAGE_* flags to alter appearance of result
	 * @return the image descriptor for the element, or <code>null</code> 
	 */
	public ImageDescriptor getImageDescriptorEx(Object element, int flags);
}
