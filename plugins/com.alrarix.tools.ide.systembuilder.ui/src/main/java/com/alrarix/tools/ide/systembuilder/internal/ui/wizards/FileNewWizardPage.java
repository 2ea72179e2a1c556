/*
 * Builds a page where the user picks a workspace container and types a file name. initialize fills
 * both fields from the selection and the suggested name before any listener is attached. After
 * that, every edit of either field runs dialogChanged. It first passes the current container and
 * name to the callbacks and then runs the checks in order, ending with the path validator.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Function;
import com.alrarix.tools.utils.collect.Block;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * First page of the new-file wizards: the container (from the selection, or browsed) and the
 * name of the new file. The path is checked by the validator the wizard sets, and the callbacks
 * learn of every change of the container or name.
 */
public class FileNewWizardPage extends AbstractSelectionWizardPage {
	private Text containerText;
	private Text fileText;
	/**
	 * getFileName also returns this while the controls do not exist yet.
	 */
	private String suggestedFileName = ""; //$NON-NLS-1$
	/**
	 * dialogChanged calls the validator without a null check, so any replacement must be non-null.
	 */
	private Function<IPath, IStatus> filePathValidator = new BasicFilePathValidator();
	private Block<IContainer> containerCallback;
	private Block<String> filenameCallback;

	public FileNewWizardPage(ISelection selection, String title, String description) {
		super(selection, "fileNewWizardPage"); //$NON-NLS-1$
		setTitle(title);
		setDescription(description);
	}

	/**
	 * Takes effect only if called before createControl, because initialize copies it into the
	 * field once.
	 */
	public void setSuggestedFileName(String name) {
		this.suggestedFileName = name;
	}

	public void setFilePathValidator(Function<IPath, IStatus> validator) {
		this.filePathValidator = validator;
	}

	public void setContainerCallback(Block<IContainer> callback) {
		this.containerCallback = callback;
	}

	public void setFilenameCallback(Block<String> callback) {
		this.filenameCallback = callback;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		// There are three columns: label, text and Browse button. The file name text spans the
		// last two.
		container.setLayout(new GridLayout(3, false));

		new Label(container, SWT.NULL).setText("&Container:");
		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		containerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		new Label(container, SWT.NULL).setText("&File name:");
		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fileText.setLayoutData(gd);

		// Runs before the modify listeners are added, so these setText calls do not trigger
		// validation; the explicit dialogChanged below does that once.
		initialize();

		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		};
		containerText.addModifyListener(listener);
		fileText.addModifyListener(listener);

		dialogChanged();
		setControl(container);
	}

	/**
	 * The container is the selected container, or the parent of the selected file.
	 */
	private void initialize() {
		IResource res = getResourceFromSelection();
		if (res != null) {
			// When a file is selected, its parent folder becomes the container.
			IContainer container = (res instanceof IContainer) ? (IContainer) res : res.getParent();
			containerText.setText(container.getFullPath().toString());
		}
		fileText.setText(suggestedFileName);
	}

	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false, "Select new file container");
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// Only a single chosen entry is accepted, and it is read as a workspace Path.
			if (result != null && result.length == 1) {
				containerText.setText(((Path) result[0]).toString());
			}
		}
	}

	public IContainer getContainerResource() {
		IContainer result = null;
		// Before createControl, or while the field is empty, the result is null.
		if (containerText != null && containerText.getText().length() > 0) {
			// The text is resolved from the workspace root: "/proj/src" finds that folder, while a
			// missing path or a file gives null.
			IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(containerText.getText()));
			if (res instanceof IContainer) {
				result = (IContainer) res;
			}
		}
		return result;
	}

	public String getFileName() {
		return (fileText == null) ? suggestedFileName : fileText.getText();
	}

	private void dialogChanged() {
		IContainer container = getContainerResource();
		String fileName = getFileName();

		// The callbacks run before validation, so they also see invalid states, including a null
		// container.
		if (containerCallback != null) {
			containerCallback.apply(container);
		}
		if (filenameCallback != null) {
			filenameCallback.apply(fileName);
		}

		// Clears any warning left by an earlier check.
		setMessage(null);
		if (containerText.getText().length() == 0) {
			updateError("File container must be specified.");
		} else if (container == null || !container.isAccessible()) {
			updateError("File container must exist and be open.");
		} else if (fileName.length() == 0) {
			updateError("File name must be specified.");
		} else if (!new Path(fileName).isValidSegment(fileName)) {
			updateError("File name must be valid.");
		} else {
			// For example, container /proj/src and name a.mk are checked as /proj/src/a.mk.
			IStatus status = filePathValidator.apply(container.getFullPath().append(fileName));
			if (status.getSeverity() == IStatus.ERROR) {
				updateError(status.getMessage());
			} else {
				// The error is cleared before any warning is shown. Statuses other than ERROR or
				// WARNING leave the page with no message.
				updateError(null);
				if (status.getSeverity() == IStatus.WARNING) {
					setMessage(status.getMessage(), IMessageProvider.WARNING);
				}
			}
		}
	}
}
