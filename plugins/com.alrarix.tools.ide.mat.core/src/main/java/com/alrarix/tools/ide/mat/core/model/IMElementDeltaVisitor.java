package com.alrarix.tools.ide.mat.core.model;

/**
 * Walks a delta tree through IMElementDelta.accept; the return value of visit decides whether
 * children are visited.
 */
public interface IMElementDeltaVisitor {
	
	/**
	 * Visits the given delta.
	 *
	 * @param delta the element delta to visit
	 * @return true if the delta's children should be visited; false if
	 *   they should be skipped
	 * @exception MException if visiting the delta goes wrong
	 */
	public boolean visit(IMElementDelta delta) throws MException;
}
