/*
 * Immutable event that carries an int type, a source object and a violation, all fixed in the
 * constructor.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.IMudflapEvent;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;

public class MudflapEvent implements IMudflapEvent {

	private Object source;
	private IMudflapViolation viol;
	private int type;
	
	public MudflapEvent(int type, Object source, IMudflapViolation viol) {
		this.type = type;
		this.source = source;
		this.viol = viol;
	}
	public Object getSource() {
		return source;
	}

	public int getType() {
		return type;
	}

	public IMudflapViolation getViolation() {
		return viol;
	}

}
