/*
 * Wizard page that shows an editable properties form for the file the add operation will insert.
 * Whenever the operation reports a change to a non-component element type, the page creates a
 * fresh model file with that type's attributes. It stores the file on the operation and selects it
 * in the managed form, so the details part builds the matching properties page.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentDetailsProvider;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.ManagedForm;

/**
 * A custom wizard page in which we display the properties for the file being added to the
 * system builder manifest file.
 */
public class FilePropertiesPage extends WizardPage {

	/**
	 * Shared with the other wizard pages. It supplies the editing domain and receives the file
	 * built here.
	 */
	private final AddComponentsOperation operation;

	private DetailsPart detailsPart;

	private ManagedForm managedForm;

	public FilePropertiesPage(AddComponentsOperation operation) {
		super("filePropertiesPage");
		this.operation = operation;

		setTitle("File Properties");
		setDescription("Edit the properties of the file included in the build file.");
	}

	@Override
	public void createControl(Composite parent) {
		final ManagedForm managedForm = new ManagedForm(parent);
		this.managedForm = managedForm;
		// A do-nothing part, used only as the source of the selection events fired below.
		final IFormPart dummy = new AbstractFormPart() {};

		// Create the details part for the File
		Composite formBody = managedForm.getForm().getBody();
		formBody.setLayout(new FillLayout());

		detailsPart = new DetailsPart(managedForm, formBody, SWT.NONE);
		// At most one details page is kept.
		detailsPart.setPageLimit(1);
		detailsPart.setPageProvider(createPropertiesProvider());
		managedForm.addPart(detailsPart);

		operation.addListener(new AddComponentsOperation.IListener() {
			public void operationChanged(AddComponentsOperation.ChangedEvent event) {
				switch (event.getType()) {
				case 1: // element type changed
					ElementType type = operation.getElementType();
					// A component needs no file properties, so the previous file and the form
					// selection are left unchanged.
					if (!type.isComponent()) {
						File newFile = SystemFactory.eINSTANCE.createFile(type.binaryKind(), null);
						// createFile is given only the binary kind. The type kind is applied
						// afterwards, and only when it is not FILE: SYMLINK sets LINK, while
						// EXECUTABLE keeps FILE.
						if (type.typeKind() != TypeKind.FILE) {
							newFile.setType(type.typeKind());
						}
						operation.setFile(newFile);
						// Selecting the new file makes the details part show its properties.
						managedForm.fireSelectionChanged(dummy, new StructuredSelection(newFile));
					}
					break;
				default:
					break;
				}
			}
		});

		setControl(managedForm.getForm());
	}

	@Override
	public void dispose() {
		// The managed form is disposed before the superclass dispose, and the field is cleared so
		// a second call skips this step.
		if (managedForm != null) {
			managedForm.dispose();
			managedForm = null;
		}
		super.dispose();
	}

	private IDetailsPageProvider createPropertiesProvider() {
		return new ComponentDetailsProvider(operation.getEditingDomain());
	}
}
