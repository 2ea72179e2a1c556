/*
 * Converts each new project into a C make project and gives it one build configuration based on a
 * fixed toolchain id, with managed build turned off. configProjects calls configProject for each
 * project inside a forked, cancelable workspace operation. configProject does not throw; it
 * records a CoreException in configFailure, which the loop rethrows. On cancellation or error
 * every project is deleted, the shell is closed and false is returned.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;
import com.alrarix.tools.ide.remotepackage.ui.internal.ConfigProjects;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ConfigMakefileProjects extends ConfigProjects {
    /**
     * The nature id passed to convertProjectToC.
     */
    private String projectID = MakeCorePlugin.MAKE_PROJECT_ID;
    private String qnxTcID = "com.alrarix.qcc.toolChain";
    /**
     * Written by configProject instead of throwing. The caller must set it to null before each
     * call and check it afterwards.
     */
    protected CoreException configFailure;
   
    public ConfigMakefileProjects(Shell shell, IWizardContainer container, List<IProject> projects, Map<IRemoteProject, IProject> remoteProjects2Projects, IWorkingSet[] workingSets, String projectLocation) {
        super(shell, container, projects, remoteProjects2Projects, workingSets, projectLocation);
    }

    @Override
    public boolean configProjects() {
        boolean bInterrupted = false;
        WorkspaceModifyOperation op = new WorkspaceModifyOperation(){
            protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException{
                // The total is (2n + 2) × 10, but the loop uses only ten per project. The rest is
                // filled by monitor.done(); for example, two projects give 60 units, of which 20
                // are used.
                monitor.beginTask("Configuring projects ", (projects.length * 2 + 2) * 10);
                for(int i = 0; i < projects.length; i++){
                    configFailure = null;
                    configProject(projects[i], new SubProgressMonitor(monitor, 10));
                    if(configFailure != null){
                        throw configFailure;
                    }
                    if(monitor.isCanceled()){
                        throw new InterruptedException();
                    }
                }
                monitor.done();
            }
        };

        try{
            container.run(true, true, op);
        }catch(InterruptedException e){
            bInterrupted = true;
        }catch(InvocationTargetException e){
            MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR | SWT.OK | SWT.PRIMARY_MODAL);
            if(e.getTargetException().getMessage() != null){
                mb.setMessage(e.getTargetException().getMessage());
            }else{
                mb.setMessage(e.toString());
            }
            mb.setText(Messages.ConfigProjects_1);
            mb.open();
            bInterrupted = true;
        }finally{
            // On cancel or error, projects are force-deleted with failures only logged. The
            // finally block's return false replaces the normal result.
            if(bInterrupted){
                for(int i = 0; i < projects.length; i++){
                    try{
                        projects[i].delete(true, null);
                    }catch(CoreException e){
                        RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_2 + projects[i].getName(), e)); //$NON-NLS-1$
                    }
                }
                shell.close();
                return false;
            }
        }
        // Success leaves the build order unchanged.
        return true;
    }
    
    @Override
    public void configProject(IProject project, IProgressMonitor monitor){
        monitor.beginTask(Messages.ConfigProjects_4 + project.getName() + Messages.ConfigProjects_5, 10);
        monitor.worked(1);
        try{
            // If conversion fails, the method returns early and the project description is never
            // touched.
            CCorePlugin.getDefault().convertProjectToC(project, new SubProgressMonitor(monitor, 10), projectID);
        }catch(CoreException e){
            RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_6 + project.getName()+ Messages.ConfigProjects_7, e)); //$NON-NLS-1$
            configFailure = e;
            monitor.done();
            return;
        }
        monitor.worked(1);
        
        ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        try{
        // A fresh description, not loaded from any existing one.
        ICProjectDescription des = mngr.createProjectDescription(project, false, false);
        ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
        ManagedProject mProj = new ManagedProject(des);
        info.setManagedProject(mProj);
        
        // The cast to the internal ToolChain class is required by the Configuration constructor
        // used next.
        ToolChain tc = (ToolChain)ManagedBuildManager.getExtensionToolChain(qnxTcID);
        // The configuration id is a child id derived from the toolchain id, and the configuration
        // takes the toolchain's name.
        Configuration cfg = new Configuration(mProj, tc, ManagedBuildManager.calculateChildId(qnxTcID, null), tc.getName());
        IBuilder bld = cfg.getEditableBuilder();
        if(bld != null){
            // An internal builder is replaced by the builder of the preference configuration,
            // under a new child id. The editable builder is then fetched again and its build path
            // cleared.
            if(bld.isInternalBuilder()){
                IConfiguration prefCfg = ManagedBuildManager.getPreferenceConfiguration(false);
                IBuilder prefBuilder = prefCfg.getBuilder();
                cfg.changeBuilder(prefBuilder, ManagedBuildManager.calculateChildId(cfg.getId(), null), prefBuilder.getName());
                bld = cfg.getEditableBuilder();
                bld.setBuildPath(null);
            }
            // With managed build off, no makefiles are generated, so the build relies on the
            // project's own makefile.
            bld.setManagedBuildOn(false);
        }else{
            // A missing builder is only logged, and the configuration is still created.
            RemotePackageCorePlugin.log(Messages.ConfigProjects_3);
        }
        cfg.setArtifactName(RemotePackageUtils.removeSpaces(project.getName()));
        CConfigurationData data = cfg.getConfigurationData();
        // The configuration data is registered under the managed-build data provider id before the
        // description is saved.
        des.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider", data);
        mngr.setProjectDescription(project, des);
        }catch(CoreException e){
            RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_6 + project.getName()+ Messages.ConfigProjects_7, e)); //$NON-NLS-1$
            configFailure = e;
        }
        monitor.worked(1);
        monitor.done();
    }
}
