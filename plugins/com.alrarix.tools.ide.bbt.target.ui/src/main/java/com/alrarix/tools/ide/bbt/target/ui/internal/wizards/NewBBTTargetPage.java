/*
 * Wizard page that creates a target from the host name, password and optional root settings in a
 * BBTTargetBlock, after first pairing with the device. finish() calls pair(), which resolves and
 * checks the typed host in a cancelable background operation and stores the result in
 * resolvedHostname. From then on getHostname() returns the resolved name, so
 * createTargetConfiguration records the resolved host rather than the typed one. If pairing or
 * field validation sets an error message, finish() returns false and the wizard stays open.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.wizards;

import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.IBBTTargetConstants;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetCore;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.bbt.target.core.internal.RIMNETCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetBlock;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetBlock;
import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class NewBBTTargetPage extends AbstractNewTargetPage {
   /**
    * Null until a pairing run resolves the host; left unchanged when resolution throws, and reset
    * to null when validation fails after pairing.
    */
   private String resolvedHostname;

   public NewBBTTargetPage() {
      super("New BlackBerry Target", 
            "New BlackBerry Target",
            "Please specify the details of your BlackBerry target.");
   }

   public QconnTargetBlock createQconnTargetBlock() {
      return new BBTTargetBlock(null, false);
   }

   protected String getPassword() {
      return ((BBTTargetBlock)targetBlock).getPassword();
   }
   
   /**
    * Falls back to the typed host name while no resolved name exists.
    */
   @Override
   public String getHostname() {
      if (resolvedHostname == null) {
         return super.getHostname();
      }
      return resolvedHostname;
   }
   
   protected void pair() {
      // Reads the typed value through super, so pairing again never starts from a previously
      // resolved name.
      final String hostname = super.getHostname();
      final String password = getPassword();
      
      // The anonymous runnable cannot assign captured locals, so it reports through this array:
      // index 0 holds an error and index 1 an informational message; whichever stays null clears
      // that message below.
      final String[] messages = new String[2];
      
      IRunnableWithProgress op = new IRunnableWithProgress() {
         public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
               resolvedHostname = BBTTargetUtil.resolveTargetHostAndCheck(hostname, password, monitor);
               messages[1] = "Paired with " + getHostname();
            } catch (UnknownHostException e1) {
               messages[0] = e1.getMessage() + ": " + hostname;
            } catch (CoreException e) {
               messages[0] = e.getMessage();
            }
         }
      };
      
      try {
         // Forked and cancelable; cancelling surfaces as InterruptedException and leaves the page
         // with a "cancelled" error.
         getContainer().run(true, true, op);
         setErrorMessage(messages[0]);
         setMessage(messages[1]);
      } catch (InvocationTargetException e) {
         e.printStackTrace();
         setErrorMessage("Pairing failed: " + (e.getCause() != null ? e.getCause() : e));
      } catch (InterruptedException e) {
         e.printStackTrace();
         setErrorMessage("Pairing cancelled");
      }
   }
   
   @Override
   public boolean finish() {
      ITargetProviderRegistry.INSTANCE.getProvider();
      
      pair();
      
      // A failed or cancelled pairing aborts finish before field validation.
      if (getErrorMessage() != null) {
         return false;
      }
      
      validateFields();
      if (getErrorMessage() != null) {
         // Dropping the resolved name makes getHostname show the typed value again until the next
         // successful pairing.
         resolvedHostname = null;
         return false;
      }
      
      return super.finish();
   }
   
   public ITargetConfigurationWorkingCopy createTargetConfiguration(IProject project) throws CoreException {
      BBTTargetBlock block = (BBTTargetBlock)targetBlock;
      QconnTargetConfigurationWorkingCopy config = QConnCorePlugin.getDefault().createQconnTarget(project, "com.alrarix.tools.ide.bbt.target.core.nature"); //$NON-NLS-1$

      config.setAttribute(IQconnTargetConfigurationConstants.HOSTNAME, getHostname());
      config.setAttribute(IQconnTargetConfigurationConstants.PORT, getPort());
      config.setAttribute(IQconnTargetConfigurationConstants.TARGET_TMPDIR, "/var/tmp"); //$NON-NLS-1$
      
      String password = block.getPassword();
      
      // With no password, null credentials are stored, together with the block's save-password
      // flag.
      TargetCredentials credentials = null;
      if (password != null) {
         credentials = new TargetCredentials(password);
      }
      
      PersistedTargetCredentialsProvider.setCredentials((BBTTargetDescriptor) config.getDescriptor(), credentials, block.isSavePassword());

      // Root and server settings are written only when the block enables them; otherwise these
      // attributes stay unset.
      if (block.isRootConfigurationEnabled()) {

         config.setAttribute(IBBTTargetConstants.ROOT, Boolean.toString(block.isRoot()));
         config.setAttribute(IBBTTargetConstants.RTAS_SERVER, block.getRTASServer());
         config.setAttribute(IBBTTargetConstants.RTAS_USER, block.getRTASUser());
         RIMNETCredentialsProvider.INSTANCE.setCredentials((BBTTargetDescriptor) config.getDescriptor(), block.getRTASPassword());
      }
      
      // Key path comes from the preference store, defaulting to the preferences' default path;
      // keys are generated there only when no file exists at that path.
      String path = BBTTargetCore.getDefault().getPreferenceStore().get("BBTOS_TARGET_SSH_KEY_PREF", BBTTargetPreferences.getDefaultSSHKeyPath()); //$NON-NLS-1$
      if ((path != null) && !(new File(path)).exists()) {
         BBTTargetUIUtil.generateKeys(getShell(), Path.fromOSString(path));
      }
      
      return config;
   }

}
