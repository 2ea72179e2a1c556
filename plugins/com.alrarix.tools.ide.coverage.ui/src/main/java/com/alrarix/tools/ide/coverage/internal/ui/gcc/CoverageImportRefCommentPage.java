/*
 * Wizard page for a GCC coverage import that lets the user tick referenced projects to include and
 * type a comment for the coverage session. createControl stacks two groups: a checkbox table
 * listing the referenced projects of the main page's project, and a multi-line text field. The
 * table's input is set again each time the page becomes visible, so the list follows whatever
 * project the main page holds at that moment. Results are read through getReferencedProject and
 * getComment.
 */
package com.alrarix.tools.ide.coverage.internal.ui.gcc;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class CoverageImportRefCommentPage extends WizardPage {

    public static final String PAGE_ID = "gccCoverageImportWizardRefCommentPage";
	private CheckboxTableViewer listViewer;
	private Text coverageCommentField;
	/**
	 * Source of the project whose references fill the table; it is read only when the page is
	 * shown.
	 */
	private CoverageImportMainPage mainPage;

	protected CoverageImportRefCommentPage(CoverageImportMainPage mainPage) {
		super(PAGE_ID, "GCC Coverage Import", 
                  CoverageImages.getImageDescriptor("IMG_WIZBAN_GCC_IMPORT_WIZ"));
        setDescription("Select referenced project to included and provided optional comment.");
        this.mainPage = mainPage;
	}

	public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
        createProjectReferencedGroup(composite);
        createSessionCommentGroup(composite);
        // Clears the error and prompt lines so the page opens with neither message.
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
	}
	
    private void createSessionCommentGroup(Composite parent) {
		Font font = parent.getFont();
		// composite and layout
		Composite commentGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		commentGroup.setLayout(layout);
		commentGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label commentLabel = new Label(commentGroup, SWT.NONE);
		commentLabel.setFont(font);
		commentLabel.setText("Comments for this coverage session:");
		commentLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		coverageCommentField = new Text(commentGroup, SWT.BORDER |
										SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Fixes the field's preferred height at 60, while FILL_BOTH still lets it take extra
		// space.
		gd.heightHint = 60;
		coverageCommentField.setLayoutData(gd);
		coverageCommentField.setFont(font);
		
    }
    
    /**
     * Add the project pane
     * @param parent
     */
    private void createProjectReferencedGroup(Composite parent) {
        Font font = parent.getFont();
        // composite and layout
        Composite referenceGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        referenceGroup.setLayout(layout);
        referenceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label pathLabel = new Label(referenceGroup, SWT.NONE);
        pathLabel.setFont(font);
        pathLabel.setText("Referenced projects to include coverage data from:");
        pathLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // This second call replaces the FILL_HORIZONTAL data set just above, so the label ends up
        // with default GridData.
        pathLabel.setLayoutData(new GridData());

 		listViewer = CheckboxTableViewer.newCheckList(referenceGroup, SWT.BORDER | 128);

        listViewer.getTable().setFont(font);
        
        // Create the table
        GridData gd = new GridData();
        gd.horizontalAlignment =
            GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        // Five lines of the table's font, e.g. a font height of 9 gives a hint of 45.
        gd.heightHint = getDefaultFontHeight(font, 5);
        listViewer.getTable().setLayoutData(gd);

        listViewer.setLabelProvider(new WorkbenchLabelProvider());
        listViewer.setContentProvider(getContentProvider());
  }

    /**
     * The provider keeps the project passed as viewer input and, on each getElements call, returns
     * that project's referenced projects. It returns an empty array when no project is set or the
     * lookup throws CoreException.
     */
    protected IStructuredContentProvider getContentProvider() {
        return new IStructuredContentProvider() {
            
            private IProject project;
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // Assumes the input is an IProject or null; any other type throws
                // ClassCastException here.
                project = (IProject)newInput;
            }
            
            public Object[] getElements(Object inputElement) {
                if (project != null) {
                    try {
                        return project.getReferencedProjects();
                    } catch (CoreException e) {
                        // ignore
                    }
                }
                // An empty array, not null, gives the viewer an empty table.
                return new IProject[0];
            }
            
            public void dispose() {
                // nothing to do
            }
        };
    }
    
    /**
     * Compute and return the height of the given number of lines in the given font.
     */
    private static int getDefaultFontHeight(Font font, int lines) {
        FontData[] viewerFontData = font.getFontData();

        // Falls back to 10 when the font reports no FontData; otherwise only the first entry's
        // height counts.
        int fontHeight = 10;
        if (viewerFontData.length > 0)
            fontHeight = viewerFontData[0].getHeight();
        return lines * fontHeight;

    }
    
    /**
     * Returns the ticked projects in the order the viewer reports them, or an empty array when
     * none are ticked. listViewer only exists after createControl, so this must not be called
     * before it.
     */
    public IProject[] getReferencedProject() {
    	Object[] checked = listViewer.getCheckedElements();
    	ArrayList projects = new ArrayList();
    	for (int i = 0; i < checked.length; i++) {
    		IProject project = (IProject)checked[i];
    		projects.add(project);    		
    	}
    	return (IProject[])projects.toArray(new IProject[projects.size()]);
    }

    public String getComment() {
    	// Before the controls exist the comment is empty rather than null.
    	if (coverageCommentField == null)
    		return "";
    		
		// Trimming means a whitespace-only entry yields an empty string.
		return coverageCommentField.getText().trim();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Resetting the input on every show makes the provider refetch references, so a
            // project changed on the main page is picked up here.
            listViewer.setInput(mainPage.getProject());
        }
    }
}
