package com.alrarix.tools.ide.qde.ui.launch;

import org.eclipse.debug.ui.EnvironmentTab;

/**
 * The environment of the program started on the target: the variables are kept in the launch
 * configuration's environment attribute and handed to the target when the program starts.
 */
public class QnxEnvironmentTab extends EnvironmentTab {
}
