package com.alrarix.tools.bbt.internal.ui.utils;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Contains utilities to display information regarding target detection settings.
 */
public class TargetDetectionUIUtil {

    /**
     * Returns the target detection information text.
     * 
     * @return target detection information text, or <code>null</code> for no information string applicable, e.g. all detection on.
     */
    public static String getDetectionInfo() {
        // Text is only produced when at least one type has detection turned off.
        if (!isDetectionEnabledAll()) {
            String devices = null;

            List<TargetType> types = getDetectionTargetTypes();
            for (int i = 0; i < types.size(); i++) {
                if (i == 0) {
                    devices = types.get(i).getShortDisplayName();
                } else {
                    // Builds the list pairwise: for A, B, C it is join(A, B), then joinAnd(that,
                    // C). With every type disabled, devices stays null.
                    devices = NLS.bind(i == types.size() - 1 ? Messages.TargetDetectionUIUtil_joinAnd : Messages.TargetDetectionUIUtil_join, devices, types.get(i).getShortDisplayName());
                }
            }

            return NLS.bind(Messages.TargetDetectionUIUtil_autoDiscoveryInfo, devices);
        }

        return null;
    }

    /**
     * Sets up an info decorator if applicable:
     * If target auto-detection is disabled for a given target type, then info text will be generated in the decoration.
     * 
     * @return The (info) <code>ControlDecoration</code> that has been applied, or <code>null</code> for no decoration applied.
     */
    public static ControlDecoration addControlDecorationInfo(Control control, int position, Composite parent) {
        // No decoration is created when all detection is on, so callers must handle null.
        String info = getDetectionInfo();
        if (info != null) {
            ControlDecoration infoDecoration = new ControlDecoration(control, position, parent);
            infoDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
            infoDecoration.setDescriptionText(info);
            infoDecoration.show();
            return infoDecoration;
        }

        return null;
    }

    /**
     * Returns <code>true</code> if auto-detection is enabled for all supported target types.
     * 
     * @return flag
     */
    private static boolean isDetectionEnabledAll() {
        // UNKNOWN is skipped here and in getDetectionTargetTypes, so it never affects the result.
        for (TargetType type : TargetType.values()) {
            if (type != TargetType.UNKNOWN) {
                if (!ITargetDetectorRegistry.INSTANCE.isDetectionEnabled(type)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the types for which target detection is enabled.
     * 
     * @return target types
     */
    private static List<TargetType> getDetectionTargetTypes() {
        List<TargetType> result = new ArrayList<TargetType>();

        // Result keeps TargetType declaration order, which sets the order of names in the info
        // text.
        for (TargetType type : TargetType.values()) {
            if (type != TargetType.UNKNOWN) {
                if (ITargetDetectorRegistry.INSTANCE.isDetectionEnabled(type)) {
                    result.add(type);
                }
            }
        }

        return result;
    }
}
