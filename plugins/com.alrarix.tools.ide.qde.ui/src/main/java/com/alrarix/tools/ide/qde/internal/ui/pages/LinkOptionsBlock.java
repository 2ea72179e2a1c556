/*
 * Builds the linker-options block of a project property page, where each input control except the
 * read-only summary is bound to an option handler that maps its state to and from make variables
 * such as LDFLAGS, BUILDNAME, SO_VERSION, VERSION_TAG_SO and CCFLAGS. createControl creates the
 * widgets, registers one handler per control and then calls initializeValues. User edits turn into
 * values through each handler's doAction, and stored values return to the widgets through
 * updateControl. The block also observes the page: a compiler change reloads the C++ library list,
 * and a make-type change shows or hides the shared-object widgets.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Property block for link settings that also observes the page's change events; compID and
 * compVersion are shared by update and the C++ library handler, and the SO version and version-tag
 * handlers reference each other.
 */
public class LinkOptionsBlock extends PropertyBlock implements Observer {

    /**
     * Fetched from the plugin image registry once per instance, when the field is initialised, and
     * returned unchanged by getImage.
     */
    private final Image iLinker = QdeUiPlugin.getDefault()
    .getImageRegistry().get("IMAGE_LINKER_C"); //$NON-NLS-1$

    /**
     * Number Of columns for the layout
     */
    private static final int NUM_OF_COLUMNS = 2;

    // Widgets
    protected Combo cmbExpOpts;
    /**
     * Widgets below stay null when their section is not built: the C++ library combo exists only
     * for C++ projects, and the shared-object widgets exist only for non-executable make types.
     */
    protected Button chkMapOpts;
    protected Text txtBuildtName;
    protected Combo cmbCPPLib;
    protected Text txtCPPLib;
    protected Text txtLinkOpts;
    protected Text txtSoName;
    protected Combo cmbSoVersion;
    protected Text txtVersionTagSo;
    protected Text txtStackSize;
    protected Text txtOther;
    protected Label lblSoName;
    protected Label lblSoVersion;
    
    // Option Handlers
    private OptionHandler soVersionOptionHandler;
    /**
     * Read by the SO version handler's doAction to switch the version-tag option on or off.
     */
    protected OptionHandler versionTagSoHandler;
    private OptionHandler cppLibOptionHandler;
    
    //Project data
    protected ICompilerInfoProvider compInfoProvider;
    /**
     * Wildcard compiler ID and version, used for the C++ library queries until an update event of
     * type 1 replaces them.
     */
    private String compID = "*";	//$NON-NLS-1$
    private String compVersion = "*"; //$NON-NLS-1$

    /**
     * Decides whether createControl builds the C++ library combo; false when the nature lookup
     * throws.
     */
    private boolean bIsCPPProject;

