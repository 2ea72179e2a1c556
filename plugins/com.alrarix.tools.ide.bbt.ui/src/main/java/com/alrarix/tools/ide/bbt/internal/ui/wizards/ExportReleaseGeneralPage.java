/*
 * Builds the first page of the release export wizard. It offers a project combo, a configuration
 * combo, a destination folder with a browse button, a base filename and a "Build before export"
 * checkbox. The callback given to UIFactory.on runs validatePage. validatePage reads the project
 * selection, passes a changed project to updateProjectSelection and copies the base name and path
 * back into the shared ExportReleaseBuildDescriptor. updateProjectSelection fills the widgets from
 * that model, and the updating and validating flags stop the two methods from re-entering each
 * other while text is set in code. A page-changed listener on the wizard container refreshes the
 * path each time this page is shown, and dispose removes it.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.xml.internal.ui.util.FormFactory;
import com.alrarix.tools.ide.bbt.core.packaging.ExportReleaseBuildDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ArtifactType;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.ui.resources.BrowseDialogBuilder;
import com.alrarix.tools.ide.ui.resources.ResourceDataSource;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Implements the "General" page of the "Export Release Build" wizard.
 * 
 */
class ExportReleaseGeneralPage extends WizardPage {
   
   /**
    * Returns true only when the resource is non-null, has a project, and that project carries
    * BBTProjectNature, so a null input gives false instead of throwing.
    */
   private static final Predicate<IResource> HAS_NATURE = new Predicate<IResource>() {
      @Override
      public boolean apply(IResource input) {
         IProject project = (input == null) ? null : input.getProject();
         if ((project != null) && BBTProjectNature.hasNature(project)) {
            return true;
         } else {
            return false;
         }
      }
   };
   
   private final ExportReleaseBuildDescriptor model;
   
   /**
    * Set only at the very end of createControl; until then validatePage skips setting a message
    * when the status severity is exactly INFO.
    */
   private boolean pageInited;
   /**
    * True while updateProjectSelection writes widgets; validatePage then leaves the base name and
    * container path in the model alone, so half-filled widgets never overwrite model values.
    */
   private boolean updating;
   /**
    * Guards validatePage against re-entry when its own calls fire widget callbacks that would run
    * it again.
    */
   private boolean validating;
   
   private ComboViewer projectCombo;
   private Button autoBuildButton;
   private Text pathText;
   private Button browsePathButton;
   private Text baseNameText;
   private Label pathLabel;
   
   /**
    * Read only once, in createControl, to find a page-change provider.
    */
   private final Supplier<IWizardContainer> container;
   private IPageChangeProvider pageChanger;
   private IPageChangedListener pageListener;
   private ComboViewer configsCombo;
   
   public ExportReleaseGeneralPage(ExportReleaseBuildDescriptor model,
                                   Supplier<IWizardContainer> container) {
      super("general", "Release Build", null);
      this.model = model;
      this.container = container;
      setDescription("Build and export an optimized release-quality version of your application.");
   }
   
   @Override
   public void dispose() {
      // The listener exists only if createControl ran and found a page-change provider, so both
      // checks cover a page that never built its controls.
      if (pageChanger != null) {
         if (pageListener != null) {
            pageChanger.removePageChangedListener(pageListener);
         }
      }
      super.dispose();
   }
   

