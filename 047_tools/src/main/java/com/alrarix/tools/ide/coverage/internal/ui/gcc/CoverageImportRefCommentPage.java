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

/**
 * Second page for the GCC import wizard
 */
public class CoverageImportRefCommentPage extends WizardPage {

	/**
	 * Text field for the user to enter comments for the session being imported
	 */
	private Text coverageCommentField;

	/**
	 * Viewer used to select referenced projects
	 */
	private CheckboxTableViewer listViewer;

	/**
	 * Main page of the import wizard
	 */
	private CoverageImportMainPage mainPage;

	/**
	 * Create a page for the second part of the import wizard
	 * 
	 * @param mainPage
	 *            Main page of the import wizard. Contain info about the project being imported
	 */
	protected CoverageImportRefCommentPage(CoverageImportMainPage mainPage) {

		// Same title and banner image as the main page.
		super("gccCoverageImportWizardRefCommentPage", "GCC Coverage Import", CoverageImages.getImageDescriptor("IMG_WIZBAN_GCC_IMPORT_WIZ"));

		setDescription("Select referenced project to included and provided optional comment.");

		this.mainPage = mainPage;
	}

	/**
	 * Creates the dialog controls.
	 */
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// The referenced-projects list is placed above the comment field.
		createProjectReferencedGroup(composite);
		createSessionCommentGroup(composite);

		// Show description on opening
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	/**
	 * Create the section for the session comments.
	 * 
	 * @param parent
	 *            The parent composite for the new widgets
	 */
	private void createSessionCommentGroup(Composite parent) {
		Font font = parent.getFont();

		Composite sessionCommentGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		sessionCommentGroup.setLayout(layout);
		sessionCommentGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(sessionCommentGroup, SWT.NONE);
		label.setFont(font);
		label.setText("Comments for this coverage session:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Multi-line comment field with both scroll bars.
		coverageCommentField = new Text(sessionCommentGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Height hint of 60 pixels for the comment field.
		gd.heightHint = 60;
		coverageCommentField.setLayoutData(gd);
		coverageCommentField.setFont(font);
	}

	/**
	 * Create the section to select referenced projects.
	 * 
	 * @param parent
	 *            The parent composite for the new widgets
	 */
	private void createProjectReferencedGroup(Composite parent) {
		Font font = parent.getFont();

		Composite referenceGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		referenceGroup.setLayout(layout);
		referenceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(referenceGroup, SWT.NONE);
		label.setFont(font);
		label.setText("Referenced projects to include coverage data from:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setLayoutData(new GridData());

		listViewer = CheckboxTableViewer.newCheckList(referenceGroup, SWT.TOP | SWT.BORDER);
		listViewer.getTable().setFont(font);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		// Height hint is five lines of the font. A 9-point font gives 45.
		gd.heightHint = getDefaultFontHeight(font, 5);
		listViewer.getTable().setLayoutData(gd);

		listViewer.setLabelProvider(new WorkbenchLabelProvider());
		listViewer.setContentProvider(getContentProvider());
	}

	/**
	 * Return the content provider used by the List viewer
	 * 
	 * @return The content provider used for the list
	 */
	protected IStructuredContentProvider getContentProvider() {

		// Each call makes a new provider that holds its own current input project.
		return new IStructuredContentProvider() {
			/**
			 * Contain the project to select
			 */
			private IProject project;

			/**
			 * Construct the list of elements to display from the projects referenced by the input project.
			 * 
			 * @see IStructuredContentProvider
			 */
			public Object[] getElements(Object inputElement) {

				// With no input project, the list is empty.
				if (project != null) {
					try {
						// Only the project's direct references are listed. A CoreException, such
						// as for a missing or closed project, yields an empty list.
						return project.getReferencedProjects();
					}
					catch (CoreException e) {
						// Do nothing
					}
				}
				return new IProject[0];
			}

			/** 
			 * Store the <code>IProject</code> object for future extraction of the list.
			 * 
			 * @see IContentProvider
			 */
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// The input must be an IProject or null. Any other type fails this cast.
				project = (IProject)newInput;
			}

			/** 
			 * Do nothing
			 * 
			 * @see IContentProvider
			 */
			public void dispose() {
			}
		};
	}

	/**
	 * Return the height of the given number of lines of text in the font supplied.
	 * 
	 * @param font
	 *            The font from which to measure the text
	 * @param lines
	 *            Number of lines of text put into the height
	 * @return Height of <code>lines</code> lines of text
	 */
	private static int getDefaultFontHeight(Font font, int lines) {
		FontData[] viewerFontData = font.getFontData();
		// Falls back to 10 when the font reports no FontData. FontData heights are in points.
		int fontHeight = 10;
		if (viewerFontData.length > 0) {
			fontHeight = viewerFontData[0].getHeight();
		}
		// For example, 5 lines at height 9 give 45.
		return lines * fontHeight;
	}

	/**
	 * Return the list of project selected
	 */
	public IProject[] getReferencedProject() {

		Object[] checked = listViewer.getCheckedElements();
		ArrayList projects = new ArrayList();
		for (int i = 0; i < checked.length; ++i) {
			// The cast holds because the viewer's elements come from getReferencedProjects.
			IProject project = (IProject)checked[i];
			projects.add(project);
		}

		return (IProject[])projects.toArray(new IProject[projects.size()]);
	}

	/**
	 * Return the comment from the text field
	 */
	public String getComment() {
		if (coverageCommentField == null) {
			return "";
		}

		// Trimmed. Returns an empty string if the page was never created.
		return coverageCommentField.getText().trim();
	}

	/**
	 * Refresh the viewer
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Reloaded each time the page is shown, so the list follows the project named on the
			// main page. A name with no project gives an empty list.
			listViewer.setInput(mainPage.getProject());
		}
	}
}
