package com.alrarix.tools.ide.profiler2.core.db;

public class LoadingHandle {
	
	 
	/**
	 * A single shared instance. setDb must be called before adapt, or adapt throws
	 * NullPointerException.
	 */
	private static LoadingHandle instance = new LoadingHandle(); 
	ProfDb db;
	
	/**
	 * @return db
	 */
	public final ProfDb getDb() {
		return db;
	}
	/**
	 * @param db db to set
	 */
	public final void setDb(ProfDb db) {
		this.db = db;
	}
	static int loadedVersion = 0;
	/** 
	 * @return Returns the staticLoadHandle.
	 */
	public static LoadingHandle getInstance() {
		return instance;
	}
	public Object adapt(Class clazz) {
		return db.adapt(clazz);
	}
}
