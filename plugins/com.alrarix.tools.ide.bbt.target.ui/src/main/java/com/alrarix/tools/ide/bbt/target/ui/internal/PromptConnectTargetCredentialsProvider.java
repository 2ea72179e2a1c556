/*
 * Supplies target credentials by prompting the user with a login dialog on the UI thread. Each
 * entered password is checked by asking the SDK's bar deployer for the target's device info, and
 * accepted credentials are persisted. getCredentials hands the work to askAndSave through syncExec
 * and turns a cancelled dialog into OperationCanceledException.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.ITargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.ui.TargetLoginDialog;
import com.alrarix.tools.ide.bbt.core.BBTNativeSDK;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class PromptConnectTargetCredentialsProvider implements
        ITargetCredentialsProvider
{
    public ITargetCredentials getCredentials( final ITarget setting )
            throws OperationCanceledException
    {
        // The one-element array lets the anonymous Runnable pass its result out, because a local
        // variable captured by it must be final.
        final ITargetCredentials[] credentials = new ITargetCredentials[1];
        // syncExec blocks the calling thread until the dialog loop finishes on the display thread,
        // so the result is set before the check below. When called from the display thread itself,
        // it runs directly.
        PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable()
        {
            @Override
            public void run()
            {
                credentials[0] = askAndSave( setting );
            }
        } );

        // askAndSave returns null only when the dialog is cancelled, and that is reported to the
        // caller as cancellation rather than as empty credentials.
        if( credentials[0] == null )
        {
            throw new OperationCanceledException();
        }
        else
        {
            return credentials[0];
        }
    }

    public int getPriority()
    {
        return 5;
    }

    public int getMaximumAttempts()
    {
        return 5;
    }

    /**
     * asks user for password, validates, and saves it.
     * 
     * @param setting the target to log in to
     * @return the entered credentials, or null if the dialog was cancelled
     */
    public ITargetCredentials askAndSave( ITarget setting )
    {
        String errorMessage = null;
        ITargetCredentials credential = null;

        boolean stop = false;
        // Reopens the dialog until a password validates or the user cancels. Each retry shows the
        // previous validation error, so a wrong password never ends the loop by itself.
        while( !stop )
        {
            Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            TargetLoginDialog dlg = new TargetLoginDialog( setting.getName(),
                    activeShell, errorMessage );
            if( dlg.open() == Window.OK )
            {
                IStatus status = validatePassword( activeShell,
                        setting.getHostname(), dlg.getCredentials()
                                .getPassword() );
                if( status.isOK() )
                {
                    // Old persisted credentials are cleared before the new ones are stored, and
                    // the dialog's save flag decides whether the new ones are kept.
                    PersistedTargetCredentialsProvider.clearPersistedCredentials( setting );
                    PersistedTargetCredentialsProvider.setCredentials( setting,
                            dlg.getCredentials(), dlg.isSaveCredentials() );
                    credential = dlg.getCredentials();
                    stop = true;
                }
                else
                {
                    errorMessage = status.getMessage();
                }
            }
            else
            {
                credential = null;
                stop = true;
            }
        }

        return credential;
    }

    private static IStatus validatePassword( Shell shell, String hostName,
            String password )
    {
        IStatus status = Status.OK_STATUS;

        try
        {
            IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK( BBTNativeSDK.KIND, null );
            // If no SDK of this kind is registered, no check is made and any password is accepted.
            if( sdk != null )
            {
                // the password is validated by attempting to communicate with
                // target
                sdk.getBarDeployer()
                        .getDeviceInfo( hostName, password,
                                new NullProgressMonitor() );
            }
            status = Status.OK_STATUS;
        }
        catch( CoreException e )
        {
            // A CoreException from the device query becomes an error status, and the next dialog
            // shows its message.
            status = BBTTargetUI.createStatus( e.getMessage() );
        }

        return status;
    }
}
