/*
 * Builds an API baseline picker: a help link, a combo of baselines, an optional Get More button
 * and a summary pane listing the selected baseline's devices. The nested manager turns the
 * configured installs into APIBaseline entries and a version-to-entry map when it is constructed,
 * and the block replaces it on reload. createContents must run before the select, get and reload
 * methods, because they all use the viewer it creates. Each selection change and each select call
 * regenerates the summary, as HTML for a Browser or as plain text for the fallback Text when no
 * Browser can be created.
 */
package com.alrarix.tools.ide.bbt.internal.ui.sdk;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdk.manager.core.LegacyAPIBaselineAdapter;
import com.alrarix.tools.ide.sdk.manager.core.LegacyAPIBaselineAdapter.LegacyAPIBaselineDefinition;
import com.alrarix.tools.ide.sdkmanager.ui.internal.SDKManagerDialog;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.ui.controls.HTMLBuilder;
import com.alrarix.tools.utils.ui.help.HelpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Allows users to select a baseline. It can provide a 'Get More' button which
 * opens the SDK manager dialog and reloads the baselines afterwards.
 */
public class APIBaselineSelectionBlock {
    
    /**
     * Built in the constructor, so it reflects the installs at that moment until reload builds a
     * new one.
     */
    private APIBaselineManager apiBaselineManager;
    private ComboViewer viewer;
    /**
     * After createContents exactly one of summary and fallbackText is non-null, and every write to
     * the pane checks summary for null to choose between them.
     */
    private Browser summary;
    private Text fallbackText;
    private boolean showGlobal;
    private boolean showGetMoreButton;

    public APIBaselineSelectionBlock(boolean showGlobal, boolean showGetMoreButton) {
        this.showGlobal = showGlobal;
        this.showGetMoreButton = showGetMoreButton;
        apiBaselineManager = new APIBaselineManager(showGlobal);
    }

