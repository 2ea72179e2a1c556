/*
 * Supplies the text, icon and sort order for the "Violation" column of the mudflap tree. Its rows
 * can be violations, backtraces, backtrace frames, single nearby objects, or arrays that group
 * nearby objects or similar violations. getText and getImage test the element against each model
 * type in turn and build the label from its fields, turning numeric violation types and backtrace
 * kinds into fixed wording and icons. Sorting is delegated to the superclass, and only between two
 * violations.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapAggregated;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.ui.AbstractColumnDescriptior;
import com.alrarix.tools.ide.mudflap.ui.Activator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Name column.
 */
public class NameColumn extends AbstractColumnDescriptior {
	/**
	 * Returns the column name.
	 */
	@Override
	public String getColumnName() {
		return "Violation";
	}

	/**
	 * Returns the image for this element.
	 */
	@Override
	public Image getImage(Object element) {
		// The checks run in this order and the first match wins, so an element that implements
		// several of these interfaces gets the icon of the earliest one.
		if (element instanceof IMudflapViolation) {
			// type 4 is a memory leak
			if (((IMudflapViolation) element).getType() == 4) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
			}
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		}
		if (element instanceof IBacktrace) {
			IBacktrace back = (IBacktrace) element;
			// Only backtrace kinds 3, 1 and 2 have icons. Any other kind falls through to the
			// checks below and, unless the element matches one of them, gets null, which means no
			// icon.
			if (back.getKind() == 3) {
				return Activator.getDefault().getImage("icons/backtrace.gif");
			}
			else if (back.getKind() == 1) {
				return Activator.getDefault().getImage("icons/alloc.gif");
			}
			else if (back.getKind() == 2) {
				return Activator.getDefault().getImage("icons/free.gif");
			}
		}
		if (element instanceof IBacktraceFrame) {
			return Activator.getDefault().getImage("icons/backtrace.gif");
		}
		if (element instanceof IMudflapObject[]) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
		// A group of similar violations shows the icon of its first member through a recursive
		// call, so a group led by a type 4 violation gets the warning icon. An empty group gets
		// the plain element icon.
		if (element instanceof IMudflapViolation[]) {
			IMudflapViolation[] viols = (IMudflapViolation[]) element;
			if (viols.length > 0) {
				return getImage(viols[0]);
			}
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
		if (element instanceof IMudflapObject) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
		return null;
	}

	/**
	 * Returns the preferred width for this column.
	 */
	@Override
	public int getPreferredWidth() {
		return 400;
	}

