/*
 * Collects what is needed to register the RIM signing key: an RDK CSJ path and a password
 * confirmation (both only while the key is unregistered), a debug token CSJ path, a PIN, the CSK
 * password, a save-credentials flag, a generate-certificate flag and, when showDevCert is set, a
 * developer certificate. Each edit runs update(), which copies widget text into fields, checks
 * them in a fixed order, shows the first error and enables OK only when there is none. The getters
 * return the fields as of the last update() and are meant to be read once the dialog closes.
 * updateCSJPaths fills the sibling RDK or PBDT path by swapping name tokens.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.internal.core.signing.PersistedSigningCredentialsProvider;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog requesting the user to enter the fields needed to register the RIM signing key.
 * If the RIM key is not registered yet, the user also selects the RDK CSJ file and
 * confirms the password for the encryption key.
 * 
 */
public class RegisterRimKeyDialog extends TitleAreaDialog
{
	/**
	 * Both tokens are swapped by String.replace over the whole path, so every occurrence is
	 * replaced, directory names included; for example "C:/keys/RDK-42.csj" becomes
	 * "C:/keys/PBDT-42.csj".
	 */
	private static final String PBDT = "PBDT";
	private static final String RDK = "RDK";
	
    /** Generated field. */
    private java.lang.String rdkCSJPath;
    
    /** Generated field. */
    private java.lang.String debugTokenCSJPath;

    /** Generated field. */
    private String pin;

    /** Generated field. */
    private String password;
    
    /** Generated field. */
    private boolean saveCredentials;
    
    /** Generated field. */
	private boolean generateDevCert;

    /** Generated field. */
    private Text rdkCSJPathText;

    /** Generated field. */
    private Text debugTokenCSJPathText;

    /** Generated field. */
    private Text pinText;

    /** Generated field. */
    private Text passwordText;
    
    /** Generated field. */
    private Text confirmPasswordText;
    
    /** Generated field. */
    private Button saveCredentialsButton;
    
    /** Generated field. */
	private Button generateDevCertButton;
    
    
    /**
     * Always created in the constructor, even when its widgets are never shown, so
     * getDeveloperCertificatePath() works in both modes.
     */
    private DeveloperCertificateBlock developerCertificateBlock;
    
    private BarSignerTool barSigner;
    
    /**
     * Read once in the constructor and never refreshed; when true, rdkCSJPathText and
     * confirmPasswordText are never created and stay null, which is why each access to them is
     * guarded by this flag.
     */
    private boolean rdkRegistered;
    
    private boolean showDevCert;
    
    /**
     * Re-entry guard: setText inside updateCSJPaths fires the same modify listeners, which would
     * call updateCSJPaths again.
     */
    private boolean updatingCSJ = false;


    /**
     * Creates a new RegisterRimKeyDialog dialog.
     */
    public RegisterRimKeyDialog(Shell shell, BarSignerTool barSigner, boolean showDevCert)
    {
        super(shell);
        this.barSigner = barSigner;
        // Decides which rows createDialogArea builds and which checks update() applies.
        rdkRegistered = barSigner.isRIMKeyRegistered();
        this.showDevCert = showDevCert;
		this.developerCertificateBlock = new DeveloperCertificateBlock(barSigner.getSDK());
        // The starting certificate path comes from the core plugin's preference store, with an
        // empty string when the key is unset.
        this.developerCertificateBlock.setDeveloperCertificatePath(BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite dialogParent)
    {
    	Composite parent = new Composite(dialogParent, SWT.NONE);
    	parent.setLayout(new GridLayout(1, false));
    	parent.setLayoutData(new GridData(GridData.FILL_BOTH));
    	
    	setTitle(Messages.RegisterRimKeyDialog_Title);
        setMessage(Messages.RegisterRimKeyDialog_Info);
        
        Composite composite;
        
        // The certificate group is built before the RIM group, so it appears above it in the
        // one-column parent.
        if (showDevCert)
        {
        	Group group = new Group(parent, SWT.NONE);
        	group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        	group.setLayout(new GridLayout());
        	group.setText(Messages.AbstractSigningPreferencePage_DevelopmentCertificate);
        	developerCertificateBlock.fillComposite(group);
        	// Re-validates whenever the certificate block reports a change, because update()
        	// checks the selected certificate.
        	developerCertificateBlock.addListener(new Listener() {
    			public void handleEvent(Event e) {
    				update();
    			}
    		});
        }
        
        if (showDevCert)
        {
        	Group group = new Group(parent, SWT.NONE);
        	group.setText(Messages.AbstractSigningPreferencePage_RIMCertificate);
        	composite = group;
        }
        else
        {
        	composite = new Composite(parent, SWT.NONE);
        }
        
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Three columns: label, field and Browse button; rows without a button make their field
        // span two columns.
        composite.setLayout(new GridLayout(3, false));
        
        // Registered after modifyListener on each path field; SWT runs listeners in the order they
        // were added, so update() has already refreshed rdkCSJPath and debugTokenCSJPath before
        // updateCSJPaths reads them.
        ModifyListener modifyCSJListener = new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateCSJPaths((Text) e.widget);
            }
        };
        
