package com.alrarix.tools.ide.project.ui.model;

import com.alrarix.tools.model.Namespace;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.model.properties.BasicProperty;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The values of a new project that the wizard, its panels and the template's generator share
 * through the model.
 */
public class NewProject {

	static public final Namespace NS = new Namespace(NewProject.class);
	static public final Property<Object, String> PROJECT_NAME = new BasicProperty<Object, String>(NS, "projectName"); //$NON-NLS-1$
	static public final Property<Object, IProjectTemplate> PROJECT_TEMPLATE = new BasicProperty<Object, IProjectTemplate>(NS, "projectTemplate"); //$NON-NLS-1$
	/** Ids of the working set pages whose working sets the new project may join. */
	static public final Property<Object, List<String>> SUPPORTED_WORKING_SET_TYPES = new BasicProperty<Object, List<String>>(NS, "supportedWorkingSetTypes"); //$NON-NLS-1$
	/** The file opened in an editor once the project is made. */
	static public final Property<Object, IFile> FILE_TO_OPEN = new BasicProperty<Object, IFile>(NS, "fileToOpen"); //$NON-NLS-1$
	/** Jobs scheduled, in order, once the project is made. */
	static public final Property<Object, List<Job>> POST_CREATION_JOBS = new BasicProperty<Object, List<Job>>(NS, "postCreationJobs"); //$NON-NLS-1$
}
