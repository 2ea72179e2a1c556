/*
 * Builds the launch-configuration tabs for file transfers: a File Transfer tab followed by
 * CommonTabLite. The File Transfer tab keeps the whole transfer list in one string attribute,
 * FILE_TRANSFER_LIST. It reads that attribute with FileTransferLaunchDelegate.parseList in
 * initializeFrom and writes it with createVar in performApply. In between, its
 * FileTransferComposite holds the list.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import java.util.List;

import org.eclipse.cdt.launch.ui.CommonTabLite;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FileTransferTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	static class FileTransferTab extends AbstractLaunchConfigurationTab {
		FileTransferComposite comp;

		public void createControl(Composite parent) {
			// Each change in the composite calls updateLaunchConfigurationDialog, so the launch
			// dialog refreshes after edits.
			comp = new FileTransferComposite(parent, SWT.NONE) {
				@Override
				protected void updateParentControl() {
					updateLaunchConfigurationDialog();
				}
			};
			setControl(comp);			
		}

		/**
		 * Writes nothing, so a new configuration has no attribute and initializeFrom reads the
		 * empty default.
		 */
		public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
			
		}

		public void initializeFrom(ILaunchConfiguration configuration) {
			try {
				// A missing attribute yields an empty string, which is passed on to parseList.
				String attribute = configuration.getAttribute(FileTransferLaunchDelegate.FILE_TRANSFER_LIST, "");
				List<FileTransferObject> list = FileTransferLaunchDelegate.parseList(attribute);
				// If reading the attribute throws, setInput is skipped and the composite keeps its
				// previous input.
				comp.setInput(list);				
			} catch (CoreException e) {				
			}

		}

		public void performApply(ILaunchConfigurationWorkingCopy configuration) {
			// The composite's current list replaces the stored attribute as a whole.
			List<FileTransferObject> list = comp.getResult();
			String encoded = FileTransferLaunchDelegate.createVar(list);
            configuration.setAttribute(FileTransferLaunchDelegate.FILE_TRANSFER_LIST, encoded);
		}

		public String getName() {
			return "File Transfer";
		}
		
	}
	

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new FileTransferTab(),
				new CommonTabLite()				
		};
		setTabs(tabs);
	}

}
