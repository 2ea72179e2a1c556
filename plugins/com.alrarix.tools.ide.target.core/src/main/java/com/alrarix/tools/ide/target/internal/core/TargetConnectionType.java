/*
 * Wraps one extension configuration element that describes a target connection type, and reads its
 * attributes from that element on each call instead of copying them. The delegate that does the
 * connection work is created from the element on the first request and reused after that.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TargetConnectionType implements ITargetConnectionType {
	private IConfigurationElement fConfig;
	private ITargetConnectionDelegate fDelegates;
	
	public TargetConnectionType(IConfigurationElement element) {
		super();
		setConfigurationElement(element);
	}
	private void setConfigurationElement(IConfigurationElement config) {
		fConfig = config;
	}
	protected IConfigurationElement getConfigurationElement() {
		return fConfig;
	}

	public String getAttribute(String name) {
		return getConfigurationElement().getAttribute(name);
	}
	/**
	 * Defaults to true. Only an attribute equal to "false", ignoring case (such as "FALSE"), turns
	 * it off; an absent value or "no" leaves it true.
	 */
	public boolean isPublic() {
		String aString = getConfigurationElement().getAttribute("public"); //$NON-NLS-1$
		if (aString != null && aString.equalsIgnoreCase("false")) //$NON-NLS-1$
			return false;
		return true;
	}
	/**
	 * Uses the same rule as isPublic. TargetManager.initializeTargets builds connection objects
	 * only for types where this returns true.
	 */
	public boolean isReal() {
		String aString = getConfigurationElement().getAttribute("real"); //$NON-NLS-1$
		if (aString != null && aString.equalsIgnoreCase("false")) //$NON-NLS-1$
			return false;
		return true;
	}
	
	public String getName() {
		return getConfigurationElement().getAttribute("name");
	}
	
	public String getType() {
		return getConfigurationElement().getAttribute("type");
	}
	
	/**
	 * A null argument never matches, so callers need not check for null first.
	 */
	public boolean matchesType(String type) {
		return type != null && type.equals(getType());
	}
	
	public String getUniqueIdentifier() {
		return getConfigurationElement().getAttribute("id");
	}
	
	/**
	 * Returns the ID of the plug-in that supplied this type.
	 * 
	 * @return String
	 */
	public String getPluginIdentifier() {
		return getConfigurationElement().getDeclaringExtension().getContributor().getName();
	}
	
	/**
	 * Returns the delegate implementing this connection type, created on first use.
	 */
	public ITargetConnectionDelegate getDelegate() throws CoreException {
		// If the created object has the wrong type, the exception is thrown while the field is
		// still null, so the next call tries to create the extension again.
		if (fDelegates == null) {
			Object implementor =
				getConfigurationElement().createExecutableExtension("targetConnectionDelegate");
			if (implementor instanceof ITargetConnectionDelegate)
				fDelegates = (ITargetConnectionDelegate) implementor;
			else {			
				throw new CoreException(new Status(
					IStatus.ERROR,
					TargetCorePlugin.getUniqueIdentifier(),
					-1,
					MessageFormat.format(
						"Target delegate for {0} does not implement required interface ITargetConnectionDelegate",
						new String[] { getName()}),
					null));
			}
		}
		return fDelegates;
	}

}
