/*
 * Carries a coverage session and an int code, one of the SESSION_ values, alongside the source
 * that EventObject keeps; both are fixed at construction and only read afterwards.
 */
package com.alrarix.tools.ide.coverage.core;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.util.EventObject;

public class CoverageChangeEvent extends EventObject {
	private ICoverageSession session;
	
	/**
	 * These codes differ from the CoverageFactoryEvent kinds, where create is 0 and delete is 2,
	 * so the two sets must not be mixed.
	 */
	public static final int SESSION_DELETE   = 0;
	public static final int SESSION_CREATE   = 1;
	public static final int SESSION_CHANGED  = 2;
	
		
	
	private int type;
	public CoverageChangeEvent(Object source,int type ,ICoverageSession session) {
		super(source);
		this.session=session;
		this.type=type;
	}

	/**
	 * Returns the session.
	 * @return ICoverageSession
	 */
	public ICoverageSession getSession() {
		return session;
	}

	public int getType(){
		return type;
	}
}
