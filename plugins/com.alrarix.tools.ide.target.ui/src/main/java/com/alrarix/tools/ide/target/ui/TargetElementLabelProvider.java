/*
 * Supplies the images, text and colors that a JFace viewer shows for target model elements,
 * choosing by element type: system, process or thread. Disconnected systems and processes with
 * failed refreshes get overlaid image variants built from the base image and fetched through the
 * plugin's image registry. Text joins the name with the host, PID or thread ID. Foreground color
 * flags failed refreshes. The colors are created in the constructor and released in dispose(), so
 * the provider must be disposed once and not used afterwards.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.internal.ui.ImageDescriptorRegistry;
import com.alrarix.tools.ide.target.internal.ui.TargetImageDescriptor;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class TargetElementLabelProvider
    extends LabelProvider 
    implements IColorProvider {

    private ImageDescriptorRegistry fRegistry;
    private Color black;
    private Color gray;
    private Color red;
    
    /**
     * Constructor for TargetElementLabelProvider.
     */
    public TargetElementLabelProvider() {
        super();
        fRegistry = TargetUIPlugin.getImageDescriptorRegistry();
        // Created with a null device, so these use the default display; this provider owns them.
        black = new org.eclipse.swt.graphics.Color(null, 0, 0, 0);
        gray = new org.eclipse.swt.graphics.Color(null, 128, 128, 128);
        red = new org.eclipse.swt.graphics.Color(null, 255, 0, 0);

    }

    /*
     * @see ILabelProvider#getImage(Object)
     */
    public Image getImage(Object element) {
        try {
        if (element instanceof ITargetDataElement) {
            ITargetDataElement tElem = (ITargetDataElement)element;
            // A connected system gets the plain target image, and a disconnected one gets an
            // overlaid variant of the same image.
            if (tElem.getType() == ITargetElement.TYPE_SYS) {
                if (tElem.getTargetModel().getConnection().isConnected()) {
                    return TargetImages.getImage("IMAGE_TARGET");
                } else {
                    // disconnected target: overlay on the target image
                    ImageDescriptor desc = TargetImages.getImageDescriptor("IMAGE_TARGET");
                    return fRegistry.get(new TargetImageDescriptor(desc, 2, null));
                }
            } else if (tElem.getType() == ITargetElement.TYPE_PROC) {
                // A process with no failed refresh keys gets the plain image, and any failed key
                // switches it to the overlaid variant.
                if (tElem.getFailedRefreshKeys().length == 0) {
                    return TargetImages.getImage("IMAGE_PROCESS");
                } else {
                    // failed refresh: overlay on the process image
                    ImageDescriptor desc = TargetImages.getImageDescriptor("IMAGE_PROCESS");
                    return fRegistry.get(new TargetImageDescriptor(desc, 1, null));
                }
            }
        }
        } catch (Exception e) {
            // Any exception while querying the model is printed, and the element falls through to
            // the default image, as threads and other types do.
            e.printStackTrace();
        }
        return super.getImage(element);
    }

    /*
     * @see ILabelProvider#getText(Object)
     */
    public String getText(Object element) {
        if (element instanceof ITargetDataElement && ((ITargetDataElement)element).getType() == ITargetElement.TYPE_SYS) {
            ITargetDataElement system = (ITargetDataElement)element;
            String srcname = system.getName();
            String hostname = SystemHelper.getHostName(system);
            // A null name or host name gives "??" instead of a partial label.
            if (srcname == null || hostname == null)
                return "??";
            if (!system.getTargetModel().getConnection().isConnected()) {
                // Example: name "board", host "lab1", disconnected gives "board (lab1
                // not-connected)"; an empty host gives "board (not-connected)" when disconnected
                // and just "board" when connected.
                if (hostname.length() == 0) {
                    hostname = "not-connected";
                } else {
                    hostname += " not-connected";
                }
            }
            if (hostname.length() > 0)
                hostname = " (" + hostname + ")";
            return srcname + hostname;
        } else if (element instanceof ITargetDataElement && ((ITargetDataElement)element).getType() == ITargetElement.TYPE_PROC) {
            ITargetDataElement process = (ITargetDataElement)element;
            // Example: short name "init" with PID 1 gives "init (1)".
            return ProcessHelper.getShortName(process) + " (" + ProcessHelper.getPid(process) + ")";
        } else if (element instanceof ITargetDataElement && ((ITargetDataElement)element).getType() == ITargetElement.TYPE_THREAD) {
            ITargetDataElement thread = (ITargetDataElement)element;
            return "Thread " + ThreadHelper.getTid(thread);
        }
        // Elements that are not target data elements, or of another type, get an empty label.
        return "";
    }

    /**
     * @see IColorProvider#getBackground(Object)
     */
    public Color getBackground(Object element) {
        // Null leaves the viewer's default background.
        return null;
    }

    /**
     * @see IBaseLabelProvider#dispose()
     */
    public void dispose() {
        // These were allocated in the constructor and are not freed elsewhere, so they are
        // released here.
        black.dispose();
        gray.dispose();
        red.dispose();
        super.dispose();
    }

    /**
     * @see IColorProvider#getForeground(Object)
     */
    public Color getForeground(Object element) {
        if (element instanceof ITargetDataElement) {
            ITargetDataElement tElem = (ITargetDataElement)element;
            // Only non-system elements with failed refresh keys turn red; systems stay black even
            // after a failed refresh, as do all other elements.
            if ((tElem.getType() != ITargetElement.TYPE_SYS) 
                && tElem.getFailedRefreshKeys().length > 0) {
                return red;
            }
        }
        return black;
    }        
}
