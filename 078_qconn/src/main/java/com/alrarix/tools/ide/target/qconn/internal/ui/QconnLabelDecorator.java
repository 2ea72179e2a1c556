/*
 * Adds a warning suffix and a bottom-right overlay to target elements whose connection is live but
 * reports qconn as out of date. Plain target data elements are first adapted to IQconnConnection,
 * so both raw connections and model elements get decorated. The warning can be turned off per
 * target through a configuration attribute.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

public class QconnLabelDecorator extends LabelProvider implements
		ILightweightLabelDecorator {
	public void decorate(Object element, IDecoration decoration) {
        // Reassigning element lets the single instanceof check below handle both cases; if the
        // adapter yields null the check fails and nothing is decorated.
        if(element instanceof ITargetDataElement){
            element = ((ITargetDataElement)element).getAdapter(IQconnConnection.class);
        }
		if(element instanceof IQconnConnection){
            IQconnConnection connection = (IQconnConnection)element;
            if(connection.isConnected()){
                if(connection.isQconnOutofDate()){
                    // The attribute defaults to "true", so the warning shows unless turned off;
                    // Boolean.valueOf treats any text other than a case-insensitive "true", such
                    // as "no", as false.
                    if(Boolean.valueOf(connection.getTargetConfiguration().getAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning","true"))){
                        decoration.addSuffix(" (qconn out of date - see target properties)");
                        decoration.addOverlay(TargetImages.getImageDescriptor("IMAGE_OVR_WARNIG"),IDecoration.BOTTOM_RIGHT);
                    }
                }
            }
        }
	}

}