    public Composite createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: the link and the summary span both, and the combo shares a row with the Get
        // More button or spans both when there is no button.
        composite.setLayout(new GridLayout(2, false));
        // GridData only makes sense to a GridLayout parent, so other layouts get no layout data.
        if (parent.getLayout() instanceof GridLayout) {
            composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        // Navigation link to the help
        Link link = new Link(composite, SWT.NONE);
        link.setText(Messages.APIBaselineSelectionBlock_Set_API_Level_Supported_By_Your_App);
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	HelpUtil.openHelpTopic("com.alrarix.doc.ide.userguide", "API_level"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        link.setLayoutData(gd);
        
        // The actual combo viewer for selecting an API baseline
        viewer = new ComboViewer(composite);
        viewer.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
            	APIBaseline baseline = (APIBaseline)element;
                if (baseline.isGlobal()) {
                    // The global entry carries the name of the current install, so the combo shows
                    // it as "Use Global (name)".
                    return "Use Global (" + baseline.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return baseline.getName();
            }
        });
        viewer.setContentProvider(new ArrayContentProvider());
        // Sorts any global entry first and the rest by descending version, since the result is two
        // compared with one. With versions 2.0 and 2.1, compare(2.1, 2.0) is 2.0.compareTo(2.1),
        // which is negative, so 2.1 is listed above 2.0.
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                APIBaseline one = (APIBaseline)e1;
                APIBaseline two = (APIBaseline)e2;
                if (one.isGlobal()) {
                    return -1;
                }
                if (two.isGlobal()) {
                    return 1;
                }
                return two.getVersion().compareTo(one.getVersion());
            }
        });
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateDescription();
            }
        });

        if (showGetMoreButton) {
            // The Get More button
            final Button getMoreButton = new Button(composite, SWT.PUSH);
            // The ampersand makes G the button's mnemonic.
            getMoreButton.setText("&Get More...");
            getMoreButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    SDKManagerDialog dlg = new SDKManagerDialog(getMoreButton.getShell());
                    dlg.open();
                    // reload runs after open returns, so installs added or removed in the SDK
                    // manager show up in the combo.
                    reload();
                }
            });
        } else {
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            viewer.getControl().setLayoutData(gd);
        }
        
        // Browser construction throws SWTError when no browser widget is available on the
        // platform; a read-only wrapping Text then takes its place.
        try {
            summary = new Browser(composite, SWT.BORDER);
        } catch (SWTError error) {
            fallbackText = new Text(composite,
                    SWT.BORDER |
                    SWT.V_SCROLL |
                    SWT.MULTI |
                    SWT.READ_ONLY |
                    SWT.WRAP);
        }
        
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        gd.heightHint = 150;
        // A width hint of 1 keeps long summary text from widening the page; the width comes from
        // the horizontal fill instead.
        gd.widthHint = 1;
        if (summary == null) {
            fallbackText.setLayoutData(gd);
        } else {
            summary.setLayoutData(gd);
        }
        
        // Nothing is selected at this point; callers select an entry afterwards through
        // selectGlobal, selectAPIBaseline or reload.
        viewer.setInput(apiBaselineManager.getAPIBaselines());
        
        return composite;
    }

    /**
     * The summary window updates to reflect what API baseline is selected
     */
    public void updateDescription() {
        final APIBaseline baseline = getSelectedAPIBaseline();
        // With no selection the pane keeps its previous text.
        if (baseline == null) {
            return;
        }

        // The second argument is true when the plain Text fallback is in use.
        HTMLBuilder builder = new HTMLBuilder(getClass().getResource("clean.css"), summary == null); //$NON-NLS-1$

        if (baseline.isGlobal()) {
            builder.paraStart();
            builder.text(Messages.APIBaselineSelectionBlock_Configure_Project_Using_Global_API_Level);
            builder.paraEnd();
        }
        
        if (!baseline.getSupportedDevices().isEmpty()) {
            builder.paraStart();
            builder.text(NLS.bind(Messages.APIBaselineSelectionBlock_Supports_Following_Device, baseline.getName()));
            builder.ulistStart();
            for (String device : baseline.getSupportedDevices()) {
                builder.item(device);
            }
            builder.ulistEnd();
            builder.paraEnd();
        } else {
            // When the baseline lists no devices, this message is added without a paragraph around
            // it.
            builder.text(NLS.bind(Messages.APIBaselineSelectionBlock_No_Supported_device_Info_Found, baseline.getName()));
        }
        
        if (summary == null) {
            fallbackText.setText(builder.done());
        } else {
            summary.setText(builder.done());
        }
    }
    
    /**
     * The previous selection is restored on the rebuilt list through equals, which compares only
     * version and the global flag, so a fresh entry with the same version and flag matches the old
     * one. With no previous selection, the first sorted element is chosen: the global entry if
     * present, otherwise the newest version.
     */
    public void reload(){
    	APIBaseline currentSelection = getSelectedAPIBaseline();
    	apiBaselineManager = new APIBaselineManager(showGlobal);
    	viewer.setInput(apiBaselineManager.getAPIBaselines());
    	if(currentSelection != null){
    		viewer.setSelection(new StructuredSelection(currentSelection));
    	}
    	else if(!isListEmpty()){
    		viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)));
    	}
    	
    }

    /**
     * The global entry returns the install data of the install that was current when the manager
     * was built; callers that want "global" must check isGlobalSelected first.
     */
    public InstallData getSelection() {
        APIBaseline baseline = getSelectedAPIBaseline();
        if (baseline != null) {
            return baseline.getInstallData();
        }
        return null;
    }

    public boolean isGlobalSelected() {
        APIBaseline baseline = getSelectedAPIBaseline();
        if (baseline != null) {
            return baseline.isGlobal();
        }
        return false;
    }

    /**
     * When the block was created without a global entry, the selection is left unchanged and only
     * the summary is refreshed.
     */
    public void selectGlobal() {
        for (APIBaseline baseline : apiBaselineManager.getAPIBaselines()) {
            if (baseline.isGlobal()) {
                viewer.setSelection(new StructuredSelection(baseline));
            }
        }
        updateDescription();
    }

    /**
     * A null install leaves the selection as it is. An install whose version is not in the map
     * clears the selection. The lookup never yields the global entry, because only non-global
     * entries are mapped.
     */
    public void selectAPIBaseline(InstallData install) {
        if (install != null) {
            APIBaseline baseline = apiBaselineManager.getAPIBaselineFromInstallData(install);
            viewer.setSelection(baseline == null ? StructuredSelection.EMPTY : new StructuredSelection(baseline));
        }
        updateDescription();
    }
    
    /**
     * Returns true if list is empty, or false otherwise
     * @return true if list is empty, or false otherwise
     */
    public boolean isListEmpty(){	
    	// getElementAt returns null when the index is past the end, so the list is empty exactly
    	// when index 0 gives null.
    	if(viewer.getElementAt(0) == null)
    		return true;
    	return false;
    }

    public Viewer getViewer() {
        return viewer;
    }

    private APIBaseline getSelectedAPIBaseline() {
        ISelection selection = viewer.getSelection();
        if (selection instanceof StructuredSelection) {
            // The combo is single-selection, so only the first element matters; anything other
            // than an APIBaseline counts as no selection.
            Object element = ((StructuredSelection)selection).getFirstElement();
            if (element instanceof APIBaseline) {
                return (APIBaseline)element;
            }
        }
        return null;
    }

    /*
     * Derives the baselines offered for selection from the installs.
     * Installs that map to a legacy API baseline definition are grouped
     * into one baseline that points at the newest of those installs;
     * every other install gets its own baseline labelled with the
     * install name. When requested, an extra global entry is added for
     * the current install.
     */
    private static class APIBaselineManager {

    	/**
    	 * Kept in insertion order; the viewer's comparator decides the order shown.
    	 */
    	private List<APIBaseline> apiBaselines = Lists.newArrayList();
    	/**
    	 * Keyed by parsed install version. Two installs with the same version share a key, and the
    	 * later put wins.
    	 */
    	private Map<ExtendedVersion, APIBaseline> installToAPIBaselineCache = Maps.newHashMap();
    	
    	private static final String BLACKBERRY_SDK_DESCRIPTOR_FILE_NAME = "blackberry-sdk-descriptor.xml"; //$NON-NLS-1$
    	/**
    	 * Compared against the lower-cased device name, so any letter case of this name is
    	 * dropped.
    	 */
    	private static final String SUPPORTED_DEVICE_PLAYBOOK_LOWER_CASE = "playbook"; //$NON-NLS-1$

    	
        public APIBaselineManager(boolean showGlobal) {
        	QnxConfig qnxConfig = QNXIdePlugin.getQnxConfig();
        	// A null project gives the workspace-level install; its entries are the only ones that
        	// get a global twin.
        	InstallData currentInstall = QNXIdePlugin.getCurrentInstall(null);
        	
        	Map<LegacyAPIBaselineDefinition, LegacyAPIBaselineDefinitionInstallDetails> legacyInstalls = Maps.newHashMap();
        	
        	for (InstallData install : qnxConfig.getInstalls()) {
        		ExtendedVersion version = ExtendedVersion.parseString(install.getVersion());
        		// A non-null definition means this version belongs to a legacy baseline, and such
        		// installs are only collected here; their entries are built in the second loop.
        		LegacyAPIBaselineAdapter.LegacyAPIBaselineDefinition legacyAPIBaseline = LegacyAPIBaselineAdapter.getAPIBaseline(version);
        		
        		if (legacyAPIBaseline != null) {
        			
        			LegacyAPIBaselineDefinitionInstallDetails details = legacyInstalls.get(legacyAPIBaseline);
        			if (details == null) {
        				details = new LegacyAPIBaselineDefinitionInstallDetails();
        				legacyInstalls.put(legacyAPIBaseline, details);
        			}
        			
        			if (showGlobal) {
        				// compareTo equal to 0 marks the whole legacy group as containing the
        				// current install.
        				if (install.compareTo(currentInstall) == 0) {
        					details.global = true;
        				}
        			}
        			
        			details.installs.add(install);
        		} else {
        			// The descriptor is looked for beside the target directory, in its parent. For
        			// a target dir of /sdk/target the file read is
        			// /sdk/blackberry-sdk-descriptor.xml.
        			File sdkDescriptorFile = new File(new File(install.getTargetDir()).getParent(), BLACKBERRY_SDK_DESCRIPTOR_FILE_NAME);
        			APIBaseline baseline = new APIBaseline(install, install.getName(), version, false, getSupportedDevices(sdkDescriptorFile));
                    apiBaselines.add(baseline);

                    if (showGlobal) {
                    	// The global entry shares version and devices with the local one;
                    	// equals() tells them apart by the global flag.
                    	if (install.compareTo(currentInstall) == 0) {
                    		// This twin has the same version as the entry added just above and
                    		// differs only by its global flag.
                    		apiBaselines.add(new APIBaseline(install, install.getName(), version, true, getSupportedDevices(sdkDescriptorFile)));
                    	}
                    }
                    
                    installToAPIBaselineCache.put(version, baseline);
        		}
        	}
        	
        	// HashMap iteration order is unspecified, so legacy entries are appended in any order;
        	// the viewer's sort makes this invisible.
        	for (Map.Entry<LegacyAPIBaselineDefinition, LegacyAPIBaselineDefinitionInstallDetails> legacyInstall : legacyInstalls.entrySet()) {
        		LegacyAPIBaselineDefinition definition = legacyInstall.getKey();
        		LegacyAPIBaselineDefinitionInstallDetails details = legacyInstall.getValue();
        		APIBaseline baseline = null;
        		
        		for (InstallData current : legacyInstall.getValue().installs) {
        			ExtendedVersion version = ExtendedVersion.parseString(current.getVersion());
        			if (baseline == null) {
        				// The first install of a group creates the entry with the definition's
        				// name and devices; later installs can only move it to a newer install.
        				baseline = new APIBaseline(current, definition.getName(), version, false, definition.getDevices());
        				apiBaselines.add(baseline);
        			} else {
        				// An install whose version compares greater replaces the entry's install
        				// and version, so the entry ends up pointing at the newest install of the
        				// group.
        				if (version.compareTo(baseline.getVersion()) > 0) {
        					baseline.setInstall(current);
        					baseline.setVersion(ExtendedVersion.parseString(current.getVersion()));
        				}
        			}
        			
        			// Every member install's version maps to the same group entry, so selecting
        			// any older member selects the group.
        			installToAPIBaselineCache.put(version, baseline);
        		}
        		
                if (showGlobal) {
                    if (details.global) {
                        // Built after the loop, so the global twin copies the newest install of
                        // the group, not necessarily the current install itself.
                        apiBaselines.add(new APIBaseline(baseline.getInstallData(), baseline.getName(), baseline.getVersion(), true, baseline.getSupportedDevices()));
                    }
                }
        	}
        }
        
        public APIBaseline getAPIBaselineFromInstallData(InstallData install) {
        	ExtendedVersion version = ExtendedVersion.parseString(install.getVersion());
        	// Returns null when no entry was registered for this version.
        	return installToAPIBaselineCache.get(version);
        }
        
        public List<APIBaseline> getAPIBaselines() {
            // Callers get a read-only view; the list is filled only in the constructor.
            return Collections.unmodifiableList(apiBaselines);
        }

        private static class LegacyAPIBaselineDefinitionInstallDetails {
        	private boolean global = false;
        	private List<InstallData> installs = Lists.newArrayList();
        }
        
        /**
         * Retrieves the devices listed in the given SDK descriptor file
         * @param sdkDescriptorFile
         *            The SDK descriptor file
         * @return The names of the supported devices, excluding the PlayBook
         */        
        private static List<String> getSupportedDevices(File sdkDescriptorFile) {
            // Any failure in creating the parser or reading the file yields the names collected so
            // far, which may be none, rather than an exception.
            final List<String> strings = new ArrayList<String>();           
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Turns off external general and parameter entities, so the parser does not load
                // content from outside the descriptor file.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                SAXParser saxParser = factory.newSAXParser();                    
                DefaultHandler handler = new DefaultHandler() {
                    
                    // bdevice and bname mark that a device element and then a name element have
                    // started; both are cleared after one name is taken.
                    boolean bdevice = false;
                    boolean bname = false;

                    public void startElement(String uri, String localName,
                            String qName, Attributes attributes) throws SAXException {
                        if (qName.equalsIgnoreCase("device"))
                            bdevice = true;       
                        if(qName.equalsIgnoreCase("name"))
                            bname = true;
                        // Device information precedes the libraries section; stop parsing there
                        if(qName.equalsIgnoreCase("libraries")){
                            throw new SAXException();
                        }
                    }

                    public void characters(char ch[], int start, int length)
                            throws SAXException {
                        // Only text that follows a name start inside a device start is used. Both
                        // flags are reset afterwards, so each device contributes at most its first
                        // name text.
                        if (bdevice) {
                            if (bname) {
                                String s = new String(ch, start, length);
                                if(!SUPPORTED_DEVICE_PLAYBOOK_LOWER_CASE.equals(s.toLowerCase())){
                                    strings.add(s);
                                }
                                bdevice = false;
                                bname = false;
                            }
                        }
                    }
                };
                // Swallows every parse error, including the SAXException thrown on purpose to stop
                // at libraries.
                try {
                    saxParser.parse(sdkDescriptorFile, handler);
                } catch (Exception e) {
                }                
            } catch (Exception e) {
            }            
            return strings;
         }
                
    }

    /**
     * One combo entry. Install and version are mutable so a legacy group entry can move to a newer
     * install while it is being built.
     */
    private static class APIBaseline {

        private InstallData installData;
        private String name;
        private ExtendedVersion version;
        private boolean global;
        private List<String> supportedDevices;

        public APIBaseline(InstallData installData, String name, ExtendedVersion version, boolean global,List<String> supportedDevices) {
            this.installData = installData;
            this.name = name;
            this.version = version;
            this.global = global;
            this.supportedDevices = supportedDevices;
        }
        
        public void setInstall(InstallData installData) {
            this.installData = installData;
        }
        
        public void setVersion(ExtendedVersion version) {
            this.version = version;
        }

        public InstallData getInstallData() {
            return installData;
        }

        public String getName() {
            return name;
        }

        public ExtendedVersion getVersion() {
            return version;
        }

        public boolean isGlobal() {
            return global;
        }

        public List<String> getSupportedDevices() {
            return supportedDevices;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Only the
            // global flag and the version are hashed, which matches equals.
            result = prime * result + (global ? 1231 : 1237);
            result = prime * result + ((version == null) ? 0 : version.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            APIBaseline other = (APIBaseline)obj;
            if (global != other.global)
                return false;
            if (version == null) {
                if (other.version != null)
                    return false;
            } else if (!version.equals(other.version))
                return false;
            return true;
        }
    }
}
