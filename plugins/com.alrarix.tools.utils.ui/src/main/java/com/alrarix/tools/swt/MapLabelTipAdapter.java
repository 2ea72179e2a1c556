package com.alrarix.tools.swt;

import org.eclipse.swt.events.MouseEvent;

/**
 * MapLabelTipAdapter is a convenience class meant to be derived
 * from to get custom functionalty during mouse events.
 */
public class MapLabelTipAdapter implements IMapLabelTipListener {
	
	/**
	 * valid is true when the pointer is over a drawn range or hole. A hole passes its bounds with
	 * a null tip and key.
	 */
	public void mouseMove(MouseEvent e, boolean valid, long start, long end, String tip, Object key)
	{
		// to be implemented by derived classes
	}

	public void mouseUp(MouseEvent e, boolean valid, long start, long end, String tip, Object key)
	{
		// to be implemented by derived classes
	}
	
	public void mouseDown(MouseEvent e, boolean valid, long start, long end, String tip, Object key)
	{
		// to be implemented by derived classes
	}

	public void mouseDoubleClick(MouseEvent e, boolean valid, long start, long end, String tip, Object key)
	{
		// to be implemented by derived classes
	}
}
