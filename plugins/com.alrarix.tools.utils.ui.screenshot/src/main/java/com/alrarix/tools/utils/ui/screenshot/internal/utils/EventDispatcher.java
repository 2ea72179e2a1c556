/*
 * Keeps a drag tied to the figure the mouse was pressed on. A press records that figure. Until
 * release, moves and the release itself go straight to it as drag and release events, even once
 * the pointer leaves it. Enter, exit and hover events are dropped while the pointer is over a
 * different figure.
 */
package com.alrarix.tools.utils.ui.screenshot.internal.utils;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTEventDispatcher;
import org.eclipse.swt.events.MouseEvent;

public class EventDispatcher extends SWTEventDispatcher {

    private IFigure dragTarget = null;
    
    @Override
    public void dispatchMousePressed(MouseEvent me) {
        super.dispatchMousePressed(me);
        // This runs after super so that getMouseTarget already names the figure under the press.
        dragTarget = getMouseTarget();
    }

    @Override
    public void dispatchMouseReleased(MouseEvent me) {
        if (dragTarget != null && dragTarget != getMouseTarget()) {
            org.eclipse.draw2d.MouseEvent e = new org.eclipse.draw2d.MouseEvent(this, dragTarget, me);
            dragTarget.handleMouseReleased(e);
        } else {
            super.dispatchMouseReleased(me);
        }
        // Clearing the target after each release returns later moves to normal dispatch.
        dragTarget = null;
    }

    @Override
    public void dispatchMouseMoved(MouseEvent me) {
        if (dragTarget != null && dragTarget != getMouseTarget()) {
            org.eclipse.draw2d.MouseEvent e = new org.eclipse.draw2d.MouseEvent(this, dragTarget, me);
            // A move between press and release reaches the pressed figure as a drag, because a
            // button is held.
            dragTarget.handleMouseDragged(e);
        } else {
            super.dispatchMouseMoved(me);
        }
    }

    @Override
    public void dispatchMouseEntered(MouseEvent me) {
        // Dropping these events stops figures the drag passes over from reacting, such as changing
        // the cursor.
        if (dragTarget == null || dragTarget == getMouseTarget()) {
            super.dispatchMouseEntered(me);
        }
    }
    
    @Override
    public void dispatchMouseExited(MouseEvent me) {
        if (dragTarget == null || dragTarget == getMouseTarget()) {
            super.dispatchMouseExited(me);
        }
    }

    @Override
    public void dispatchMouseHover(MouseEvent me) {
        if (dragTarget == null || dragTarget == getMouseTarget()) {
            super.dispatchMouseHover(me);
        }
    }
}
