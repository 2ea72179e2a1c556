/*
 * A resizable title-area dialog that edits a single FileTransferObject. If no object is handed in
 * through setFileTransferObject before the dialog area is built, it starts from the last accepted
 * entry stored in the plugin's dialog settings. It can also start from a fresh object. Every
 * widget listener writes straight into that object and then calls validate, which reports the
 * first problem as the dialog's error message. On OK the host field is copied in once more and
 * checked again. The entry is then saved for next time, and only after that does the dialog close.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileTransferObjectDialog extends TitleAreaDialog {
	
	/**
	 * Key in the plugin dialog settings under which the last accepted entry is stored as a
	 * one-element list encoded by FileTransferLaunchDelegate.createVar.
	 */
	private static final String SAVED_LOCATIONS = FileTransferObjectDialog.class.getName() + ".fto"; //$NON-NLS-1$
	/**
	 * The object being edited. Listeners change it in place, so an object passed in by the caller
	 * keeps those edits even if the dialog is cancelled.
	 */
	protected FileTransferObject fileTransferObject;
    private MultiBrowseFieldEditor hostFileFieldEditor;

    protected FileTransferObjectDialog(Shell shell) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Saved settings are loaded only when the caller passed no object, so
		// setFileTransferObject must be called before open.
		if (fileTransferObject == null) {
        	loadDialogSetting();
        }
		getShell().setText("Edit File Transfer...");
		setTitle("File Transfer Settings"); // $NON-NLS-1$
		Composite comp = (Composite) super.createDialogArea(parent);
		Composite ftoComp = createFTOComposite(comp);
		ftoComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		setMessage("Specify mode, host path, and target path (file or directory)."); //$NON-NLS-1$
		// Clears any error that listeners raised while the fields were being filled during
		// construction, for example when the initial target text is set.
		setErrorMessage(null);
		return comp;
	}
    
    /**
     * Keeps the dialog's size and position in a section named after the runtime class, and creates
     * that section on first use.
     */
    protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = QdeUiPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings section = settings.getSection(getClass().getName());
		if (section == null) {
			section = settings.addNewSection(getClass().getName());
		}
		return section;
	}

    /**
     * Starts from a fresh default object and replaces it with the first parsed entry. A missing
     * key, or a parse result that is null or empty, keeps the default.
     */
    private void loadDialogSetting() {
        final String saved = QdeUiPlugin.getDefault().getDialogSettings()
                .get(SAVED_LOCATIONS);
        fileTransferObject = new FileTransferObject();
        if (saved == null) {
            return;
        }
        List<FileTransferObject> list;

        list = FileTransferLaunchDelegate.parseList(saved);
        if (list == null || list.size() == 0) {
            return;
        }
        FileTransferObject read = list.get(0);
        fileTransferObject = read;
    }

    /**
     * Stores only the current object, overwriting whatever was saved before.
     */
    private void saveDialogSettings() {
        List<FileTransferObject> list = new ArrayList<FileTransferObject>();
        list.add(fileTransferObject);
        QdeUiPlugin.getDefault().getDialogSettings().put(SAVED_LOCATIONS,
                FileTransferLaunchDelegate.createVar(list));
    }

    private Composite createFTOComposite(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Two columns: a label and its field. Rows that need more room span both columns.
        comp.setLayout(new GridLayout(2, false));
        
        createModeControl(comp);
        createHostFileControl(comp);
        createTargetFileControl(comp);
        
		return comp;
	}

    //NOT USED
    private void createFlagsControl(Composite comp) {
        final Button button = new Button(comp, SWT.CHECK);
        button.setText("Copy directory contents recursively");
        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                fileTransferObject.setRecursive(button.getSelection());
                validate();
            }
        });
        button.setSelection(fileTransferObject.isRecursive());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = ((GridLayout)comp.getLayout()).numColumns;
        button.setLayoutData(gd);
	}

    /**
     * Offers only Upload and Download. Any mode other than UPLOAD, SYNC included, preselects
     * Download.
     */
    private void createModeControl(Composite comp) {
        Label mode = new Label(comp, SWT.NONE);
        mode.setText("Mode: ");
        Composite modeComp = new Composite(comp, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        modeComp.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Fills the columns after the label, which is one column with the current two-column
        // layout.
        gd.horizontalSpan = ((GridLayout)comp.getLayout()).numColumns - 1;
        modeComp.setLayoutData(gd);
        final Button upload = new Button(modeComp, SWT.RADIO);
        upload.setText("Upload");
        upload.setToolTipText("Upload from Host to Target");
        upload.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                fileTransferObject.setMode(FileTransferObject.Mode.UPLOAD);
                validate();
            }
        });
        upload.setImage(UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_right.png"));
        
        final Button download = new Button(modeComp, SWT.RADIO);
        download.setText("Download");
        download.setToolTipText("Download from Target to Host");
        download.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fileTransferObject.setMode(FileTransferObject.Mode.DOWNLOAD);
                validate();                
            }
        });
        download.setImage(UtilsUIPlugin.getDefault().getImage("icons/clcl16/arrow_left.png"));

		boolean uploadSel = fileTransferObject.getMode() == FileTransferObject.Mode.UPLOAD;
        upload.setSelection(uploadSel);
        download.setSelection(!uploadSel);
    }

	/**
	 * The field editor builds its own label and text inside comp. The listener is added after the
	 * initial value is set, so that value triggers no validation.
	 */
	public void createHostFileControl(Composite comp) {
        hostFileFieldEditor = new MultiBrowseFieldEditor("hostFile",
                "Host File:", false, comp); //$NON-NLS-1$ //$NON-NLS-2$
        hostFileFieldEditor.setPreferenceStore(new PreferenceStore());
        if (fileTransferObject.getHostPath() != null) {
            hostFileFieldEditor.setStringValue(fileTransferObject.getHostPath());
        }
        Text textControl = hostFileFieldEditor.getTextControl(comp);
        textControl.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Each edit copies the editor's value into the object and revalidates.
                String file = hostFileFieldEditor.getStringValue();
                fileTransferObject.setHostPath(file);
                validate();
            }
        });
    
    }

	public void createTargetFileControl(Composite comp) {
		Composite target = comp;
		Label label = new Label(target, SWT.NONE);
		label.setText("Target File:");
		final Text targetFileText = new Text(target, SWT.BORDER);
      
        targetFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        targetFileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Each edit re-splits the text into target name and path.
                parseTargetPath(targetFileText.getText());
                validate();
            }
        });

        Button targetBrowse = new Button(target, SWT.PUSH);
        targetBrowse.setText("Browse...");
        targetBrowse.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // findTarget returns null when no connected target matches, and the browse dialog
                // then opens without a project.
                IProject targetProject = findTarget(fileTransferObject.getTargetName());
                FsysSelResourceDlg dlg = new FsysSelResourceDlg(getShell(),
                        "File or Directory", "Select Target Path", true,
                        null);
                String tpath = fileTransferObject.getTargetPath();
                dlg.setPath(targetProject,
                        tpath == null ? "" : tpath);
                if (dlg.open() == Window.OK) {
                    fileTransferObject.setTargetName(dlg.getTarget().getName());
                    fileTransferObject.setTargetPath(dlg.getResult());
                    if (fileTransferObject.getTargetName() != null) {
                        // Setting the text fires the modify listener, which splits name:path back
                        // into the same two fields.
                        targetFileText.setText(fileTransferObject.getTargetName() + ":" + fileTransferObject.getTargetPath());
                    }
                    validate();
                }
            }
        });
        GridData gd = new GridData();
        // Spans both columns and sits at the right end of the row.
        gd.horizontalSpan = ((GridLayout)comp.getLayout()).numColumns;
        gd.horizontalAlignment = GridData.END;
        targetBrowse.setLayoutData(gd);
        // An object without a target name leaves the text empty, even if it has a target path.
        if (fileTransferObject.getTargetName() != null) {
            targetFileText.setText(fileTransferObject.getTargetName() + ":" + fileTransferObject.getTargetPath());
        }
	}
	
	/**
	 * Checks run in this order: host path, target path, target name, then mode. The first failing
	 * check sets the error and stops, and no message means the entry passed.
	 */
	protected void validate() {
		setErrorMessage(null);
		if (fileTransferObject.getHostPath() == null || fileTransferObject.getHostPath().trim().length()==0) {
           setErrorMessage("Specify host path"); //$NON-NLS-1$
           return;
        }
		if (fileTransferObject.getTargetPath() == null || fileTransferObject.getTargetPath().trim().length()==0) {
	           setErrorMessage("Specify target path"); //$NON-NLS-1$
	           return;
	        }
		if (fileTransferObject.getTargetName() == null || fileTransferObject.getTargetName().trim().length()==0) {
	           setErrorMessage("Specify target name"); //$NON-NLS-1$
	           return;
	    }
        // For uploads the target must be a directory, meaning its portable form ends in /: /tmp/
        // passes and /tmp/a.txt fails.
        if (fileTransferObject.mode == FileTransferObject.Mode.UPLOAD) {
            if (!fileTransferObject.getResolvedTargetPath().toPortableString()
                    .endsWith("/")) {
                setErrorMessage("Target path is not a directory (but the source is): "
                        + fileTransferObject.getResolvedTargetPath());
                return;
            }

        }

	}
	
	/**
	 * Splits at the first colon only, so the path may contain more colons: b1:/a:b gives name b1
	 * and path /a:b. Text without a colon, including empty text, clears the target name and keeps
	 * the whole text as the path.
	 */
	protected void parseTargetPath(String text) {
		String[] split = text.split(":", 2);
		if (split.length < 2) {
			//some error and probably empty content ok
			fileTransferObject.setTargetName(null);
			fileTransferObject.setTargetPath(text);
			return;
		}
		String target = split[0];
		String path = split[1];
		fileTransferObject.setTargetName(target);
		fileTransferObject.setTargetPath(path);
	}
	
	/**
	 * Scans the registry for a connected target with this name and maps the folder holding its
	 * configuration file to workspace containers. A project is returned only if that folder maps
	 * to exactly one container and that container is a project.
	 */
	protected IProject findTarget(String targetName) {
		if (targetName == null) {
			return null;
		}
		ITargetConnection[] targets = TargetCorePlugin.getDefault().getTargetRegistry().getTargets();
		for(int i=0; i<targets.length; i++) {
			ITargetConnection tcon = targets[i];
			if (!tcon.isConnected()) {
				continue;
			}
			if (tcon.getName().equals(targetName)) {
				// Dropping the last segment removes the configuration file name and leaves its
				// folder.
				IPath location = tcon.getTargetConfiguration().getLocation().removeLastSegments(1);						
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				IContainer[] project = root.findContainersForLocation(location);
				if (project != null && project.length == 1 && project[0] instanceof IProject) {
					return (IProject) project[0];
				}				
			}			
		}	
		return null;
	}

	@Override
	protected void okPressed() {
		// Copies the host field into the object once more before checking, so the object that is
		// saved and returned holds the field's current text.
		String file = hostFileFieldEditor.getStringValue();
		fileTransferObject.setHostPath(file);
		// An entry that fails the dialog's own check keeps the dialog open with its error.
		validate();
		if (getErrorMessage() != null) {
			return;
		}
		// Saved only after validation passes, so the next dialog opened without an object starts
		// from this entry.
		saveDialogSettings();
		super.okPressed();
	}
    
    public void setFileTransferObject(FileTransferObject fto) {
    	fileTransferObject = fto;
    }
    
    
    public FileTransferObject getFileTransferObject() {
    	return fileTransferObject;
    }
}
