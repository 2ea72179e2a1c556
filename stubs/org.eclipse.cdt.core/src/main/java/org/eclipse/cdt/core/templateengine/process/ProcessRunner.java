/*
 * Stand-in for CDT's ProcessRunner (CDT is not served): one step of a project template.
 */
package org.eclipse.cdt.core.templateengine.process;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ProcessRunner {
	public abstract void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException;
}
