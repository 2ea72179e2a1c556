package com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions;

import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;
import com.alrarix.tools.ide.qde.ui.ISessionPropertyContributor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class SessionPropertyContributor implements
		ISessionPropertyContributor {

	/**
	 * Checks the given object, which is passed in type of Object.
	 * <p>
	 * If the object is an IProject, a session property named
	 * "isRegularMakeProject" is set on it. The property's value is the
	 * result of the isRegularMBSQNXProject() method in the
	 * QdeProjectTypeDetector class, stored as a string via
	 * Boolean.toString().
	 **/
	public void checkObject(Object object) {
		
		// The selected object is not an IProject. Do nothing.
		if (!(object instanceof IProject)) {
			return;
		}
		
		IProject project = (IProject)object;

		// The property name and value. 
		QualifiedName propertyName = new QualifiedName("com.alrarix.tools.ide.qde.managedbuilder.ui",
				"isRegularMakeProject");
		// Stored as the text "true" or "false", not as a Boolean object.
		String isRegularMake = Boolean
				.toString(QdeProjectTypeDetector.isRegularMBSQNXProject(project));

		try {
			// Session properties are kept in memory only, so this flag is lost when the project
			// closes or the workspace restarts; a closed or missing project throws CoreException.
			project.setSessionProperty(propertyName, isRegularMake);
		} catch (CoreException e) {
			// Do nothing. Just return. Nothing will be displayed in this case.
			return;
		}
	}
}
