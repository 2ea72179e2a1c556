/*
 * Native variant of the bar packager: it runs blackberry-nativepackager, adds no tool-specific
 * flags and always passes validation, so packageBar builds the command from the shared settings
 * alone.
 */
package com.alrarix.tools.bbt.core.packaging;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeBarPackager extends ExternalBarPackager {
    @Override
    protected String getToolName() {
        return "blackberry-nativepackager"; //$NON-NLS-1$
    }

    @Override
    protected Collection<String> getPackagerSpecificOptions() {
        return Collections.emptyList();
    }

    @Override
    protected IStatus validateOptions() {
        return Status.OK_STATUS;
    }
}
