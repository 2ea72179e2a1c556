/*
 * Property key strings for a project's OS and CPU selections. Not instantiable.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

public class QNXProjectTemplateConstants {

    public static final String OS_PROPERTY = "com.alrarix.QNXProject.os"; //$NON-NLS-1$
    public static final String CPU_PROPERTY = "com.alrarix.QNXProject.cpu"; //$NON-NLS-1$
    
    private QNXProjectTemplateConstants() {
    }
    
}
