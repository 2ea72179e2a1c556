package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.FsysLaunchDialog;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Launches program on the target machine.
 */
public class FsysLaunchAction extends FsysSelectionListenerAction {
	/** Displayed in error dialog if launch fails. */
	private static final String TEXT_ERR_LAUNCH	= "FsysLaunchAction.err_launch"; //$NON-NLS-1$
	/**
	 * Set only by isApplicable(), so run() launches whatever file the last successful
	 * isApplicable() call accepted.
	 */
	FsysFileResource programToLaunch = null;
	
	/**
	 * @param viewer
	 */
	public FsysLaunchAction( StructuredViewer viewer ) {
		super( viewer, 17 );
	}

	/**
	 * @param viewer
	 * @param text
	 */
	public FsysLaunchAction( StructuredViewer viewer, String text ) {
		super( viewer, text, 17 );
	}

	/**
	 * @param viewer
	 * @param text
	 * @param image
	 */
	public FsysLaunchAction( StructuredViewer viewer, String text, ImageDescriptor image ) {
		super( viewer, text, image, 17 );
	}

	/**
	 * Applicable only to a single file resource whose stat info can be read and has an execute bit
	 * set.
	 */
	public boolean isApplicable() {
		if ( ! super.isApplicable()) {
			return false;
		}

		IFsysResource res = getSelection()[0];

		if ( ! ( res instanceof FsysFileResource )) {
			return false;
		}

		TargetStat	statInfo = null;

		try {
			statInfo = res.getStatInfo( false );
		} catch ( IOException ioe ) {
			return false;
		}

		// any of the execute permission bits
		if ( 0 != ( statInfo.mode & 0x0049 )) {
			// Cached here because run() takes no selection of its own.
			programToLaunch = (FsysFileResource) res;
			return true;
		}

		return false;
	}

	public void run() {
		launchRemote( getShell(), programToLaunch );
	}


	/**
	 * This is a static method to run any file of the <code>FsysFileResource</code> class.
	 * Called from the <code>run()</code> method of this action.
	 * @param shell	- parent shell for dialogs.
	 * @param program	- a program to run.
	 */
	
	public static void launchRemote( Shell shell, FsysFileResource program ) {
		TargetStat			statInfo = null;
		
		try {
			statInfo = program.getStatInfo( true );
			
			// Checked again because launchRemote is public and static and can be called with any
			// file; a non-executable file returns silently.
			if ( 0 == ( statInfo.mode & 0x0049 ) ) {
				//not executable
				return;
			}			
			
			FsysLaunchDialog ldlg = new FsysLaunchDialog( shell );
			if ( Dialog.CANCEL == ldlg.open() ) {
				return;
			}
			
			String sTargetName = program.getTarget().getName();
			String sProgramPath = program.getFullPath().toString();
			// Program name is the text after the last '/': "/usr/bin/ls" gives "ls", and the
			// config is named "(target)ls".
			String sProgramName = sProgramPath.substring( sProgramPath.lastIndexOf( '/' ) + 1 );

			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			
			ILaunchConfigurationType type = manager.getLaunchConfigurationType( "com.alrarix.tools.ide.qde.targetAppLaunch" ); //$NON-NLS-1$
			ILaunchConfigurationWorkingCopy wc = type.newInstance( null, new StringBuffer() 
							.append( '(' )
							.append( sTargetName )
							.append( ')' )
							.append( sProgramName )
							.toString());
			
			wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, sTargetName );
			wc.setAttribute( "org.eclipse.cdt.launch.PROGRAM_NAME", sProgramPath ); //$NON-NLS-1$
			wc.setAttribute( "org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", ldlg.getArgs() ); //$NON-NLS-1$

			wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_TARGET_APP_CREATE_CONSOLE, ldlg.getConsoleMode() );
			// Environment
			String[][] aEnvironment = ldlg.getEnvironment();
			// The count includes every dialog row, even those whose name is empty.
			wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_NUM_ENV_VARS, aEnvironment == null ? 0 : aEnvironment.length );
			for( int i = 0; aEnvironment != null && i < aEnvironment.length; i++ ) {
				String sName = aEnvironment[i][0];
				String sValue = aEnvironment[i][1];
				if( sName.length() > 0 ) {
					// Attribute indices follow the dialog row, so a skipped empty-named row leaves
					// a gap, e.g. NAME.0 then NAME.2.
					wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_ENV_NAME + "." + i, sName ); //$NON-NLS-1$
					wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_ENV_VALUE + "." + i, sValue ); //$NON-NLS-1$
				}
			}
			
			wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, ldlg.getTtyMode() ? "pickaptyforme" : "dontusethepty" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Now launch the load
			ILaunchConfiguration config = wc.doSave();
			// The working copy is saved as a launch configuration before it runs, in run mode
			// only.
			ILaunch launch = config.launch( ILaunchManager.RUN_MODE, null );
			if ( !ldlg.getConsoleMode() ) {
				// Without console mode the launch is removed from the launch manager right after
				// it starts.
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
		} catch ( java.io.IOException e ) {
			// IO and core failures both end up in the same error dialog under this plugin id.
			ErrorDialog.openError( shell, Messages.getString( "FsysLaunchAction.err_title" ), //$NON-NLS-1$
					Messages.getString( TEXT_ERR_LAUNCH ), 
					new Status( IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null ) ); //$NON-NLS-1$
		} catch( CoreException e1 ) {
			ErrorDialog.openError( shell, Messages.getString( "FsysLaunchAction.err_title" ), //$NON-NLS-1$
					Messages.getString( TEXT_ERR_LAUNCH ), 
					new Status( IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, e1.getMessage(), null ) ); //$NON-NLS-1$
        }
		
	}  // launchRemote


	/**
	 * Splits a string into arguments divided by spaces. Spaces inside an
	 * argument that starts with a quotation mark are not delimiters.
	 * @param argStr - string to extracts arguments from.
	 */

	private static String[] getArguments( String argStr ) {
		List 		args = new ArrayList();
		boolean		bQuotedParm = false;
		int			startTerm = 0;

		for ( int i = 0; i < argStr.length(); i++ ) {

			if ( '"' == argStr.charAt( i ) ) {
				// a quoted parm must start with quotation mark.
				// if there is no quotation mark at the beginning - thats a part of a parm
				if ( i == startTerm ) {
					bQuotedParm = true;
				} else if ( bQuotedParm ) {
					bQuotedParm = false;
				}
			} else if ( ' ' == argStr.charAt( i ) ) {
				// space outside parm is a delimiter
				if ( i == startTerm ) {
					// skip leading spaces
					startTerm++;
				} else if ( ! bQuotedParm ) {

					// strip the quotation marks of a quoted parm
					if ( ( '"' == argStr.charAt( startTerm ) ) 
					  && ( '"' == argStr.charAt( startTerm ) )
					) {
						args.add( argStr.substring( startTerm + 1, i - 1 ) );
					} else {
						args.add( argStr.substring( startTerm, i ) );
					}

					startTerm = i + 1;
				}
			}
		}

		// last parm that is not terminated by a space
		if ( startTerm < ( argStr.length() - 1) ) {
			args.add( argStr.substring( startTerm ) );
		}

		return (String[]) args.toArray( new String[ args.size() ] );
	} // getArguments()


} // class
