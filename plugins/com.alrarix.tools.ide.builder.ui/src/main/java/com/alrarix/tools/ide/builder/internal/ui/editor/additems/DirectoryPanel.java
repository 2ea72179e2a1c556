package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog panel that contains a single text entry box that can
 * be used to define the name of a new directory in the System Builder.
 */
public class DirectoryPanel implements ModifyListener {

	private BaseAddDialog dialog;
	private Text dirName;
	
	/**
	 * Constructor that takes a parent Composite object for
	 * marshalling other components together.
	 * @param dialog	The dialog that owns this panel.
	 * @param parent	A Composite object in which to create
	 * the other widgets in this panel.
	 */
	protected DirectoryPanel(BaseAddDialog dialog, Composite parent) {
		this.dialog = dialog;
		createControl(parent);
	}
	
	/**
	 * Create the directory name panel.
	 * @param parent	The parent panel.
	 */
	public void createControl(Composite parent) {
		Composite panel;
		GridLayout layout;
		GridData data;
		
		// Create a panel
		panel = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Create our label
		ControlFactory.createBoldLabel(panel, "Directory:");
		
		// Create the text box for the directory name
		dirName = new Text(panel, SWT.SINGLE | SWT.BORDER);
		// Set before the listener is added, so the empty starting text triggers no validation.
		dirName.setText("");
		
		// Position it underneath the label
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 5;		// Indent 5 pixels
		dirName.setLayoutData(data);
		dirName.addModifyListener(this);
	}
	
	/** Signal to the base dialog that we always use the present location.
	 * @return			Always false for this type of panel.
	 */
	public boolean useSearchPaths() {
		return false;
	}
	
	/** Convert to a format compatible with the FileListPanel
	 * so the rest of the add dialog doesn't need so much
	 * special processing in the okPressed method.
	 * @return	A String array with a single member.
	 */
	public String[] getFileNames() {
		// Always one element, possibly empty. OK stays off for an empty name, so okPressed does
		// not see an empty name from here.
		String[] fake = new String[1];
		fake[0] = dirName.getText();
		return fake;
	}
	
	/**
	 * Check if the typed text is acceptable before allowing the
	 * OK button to be turned on.
	 */
	private void checkPageComplete() {
		String name = dirName.getText();
		boolean enable = false;
		
		// OK is enabled only when there is no error message and the name is not empty.
		if ((dialog.getErrorMessage() == null) &&
		    (name != null) &&
		    (name.length() > 0)) {
				enable = true;
			}
		dialog.setOkayEnabled(enable);
	}
	
	/**
	 * Called when user changes the directory name.
	 */
	public void modifyText(ModifyEvent e) {
		if (e.widget == dirName) {
			String text = dirName.getText();
			
			// Don't allow "/" in the text
			if (text.indexOf("/") != -1) {
				dialog.setErrorMessage("Directory Name must be a simple filename, no /'s.");
			} else {
				dialog.setErrorMessage(null);
			}
		}
		
		checkPageComplete();
	}
}
