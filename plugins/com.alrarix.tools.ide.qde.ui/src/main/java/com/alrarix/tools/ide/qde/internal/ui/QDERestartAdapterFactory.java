/*
 * Adapts debug elements to IRestart. A QDERestarter is built for any element whose debug target is
 * a CDebugTarget belonging to a QDELaunch, and every other request gets null. IRestart is the only
 * adapter type advertised.
 */
package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;

import org.eclipse.cdt.debug.core.model.IRestart;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public class QDERestartAdapterFactory implements IAdapterFactory {

	/**
	 * @see IAdapterFactory#getAdapter(Object, Class)
	 */
	public Object getAdapter( Object adaptableObject, Class adapterType ) {
		// Requests for other adapter types, or for objects that are not debug elements, get null.
		if ( adapterType.equals( IRestart.class ) && adaptableObject instanceof IDebugElement ) {
			return getRestartTarget( (IDebugElement)adaptableObject );
		}
		return null;
	}

	/**
	 * @see IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		return new Class[] { IRestart.class };
	}
	
	/**
	 * A new QDERestarter is created on each request, for the element's own debug target, so a
	 * thread or frame adapts to the restarter of its target.
	 */
	private IRestart getRestartTarget( IDebugElement element ) {
		IDebugTarget target = element.getDebugTarget();
		ILaunch launch = target.getLaunch();
		if ( launch instanceof QDELaunch && target instanceof CDebugTarget ) {
			return new QDERestarter( (CDebugTarget)target );
		}
		return null;
	}
}
