/*
 * Carries a coverage-session notification to factory listeners: the session is the event source,
 * an int kind tells what happened, and only the three-argument constructor sets a project.
 * getSession casts the source back, and both constructors take an ICoverageSession, so the cast
 * holds.
 */
package com.alrarix.tools.ide.coverage.core.model;

import java.util.EventObject;

import org.eclipse.core.resources.IProject;

public class CoverageSessionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final int SESSION_CREATE = 0;
	public static final int SESSION_CHANGE = 1;
	public static final int SESSION_DELETE = 2;
	public static final int PROJECT_ADDED  = 3;
	public static final int PROJECT_CHANGE = 4;
	
	private IProject project;
	private final int kind;
	
	/**
	 * Leaves project null, so getProject returns null for events built this way; a null session
	 * makes the EventObject constructor throw IllegalArgumentException.
	 */
	public CoverageSessionEvent( ICoverageSession session, int kind ) {
		super( session );
		this.kind = kind;
	}
	public CoverageSessionEvent( ICoverageSession session, IProject project,
			int kind) {
		super( session );
		this.project = project;
		this.kind = kind;
	}

	public ICoverageSession getSession() {
		return (ICoverageSession)getSource();
	}
	public IProject getProject() {
		return project;
	}
	public int getKind() {
		return kind;
	}
	/**
	 * A kind outside the five constants adds no label, so the text starts with the space; for
	 * example PROJECT_CHANGE on session "run1" gives "PROJECT_CHANGE run1".
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		switch( getKind() ) {
		case SESSION_CREATE:
			str.append( "SESSION_CREATE" );
			break;
		case SESSION_CHANGE:
			str.append( "SESSION_CHANGE" );
			break;
		case SESSION_DELETE:
			str.append( "SESSION_DELETE" );
			break;
		case PROJECT_ADDED:
			str.append( "PROJECT_ADDED" );
			break;
		case PROJECT_CHANGE:
			str.append( "PROJECT_CHANGE" );
			break;
		}
		str.append( ' ' );
		str.append( getSession().getName() );
		
		return str.toString();
	}
}