    /**
     * Constructor
     * @param page
     * @param mkInfo
     * @throws CoreException 
     */
    public LinkOptionsBlock(MPPropertyPage page, IMakeInfo mkInfo) throws CoreException
    {
        super(Messages.getString("LinkOptionsBlock.Label"), page, mkInfo); //$NON-NLS-1$
        try {
            // A CompInfoException from getting the provider is rethrown as a CoreException with
            // ERROR status, so a failed provider lookup means no block is constructed.
            this.compInfoProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(mkInfo.getProject()));
            try{
                bIsCPPProject = mkInfo.getProject().hasNature("org.eclipse.cdt.core.ccnature"); //$NON-NLS-1$
            }catch(CoreException e){
                // A failed nature query is treated as a plain C project, not as a construction
                // error.
                bIsCPPProject = false;
            }
        } catch (CompInfoException e) {
            throw new CoreException(new Status(IStatus.ERROR,"com.alrarix.tools.ide.qde.ui",-1,Messages.getString("LinkOptionsBlock.ErrorMessage"),e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Registered last, after the provider lookup has succeeded, so a failed constructor never
        // leaves an observer on the page.
        page.getObservable().addObserver(this);
    }

    public void performApply(IProgressMonitor monitor) {
        this.doRun(monitor);
    }

    public Image getImage()
    {
        return iLinker;
    }

    public void createControl(Composite parent)
    {
        // Link options
        Composite composite = ControlFactory.createComposite(parent,NUM_OF_COLUMNS);
        // Unequal columns let the stack-size area on the right take only the width it needs.
        GridLayout gl = (GridLayout)composite.getLayout();
        gl.makeColumnsEqualWidth = false;

        // Generate map file check box
        chkMapOpts = ControlFactory.createCheckBox(composite,Messages.getString("LinkOptionsBlock.MapLbl")); //$NON-NLS-1$
        ((GridData)chkMapOpts.getLayoutData()).horizontalSpan = 1;

        // Stack Size
        Composite stackSizeArea = ControlFactory.createComposite(composite,2);
        ((GridData)stackSizeArea.getLayoutData()).horizontalSpan = 1;
        ((GridLayout)stackSizeArea.getLayout()).makeColumnsEqualWidth = false;
        Label l = ControlFactory.createLabel(stackSizeArea,Messages.getString("LinkOptionsBlock.StackSizeLbl")); //$NON-NLS-1$
        ((GridData)l.getLayoutData()).grabExcessHorizontalSpace = false;
        txtStackSize = ControlFactory.createTextField(stackSizeArea, SWT.SINGLE | SWT.BORDER);
        // Stack size goes into LDFLAGS under key "N"; for example, typing 64k stores "-N64k", and
        // an empty field stores an empty value.
        registeredOptionProvider(new OptionHandler(txtStackSize, "LDFLAGS", "N", 7) { //$NON-NLS-1$ //$NON-NLS-2$
            public void doAction() {
                String s = txtStackSize.getText();
                if(s.length()> 0) s = "-N" + s; //$NON-NLS-1$
                setValue(s,true);
            }
            public void updateControl() {
                // getValueStripKey is used so the field shows only the size, e.g. 64k, without the
                // -N prefix.
                txtStackSize.setText(getValueStripKey());
            }});
        // Let the txtStackSize field expand
        ((GridData)txtStackSize.getLayoutData()).grabExcessHorizontalSpace = true;

        // Export Options label
        l = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.ExportLbl")); //$NON-NLS-1$
        ((GridData)l.getLayoutData()).horizontalSpan = 2;

        // Exported object list
        cmbExpOpts = ControlFactory.createSelectCombo(composite,Messages.getString("LinkOptionsBlock.ExportOpts"), null, SWT.READ_ONLY); //$NON-NLS-1$
        ((GridData)cmbExpOpts.getLayoutData()).horizontalSpan = 2;
        // Export option stored in LDFLAGS under key "W", with combo entry 0 meaning no option.
        registeredOptionProvider(new OptionHandler(cmbExpOpts, "LDFLAGS", "W", 3) { //$NON-NLS-1$ //$NON-NLS-2$
            // Letter order matches combo entries 1 to 3: entry 1 gives -Wl,-E, entry 2 gives
            // -Wl,-S, entry 3 gives -Wl,-s.
            final static String flags = "ESs"; //$NON-NLS-1$
            public void doAction() {
                String c = ""; //$NON-NLS-1$
                int i = cmbExpOpts.indexOf(cmbExpOpts.getText());
                if(i > 0) {
                    // Entry i picks letter i-1, so i = 2 yields "-Wl,-S".
                    c = "-Wl,-" + flags.substring(i - 1, i); //$NON-NLS-1$
                }
                setValue(c, true);
            }
            // Claims a W option only when its value is exactly four characters, starts with "l,"
            // and ends with one of the three flag letters, e.g. "l,-E"; any other -W option is
            // refused by this handler.
            public boolean tryIt(final String key, final String value) {
                // process only the '-Wl,-E', '-Wl,-S' and '-Wl,-s' options
                if(super.tryIt(key,value) &&
                   value.length() == 4 && value.startsWith("l,") && //$NON-NLS-1$
                   flags.indexOf(value.substring(3,4)) >= 0) {
                    return true;
                }
                return false;
            }
            public void updateControl() {
                int idx = -1;
                String value = this.toString();
                // A six-character string such as "-Wl,-s" selects entry for its letter (index 2
                // plus 1 = 3); any other length leaves idx at -1 and selects entry 0; an unknown
                // letter is raised to index 0 by Math.max.
                if(value.length() == 6) {
                    idx = Math.max(flags.indexOf(value.substring(5)), 0);
                }
                cmbExpOpts.select(idx + 1);
                fireEvent(24);
            }});

        // Map-file checkbox writes "-M" into LDFLAGS when checked and an empty value otherwise;
        // updateControl checks the box only when the stored string is exactly "-M".
        registeredOptionProvider(new OptionHandler(chkMapOpts,"LDFLAGS","M", 3) { //$NON-NLS-1$ //$NON-NLS-2$
            public void doAction() {
                String map = ""; //$NON-NLS-1$
                if(chkMapOpts.getSelection())
                    map = "-M"; //$NON-NLS-1$
                setValue(map, true);
            }
            public void updateControl() {
                chkMapOpts.setSelection("-M".equals(this.toString())); //$NON-NLS-1$
            }});

        // Build name label.
        Label lblBuildName = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.BldName")); //$NON-NLS-1$
        ((GridData)lblBuildName.getLayoutData()).horizontalSpan = 2;

        // Text field for the build name
        txtBuildtName = ControlFactory.createTextField(composite,SWT.SINGLE | SWT.BORDER);
        // BUILDNAME is a plain text value with no option key.
        registeredOptionProvider(new OptionSimpleTextHanler(txtBuildtName,"BUILDNAME", null, 3)); //$NON-NLS-1$
        ((GridData)txtBuildtName.getLayoutData()).horizontalSpan = 2;

        // C++ library selection exists only for projects with the C++ nature; cppLibOptionHandler
        // stays null otherwise, which update checks before reloading.
        if(bIsCPPProject){

            // Create label for C++ library selection; this combo is filled via the CompilerInfoProvider with all C++ 
            // libraries found in the system.
            Label lblCPPOpts = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.CppLbl")); //$NON-NLS-1$
            ((GridData)lblCPPOpts.getLayoutData()).horizontalSpan = 2;

            cmbCPPLib = ControlFactory.createSelectCombo(composite,"",null, SWT.READ_ONLY); //$NON-NLS-1$
            ((GridData)cmbCPPLib.getLayoutData()).horizontalSpan = 2;
            // Register option handler but save it for later updates...
            registeredOptionProvider(cppLibOptionHandler = new OptionHandler(cmbCPPLib,"LDFLAGS","Y", 3) { //$NON-NLS-1$ //$NON-NLS-2$
                // Library IDs kept in parallel with the combo: combo entry i+1 shows the text for
                // libraries entry i, because entry 0 is the Default item.
                List libraries = new ArrayList();
                BuildConfig currentConfig;
                // Default (index 0, or no match) stores an empty value; otherwise "-Y " plus the
                // library ID. The same string is copied into the hidden txtCPPLib so the CCFLAGS
                // handler sees the same choice.
                public void doAction() {
                    String v;
                    int i = cmbCPPLib.indexOf(cmbCPPLib.getText());
                    if(i <= 0) v = ""; //$NON-NLS-1$
                    else v = "-Y " +libraries.get(i - 1); //$NON-NLS-1$
                    setValue(v, true);
                    txtCPPLib.setText(v);
                }
                // Looks up the stored ID in libraries and selects its combo entry, offset by one
                // for Default; an ID not in the list selects Default. The hidden C++ field is
                // refreshed from the same handler string.
                public void updateControl() {
                    int idx = 0;
                    Object value = this.getValueStripKey();
                    for (int i = 0; i < libraries.size(); i++) {
                        if(libraries.get(i).equals(value)){
                            idx = i+1;
                            break;
                        }
                    }
                    cmbCPPLib.select(idx);
                    fireEvent(24);
                    String sValue = this.toString();
                    txtCPPLib.setText(sValue);
                }
                // A null argument means reload for the last configuration seen, which update uses
                // after a compiler change; with no configuration stored yet, nothing is loaded.
                public void setConfiguration(BuildConfig subKey) {
                    // Fills the combo with the C++ libraries available for the configuration
                    if(subKey == null)
                        subKey = currentConfig; // Reload
                    else
                        currentConfig = subKey;

                    if(subKey == null)
                        return; // There is none

                    // Block actions while loading data
                    LinkOptionsBlock.this.setBlockAction();
                    // The combo and the libraries list are rebuilt together so their index offset
                    // of one stays intact.
                    cmbCPPLib.removeAll();
                    cmbCPPLib.add(Messages.getString("LinkOptionsBlock.Default")); //$NON-NLS-1$
                    libraries.clear();

                    // This option needs to be computed when we have a '*' configuration!
                    // We need to find, from a CPU, all the possible combinations...
                    String platform = subKey.getPlatform();
                    BuildConfig[] cfgs = null;
                    // For the wildcard platform, the candidate configurations are all active build
                    // configurations, with entries that have no compiler for their CPU, endian and
                    // CPU variant set to null rather than removed; a CoreException leaves cfgs
                    // null.
                    if(platform.equals("*")) //$NON-NLS-1$
                    {
                        try{
                            // Find all active configurations that have a compiler
                            cfgs = mkInfo.getActiveBuildConfigs();
                            for (int i = 0; i < cfgs.length; i++) {
                                if(!compInfoProvider.doesCompilerExist("*", cfgs[i].getCPU(), cfgs[i].getEndian(), cfgs[i].getCPUVariant())) //$NON-NLS-1$
                                    cfgs[i] = null;
                            }
                        }catch(CoreException e){}
                    }else{
                        cfgs = new BuildConfig[]{subKey};
                    }
                    // A null cfgs becomes empty, and an empty array skips the platform check
                    // below, so every library is listed.
                    if(cfgs == null){ cfgs = new BuildConfig[0];}

                    String IDs[] = compInfoProvider.getCPPLibraries(compID, compVersion);

                    // A library is kept only if, for every non-null configuration, one of its C++
                    // compilers has the same platform; for example with configurations for two
                    // platforms, a library whose compilers cover only one of them is skipped via
                    // continue lib.
                    lib: for (int i = 0; i < IDs.length; i++) {
                        ICompilerInfo[] comps = compInfoProvider.getCPPCompilers(compID,
                                compVersion, IDs[i]);
                        if(cfgs.length != 0){
                            for (int j = 0; j < cfgs.length; j++) {
                                if(cfgs[j] == null)continue;
                                boolean bFound = false;
                                for (int k = 0; k < comps.length; k++) {
                                    if (comps[k].getPlatform().equals(cfgs[j].getPlatform())) {
                                        bFound = true;
                                        break;
                                    }
                                }
                                if (!bFound) continue lib; 
                            }
                        }
                        // The visible text comes from the first compiler returned for this
                        // library, while the list stores the ID used to build the -Y option.
                        cmbCPPLib.add(comps[0].getLibraryText());
                        libraries.add(IDs[i]);
                    }
                    // Called after the combo and list are rebuilt, so updateControl's lookup runs
                    // against the libraries for the new configuration, and still inside the
                    // blocked-action window.
                    super.setConfiguration(subKey);
                    LinkOptionsBlock.this.resetBlockAction();
                }
            });
        }

        // Shared-object name and version widgets are built only when the make type lacks the
        // executable format bit.
        if((mkInfo.getType() & IMakeInfo.MAKE_FORMAT_EXEC) == 0)
        {
            lblSoName = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.SoName")); //$NON-NLS-1$
            ((GridData)lblSoName.getLayoutData()).horizontalSpan = 1;

            lblSoVersion = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.libVersion")); //$NON-NLS-1$
            ((GridData)lblSoVersion.getLayoutData()).horizontalSpan = 1;
            txtSoName = ControlFactory.createTextField(composite,SWT.SINGLE | SWT.BORDER);
            ((GridData)txtSoName.getLayoutData()).horizontalSpan = 1;
            // Registered with an empty variable name; the real macro name comes from getMacroName
            // below.
            registeredOptionProvider(new OptionSimpleTextHanler(txtSoName,"", null, 3) { //$NON-NLS-1$
                public void doAction() {
                    String s = txtSoName.getText();
                    if(s.length() > 0) {
                        // Check that name starts with 'lib' and ends with '.so' or '.dll'.
                        s = ((Text)getControl()).getText();
                        // Name normalisation: "foo" becomes "libfoo.so", or "libfoo.dll" for the
                        // DLL format; names already carrying the suffix or lib prefix are not
                        // changed twice.
                        if(( mkInfo.getType() & IMakeInfo.MAKE_FORMAT_DLL) != 0) {
                            if(!s.endsWith(".dll")) { //$NON-NLS-1$
                                s += ".dll"; //$NON-NLS-1$
                            }
                        } else if(!s.endsWith(".so")){ //$NON-NLS-1$
                            s += ".so"; //$NON-NLS-1$
                        }
                        if(!s.startsWith("lib")) { //$NON-NLS-1$
                            s = "lib" + s; //$NON-NLS-1$
                        }
                        setValue(s, true);
                    }else{
                        setValue("", true); //$NON-NLS-1$
                    }
                }
                // Shows a short name: a leading "lib" is dropped and anything from ".$(" on is
                // cut; "libfoo.so" shows as "foo.so", which doAction turns back into "libfoo.so".
                public void updateControl() {
                    String s = toString();
                    if(s != null && s.length() > 0) {
                        // Remove prefixes/suffixes to get a short name...
                        if(s.startsWith("lib")) s = s.substring(3); //$NON-NLS-1$
                        int i = s.indexOf(".$("); //$NON-NLS-1$
                        if(i > 0) s = s.substring(0, i);
                        txtSoName.setText(s);
                    } else
                        txtSoName.setText(""); //$NON-NLS-1$
                }
                /**
                 * The SoName changes depending on the
                 * type of library.
                 */
                public String getMacroName() {
                    // Chooses SONAME_SO when either bit of mask 6 is set in the make type, and
                    // SONAME_DLL otherwise.
                    return (mkInfo.getType() & 6) != 0
                    ? "SONAME_SO" : "SONAME_DLL"; //$NON-NLS-1$ //$NON-NLS-2$
                }
            });

            // Shared object version
            cmbSoVersion = ControlFactory.createSelectCombo(composite,"Default,No,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15"," "); //$NON-NLS-1$ //$NON-NLS-2$
            // Register option handler but save copy for later...
            registeredOptionProvider(soVersionOptionHandler = new OptionSimpleTextHanler(cmbSoVersion,"SO_VERSION", null, 3) { //$NON-NLS-1$
                // versionTagSoHandler is assigned further down; this method relies on it being set
                // by the time it runs.
                public void doAction() {
                    String value;
                    boolean ignore = true;
                    boolean override = false;
                    // Entry 0 (Default) stores null, entry 1 (No) stores an empty string, and
                    // entries 2 and up store their own text, e.g. "3".
                    switch(cmbSoVersion.getSelectionIndex()) {
                    case 0 : // "Default"
                        value = null;
                    break;
                    // Only the No choice turns the version-tag option on: ignore becomes false and
                    // override true; every other choice keeps it ignored.
                    case 1 : // "No"
                        value = ""; //$NON-NLS-1$
                        // In case the version tag is currently ignored, it needs to be restored.
                        ignore = false;
                        override = true;
                    break;
                    default:
                        value = cmbSoVersion.getText();
                    }
                    setValue(value, true);
                    // Use the version tag option only when "No" is selected.
                    versionTagSoHandler.setShouldIgnore(ignore);
                    versionTagSoHandler.setShouldOverride(override);
                }
                // Maps the stored number back to its entry: "3" parses to 3 and selects index 4,
                // the item "3"; null, empty or non-numeric values fall back to Default, while the
                // No state is restored by the version-tag handler.
                public void updateControl() {
                    int selIndex = 0;
                    try{
                        // Add 1 to account for (Default) option
                        selIndex = Integer.parseInt(toString()) + 1;
                    }catch(NumberFormatException e){ selIndex = 0;/*(Default)*/}
                    cmbSoVersion.select(selIndex);
                }
            });
            // Create a hidden text field for the version-tag
            txtVersionTagSo = ControlFactory.createTextField(composite,SWT.SINGLE | SWT.BORDER);
            // Hidden field holding VERSION_TAG_SO; the zero height hint keeps it from taking
            // vertical space.
            txtVersionTagSo.setVisible(false);
            // Do not display the layout of this control when not visible
            ((GridData)txtVersionTagSo.getLayoutData()).heightHint = 0;
            ((GridData)txtVersionTagSo.getLayoutData()).horizontalSpan = 2;
            // Register option handler and remember it for later updates...
            registeredOptionProvider(versionTagSoHandler = new OptionSimpleTextHanler(txtVersionTagSo,"VERSION_TAG_SO", null, 3) { //$NON-NLS-1$
                // An empty version tag means No was chosen, so the combo is set to No and the SO
                // version handler rerun to store "" and re-enable this option before the field
                // itself is refreshed.
                public void updateControl() {
                    Object value = getValue();
                    if("".equals(value)) { //$NON-NLS-1$
                        cmbSoVersion.select(1); // Set "No"
                        soVersionOptionHandler.doAction();
                    }
                    super.updateControl();
                }
                protected Object defaultValue() {
                    return null;
                }
                // Mandatory only when SO_VERSION for this configuration is the empty string, i.e.
                // No; null or any version number makes it optional.
                public boolean isMandatory(BuildConfig key) {
                    // Field is mandatory if combo is set to "" or (No version tag)
                    String value = (String)soVersionOptionHandler.getValue(key);
                    if(value != null) {
                        if(value.length() == 0)
                            return true;
                        return false;
                    }
                    return false;
                }
            });
            // Initial visibility follows the shared-object format bit of the make type; update
            // changes it later.
            setSOlibInfoVisible((mkInfo.getType() & IMakeInfo.MAKE_FORMAT_SO) != 0);
        }
        
        
        // Create a text field for the C++ library; it is not visible.
        txtCPPLib = ControlFactory.createTextField(composite,SWT.SINGLE | SWT.BORDER);
        // Hidden and zero-height like the version-tag field; it only carries the -Y string copied
        // from the C++ library combo into CCFLAGS.
        txtCPPLib.setVisible(false);
        // Do not display the layout of this control when not visible
        ((GridData)txtCPPLib.getLayoutData()).heightHint = 0;
        ((GridData)txtCPPLib.getLayoutData()).horizontalSpan = 2;
        registeredOptionProvider(new OptionSimpleTextHanler(txtCPPLib,"CCFLAGS","Y", 3)); //$NON-NLS-1$ //$NON-NLS-2$

        
        // Other option:
        Label lblOther = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.other")); //$NON-NLS-1$
        ((GridData)lblOther.getLayoutData()).horizontalSpan = 2;
        // Free-form linker options stored in LDFLAGS with no option key, i.e. the text as typed.
        txtOther = ControlFactory.createTextField(composite,SWT.SINGLE | SWT.BORDER);
        GridData gd = (GridData) txtOther.getLayoutData();
        
        gd.horizontalSpan = 2;
        gd.widthHint = 0;
        OptionHandler h;
        // Kept in h so it can also be registered with the page as the general handler for LDFLAGS.
        registeredOptionProvider(h = new OptionHandler(txtOther,"LDFLAGS", null, 3){ //$NON-NLS-1$
            public void doAction() {
                String value;
                value = txtOther.getText();
                setValue(value, true);
            }
            public void updateControl() {
                txtOther.setText(this.toString());
            }
            // Appends an option to this configuration's stored string, space-separated, and
            // records the macro name with the page; an option already present as a whole token is
            // not added again.
            public void storeValue(BuildConfig subKey, String optKey, Object value) {
                String s = (String)getValue(subKey);
                StringBuffer sNew = new StringBuffer();

                // Builds the new token: with existing "-M", optKey "N" and value "64k", the token
                // "-N64k" is appended to give "-M -N64k"; storing "-M" again returns at once.
                if(s == null) {
                    s = ""; //$NON-NLS-1$
                } else if(s.length() > 0)
                    s += " "; //$NON-NLS-1$
                if(optKey != null && optKey.length() > 0) {
                    sNew.append("-"); //$NON-NLS-1$
                    sNew.append(optKey);
                }
                if(value != null) {
                    sNew.append(value);
                }
                // Do not add the option if it is already present
                StringTokenizer st = new StringTokenizer(s);
                String sNewToken = sNew.toString();
                while(st.hasMoreTokens()) {
                    if(st.nextToken().equals(sNewToken)) {
                        return;
                    }
                }
                // Empty or null prior strings produce just the token, with no leading space.
                putValue(subKey,s + sNewToken);
                propertyPage.addMacroName(getMacroName(),subKey);
            }
        });
        propertyPage.addGeneralHandler("LDFLAGS",h); //$NON-NLS-1$
        
        // Separator
        Label separator = ControlFactory.createSeparator(composite, NUM_OF_COLUMNS);
        separator.isVisible();

        // Options view
        Label lblLinkOpts = ControlFactory.createLabel(composite,Messages.getString("LinkOptionsBlock.OptionsLbl")); //$NON-NLS-1$
        ((GridData)lblLinkOpts.getLayoutData()).horizontalSpan = 2;

        // Display the final link options here
        txtLinkOpts = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
        // Read-only, wrapping summary of the combined link options, two columns wide and 50 pixels
        // high.
        gd = new GridData(GridData.FILL_HORIZONTAL);
        txtLinkOpts.setLayoutData(gd);
        gd.horizontalSpan = 2;
        gd.heightHint = 50;

        // Set the initial values.
        initializeValues();
        // Values are loaded before the composite is handed to setControl, after every handler
        // above is registered.
        setControl(composite);
    }


    /**
     * Clears the summary text before the block's own cleanup.
     */
    public void clean()
    {
        txtLinkOpts.setText(""); //$NON-NLS-1$
        super.clean();
    }

    /**
     * Refreshes the summary from all LDFLAGS handlers on every change, before the inherited change
     * handling runs.
     */
    protected void notifyOnChange(Widget source)
    {
        // Grab the current link options.
        String s = getSingleValuesList("LDFLAGS"); //$NON-NLS-1$
        // Display link options.
        txtLinkOpts.setText(s);
        super.notifyOnChange(source);
    }

    /**
     * Sets values to the defaults (unused for this page).
     *
     */
    public void performDefaults()
    {
    }


    /**
     * Each time the block becomes visible, the SO version combo is enabled only when the make type
     * lacks the DLL format bit; it is null for executables and then skipped.
     */
    public void setVisible(boolean visible)
    {
        if(visible){
            if(this.cmbSoVersion != null){
                this.cmbSoVersion.setEnabled((this.mkInfo.getType() & IMakeInfo.MAKE_FORMAT_DLL) == 0);
            }                
        }
        super.setVisible(visible);
    }

    /**
     * @see Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {
        // The argument must be a ChangeObservable.ObservableUpdateEvent; other types are not
        // handled.
        ChangeObservable.ObservableUpdateEvent event = (ChangeObservable.ObservableUpdateEvent)arg;
        switch (event.getType()) {
        // Type 1 carries a two-element array, compiler ID then version; the C++ library list is
        // then reloaded for the last configuration.
        case 1:
            String[] newCompInfo = (String[]) event.getInfo();
            compID = newCompInfo[0];
            compVersion = newCompInfo[1];
            if(cppLibOptionHandler != null){
                cppLibOptionHandler.setConfiguration(null);
            }
            break;
        // Type 2 carries the make type as an Integer; bit 4 decides whether the shared-object
        // widgets are shown.
        case 2:
            Integer i = (Integer)event.getInfo();
            setSOlibInfoVisible( (i.intValue() & 4) != 0 );
            break;
        }
    }
    
    /**
     * Each widget is null-checked because they exist only for non-executable make types.
     */
    private void setSOlibInfoVisible(boolean bSetVisible){
        if(this.cmbSoVersion != null)
            this.cmbSoVersion.setVisible(bSetVisible);
        if(this.lblSoName !=null)
            this.lblSoName.setVisible(bSetVisible);
        if(this.lblSoVersion != null)
            this.lblSoVersion.setVisible(bSetVisible);
        if(this.txtSoName != null)
            this.txtSoName.setVisible(bSetVisible);
    }

}
