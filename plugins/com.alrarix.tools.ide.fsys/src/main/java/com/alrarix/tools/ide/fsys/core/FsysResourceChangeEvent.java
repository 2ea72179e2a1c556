package com.alrarix.tools.ide.fsys.core;

import java.util.EventObject;

/**
 * Descibes the resource change event. 
 */
public class FsysResourceChangeEvent extends EventObject {
	public final static int CREATED = 1;
	public final static int DELETED =  2;
	public final static int MODIFIED = 3;
	/**
	 * Sent when the event source itself goes away; FsysEditorPart.dispose sends it with null
	 * resources.
	 */
	public final static int SOURCE_REMOVED = 100; // event is supplied by removed source 

	/**
	 * Stays 0, which matches no code constant, until setCode is called.
	 */
	private int code;
	private IFsysResource [] resources;
	
	public FsysResourceChangeEvent( Object source ) {
		super( source );	
	}
	/**
	 * Returns event code. See CREATED, DELETED,... fields.
	 * @return
	 */
	public int getCode() {
		return code;
	}
	
	public void setCode( int code ) {
		this.code = code;
	}
	/**
	 * Returns event resources. Resource can be a resource that had been removed, added or changed. Also, it can be a master resource, that had got a new content.
	 * @return
	 */
	public IFsysResource [] getResources() {
		return resources;
	}
	
	public void setResources( IFsysResource [] resources ) {
		this.resources = resources;
	}
}
