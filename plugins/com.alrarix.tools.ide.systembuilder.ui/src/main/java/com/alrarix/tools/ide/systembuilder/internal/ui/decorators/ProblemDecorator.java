/*
 * Adds a warning or error overlay to the bottom-left corner of model element labels, based on the
 * worst problem severity ProblemManager holds for each element. It listens to ProblemManager from
 * construction until dispose. Each problem change event becomes a LabelProviderChangedEvent for
 * the same elements, so viewers registered through addListener redraw those labels.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.decorators;

import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;

import java.util.Collection;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Decorator used to display errors/warnings in configuration trees.
 */
public class ProblemDecorator implements ILightweightLabelDecorator, IProblemListener {
	// Collaborators
	private String errorPath = "$nl$/icons/full/ovr16/error_ovr.gif";
	private String warningPath = "$nl$/icons/full/ovr16/warning_ovr.gif";
	private ListenerList listeners = new ListenerList();

	/**
	 * Creates a new ProblemDecorator.
	 */
	public ProblemDecorator() {
		// Registration happens in the constructor and is undone only in dispose, so a decorator
		// that is never disposed stays in the shared singleton's listener list.
		ProblemManager.INSTANCE.addProblemListener(this);
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		// The cast assumes every decorated element is an EObject; any other element throws
		// ClassCastException here.
		EObject object = (EObject)element;
		
		// getProblemSeverity yields the highest severity recorded for this exact object, or -1
		// when its resource isn't attached or it has no markers; e.g. a warning plus an error on
		// one element give SEVERITY_ERROR and only the error overlay.
		switch(ProblemManager.INSTANCE.getProblemSeverity(object)) {
		case IMarker.SEVERITY_WARNING:
			decoration.addOverlay(UIPlugin.getImageDescriptor(warningPath), IDecoration.BOTTOM_LEFT);
			break;
		case IMarker.SEVERITY_ERROR:
			decoration.addOverlay(UIPlugin.getImageDescriptor(errorPath), IDecoration.BOTTOM_LEFT);
			break;
		default:  // severity == IMarker.SEVERITY_INFO or -1
			break;
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Builds one event carrying all affected elements as an array, then calls each label listener
	 * in turn, logging and swallowing any exception so one failing listener doesn't stop the rest
	 * from being told.
	 */
	private void fireLabelProviderChanged(Collection<? extends EObject> elements) {
		LabelProviderChangedEvent event = new LabelProviderChangedEvent(this, elements.toArray());
		
		for (Object next : listeners.getListeners()) {
			try { 
				((ILabelProviderListener)next).labelProviderChanged(event);
			} catch(Exception e) {
				// Don't let the exception propagate.
				UIPlugin.error("Uncaught exception in label provider listener.", e);
			}
		}
	}
	
	/**
	 * The problem event's affected objects become exactly the elements whose labels are refreshed.
	 */
	@Override
	public void problemStateChanged(ProblemChangeEvent event) {
		fireLabelProviderChanged(event.getAffectedObjects());
	}

	@Override
	public void dispose() {
		ProblemManager.INSTANCE.removeProblemListener(this);
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// No label property change ever asks for redecoration; refreshes come only through problem
		// change events.
		return false;
	}
}
