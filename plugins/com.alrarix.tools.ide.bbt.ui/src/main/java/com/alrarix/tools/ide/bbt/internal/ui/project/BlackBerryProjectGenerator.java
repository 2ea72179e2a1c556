/*
 * Turns the new-project wizard model into a project on disk. The Property constants are the keys
 * that wizard panels use to share values with this generator, for example BUILD_STYLE from
 * BuildStyleSelector and API_BASELINE from APIBaselineSelector. createProjectContents copies the
 * values that are present into a NewProjectDescriptor, creates the project, and then stores the
 * file to open and queues a full build job and an active-project job in the model.
 */
package com.alrarix.tools.ide.bbt.internal.ui.project;

import com.alrarix.tools.bb.project.ui.BlackBerryNewProjectPlugin;
import com.alrarix.tools.bbt.appdescriptor.internal.constraints.BarSpecification;
import com.alrarix.tools.ide.bbt.core.project.ProjectBuildMonitor;
import com.alrarix.tools.ide.bbt.core.project.RunFullBuildJob;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplate;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.project.ui.model.IProjectGenerator;
import com.alrarix.tools.ide.project.ui.model.NewProject;
import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.Namespace;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.model.properties.BasicProperty;
import com.alrarix.tools.utils.BasicSettings;
import com.alrarix.tools.utils.ISettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class BlackBerryProjectGenerator implements IProjectGenerator {

	/**
	 * Namespace that scopes the property names below, so "template" and the other names do not
	 * clash with same-named keys of other generators.
	 */
	static public final Namespace NS = new Namespace( BlackBerryProjectGenerator.class);
	static public final Property<Object, ProjectTemplate> LEGACY_TEMPLATE = new BasicProperty<Object, ProjectTemplate>( NS, "template");
	static public final Property<Object, Language> LANGUAGE  = new BasicProperty<Object, Language>( NS, "language");
	static public final Property<Object, BuildStyle> BUILD_STYLE = new BasicProperty<Object, BuildStyle>( NS, "buildStyle");
	/**
	 * A null value means the global API level was chosen, and no target SDK is set on the
	 * descriptor.
	 */
	static public final Property<Object, QnxConfig.InstallData> API_BASELINE = new BasicProperty<Object, QnxConfig.InstallData>( NS, "apiBaseline");
	static public final String CDT_WORKING_SET_ID = "org.eclipse.cdt.ui.CElementWorkingSetPage"; //$NON-NLS-1$
	static public final String RESOURCE_WORKING_SET_ID = "org.eclipse.ui.resourceWorkingSetPage"; //$NON-NLS-1$

	
	public void assignDefaults( AnnotationModel model) {
		// Adds the two working set types only when the model lists none, so types supplied earlier
		// are kept. The CDT type is added first.
		if ( model.get( NewProject.SUPPORTED_WORKING_SET_TYPES) == null) {
			model.add( NewProject.SUPPORTED_WORKING_SET_TYPES, CDT_WORKING_SET_ID);
			model.add( NewProject.SUPPORTED_WORKING_SET_TYPES, RESOURCE_WORKING_SET_ID);
		}
	}
	
	public void createProjectContents(IProject project, AnnotationModel model,
			IProgressMonitor progress) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		ISettings settings = new BasicSettings("empty-project"); //$NON-NLS-1$
		NewProjectDescriptor pd = new NewProjectDescriptor(workspace,settings);
		// These descriptor flags are set to true directly here. The model is not consulted for
		// them.
		pd.setCreateAssetsFolder( true );
		pd.setCreatePublicIncludeFolder( true );
		pd.setIgnoreReadmes( true );

		ProjectTemplate template = model.get(LEGACY_TEMPLATE);
		// A missing template is only logged, and project creation still goes ahead.
		if (template != null)
			pd.setTemplate(template);
		else
			BlackBerryNewProjectPlugin.error("Template is not specified"); //$NON-NLS-1$

		pd.setProjectName(model.get(NewProject.PROJECT_NAME));
		
		Language language = model.get(LANGUAGE);
		if (language != null) {
			pd.setLanguage(language);
		}
		
		BuildStyle buildStyle = model.get(BUILD_STYLE);
		// Any property that is null leaves the descriptor's own default in place. The same applies
		// to the language and API baseline.
		if (buildStyle != null)
			pd.setBuildStyle(buildStyle);
		
		QnxConfig.InstallData apiBaseline = model.get(BlackBerryProjectGenerator.API_BASELINE);
		if (apiBaseline != null)
			pd.setTargetSDK(apiBaseline);
				
		pd.setProjectInitializationEnabled(false);
	
		try {
		    // The build job is obtained before the contents are created, but it is queued only
		    // after createProject succeeds. If creation fails, neither job is added.
		    RunFullBuildJob fullBuildJob = ProjectBuildMonitor.createFullBuildJob( project);
			pd.createProject( project, progress);
	        model.set( NewProject.FILE_TO_OPEN, pd.getFileToOpen());
	        model.add( NewProject.POST_CREATION_JOBS, fullBuildJob);
	        model.add( NewProject.POST_CREATION_JOBS, new SetActiveProjectJob(project));
		} catch ( CoreException e ) {
			// Logs the error and rethrows it, so the wizard still sees the failure.
			BBTUIPlugin.error( "Error during Cascades project creation",e);
			throw e;
		}
	}

	public int getProjectNameLenLimit() {
		// The name length limit comes from the BAR specification map, looked up by its limitation
		// key.
		return BarSpecification.BAR_SPEC_MAP.get( "BAR_SPEC_LIMITATION_APPLICATION_NAME"); //$NON-NLS-1$
	}

}