   @Override
   public void createControl(Composite parent) {
      UIFactory factory = UIFactory.on(parent, new Block<Object>() {
         @Override
         public void apply(Object input) {
            validatePage();
         }
      });
      UIFactory.spacing(factory.composite(1), -1, 15);
      UIFactory.hfill(factory.composite(2));
      factory.label("Project:");
      
      // Lists workspace projects, keeping only those that pass getProjectFilter.
      projectCombo = UIFactory.hfill(factory.combo(createProjectDataSource(), getProjectFilter(), true));
      projectCombo.setInput(ResourcesPlugin.getWorkspace().getRoot());
      
      factory.pop();
      UIFactory.hfill(factory.groupBox("Export", 3));
      
      factory.label("Configuration:");
      // Starts empty and is filled for each project in updateProjectSelection.
      configsCombo = UIFactory.span(2, factory.combo(
         Collections.<IBBTConfiguration>emptyList(), true, new ConfigLabelProvider()));
      // Stores the chosen configuration in the model, then reloads the path text from the model
      // right after the change.
      FormFactory.bindSingleSelection(configsCombo, new Block<IBBTConfiguration>() {
         @Override
         public void apply(IBBTConfiguration config) {
            model.setBBTReleaseConfig(config);
            pathText.setText(model.getContainerPath().toString());
         }
      });
      
      factory.label("Export to folder:");
      pathText = UIFactory.hfill(factory.text(""));
      browsePathButton = factory.button("Browse...", browseFolderCB());
      
      factory.blank();
      pathLabel = UIFactory.hfill(factory.label(""));
      
      factory.blank();
      factory.label("Base filename:");
      baseNameText = factory.text("");
      
      autoBuildButton = UIFactory.topIndent(UIFactory.span(3, factory.checkbox(
         "Build before export", true, new UIFactory.SyncBlock<Boolean>() {
            @Override
            protected void doApply(Boolean input) {
               model.setAutoBuild(input);
            }
         })), 15);
      
      factory.pop();
      
      setControl(factory.pop());
      IProject initialProject = model.getProject();
      // Falls back to the first listed project when the model has none or its project fails the
      // filter; when no project passes, getElementAt(0) gives null, nothing is selected and
      // validatePage reports that no project is selected.
      if ((initialProject == null) || !getProjectFilter().apply(initialProject)) {
         initialProject = (IProject) projectCombo.getElementAt(0);
      }
      
      if (initialProject != null) {
         projectCombo.setSelection(new StructuredSelection(initialProject));
         updateProjectSelection(initialProject);
      }
      
      // Without a provider no listener is registered, and the path text changes only through
      // project and configuration changes.
      pageChanger = Reflector.tryCast(container.get(), IPageChangeProvider.class);
      if (pageChanger != null) {
         pageListener = new IPageChangedListener() {
            @Override
            public void pageChanged(PageChangedEvent event) {
               if (event.getSelectedPage() == ExportReleaseGeneralPage.this) {
                  // Reloads the container path from the shared model every time this page becomes
                  // the selected page.
                  pathText.setText(model.getContainerPath().toString());
               }
            }
         };
         pageChanger.addPageChangedListener(pageListener);
      }
      
      // Runs while pageInited is still false, so messages for the initial state follow the rule on
      // that flag.
      validatePage();
      
      pageInited = true;
   }

   /**
    * Copies model state for a newly chosen project into the widgets. setProject runs first, so the
    * configuration list, release config, auto-build flag, path and base name all come from the new
    * project. The checkbox is disabled when the project already builds automatically. Calls made
    * while an update is running return at once.
    */
   private void updateProjectSelection(IProject project) {
      if (updating) {
         return;
      }
      
      updating = true;
      try {
         if (project != null) {
            model.setProject(project);
            pathLabel.setText(NLS.bind("(in {0})", project.getFullPath()));
            // The configuration list is copied from the children of the project's tablet XML
            // configuration element.
            configsCombo.setInput(Lists.newArrayList(model.getBlackBerryTabletXML()
               .getConfiguration().getChildren()));
            configsCombo.setSelection(new StructuredSelection(model.getBBTReleaseConfig()));
            
            autoBuildButton.setSelection(model.isAutoBuild());
            autoBuildButton.setEnabled(!model.isProjectAutoBuildEnabled());
            pathText.setText(model.getContainerPath().toString());
            baseNameText.setText(model.getBaseName());
         } else {
            pathLabel.setText("(no project selected)");
         }
      } finally {
         updating = false;
      }
   }

   private IDataSource<IProject> createProjectDataSource() {
      return (IDataSource) ResourceDataSource.of(IProject.class);
   }
   
