/*
 * Supplies two debug-UI helpers. One builds the GDB shared-library search-path block, whose add
 * action opens a folder picker and appends the chosen folder if it is not already listed. The
 * other collects library search paths from the project's link tools for a platform and OS, running
 * the lookup under a busy cursor and logging any failure.
 */
package com.alrarix.tools.ide.qde.debug.internal.ui;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.builder.core.IBuildProperties;
import com.alrarix.tools.ide.builder.core.ICTarget;
import com.alrarix.tools.ide.builder.core.ITool;
import com.alrarix.tools.ide.builder.core.ITranslator;
import com.alrarix.tools.ide.qde.core.QdeBuildConfiguration;
import com.alrarix.tools.utils.ui.UIUtils;
import com.alrarix.tools.utils.ui.dialogs.FolderSelectionAdvancedDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;

import org.eclipse.cdt.debug.mi.internal.ui.SolibSearchPathBlock;
import org.eclipse.cdt.debug.mi.internal.ui.dialogfields.IListAdapter;
import org.eclipse.cdt.debug.mi.ui.IMILaunchConfigurationComponent;
import org.eclipse.cdt.debug.mi.ui.MIUIUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;

public class QdeDebugUIUtils {
	
	public static IMILaunchConfigurationComponent createGDBSolibBlock(IListAdapter solibHandler) {
		IMILaunchConfigurationComponent solibSearchPathBlock = new SolibSearchPathBlock(
				new String[]{Messages.getString("QdeDebugUIUtils.0")}, solibHandler) { //$NON-NLS-1$
					// Returns true only when a new path was appended; a cancelled dialog or an
					// already-listed path returns false.
					protected boolean addDirectory() {
						boolean changed = false;
						FolderSelectionAdvancedDialog dialog = new FolderSelectionAdvancedDialog(
								getShell(), QDEDebugUIPlugin.getDefault(),
								this.getClass().getName());
						if (dialog.open() != Window.OK) {
							return changed;
						}
						IPath result = new Path(dialog.getStringValue());

						// The contains check keeps the list free of duplicate folders.
						if (result != null && !contains(result)) {
							((SolibSearchPathListDialogField) getDirList()).addElement(result);
							changed = true;
						}
						return changed;
					}
		};
		
		return MIUIUtils.createGDBSolibBlock(solibSearchPathBlock, true, true);
	}
	
	public static IPath[] getLibraryPaths(final Shell shell, final IProject project, final String os, final String platform) {
		// A linked set drops paths repeated across linkers while keeping first-seen order.
		final Set<IPath> libs = Sets.newLinkedHashSet();
		
		// With a null project no lookup runs and an empty array is returned.
		if (project != null) {
			// showWhile runs the task before returning, so libs is filled by the time toArray
			// runs.
			BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {

				@Override
				public void run() {
					try {
						ICTarget activeTarget = QdeBuildConfiguration.getTarget(project, platform);
						ITool[] linkers = activeTarget.getBuildProperties(IBuildProperties.ID_TYPE_LINK, ITool.FILTER_BUILD);
						for (ITool linker : linkers) {
							ITranslator t = linker.getPlatform().getTranslator();
							// Each linker's paths, filtered by os, are passed through that
							// linker's platform translator before being collected.
							libs.addAll(t.getLibPaths(UIUtils.filterString(linker.getLibPaths(), os), 
									linker, ITranslator.TRANSLATE_DISCOVERED));
						}
					} catch (Exception e) {
						// Paths gathered before the exception stay in libs and are still returned.
						StringWriter trace = new StringWriter();
						e.printStackTrace(new PrintWriter(trace));
						QDEDebugUIPlugin.getDefault().log(trace.toString());
					}
				}
			});
		}
		return libs.toArray(new IPath[libs.size()]);
	}
}
