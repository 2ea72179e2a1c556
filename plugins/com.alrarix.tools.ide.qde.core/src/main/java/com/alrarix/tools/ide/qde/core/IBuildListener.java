package com.alrarix.tools.ide.qde.core;

public interface IBuildListener {

	/*
	 * This method is used to indicate start of the build
	 * and pass what objects will be affected by
	 */
	public void buildStart(Object[] rgObject);
	/*
	 * This method is used to indicate start of the (recursive) build
	 * and pass what projects will be affected by build
	 */
	public void buildStart(Object anObject);
	/**
	 * Pairs with either buildStart overload when the build ends.
	 */
	public void buildEnd();
}