   private Predicate<IProject> getProjectFilter() {
      // A project must have the nature and also use a makefile build, produce an executable, or
      // lack build-configuration support; a project with the nature that matches none of these
      // three is rejected.
      return Predicates.and(HAS_NATURE, Predicates.or(BuildStyle.MAKEFILE.matchesProject(),
                      ArtifactType.EXECUTABLE.matchesProject(),
                      isOldStyleCProject()));
   }
   
   private Predicate<IProject> isOldStyleCProject() {
      return new Predicate<IProject>() {
         @Override
         public boolean apply(IProject input) {
            return !MBSUtil.supportsBuildConfigurations(input);
         }
      };
   }
   
   /**
    * The dialog is limited to the model's project and stores a project-relative path, which
    * matches how validatePage resolves the text with findMember; a result that is not a container
    * is ignored.
    */
   private Block<Object> browseFolderCB() {
      return new Block<Object>() {
         @Override
         public void apply(Object input) {
            ElementTreeSelectionDialog dlg = BrowseDialogBuilder.on(getShell())
               .title("Select Export Folder")
               .prompt("Select destination folder for the BAR file")
               .single()
               .scope(model.getProject())
               .browseContainer()
               .build();
            
            if (dlg.open() == Window.OK) {
               Object folder = dlg.getFirstResult();
               if (folder instanceof IContainer) {
                  pathText.setText(((IContainer) folder).getProjectRelativePath().toString());
               }
            }
         }
      };
   }
   
   /**
    * Checks run in order: no project is an error and disables Browse; a blank base name is an
    * error; a non-empty path that is missing gives a warning, and one that names a file gives an
    * error.
    */
   private void validatePage() {
      if (validating) {
         return;
      }
      
      validating = true;
      try {
         
         IStatus status = Status.OK_STATUS;
         IStructuredSelection sel = (IStructuredSelection) projectCombo.getSelection();
         IProject project = sel.isEmpty() ? null : (IProject) sel.getFirstElement();
         
         if (project == null) {
            browsePathButton.setEnabled(false);
            status = BBTUIPlugin.status(Status.ERROR, "No project is selected.", null);
         } else {
            browsePathButton.setEnabled(true);
            // Only a project that differs from the model's project triggers an update, so repeated
            // validation does not reload the widgets.
            if (!project.equals(model.getProject())) {
               updateProjectSelection(project);
            }
            
            // Check the base name, then whether the destination path exists.
            if (StringUtil.isBlank(baseNameText.getText())) {
               status = BBTUIPlugin.status(Status.ERROR, "The base filename is required.", null);
            } else {
               if (!updating) {
                  model.setBaseName(baseNameText.getText());
               }
               
               IPath path = new Path(pathText.getText());
               // An empty path skips the existence check and leaves the status OK.
               if (!path.isEmpty()) {
                  IResource existing = project.findMember(path);
                  if (existing == null) {
                     status = BBTUIPlugin.status(Status.WARNING, "The destination folder does not exist. It will be created.", null);
                  } else if (existing.getType() == IResource.FILE) {
                     status = BBTUIPlugin.status(Status.ERROR, "The export destination is not a folder.", null);
                  }
               }
            }
            
            // The path reaches the model even when the base name is blank, as long as no update is
            // running.
            if (!updating) {
               model.setContainerPath(pathText.getText());
            }
         }
         
         if (pageInited || status.getSeverity() != Status.INFO) {
            if (status.isOK()) {
               setMessage(null, getMessageType());
            } else {
               setMessage(status.getMessage(), StatusUtil.toMessageProviderSeverity(status.getSeverity()));
            }
         }
         // Only ERROR blocks completion; for example, a missing folder yields a WARNING and the
         // page can still finish.
         setPageComplete(status.getSeverity() < Status.ERROR);
      } finally {
         validating = false;
      }
   }
   
   private static class ConfigLabelProvider extends LabelProvider {
      @Override
      public String getText(Object element) {
         // Assumes the combo holds only IBBTConfiguration elements, which updateProjectSelection
         // supplies.
         return ((IBBTConfiguration) element).getName();
      }
   }
   
}