        ModifyListener modifyListener = new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                update();
            }
        };
	    
	    // The RDK row exists only while the RIM key is unregistered.
	    if(!rdkRegistered) {
	        Label csjPathLabel = new Label(composite, SWT.NONE);
	        csjPathLabel.setText(Messages.RegisterRimKeyDialog_Path);
	        rdkCSJPathText = new Text(composite, SWT.BORDER);
	        rdkCSJPathText.addModifyListener(modifyListener);
	        rdkCSJPathText.addModifyListener(modifyCSJListener);
	        rdkCSJPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Button browseButton = new Button(composite, SWT.NONE);
	        browseButton.setText(Messages.RegisterRimKeyDialog_Browse);
	        browseButton.addSelectionListener(new SelectionAdapter()
	        {
	            @Override
	            public void widgetSelected(SelectionEvent e)
	            {
	                // The update() call that follows picks up the chosen file even when the dialog
	                // was cancelled and the text is unchanged.
	                browseForCSJ(rdkCSJPathText, new String[] { "*.csj" });
	                update();
	            }
	        });
	    }
	    
	    // The debug token row is always shown; update() requires it only when the key is already
	    // registered.
	    Label csjPathLabel = new Label(composite, SWT.NONE);
        csjPathLabel.setText(Messages.RegisterRimKeyDialog_debugTokenCSJPath);
        debugTokenCSJPathText = new Text(composite, SWT.BORDER);
        debugTokenCSJPathText.addModifyListener(modifyListener);
        debugTokenCSJPathText.addModifyListener(modifyCSJListener);
        debugTokenCSJPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browseButton = new Button(composite, SWT.NONE);
        browseButton.setText(Messages.RegisterRimKeyDialog_Browse);
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                browseForCSJ(debugTokenCSJPathText, new String[] { "*.csj" });
                update();
            }
        });

        Label pinLabel = new Label(composite, SWT.NONE);
        pinLabel.setText(Messages.RegisterRimKeyDialog_Pin);

        pinText = new Text(composite, SWT.BORDER);
        pinText.addModifyListener(modifyListener);
        pinText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        pinText.setEchoChar('*');
        // Replaces the layout data set just above so the PIN field spans the field and button
        // columns.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        pinText.setLayoutData(gd);
        
        // A second listener calling update(); each PIN keystroke therefore validates twice.
        pinText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                update();
            }
        });

        Label passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText(Messages.CreatePasswordDialog_CSKPassword);

        passwordText = new Text(composite, SWT.BORDER);
        passwordText.setEchoChar('*');
        gd = new GridData(GridData.FILL_HORIZONTAL);
        passwordText.setLayoutData(gd);
        // Setting the span after setLayoutData still takes effect because the same GridData object
        // is shared.
        gd.horizontalSpan = 2;

        // The confirmation row exists only for a first registration.
        if(!rdkRegistered) {
	        Label passwordConfirmLabel = new Label(composite, SWT.NONE);
	        passwordConfirmLabel.setText(Messages.CreatePasswordDialog_ConfirmCSKPassword);
	
	        confirmPasswordText = new Text(composite, SWT.BORDER);
	        confirmPasswordText.addModifyListener(modifyListener);
	        confirmPasswordText.setEchoChar('*');
	        confirmPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        gd = new GridData(GridData.FILL_HORIZONTAL);
	        confirmPasswordText.setLayoutData(gd);
	        gd.horizontalSpan = 2;
        }

        saveCredentialsButton = new Button(composite, SWT.CHECK);
        saveCredentialsButton.setText(Messages.CreatePasswordDialog_SavePassword);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        saveCredentialsButton.setLayoutData(gd);
        // The checkbox state reaches saveCredentials only through this listener; update() does not
        // read it.
        saveCredentialsButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                saveCredentials = saveCredentialsButton.getSelection();
            }
        });
        
        generateDevCertButton = new Button(composite, SWT.CHECK);
        generateDevCertButton.setText(Messages.RegisterRimKeyDialog_automaticallyGenerateDevCertButtonLabel);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        generateDevCertButton.setLayoutData(gd);
        generateDevCertButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                update();
            }
        });
        // Starts disabled; only browseForCSJ on the RDK field can enable it, so it stays disabled
        // when the key is already registered or the RDK path is typed by hand.
        generateDevCertButton.setEnabled(false);
        
        // For an already registered key, a persisted CSK password is prefilled and
        // save-credentials is ticked.
        if(rdkRegistered) {
            PersistedSigningCredentialsProvider credentialsProvider = new PersistedSigningCredentialsProvider();
            String cskCredentials = credentialsProvider.getCSKCredentials();
            if ( cskCredentials != null )
            {
            	passwordText.setText( cskCredentials );
            	password = cskCredentials;

                saveCredentialsButton.setSelection(true);
                saveCredentials = true;
            }
        }

        // Added only after the prefill above, so setText does not run update() during area
        // creation; update() calls getButton(OK_ID), and JFace builds the button bar after the
        // dialog area.
        passwordText.addModifyListener(modifyListener);

        return composite;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        Button okButton = getButton(IDialogConstants.OK_ID);
        // OK stays disabled until some edit makes update() report no error, even when the password
        // was prefilled.
        okButton.setEnabled(false);
    }
    
    /**
     * Reads every visible field, trims it and picks the first failing check as the error; for
     * example, with an unregistered key and an empty RDK path the error is FileRequired even if
     * the PIN is empty too.
     */
    private void update()
    {
    	String confirmPassword = null;

    	debugTokenCSJPath = debugTokenCSJPathText.getText().trim();
    	pin = pinText.getText().trim();
        password = passwordText.getText().trim();
        generateDevCert = generateDevCertButton.getSelection();
        
    	// These widgets exist only while the key is unregistered.
    	if(!rdkRegistered) {
    		rdkCSJPath = rdkCSJPathText.getText().trim();
    		confirmPassword = confirmPasswordText.getText().trim();
    	}
    	
        String message = null;

        if(!rdkRegistered && (rdkCSJPath == null || rdkCSJPath.length() == 0))
        {
            message = Messages.RegisterRimKeyDialog_FileRequired;
        }
    	else if (!rdkRegistered && !new File(rdkCSJPath).exists() )
        {
            message = Messages.RegisterRimKeyDialog_FileIsNotCSJ;
        }
    	else if(rdkRegistered && (debugTokenCSJPath == null || debugTokenCSJPath.length() == 0))
        {
            message = Messages.RegisterRimKeyDialog_noDebugTokenCSJSpecified;
        }
    	else if(debugTokenCSJPath != null && debugTokenCSJPath.length() > 0 && !new File(debugTokenCSJPath).exists())
        {
            message = Messages.RegisterRimKeyDialog_pathDoesNotExist;
        }
        else if (pin == null || pin.length() == 0)
        {
            message = Messages.RegisterRimKeyDialog_PinRequired;
        }
        else if (password == null || password.length() == 0)
        {
            message = Messages.CreatePasswordDialog_RequiredCSKPassword;
        }
        else if (password.length() < 6)
        {
            message = Messages.CreatePasswordDialog_Password6Chars;
        }
        else if (!rdkRegistered && (confirmPassword == null || confirmPassword.length() == 0))
        {
            message = Messages.CreatePasswordDialog_RequiredCSKPasswordConfirmation;
        }
        else if (!rdkRegistered && !confirmPassword.equals(password))
        {
            message = Messages.CreatePasswordDialog_PasswordsDoNotMatch;
        }
        
        // The certificate is checked only when every field passed, the certificate block is shown
        // and no certificate is to be generated.
        if (message == null && showDevCert && !generateDevCert)
		{
			CertificateStatus certificateStatus = barSigner.getDeveloperCertificateStatus(developerCertificateBlock.getDeveloperCertificatePath());
			
			if (!certificateStatus.isOK())
			{
				message = certificateStatus.getMessage();
			}
		}

        setErrorMessage(message);
        // getButton is null before the button bar exists, which is why no update() may run during
        // createDialogArea.
        getButton(IDialogConstants.OK_ID).setEnabled(message == null);
    }

    private void browseForCSJ(Text csjPathText, String[] filter)
    {
        FileDialog dlg = new FileDialog(getShell());
        dlg.setFilterExtensions(filter);
        // The file chooser opens in the SDK host's local application directory.
        dlg.setFilterPath(barSigner.getHostConfig().getLocalAppDir().toOSString());
        String path = dlg.open();
        // Null means the user cancelled, so nothing changes.
        if (path != null)
        {
            // setText fires the modify listeners, so update() and updateCSJPaths run before the
            // lines below.
            csjPathText.setText(path);
            
            if(csjPathText == rdkCSJPathText) {
	            File defaultDevCert = new File(barSigner.getDeveloperCertificateDefaultPath().toOSString());
	            // Generation is offered only when the chosen RDK file yields a company name and no
	            // developer certificate exists at the default path; the button is enabled exactly
	            // when it is also ticked.
	            generateDevCert = barSigner.getCompanyName( Path.fromOSString(path) ) != null && !defaultDevCert.exists();
	            generateDevCertButton.setSelection(generateDevCert);
	            generateDevCertButton.setEnabled( generateDevCert );
            }

            // Runs again so that generateDevCert, read back from the checkbox, is validated with
            // its new state.
            update();
        }
    }
    
    /**
     * Sets the paths so if the RDK is selected, the PBDT is set accordingly, and vice versa.
     * @param csjPathText
     */
    private void updateCSJPaths(Text csjPathText)
    {
    	if(!updatingCSJ)
    	{
	    	updatingCSJ = true;
	    	
	    	// Uses the fields last set by update(), which ran earlier in the same modify event.
	    	File	rdkFile 			= rdkCSJPath == null ? null : new File( rdkCSJPath );
	    	File 	pbdtFile 			= debugTokenCSJPath == null ? null : new File( debugTokenCSJPath );

	    	if(rdkCSJPathText == csjPathText) 
	    	{
	    		// The PBDT path is filled only when it is unset or points to a missing file; for
	    		// example "RDK-7.csj" is tried as "PBDT-7.csj" and used only if that file exists.
	    		if(rdkFile != null && (pbdtFile == null || !pbdtFile.exists()) && debugTokenCSJPathText != null && debugTokenCSJPathText.isEnabled()) {
	    			if(rdkFile.getName().contains(RDK)) 
	    			{
	    				pbdtFile = new File(rdkCSJPath.replace(RDK, PBDT));
	    				
	    				if(pbdtFile.exists())
	    				{
	    					debugTokenCSJPathText.setText(pbdtFile.getAbsolutePath());
	    				}
	    			}
	    		}
	    	}
	    	else if(debugTokenCSJPathText == csjPathText) 
	    	{
	    		// The same rule in reverse: a missing RDK path is derived from a PBDT path by
	    		// swapping the token.
	    		if(debugTokenCSJPath != null && (rdkFile == null || !rdkFile.exists()) && rdkCSJPathText != null && rdkCSJPathText.isEnabled()) {
	    			if(pbdtFile.getName().contains(PBDT)) 
	    			{
	    				rdkFile = new File(debugTokenCSJPath.replace(PBDT, RDK));
	    				
	    				if(rdkFile.exists())
	    				{
	    					rdkCSJPathText.setText(rdkFile.getAbsolutePath());
	    				}
	    			}
	    		}
	    	}
	    	
	    	// Cleared so later user edits are mirrored again.
	    	updatingCSJ = false;
    	}
    }

    /**
     * Retrieves the RDK CSJ path.
     * 
     * @return The CSJ path
     */
    public java.lang.String getRDKCSJPath()
    {
        // Null when the key was already registered, since that row is never created.
        return rdkCSJPath;
    }
    
    /**
     * Retrieves the PBDT CSJ path.
     * 
     * @return The CSJ path
     */
    public java.lang.String getDebugTokenCSJPath()
    {
        return debugTokenCSJPath;
    }

    /**
     * Retrieves the pin.
     * 
     * @return The pin
     */
    public java.lang.String getPin()
    {
        return pin;
    }

    /**
     * Retrieves the password.
     * 
     * @return The password
     */
    public java.lang.String getPassword()
    {
        // The trimmed password from the last update(), or the persisted CSK password when
        // prefilled.
        return password;
    }

    /**
     * Retrieves the saveCredentials.
     * 
     * @return The saveCredentials
     */
    public boolean isSaveCredentials()
    {
        // Reflects the checkbox click or the prefill, not update().
        return saveCredentials;
    }
    
    /**
     * Returns the selected developer certificate path. 
     */
	public String getDeveloperCertificatePath()
	{
		// Read live from the block, not cached by update().
		return developerCertificateBlock.getDeveloperCertificatePath();
	}

	/**
	 * Retrieves generateDevCert
	 */
	public boolean isGenerateDevCert()
	{
		// Set by browseForCSJ and refreshed from the checkbox by update().
		return generateDevCert;
	}
}