	/**
	 * Returns the text for this element
	 * @param element Element to get text for.
	 * @return Formatted column text.
	 */
	@Override
	public String getText(Object element) {
		// Any RuntimeException raised while reading the model becomes the label "?". A null
		// element, for example, fails every instanceof test and throws on getClass() at the end,
		// so it shows as "?".
		try {
			if (element instanceof IMudflapViolation) {
				IMudflapViolation viol = (IMudflapViolation) element;
				// The suffix is built first and appended after the type wording. Example: type 2
				// with location "(main.c:10)" and number 3 gives "read out of bounds (main.c:10)
				// #3". An aggregated violation with count 5 gives "... (5)" instead, and one with
				// count 1 gets no count or number.
				String extra = "";
				if (viol.getLocation() != null && viol.getLocation().startsWith("(")) {
					extra = " " + viol.getLocation();
				}
				if (viol instanceof IMudflapAggregated) {
					int count = ((IMudflapAggregated) viol).getCount();
					if (count > 1) {
						extra += " (" + count + ")";
					}
				}
				else {
					extra += " #" + viol.getNumber();
				}

				String type = "";
				if (viol.getType() == 1) {
					// Type 1 is worded as unallocated memory when any nearby object is marked
					// dead, and as out of bounds otherwise.
					if (hasDeadObjects(viol)) {
						type = "write to unallocated memory";
					}
					else {
						type = "write out of bounds";
					}
				}
				else if (viol.getType() == 2) {
					type = "read out of bounds";
				}
				else if (viol.getType() == 3) {
					// Type 3 is refined only from its nearby objects. A null array gives illegal
					// pointer. Exactly one object outside the "heap" area gives non-heap pointer,
					// and exactly one heap object whose range starts past 0 gives mid-range. An
					// empty array or several objects keep plain "bad free".
					type = "bad free";
					if (viol.getNearByObjects() == null) {
						type = "bad free (illegal pointer)";
					}
					else if (viol.getNearByObjects().length == 1) {
						IMudflapObject obj = viol.getNearByObjects()[0];
						if (!obj.getArea().equals("heap")) {
							type = "bad free (non-heap pointer)";
						}
						else if (obj.getRangeStart() > 0) {
							type = "bad free (mid-range)";
						}
					}

				}
				else if (viol.getType() == 4) {
					long size = viol.getNearByObjects()[0].getSize();
					type = "memory leak of size " + size;
				}
				else if (viol.getType() == 5) {
					type = "allocation violation";
				}
				else if (viol.getType() == 6) {
					type = "watch violation";
				}
				else if (viol.getType() == 7) {
					type = "object is created but not used";
				}
				else {
					type = "unknown violation";
				}
				
				return type + extra;
			}
			if (element instanceof IBacktrace) {
				IBacktrace back = (IBacktrace) element;
				if (back.getKind() == 3) {
					return "backtrace";
				}
				else if (back.getKind() == 1) {
					return "alloc backtrace";
				}
				else if (back.getKind() == 2) {
					return "dealloc backtrace";
				}
			}
			if (element instanceof IBacktraceFrame) {
				IBacktraceFrame frame = (IBacktraceFrame) element;
				// Without a binary name the frame shows its index and hex load address, such as
				// "[2] 0x4005d0". Otherwise it shows binary and symbol, such as "[2] libc.so
				// (malloc)".
				if (frame.getBinary() == null) {
					return "[" + frame.getFrameIndex() + "] " + "0x" + Long.toHexString(frame.getLoadAddress());
				}
				return "[" + frame.getFrameIndex() + "] " +frame.getBinary() + " (" + frame.getSymbol() + ")";
			}
			if (element instanceof IMudflapObject[]) {
				IMudflapObject[] objs = (IMudflapObject[]) element;
				return	"nearby objects (" + objs.length + ")";
			}
			if (element instanceof IMudflapViolation[]) {
				IMudflapViolation[] objs = (IMudflapViolation[]) element;
				return	"similar violations (" + objs.length + ")";
			}
			if (element instanceof IMudflapObject) {
				IMudflapObject o = (IMudflapObject) element;
				String range;
				// A one-element range prints as "[4]" and a wider one as "[4..7]", giving for
				// example "buf[16] (heap) accessed at [4..7]".
				if (o.getRangeStart() == o.getRangeEnd()) {
					range = "[" + o.getRangeStart() + "]";
				} else {
					range = "[" + o.getRangeStart() + ".." + o.getRangeEnd() + "]";
				}
				return o.getName() + "[" + (o.getSize()) + "] (" + o.getArea() + ") accessed at " + range;
			}
			return element.getClass().getName();			
		}
		catch (RuntimeException e) {
			return "?";
		}
	}
	
	@Override
	public int compare(Object obj1, Object obj2) {
		// Every pair other than two violations compares as equal in this column.
		if ((obj1 instanceof IMudflapViolation) && (obj2 instanceof IMudflapViolation)) {
			return super.compare(obj1, obj2);
		}
		return 0;
	}

	/**
	 * Returns true at the first nearby object marked dead. A null array, or one with no dead
	 * object, gives false.
	 */
	private boolean hasDeadObjects(IMudflapViolation viol) {
		IMudflapObject[] nearByObjects = viol.getNearByObjects();
		if (nearByObjects == null) {
			return false;
		}
		for (int i = 0; i < nearByObjects.length; i++) {
			IMudflapObject o = nearByObjects[i];
			if (o.isDead()) {
				return true;
			}
		}
		return false;
	}
}
