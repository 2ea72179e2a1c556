/*
 * Answers action-filter attribute tests for a target data element. The "type" and "connectionType"
 * tests check the element given at construction, while "isConnected" checks the connection of the
 * object the caller passes in.
 */
package com.alrarix.tools.ide.target.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;

import org.eclipse.ui.IActionFilter;

public class TargetTypeElementActionFilter implements IActionFilter {
	
	ITargetDataElement element;
	
	public TargetTypeElementActionFilter(ITargetDataElement element) {
		this.element = element;
	}

	public boolean testAttribute(Object target, String name, String value) {
		if("type".equals(name)) { //$NON-NLS-1$
			if(element.getType().equals(value))
				return true;
		} else if("connectionType".equals(name)) { //$NON-NLS-1$
			if(element.getTargetModel().getConnection().getTargetConfiguration().getType().getType().equals(value))
				return true;
		} else if("isConnected".equals(name)) { //$NON-NLS-1$
			// A target that is neither a connection nor a target element yields no connection, so
			// the test falls through to false.
			ITargetConnection connection = getConnection(target);
			if(connection != null) {
				// The value counts as true only for the text "true" in any letter case, so any
				// other text means the test expects a disconnected target.
				Boolean boolVal = new Boolean(value);
				if(connection.isConnected() == boolVal.booleanValue())
					return true;
				else
					return false;
			}
		}
		return false;
	}
	
	private ITargetConnection getConnection(Object target) {
		if(target instanceof ITargetConnection) {
			return(ITargetConnection)target;
		} else if(target instanceof ITargetElement) {
			return ((ITargetElement)target).getTargetModel().getConnection();
		} 
		return null;
	}
}
