/*
 * Builds the packaging page of the release export wizard. The "Digital Signature" tab has a
 * signing checkbox and a link to the signing preference page; the "Advanced" tab holds extra
 * packaging options. It shares the ExportReleaseBuildDescriptor with the general page and keeps a
 * BBTBlockModel loaded from the project's tablet XML. Property-change listeners on the model keep
 * the widgets in step and reload the block model when the project changes. validatePage combines
 * the load status, the model's own validation and block-model validation for the release
 * configuration.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.xml.ui.dialogs.BBTBlockModel;
import com.alrarix.tools.ide.bbt.core.packaging.ExportReleaseBuildDescriptor;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Implements the "Packaging" page of the "Export Release Build" wizard.
 * 
 */
public class ExportReleasePackagingPage extends WizardPage {
   
   private final ExportReleaseBuildDescriptor model;
   private final BBTBlockModel bbt;
   
   private boolean pageInited;
   /**
    * Holds the failure from the last block-model load; setModelInput resets it to OK before each
    * load.
    */
   private IStatus inputStatus = Status.OK_STATUS;
   
   public ExportReleasePackagingPage(ExportReleaseBuildDescriptor model) {
      super("packaging", "Packaging Settings", null);
      this.model = model;
      this.bbt = new BBTBlockModel();
      setDescription("Specify the packaging settings to export a release build.");
   }
   
   @Override
   public void createControl(Composite parent) {
      UIFactory factory = UIFactory.on(parent, new Block<Object>() {
         @Override
         public void apply(Object input) {
            validatePage();
         }
      });
      
      factory.tabFolder();
      
      // The "Digital Signature" tab
      factory.tab("Digital Signature", 1);
      final Button signing = factory.checkbox("Enable digital signing", model.isSigningEnabled(),
         new Block<Boolean>() {
            @Override
            public void apply(Boolean input) {
               model.setSigningEnabled(input);
            }
         });
      
      UIFactory.hfill(factory.link(
         "Configure the keys and certificates via the BlackBerry <a>Signing</a> preference page.",
         new Block<String>() {
            @Override
            public void apply(String input) {
               PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(getShell(),
                  "com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage",
                  new String[] { "com.alrarix.ide.bbt.ui.preferences.SigningPreferencePage" }, null);
               dlg.open();
            }
         }));
      
      factory.pop();
      
      // The "Advanced" tab
      factory.tab("Advanced", 1);
      factory.label("Extra packaging options:");
      // SyncBlock pairs with the isApplying check in the extraPackagingOptions listener, so typing
      // is not echoed back into the same text field.
      final Text extras = factory.text(model.getExtraPackagingOptions(), new UIFactory.SyncBlock<String>() {
         @Override
         protected void doApply(String input) {
            model.setExtraPackagingOptions(input);
         }
      });
      
      factory.pop();
      
      setControl(factory.pop());
      // Runs before pageInited is set, so its validation shows a message only when forced.
      setModelInput();
      
      bbt.addListener(new Listener() {
         public void handleEvent(Event event) {
            validatePage();
         }
      });
      
      model.addPropertyChangeListener("project", new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            setModelInput();
         }
      });
      
      model.addPropertyChangeListener("signingEnabled", new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // Keeps the checkbox matching the model when signing is changed outside this page.
            signing.setSelection((Boolean) evt.getNewValue());
            validatePage();
         }
      });
      
      model.addPropertyChangeListener("extraPackagingOptions", new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (!UIFactory.SyncBlock.isApplying(extras)) {
               extras.setText((String) evt.getNewValue());
            }
         }
      });
      
      pageInited = true;
      validatePage();
   }
   
   /**
    * Passes null to setInput when there is no SDK or the SDK validator reports a non-OK status. A
    * CoreException is kept in inputStatus so validatePage can report it, and it is logged unless
    * its severity is CANCEL.
    */
   private void setModelInput() {
      inputStatus = Status.OK_STATUS;
      
      IBlackBerryTabletSDKDescriptor sdk = model.getSDK();
      IFile bbtXML = null;
      if (sdk != null && sdk.getValidator().validate().isOK()) {
         bbtXML = model.getBlackBerryTabletXML().getFile();
      }
      
      try {
         bbt.setInput(bbtXML, getControl());
      } catch (CoreException error) {
         inputStatus = error.getStatus();
         if (inputStatus.getSeverity() != Status.CANCEL) {
            BBTUIPlugin.error("Failed to initialize packaging options.", error);
         }
      }
      
      validatePage();
   }
   
   /**
    * Each check runs only while the status is below ERROR. The block-model status replaces the
    * current status only when it is strictly more severe, and then it is shown even before
    * pageInited. For example, a model WARNING followed by a block-model ERROR shows that error and
    * leaves the page incomplete.
    */
   private void validatePage() {
      IStatus status = inputStatus;
      boolean forceMessage = false;
      
      if (status.getSeverity() < Status.ERROR) {
         status = model.validate();
      }
      
      if (status.getSeverity() < Status.ERROR) {
         ICConfigurationDescription config = model.getReleaseConfig();
         // With no release configuration, the block model is validated with a null id.
         IStatus pkgStatus = bbt.validate(config == null ? null : config.getId());
         if (pkgStatus.getSeverity() > status.getSeverity()) {
            forceMessage = true;
            status = pkgStatus;
         }
      }
      
      if (pageInited || forceMessage) {
         if (status.isOK()) {
            setMessage(null, getMessageType());
         } else {
            setMessage(status.getMessage(), StatusUtil.toMessageProviderSeverity(status.getSeverity()));
         }
      }
      setPageComplete(status.getSeverity() < Status.ERROR);
   }
   
   // **** API called from the wizard ****
   
   void performFinish() throws CoreException {
      // Writes the block-model edits; a CoreException reaches the wizard's finish handling.
      bbt.save();
   }
   
   @Override
   public void dispose() {
      // Releases the block model before the page's own disposal.
      bbt.dispose();
      super.dispose();
   }
}
