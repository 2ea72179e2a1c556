/*
 * Supplies the image and text for each column of a target table owned by a TargetSelectionBlock.
 * It shifts the column index past optional leading columns: in checkbox mode the first column
 * holds the check box, and when the block supports connected status the next column shows a
 * connected or disconnected light. The columns after those show name, host name and the type's
 * short display name.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.internal.ui.Activator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DefaultTargetSelectionLableProvider extends LabelProvider implements ITableLabelProvider {

    TargetSelectionBlock targetSelectionBlock;

    public DefaultTargetSelectionLableProvider(TargetSelectionBlock targetSelectionBlock) {
        this.targetSelectionBlock = targetSelectionBlock;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        if (!targetSelectionBlock.supportsConnectedStatus()) {
            return null;
        }
        if (!(element instanceof ITarget)) {
            return null;
        }
        ITarget target = (ITarget) element;
        // in checkbox mode the first column holds the check box
        if (targetSelectionBlock.getMode() == TargetSelectionBlock.Mode.CHECKBOX) {
            columnIndex--;
        }
        // Example: in checkbox mode, table column 1 becomes 0 and gets a light image, while column
        // 0 becomes -1 and gets none.
        switch (columnIndex) {
        case 0:
            if (TargetConnectionStatus.CONNECTED.equals(target.getConnectionStatus())) {
                return Activator.getDefault().getImageRegistry().get("enabled_light"); //$NON-NLS-1$
            }
            return Activator.getDefault().getImageRegistry().get("disabled_light"); //$NON-NLS-1$
        default:
            return null;
        }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (!(element instanceof ITarget)) {
            return ""; //$NON-NLS-1$
        }
        ITarget target = (ITarget) element;
        // Example: with checkbox mode and status support, table column 2 shifts by two to 0 and
        // shows the name, and column 4 shifts to 2 and shows the type.
        if (targetSelectionBlock.getMode() == TargetSelectionBlock.Mode.CHECKBOX) {
            columnIndex--;
        }
        if (targetSelectionBlock.supportsConnectedStatus()) {
            columnIndex--;

        }
        switch (columnIndex) {
        case 0:
            return target.getName();
        case 1:
            return target.getHostname();
        case 2:
            return target.getType().getShortDisplayName();
        default:
            return ""; //$NON-NLS-1$
        }
    }
}
