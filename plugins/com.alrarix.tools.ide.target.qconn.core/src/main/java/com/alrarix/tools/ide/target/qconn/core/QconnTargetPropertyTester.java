/*
 * Answers the isDeepestNature expression test. It first finds a project from the receiver, then
 * asks the qconn extension registry for the deepest nature among that project's nature IDs, and
 * compares the result with the expected value. Any other property gives false. So does a receiver
 * that yields no project, an inaccessible project, or a failure reading the project description.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.qconn.internal.core.IQconnTargetExtensionRegistry;

import java.util.Arrays;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class QconnTargetPropertyTester extends PropertyTester {

	private static final String PROPERTY_TEST_IS_DEEPEST_NATURE = "isDeepestNature";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Tests whether the expected value is the deepest nature of the target project.
		if (PROPERTY_TEST_IS_DEEPEST_NATURE.equals(property)) {
			IProject project = null;
			if (receiver instanceof IProject) {
				project = (IProject) receiver;
			} else if (receiver instanceof IQconnConnection) {
				IQconnConnection connection = (IQconnConnection) receiver;
				project = connection.getAdapter(IProject.class);
			} else if (receiver instanceof ITargetElement) {
				ITargetElement element = (ITargetElement) receiver;
				// An element's project comes from its model's connection, adapted in the same way
				// as a direct connection.
				project = element.getTargetModel().getConnection().getAdapter(IProject.class);
			} else {
				new Object();
			}
			if (project != null) {
				if (project.isAccessible()) {
					try {
						String deepestNature = IQconnTargetExtensionRegistry.INSTANCE.getDeepestNature(Arrays.asList(project.getDescription().getNatureIds()));
						// A null expectedValue would throw here, so callers must always supply
						// one.
						return expectedValue.equals(deepestNature);
					} catch (CoreException e) {
						QConnCorePlugin.log(e);
					}
				}
			} else {
				new Object();
			}
		}
		return false;
	}
}
