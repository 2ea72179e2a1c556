package com.alrarix.tools.ide.bbt.target.ui.internal;

import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.ide.bbt.target.core.IBBTTargetConstants;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.RIMNETCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.actions.ConnectBBTTargetAction;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetBlock;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetPropertyPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;

public class BBTTargetPropertyPage extends QconnTargetPropertyPage implements BBTTargetBlock.IBBTTargetBlockParent {

    public static String PAGE_ID = "com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetPropertyPage";

    /**
     * true shows the debug token button. This page is the parent that the button asks to apply
     * pending changes.
     */
    public QconnTargetBlock createQconnTargetBlock() {
        return new BBTTargetBlock(this, true);
    }

    @Override
    public void setTargetConfigurationChanges(QconnTargetConfigurationWorkingCopy config) throws CoreException {
        super.setTargetConfigurationChanges(config);

        BBTTargetBlock block = (BBTTargetBlock) targetBlock;
        BBTTargetDescriptor descriptor = (BBTTargetDescriptor) config.getDescriptor();

        // Apply the password
        String password = block.getPassword();
        // password is null only if isValid() never ran. In that case null credentials are passed
        // on.
        TargetCredentials credentials = null;
        if (password != null) {
            credentials = new TargetCredentials(password);
        }
        PersistedTargetCredentialsProvider.setCredentials(descriptor, credentials, block.isSavePassword());

        // The root attributes are written only when the block built its root group. The RTAS
        // password goes to its credentials provider, not into a configuration attribute.
        if (block.isRootConfigurationEnabled()) {
            // The root configuration checkbox
            config.setAttribute(IBBTTargetConstants.ROOT, Boolean.toString(block.isRoot()));

            // The RTAS server
            config.setAttribute(IBBTTargetConstants.RTAS_SERVER, block.getRTASServer());

            // The RTAS user
            config.setAttribute(IBBTTargetConstants.RTAS_USER, block.getRTASUser());

            // The RTAS password
            RIMNETCredentialsProvider.INSTANCE.setCredentials((BBTTargetDescriptor) config.getDescriptor(),
                    block.getRTASPassword());

        }
    }

    public void updateComplete(QconnTargetDescriptor descriptor, boolean hasChanged) {

        if (descriptor instanceof BBTTargetDescriptor) {
            BBTTargetDescriptor bbtDescriptor = (BBTTargetDescriptor) descriptor;
            BBTTargetBlock block = (BBTTargetBlock) targetBlock;

            // Update our target block with what the user configured
            block.updateDescriptor(bbtDescriptor);

            if (hasChanged) {

                // The user connected to the target and changed the configuration,
                // so we can safely assume they want to establish the configuration
                // that they specified, even if the targets are already connected
                ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry()
                        .getConnectionByName(bbtDescriptor.getName());
                // No action is taken if no registered connection has this target's name.
                if (connection != null) {

                    BBTTargetDescriptor connectedDescriptor = (BBTTargetDescriptor) ((BBTTargetConfiguration) connection.getTargetConfiguration())
                            .getDescriptor();
                    // The new hostname is copied onto the live connection's descriptor before
                    // reconnecting, so the reconnect uses it.
                    connectedDescriptor.setQconnHostName(descriptor.getQconnHostName());

                    if (connection.isConnected()) {
                        // Close the connection if it is still open
                        new ConnectBBTTargetAction(getShell(), connection, false).run();
                    }
                    // Re-connect to the target
                    new ConnectBBTTargetAction(getShell(), connection, true).run();
                }
            }
        }
    }

    protected boolean showConnectionProperties() {
        return false;
    }

    @Override
    public boolean promptAndApplyChanges() {
        // If there are user changes that are unapplied, ask the user
        // if they want to
        // apply them and proceed or if they want to cancel their operation.
        if (targetBlock.hasChanged()) {
            // Returns performOk()'s result when the user agrees, false when they decline, and true
            // when there is nothing to apply.
            boolean openQuestion = MessageDialog
                    .openQuestion(targetBlock.getShell(), "Would you like to proceed?",
                            "Before proceeding you must apply your unsaved changes. Would you like to proceed?");
            if (openQuestion) {
                return performOk();
            }
            return false;
        }
        return true;
    }
}
