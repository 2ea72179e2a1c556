/*
 * Decides which ClassCodeContainer elements a viewer shows; any other element is always shown.
 * Class-only mode, set by setClassOnlyFilter, shows class nodes and, if allowed, the empty node.
 * Otherwise the container given to setEventFilter picks the matches: no container shows
 * everything, an empty one shows only the empty node, a class-only one shows the events of that
 * class, and a class/code one shows that exact event.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter for selecting elements of type ClassCodeContainer
 * In classOnly mode if a ClassCodeContainer is valid by class
 * we still display it no matter what the settings are for
 * displaying elements not valid by class.
 * 
 */
public class ClassCodeViewerFilter extends ViewerFilter {
	
	boolean fShowOnlyClasses;
	
	boolean fAllowNonClasses;
	
	boolean fAllowNonEvents;
	
	ClassCodeContainer fClassFilter;
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if ( !( element instanceof ClassCodeContainer ) )
			return true;
		
		ClassCodeContainer target = (ClassCodeContainer)element;
		
		if ( fShowOnlyClasses )
		{
			if ( target.isCodeValid( ) )
				return false;
			if ( !fAllowNonClasses && !target.isClassValid( ) )
				return false;
			
			return true;
		}
		
		if ( fClassFilter == null )
			return true;
		
		if ( fClassFilter.isEmpty( ) )
			return target.isEmpty( );
		
		
		if ( fAllowNonEvents && target.isEmpty() )
			return true;
		
		// A class filter accepts only the events under it, not the class node itself: filter (3)
		// keeps (3,7) but not (3) or (4,7).
		if ( fClassFilter.isClassValid ( ) && ! fClassFilter.isCodeValid( ) )
		{
			boolean valid = target.isClassValid( ) && target.isCodeValid( );
			if ( valid && target.getClassID ( ) == fClassFilter.getClassID( ) )
			{
				return true;
			}
			return false;
		}
		
		boolean classMatch = target.isClassValid( ) && 
			target.getClassID() == fClassFilter.getClassID( );
		boolean codeMatch = target.isCodeValid( ) && 
			target.getCodeID ( ) == fClassFilter.getCodeID( );		
		
		if ( classMatch && codeMatch )
			return true;
		
		return false;
	}

	
	/**
	 * Turns class-only mode off. setClassOnlyFilter leaves the event filter as it is, so that
	 * filter applies again once class-only mode is turned off.
	 */
	public void setEventFilter ( ClassCodeContainer eventFilter, boolean allowAllCodesEvent )
	{
		fClassFilter = eventFilter;
		fShowOnlyClasses = false;
		fAllowNonEvents = allowAllCodesEvent;
	}
	
	public void setClassOnlyFilter ( boolean enableClassOnly, boolean allowAllClassEvent )
	{
		this.fShowOnlyClasses = enableClassOnly;
		this.fAllowNonClasses = allowAllClassEvent;
	}
	
}
