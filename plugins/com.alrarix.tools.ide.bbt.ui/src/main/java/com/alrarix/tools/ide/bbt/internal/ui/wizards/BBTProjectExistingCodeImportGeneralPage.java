/*
 * Imports an existing source directory as a new makefile project: the user types a project name
 * and picks a code location. Browsing to a folder that already holds a .project file prefills the
 * name from that file. A NewProjectGeneralPageHelper subclass builds the shared controls, adds a
 * language radio group bound to the descriptor, and creates the project. Each change re-runs
 * validatePage, which asks the helper first and only then may add a replacement warning.
 * createControl must run before the getters, browseCodeLocation or createProject, because they use
 * the fields and helper it creates.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.DOMUtil;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BBTProjectExistingCodeImportGeneralPage extends WizardPage {
	private NewProjectGeneralPageHelper helper;
	private Text projNameText, locationText;
    private final NewProjectDescriptor desc;
    private IStructuredSelection initialSelection;

	public BBTProjectExistingCodeImportGeneralPage(NewProjectDescriptor desc, IStructuredSelection initialSelection) {
		super("general");
		this.desc = desc;
		this.initialSelection = initialSelection;
		setTitle("Import as BlackBerry C/C++ Project");
		setDescription("Create a new BlackBerry C/C++ makefile project from the code and makefiles in an existing directory.");
	}
	
	public String getProjectName() {
		return this.projNameText.getText().trim();
	}
	
	public IPath getLocationPath() {
		return new Path(locationText.getText().trim());
	}

    public boolean useDefaults() {
        return true;
    }

	public void createControl(Composite parent) {
        // The callback names validatePage as a string, and the Browse button names
        // browseCodeLocation the same way, so renaming either method means changing these strings
        // too.
        UIFactory factory = UIFactory.on(parent, UIFactory.callback(this, "validatePage"));
        
        // Three columns: labels in the first, the name field spanning two, and the location field
        // followed by its Browse button.
        factory.composite(3);
        factory.label("Project name:");
        projNameText = UIFactory.span(2, factory.text(""));
        factory.label("Code location:");
        locationText = factory.text("");
        factory.button("Browse...", UIFactory.callback(this, "browseCodeLocation"));
        
        helper = new NewProjectGeneralPageHelper(desc, initialSelection) {
            @Override
            protected void createAdditionalControls(Composite parent, int columns) {
                UIFactory factory = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
                factory.label("Language:");
                UIFactory.spacing(UIFactory.span(2, factory.composite(2)), 15, -1);
                List<Button> languages = Lists.newArrayListWithCapacity(Language.values().length);
                for (Language next : Language.values()) {
                    languages.add(factory.radio(next.displayName(), next, UIFactory.DEFAULT_CALLBACK));
                }
                // The radio group starts at the descriptor's current language and writes each
                // chosen Language back through setLanguage.
                UIFactory.radioGroup(getDescriptor().getLanguage(), languages)
                        .bind(new UIFactory.SyncBlock<Language>() {
                            @Override
                            protected void doApply(Language input) {
                                getDescriptor().setLanguage(input);
                            }
                        });
                factory.pop();
                factory.pop();
            }
        };
        // Switches the helper into import mode before extendControl and the first validatePage run
        // below.
        helper.setImportExisting(true);

        setControl(factory.pop());
        helper.extendControl(this);
        // Validates once at creation so the page's completion state and message are right before
        // any edit.
        validatePage();
	}

    void browseCodeLocation() {
        DirectoryDialog dlg = new DirectoryDialog(getShell());
        dlg.setText("Select Source Code Location");
        dlg.setMessage("Select the folder to use as a new BlackBerry C/C++ makefile project.");
        String selected = dlg.open();
        // A cancelled dialog returns null, and then the location, the name and the validation
        // state stay as they were.
        if (selected != null) {
            locationText.setText(selected);
            // The name is prefilled only when the chosen folder already contains a .project file.
            File dotProject = getExistingDotProjectFile();
            if (dotProject != null) {
                parseExistingProjectName(dotProject);
            }
            validatePage();
        }
	}

    /**
     * Resolves the trimmed location plus ".project", e.g. "/work/src" gives "/work/src/.project",
     * and returns null when no such file exists. A blank location yields the relative path
     * ".project", which File.exists checks against the process working directory.
     */
    private File getExistingDotProjectFile() {
        File result = new Path(locationText.getText().trim()).append(".project").toFile();
        if (!result.exists()) {
            result = null;
        }
        return result;
    }

    /**
     * A load failure is logged as a warning and leaves the name field untouched. Otherwise the
     * local Parser is handed to DOMUtil.switchParser, and caseName keeps only the first name whose
     * trimmed text is not blank.
     */
    private void parseExistingProjectName(File dotProject) {
        Document dom = null;
        try {
            dom = DOMUtil.load(dotProject);
        } catch (IOException e) {
            BBTUIPlugin.warning(NLS.bind("Failed to parsing existing {0} file.", dotProject.getName()), e);
        }
        if (dom != null) {
            class Parser {
                private String projectName;
                
                String getProjectName() {
                    return projectName;
                }
                
                boolean caseProjectDescription(Element element) {
                    return true;
                }
                
                void caseName(Element element) {
                    if (StringUtil.isBlank(projectName)) {
                        projectName = DOMUtil.getChildText(element).trim();
                    }
                }
            }
            Parser parser = new Parser();
            DOMUtil.switchParser(parser).apply(dom);
            // A blank or missing parsed name never overwrites what the user already typed.
            if (StringUtil.isNonBlank(parser.getProjectName())) {
                projNameText.setText(parser.getProjectName());
            }
        }
    }
       
    IProject createProject(IWorkbenchPage workbenchPage) {
        return helper.createProject(this, workbenchPage);
    }

    /**
     * Clears any earlier message so a stale warning can't outlive the condition behind it. The
     * replacement warning is added only when the helper passed and left nothing at WARNING level
     * or above, so helper errors and warnings take precedence. The page still completes while this
     * warning shows.
     */
    private void validatePage() {
        setMessage(null);
        boolean valid = helper.validatePage(this);
        if (valid && getMessageType() < IMessageProvider.WARNING && getExistingDotProjectFile() != null) {
            setMessage("Selected location is already a project.  Its project definition will be replaced.", IMessageProvider.WARNING);
        }
        setPageComplete(valid);
    }
}
