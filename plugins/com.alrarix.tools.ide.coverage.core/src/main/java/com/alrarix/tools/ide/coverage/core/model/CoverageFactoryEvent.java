/*
 * Tells factory listeners that a session was created, changed or deleted, or that a project was
 * added or changed, with the factory as the event source. Only the four-argument constructor sets
 * a project.
 */
package com.alrarix.tools.ide.coverage.core.model;

import java.util.EventObject;

import org.eclipse.core.resources.IProject;

public class CoverageFactoryEvent extends EventObject {

	public static final int SESSION_CREATE  =  0;
	public static final int SESSION_CHANGE  =  1;
	public static final int SESSION_DELETE  =  2;
	public static final int PROJECT_ADDED   =  3;
	public static final int PROJECT_CHANGE  =  4;

	private IProject project;
	private ICoverageSession session;
	private int kind;
	
	/**
	 * The project field stays null with this form, so getProject returns null for such events.
	 */
	public CoverageFactoryEvent(ICoverageFactory factory, ICoverageSession session, int kind) {
		super(factory);
		this.session = session;
		this.kind = kind;
	}

	public CoverageFactoryEvent(ICoverageFactory factory, ICoverageSession session, IProject project, int kind) {
		super(factory);
		this.session = session;
		this.project = project;
		this.kind = kind;
	}

	public ICoverageSession getSession() {
		return session;
	}
	
	public IProject getProject() {
		return project;
	}
	
	public int getKind() {
		return kind;
	}
	
	/**
	 * An unknown kind adds no label, so the text then starts with the space.
	 */
	public String toString(){
		StringBuffer str = new StringBuffer();
		switch(getKind()){
			case SESSION_CREATE :
				str.append("SESSION_CREATE");
				break;
			case  SESSION_CHANGE:
				str.append("SESSION_CHANGE");
				break;			
			case  SESSION_DELETE:
				str.append("SESSION_DELETE");
				break;			
			case  PROJECT_ADDED:
				str.append("PROJECT_ADDED");
				break;			
			case  PROJECT_CHANGE :
				str.append("PROJECT_CHANGE");
				break;			
		}
		str.append(' ');
		// Reads the session's name, so an event built with a null session throws
		// NullPointerException here.
		str.append(session.getName());
		return str.toString();
	}
}
