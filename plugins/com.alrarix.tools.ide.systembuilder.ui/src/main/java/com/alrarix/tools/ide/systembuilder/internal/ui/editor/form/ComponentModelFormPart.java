/*
 * Component tree section that adds three radio toolbar buttons for the categorized, file-system
 * and build-file views. The chosen ComponentTreeDisplayMode is held in displayMode, which starts
 * as CATEGORIZED. Switching reconfigures the viewer's providers and reports the mode to the site's
 * action bar contributor when one is present.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.form;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentTreeActionBarContributor;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComponentModelFormPart extends EditorComponentModelFormPart {

    
    private ComponentTreeDisplayMode displayMode;
    
    public ComponentModelFormPart(Composite parent, FormToolkit toolkit, int sectionFlags) {
        super(parent, toolkit, sectionFlags);
        this.displayMode = ComponentTreeDisplayMode.CATEGORIZED;
    }

    public ComponentTreeDisplayMode getDisplayMode() {
        return this.displayMode;
    }
    
    protected List<? extends IContributionItem> createToolbarActions() {
        // Inherited items come first; separator adds a divider only if there are any, so with none
        // inherited the list holds just the three mode actions.
        List<IContributionItem> result = Lists.newArrayListWithExpectedSize(3);
        result.addAll(super.createToolbarActions());
        separator(result);
        contribute(result,
                new DisplayModeAction(UIPlugin.getImageDescriptor("$nl$/icons/full/ctool16/model_view.gif"), ComponentTreeDisplayMode.CATEGORIZED,
                        "Categorized view of the image contents"),
                new DisplayModeAction(UIPlugin.getImageDescriptor("$nl$/icons/full/ctool16/filesystem_view.gif"), ComponentTreeDisplayMode.FILESYSTEM,
                        "File system view of the image contents"),
                new DisplayModeAction(UIPlugin.getImageDescriptor("$nl$/icons/full/ctool16/physical_view.gif"), ComponentTreeDisplayMode.BUILDFILE,
                        "Build file view of the image contents"));
        // Reports the starting mode while the toolbar is being built, before any switch by the
        // user.
        notifyDisplayMode();
        return result;
    }

    void setDisplayMode(ComponentTreeDisplayMode mode) {
        this.displayMode = mode;
        // The field is updated first and finally reports the new mode even if configure throws, so
        // the contributor always hears the value now held in displayMode.
        try {
            mode.configure(getViewer(), getSite(), getAdapterFactory());
        } finally {
            notifyDisplayMode();
        }
    }
    
    private void notifyDisplayMode() {
        IComponentTreeActionBarContributor contrib = getSite().getComponentTreeActionBarContributor();
        if (contrib != null) {
            contrib.updateDisplayMode(displayMode);
        }
    }
    
    
    private class DisplayModeAction extends Action {
        private final ComponentTreeDisplayMode mode;
        
        DisplayModeAction(ImageDescriptor image, ComponentTreeDisplayMode mode, String description) {
            super(null, Action.AS_RADIO_BUTTON);
            setImageDescriptor(image);
            setToolTipText(description);
            this.mode = mode;
            // These actions are built inside createToolbarActions, so the button for the current
            // mode starts checked.
            if (displayMode == mode) {
                setChecked(true);
            }
        }
        
        public void run() {
            setDisplayMode(this.mode);
        }
    }
}
