/*
 * Modal dialog that asks for a file to send and a terminal protocol to send it with. Callers may
 * preset a filename and protocol with setFilename and setProtocol before opening it, because
 * createDialogArea reads both to fill the text field and pick the combo entry. While the dialog
 * shows, each edit of the filename text re-checks the path and enables or disables OK, and
 * choosing a combo entry updates the description label. okPressed copies the text and the chosen
 * protocol into fields, which the getters read after the dialog closes.
 */
package com.alrarix.tools.ide.console.internal.ui;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileAndProtocolPicker extends TitleAreaDialog implements SelectionListener {
    /**
     * Must hold at least one entry: the description label and okPressed both index by the combo
     * selection.
     */
    ITerminalProtocol[] protocols;
    /**
     * Preset by setProtocol before the dialog opens, then overwritten by okPressed with the combo
     * choice; it stays null if neither has run.
     */
    ITerminalProtocol pickedProcotol;
    Dialog dialog;
    Combo combo;
    Label desc;
    Text filenameText;
    /**
     * Starts empty so the text field always gets a value; setFilename presets it and okPressed
     * replaces it with the typed text.
     */
    String	filenameString="";
    Button filePicker;
    public 
    FileAndProtocolPicker(ITerminalProtocol[] options, Shell parentShell) {
        super(parentShell);
        // Blocking makes open() return only after the dialog closes, so callers can read the
        // getters right after it.
        this.setBlockOnOpen(true);
        protocols = options;
    }
    ITerminalProtocol
    getSelectedProtocol() {
        return pickedProcotol;
    }
    InputStream
    getSelectedFileStream() throws IOException {
    	// Opens a new stream on every call, so the caller must close it; a name that does not
    	// exist makes FileInputStream throw FileNotFoundException, which is an IOException.
    	return new FileInputStream(filenameString);
    }
    String 
    getSelectedFilename()
    {
    	return filenameString;
    }
   
    protected Control createDialogArea(Composite parent) {
        Composite group= ControlFactory.createTitleAreaDialogContents(parent);
        ((GridLayout) group.getLayout()).numColumns= 2;        
        Label label;
        label= new Label(group ,SWT.NONE);
        label.setText("Filename:");
        label.setAlignment(SWT.RIGHT);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));    
        Composite pane;
        // A nested pane with zero margins keeps the text field and the Browse button together in
        // the second column.
        pane = new Composite(group, SWT.NONE);
        GridLayout pane_gl = new GridLayout();
        pane_gl.marginHeight = 0;
        pane_gl.marginWidth = 0;
        pane_gl.numColumns = 2;
        pane.setLayout(pane_gl);
        pane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        filenameText = new Text(pane, SWT.SINGLE | SWT.BORDER);
        filenameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        filenameText.setText(filenameString);
        filenameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				setOkButtonState();
			}
		});
        
        filePicker=new Button(pane, SWT.PUSH);
        filePicker.setText("Browse...");
        filePicker.addSelectionListener(this);
        label= new Label(group ,SWT.NONE);
        label.setText("Protocol:");
        label.setAlignment(SWT.RIGHT);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));    
        combo = new Combo(group, SWT.READ_ONLY);
        // Falls back to index 0 when no preset protocol matches; for example, with a null preset
        // and three protocols, the first one is selected.
        int selected=0;
        for (int i = 0; i < protocols.length; i++) {
            combo.add(protocols[i].getName());
            // If several entries equal the preset, the last one wins, because the loop keeps
            // overwriting selected.
            if (pickedProcotol!=null && pickedProcotol.equals(protocols[i]))
                selected = i;
        }
        combo.select(selected);        
        combo.addSelectionListener(this);

        label= new Label(group ,SWT.NONE);
        label.setText("Description:");
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        desc = new Label(group, SWT.NONE);
        desc.setText(protocols[selected].getDescription());
        // The first font data entry is made italic. The new Font is an OS resource this dialog
        // owns, so the dispose listener frees it together with the label.
        FontData[] fd = desc.getFont().getFontData();
        fd[0].setStyle(SWT.ITALIC);
        final Font descFont = new Font(Display.getDefault(), fd[0]);
        desc.setFont(descFont);
        desc.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                descFont.dispose();
            }
        });
        return group.getParent();
    }
    /**
     * getButton only returns the OK button once the button bar exists, which is why createContents
     * calls this after super.createContents; later calls come from the modify listener.
     */
    private void setOkButtonState()
    {
    	// OK stays enabled only while the text names something that exists and is not a directory.
    	IPath path = new Path(filenameText.getText());
    	if (!path.toFile().exists() || path.toFile().isDirectory())
    	{
    		setErrorMessage("File does not exist.");
    		this.getButton(IDialogConstants.OK_ID).setEnabled(false);
    	} else
    	{
    		setErrorMessage(null);
    		this.getButton(IDialogConstants.OK_ID).setEnabled(true);
    	}
    }
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == combo) {
            // The description follows the combo index, and pack(true) resizes the label to fit the
            // new text.
            desc.setText(protocols[combo.getSelectionIndex()].getDescription());
            desc.pack(true);
        } else if (e.widget == filePicker) {
            FileDialog fd=new FileDialog(getShell());
            // Browse starts in the workspace root folder.
            fd.setFilterPath(ConsolePlugin.getWorkspace().getRoot().getLocation().toString());
            String path=fd.open();
            if (path!=null) {
            	// Clearing and then appending sets the field to the chosen path; each change fires
            	// the modify listener, so the OK state is checked again.
            	filenameText.setText("");
            	filenameText.append(path);
            }
        }
    }
    protected void okPressed() {
    	// Widgets are read here because super.okPressed closes the dialog and disposes them.
    	filenameString=filenameText.getText();
        pickedProcotol = protocols[combo.getSelectionIndex()];
        super.okPressed();
    }
	protected Control createContents(Composite parent)
	{
		Control c=super.createContents(parent);
		setTitle("Send File");
		setMessage("Select the file to send and the protocol to use to send it.");
		// Runs the file check once at open, so a preset filename that does not exist leaves OK
		// disabled from the start.
		setOkButtonState();
		return c;
	}
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select File To Send");
    }
    public void setFilename(String filename) {
    	// A null argument is ignored and keeps the previous name.
    	if (filename!=null)
    		filenameString=filename;
    }
    public void setProtocol(ITerminalProtocol protocol) {
    	pickedProcotol=protocol;
    }
    
}
