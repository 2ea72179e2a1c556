/*
 * Placeholder details page showing a Properties section with a note that nothing with properties
 * is selected. ComponentDetailsProvider returns it for any selection that does not resolve to an
 * EObject; it ignores selection changes, so its content stays fixed.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class BlankPropertiesPage extends AbstractFormPart implements IDetailsPage {
    private Section contents;

    /**
     * The toolkit comes from getManagedForm, so the page must already be initialized with a
     * managed form. The empty client composite gives the section a body under its description.
     */
    public void createContents(Composite parent) {
        parent.setLayout(new FillLayout());
        FormToolkit toolkit = getManagedForm().getToolkit();
        contents = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        contents.setText("Properties");
        contents.setDescription("No selection or selected object has no properties.");
        contents.setLayout(new FillLayout());
        Composite client = toolkit.createComposite(contents);
        client.setLayout(new GridLayout());
        contents.setClient(client);
    }

    public void selectionChanged(IFormPart part, ISelection selection) {}
}
