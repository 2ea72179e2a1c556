/*
 * Icon column for trace markers: the cell text is the allocation type, while the image shows the
 * event kind together with its matched or leaked state. Rows sort by kind. Unlike the other
 * fields, its header has no text and no image.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

/**
 * Field displaying the allocation type of a trace marker, with an icon
 * for the kind of the event.
 */
public class FieldAllocationType implements IField {

	/**
	 * Icon paths passed to ImageFactory, one for each kind and state combination that getImage
	 * draws.
	 */
	private final static String IMAGE_MEMORY_OUT = "obj16/alloc_obj.gif"; //$NON-NLS-1$
	private final static String IMAGE_MEMORY_OUT_MATCHED = "obj16/alloc_matched_obj.gif"; //$NON-NLS-1$	
	private final static String IMAGE_MEMORY_OUT_LEAKED ="obj16/alloc_leak_obj.gif"; //$NON-NLS-1$
	private final static String IMAGE_MEMORY_IN = "obj16/free_obj.gif"; //$NON-NLS-1$
	private final static String IMAGE_MEMORY_IN_MATCHED = "obj16/free_matched_obj.gif"; //$NON-NLS-1$
	private final static String IMAGE_MEMORY_ACCESS = "obj16/write_obj.gif"; //$NON-NLS-1$

	private String description =Messages.getString("traceType.allocationType");  //$NON-NLS-1$
	private Image image = null;
	
	public String getDescription() {
		return description;
	}

	public Image getDescriptionImage() {
		return image;
	}

	public String getColumnHeaderText() {
		return ""; //$NON-NLS-1$
	}
	
	public Image getColumnHeaderImage() {
		return null;
	}
	
	public String getValue(Object obj) {
		if (!(obj instanceof TraceMarker))
			return ""; //$NON-NLS-1$
		return ((TraceMarker) obj).getAllocationType();
	}

	public Image getImage(Object obj) {
		if (!(obj instanceof TraceMarker))
			return null;
		int kind = ((TraceMarker) obj).getKind();
		boolean matched = ((TraceMarker) obj).isMatched();
		boolean leaked = ((TraceMarker) obj).isLeaked();
		// Leaked is tested before matched, so a memory-out marker that is both gets the leak icon.
		if (kind == IEventMarker.MEMORY_OUT) {
			if (leaked)
				return ImageFactory.getImage(IMAGE_MEMORY_OUT_LEAKED);
			if (matched)
				return ImageFactory.getImage(IMAGE_MEMORY_OUT_MATCHED);
			return ImageFactory.getImage(IMAGE_MEMORY_OUT);
		}
		// Memory-in has no leaked variant; any kind other than out or in falls through to the
		// access icon.
		if (kind == IEventMarker.MEMORY_IN) {
			return ImageFactory.getImage(matched ? IMAGE_MEMORY_IN_MATCHED : IMAGE_MEMORY_IN); 
		}
		// fall back on access
		return ImageFactory.getImage(IMAGE_MEMORY_ACCESS);
	}

	public int compare(Object obj1, Object obj2) {
		if (!(obj1 instanceof TraceMarker) || !(obj2 instanceof TraceMarker)) {
			return 0;
		}
		int kind1 = ((TraceMarker) obj1).getKind();
		int kind2 = ((TraceMarker) obj2).getKind();
		// Plain subtraction: with the IEventMarker values, access (0) sorts before out (1) and in
		// (2); for example out against in gives 1 - 2 = -1.
		return kind1 - kind2;
	}
}
