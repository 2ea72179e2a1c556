/*
 * Expandable Actions section that lists IAction objects as image hyperlinks in a single column.
 * createContents must run before addAction, since it sets up the toolkit, the body composite and
 * the shared LinkListener that addAction uses. Each link stores its action as href; clicking runs
 * the action when enabled and shows an error dialog otherwise. Images made from action descriptors
 * live in a private ImageRegistry that is disposed with the part.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class ActionsPart extends SectionPart {

    private LinkListener linkListener;
    private FormToolkit toolkit;
    private Composite body;
    private final ImageRegistry images;

    public ActionsPart(Composite parent, FormEditor editor) {
        super(parent, editor.getToolkit(),
                ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR);
        images = new ImageRegistry();
        getSection().setText("Actions");
    }

    public void createContents(FormToolkit toolkit) {
        this.toolkit = toolkit;
        linkListener = new LinkListener();
        Section section = getSection();
        body = toolkit.createComposite(section);
        section.setClient(body);
        body.setLayout(new GridLayout(1, false));
    }

    public void addAction(IAction action) {
        ImageHyperlink link = toolkit.createImageHyperlink(body, SWT.WRAP);
        link.setText(action.getText());
        link.setToolTipText(action.getToolTipText());
        // Keyed by the action's identity hash, so adding the same action instance again reuses its
        // registered image instead of registering the descriptor a second time.
        String imageKey = String.valueOf(System.identityHashCode(action));
        Image image = images.get(imageKey);
        // When the action has no descriptor, image stays null and the link shows text only.
        if (image == null) {
            ImageDescriptor imgDesc = action.getImageDescriptor();
            if (imgDesc != null) {
                images.put(imageKey, imgDesc);
                image = images.get(imageKey);
            }
        }
        link.setImage(image);
        link.setHref(action);
        link.addHyperlinkListener(linkListener);
    }
    
    @Override
    public void dispose() {
        // finally makes sure super.dispose runs even if disposing the registry throws.
        try {
            images.dispose();
        } finally {
            super.dispose();
        }
    }

    private final class LinkListener extends HyperlinkAdapter {
        public void linkActivated(HyperlinkEvent event) {
            // addAction stores the action itself as href, so the cast holds for the links it
            // creates.
            IAction action = (IAction) event.getHref();
            if (action.isEnabled()) {
                action.run();
            } else {
                MessageDialog.openError(
                        getSection().getShell(), 
                        "Action Not Available", 
                        "This action is currently unavailable.");
            }
        }
    }
}
