package com.alrarix.tools.ide.SystemProfiler.ui.preferences;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page with one panel per "interface" element of the PropertiesUI extension point.
 * Panels edit cached clones of the properties. Only the selected panel is written back, on Apply
 * or OK.
 */
public class PropertiesPage extends PreferencePage implements
        IWorkbenchPreferencePage {

    // properties names list.
    protected Combo propertiesNames;

    // list of properties controls for the properties tab
    protected ArrayList propertiesCtrls;

    // list of properties user interface objects for the properties tab
    protected ArrayList propertiesUIs;

    // list of properties Ids for the properties panel
    protected ArrayList propertiesIds;

    // list of properties clones(modified durring execution and saved
    // on exit).
    protected ArrayList propertiesClones;

    // id label
    protected Label propertiesIdLabel;

    // plugin name label
    protected Label propertiesPluginLabel;

    // main composite
    protected Composite stackCtrl = null;

    // stack layout
    protected StackLayout stackLayout = null;

    // set when the last apply could not save the properties
    private boolean applyFailed = false;

    public PropertiesPage() {
        super();
        propertiesClones = new ArrayList();
        // propertiesCtrls, propertiesUIs and propertiesIds are parallel lists: entry i of each,
        // and item i of the names combo, belong to the same panel. propertiesClones is separate
        // and matched by the "id" attribute.
        propertiesCtrls = new ArrayList();
        propertiesUIs = new ArrayList();
        propertiesIds = new ArrayList();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(IWorkbench)
     */
    public void init(IWorkbench workbench) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        composite.setLayout(gridLayout);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);
        composite.setFont(parent.getFont());

        // create properties section
        createPropertiesInfo(composite);

        // create properties stack.
        try {
            // Failures are only printed; the page still opens, possibly with fewer or no panels.
            createPropertiesStack(composite);
        } catch (CoreException ex) {
            ex.printStackTrace();
        }

        // uptade properties ui.
        if (!propertiesIds.isEmpty()) try {
            // Selecting index 0 in the combo programmatically sends no selection event, so the
            // first panel is shown here explicitly. This needs at least one panel to have been
            // created.
            updatePropertiesInfo(0);
        } catch (CoreException ex) {
            ex.printStackTrace();
        }

        return composite;
    }

    /**
     * createPropertiesInfo
     * 
     * @param parent
     */
    protected void createPropertiesInfo(Composite parent) {
        // create composite with group look..
        Composite composite = new Composite(parent, SWT.BORDER);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER);
        composite.setLayoutData(gridData);
        composite.setFont(parent.getFont());

        // creates names combo box
        createPropertiesNames(composite);

        // creates properties id field
        createPropertiesId(composite);

        // creates properties plugin name field
        createPropertiesPlugin(composite);
    }

    /**
     * createPropertiesNames
     * 
     * @param parent
     */
    protected void createPropertiesNames(Composite parent) {
        Label nameLabel = new Label(parent, SWT.WRAP);
        nameLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        nameLabel.setText("name");
        GridData dataLabel = new GridData(GridData.VERTICAL_ALIGN_CENTER
                | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        nameLabel.setLayoutData(dataLabel);

        propertiesNames = new Combo(parent, SWT.DEFAULT);
        propertiesNames.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        GridData data = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER
                | GridData.GRAB_VERTICAL);

        propertiesNames.setLayoutData(data);
        propertiesNames.addSelectionListener(new SelectionListener() {
            /*
             * (non-Javadoc)
             * 
             * @see
             * org.eclipse.swt.events.SelectionListener#widgetSelected(SelectionEvent
             * )
             */
            public void widgetSelected(SelectionEvent e) {
                try {
                    // The combo index doubles as the index into the parallel lists because items
                    // were added in the same order.
                    updatePropertiesInfo(((Combo) e.widget).getSelectionIndex());
                } catch (CoreException ex) {
                    ex.printStackTrace();
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected
             * (SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * creates properties id field
     * 
     * @param parent
     */
    protected void createPropertiesId(Composite parent) {
        // creates label
        Label idLabel = new Label(parent, SWT.WRAP);
        idLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        idLabel.setText("id");
        GridData data0 = new GridData(GridData.VERTICAL_ALIGN_CENTER
                | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        idLabel.setLayoutData(data0);

        // creates modifiable value label
        propertiesIdLabel = new Label(parent, SWT.WRAP);
        propertiesIdLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        propertiesIdLabel.setText("----");
        GridData data = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER
                | GridData.GRAB_VERTICAL);
        propertiesIdLabel.setLayoutData(data);
    }

    /**
     * creates properties plugin name field
     * 
     * @param parent
     */
    protected void createPropertiesPlugin(Composite parent) {
        // creates label
        Label pluginLabel = new Label(parent, SWT.WRAP);
        pluginLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        pluginLabel.setText("Plugin");
        GridData data0 = new GridData(GridData.VERTICAL_ALIGN_CENTER
                | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        pluginLabel.setLayoutData(data0);

        // creates modifiable value label
        propertiesPluginLabel = new Label(parent, SWT.WRAP);
        propertiesPluginLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        propertiesPluginLabel.setText("----");
        GridData data = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER
                | GridData.GRAB_VERTICAL);
        propertiesPluginLabel.setLayoutData(data);
    }

    /**
     * createPropertiesStack create composites for all properties.
     * 
     * @param parent
     */
    protected void createPropertiesStack(Composite parent) throws CoreException {
        // Builds one composite per panel inside a stack; only one is visible at a time, through
        // stackLayout.topControl.
        IConfigurationElement[] configs;
        IExtensionPoint extensionPoint;

        // get all user interface extensions for propertiess.
        extensionPoint = SystemProfilerUIPlugin.getDefault().getDescriptor()
                .getExtensionPoint("PropertiesUI");
        configs = extensionPoint.getConfigurationElements();

        // create stack composite
        stackCtrl = new Composite(parent, SWT.NONE);
        stackCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));

        // create stack layout
        stackLayout = new StackLayout();
        stackCtrl.setLayout(stackLayout);

        // for each user interface configuration extenssions.
        SystemProfilerProperties propertiesClone = null;
        SystemProfilerPropertiesUI propertiesUI = null;
        String propertiesId = null;
        for (int i = 0; i < configs.length; i++) {
            if (configs[i].getName().equals("interface")) {
                // get properties id associated with this user panel interface.
                propertiesId = configs[i].getAttribute("propertiesId");

                // get object based on id.
                propertiesClone = getPropertiesClone(propertiesId);
                // A panel whose properties cannot be cloned is skipped entirely, so combo indexes
                // count created panels, not configuration elements.
                if (propertiesClone != null) {
                    // Create properties user interface extensions.
                    propertiesUI = (SystemProfilerPropertiesUI) (configs[i]
                            .createExecutableExtension("class"));

                    // create properties composite for this properties
                    Composite ctrl = new Composite(stackCtrl, SWT.NONE);

                    // do user interface creation
                    propertiesUI.createControls(ctrl, propertiesClone, 1);

                    // keep names
                    propertiesNames.add(configs[i].getAttribute("menuPath")
                            + " , " + configs[i].getAttribute("name"));

                    // keep UIs controls.
                    propertiesCtrls.add(ctrl);

                    // keep UIs objects.
                    propertiesUIs.add(propertiesUI);

                    // save properties id.
                    propertiesIds.add(propertiesId);
                }
            }
        }

        // select first panel
        propertiesNames.select(0);
    }

    /**
     * updatePropertiesInfo based on properties index.
     * 
     * @param idx
     * @throws CoreException
     */
    protected void updatePropertiesInfo(int idx) throws CoreException {
        // get properties id
        String propertiesId = (String) propertiesIds.get(idx);

        // get object based on id.
        SystemProfilerProperties propertiesClone = getPropertiesClone(propertiesId);

        // set updated fields
        propertiesIdLabel.setText(propertiesClone.getAttribute("id"));
        // The labels are filled from the cached clone for this id.
        propertiesPluginLabel.setText(propertiesClone.getAttribute("Plugin"));

        // update stack
        stackLayout.topControl = (Composite) propertiesCtrls.get(idx);
        // StackLayout only shows the new topControl after the composite is laid out again.
        stackCtrl.layout(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply() {
        // get selected index
        int idx = propertiesNames.getSelectionIndex();
        if (idx < 0) {
            return;
        }

        // get properties ID
        String propertiesId = (String) propertiesIds.get(idx);

        // get properties user interface
        SystemProfilerPropertiesUI theUI = (SystemProfilerPropertiesUI) propertiesUIs
                .get(idx);

        // do apply pressed. and save changes
        applyFailed = false;
        try {
            // okPressed is handed the stored properties object rather than the clone. Only the
            // selected panel is applied; edits on other panels are not.
            theUI.okPressed(SystemProfilerProperties.getProperties(propertiesId));
        } catch (CoreException ex) {
            applyFailed = true;
            ex.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        // get selected index
        int idx = propertiesNames.getSelectionIndex();
        if (idx < 0) {
            return;
        }

        // get properties ID
        String propertiesId = (String) propertiesIds.get(idx);

        // get object based on id.
        SystemProfilerProperties propertiesClone = getPropertiesClone(propertiesId);

        // load defaults
        propertiesClone.loadDefaults();

        // get selected properties controls
        Composite ctrl = (Composite) propertiesCtrls.get(propertiesNames
                .getSelectionIndex());

        // dispose main composite childrens
        Control[] childs = ctrl.getChildren();
        // The panel's controls were built from the clone's old values, so they are disposed and
        // created again from the defaults just loaded. The composite itself is kept so its place
        // in the stack and in propertiesCtrls stays valid.
        for (int i = 0; i < childs.length; i++) {
            childs[i].dispose();
        }

        // recreate controls
        SystemProfilerPropertiesUI theUI = (SystemProfilerPropertiesUI) propertiesUIs
                .get(propertiesNames.getSelectionIndex());
        // Passes 0 where the initial build in createPropertiesStack passed 1.
        theUI.createControls(ctrl, propertiesClone, 0);
        ctrl.layout(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk() {
        // do apply and save
        performApply();
        // Applies only the panel selected at the time OK is pressed.
        if (applyFailed) {
            return false;
        }
        return super.performOk();
    }

    /**
     * Implemented to allow editing of properties objects.
     * 
     * @return com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties
     */
    protected SystemProfilerProperties getPropertiesClone(String propertiesId) {
        // Returns the one clone per id, creating and caching it on first use, so edits survive
        // switching between panels. Returns null if the properties cannot be loaded; nothing is
        // cached then, so a later call tries again.
        SystemProfilerProperties properties = null;

        // check the panel clones list if the clone exist.
        for (int i = 0; i < propertiesClones.size(); i++) {
            // If a properties object's "id" attribute differs from the id it was fetched by, it is
            // never found here and a fresh clone is made on each call.
            if (((SystemProfilerProperties) propertiesClones.get(i))
                    .getAttribute("id").equals(propertiesId)) {
                // return the panel clone object
                return (SystemProfilerProperties) propertiesClones.get(i);
            }
        }

        // if the properties clone doesnt exist, create it and cache it.
        try {
            // get a clone of this properties object.
            properties = (SystemProfilerProperties) (SystemProfilerProperties
                    .getProperties(propertiesId)).clone();
        } catch (CoreException ex) {
            // we cannot recover from this, so we return a null properties
            return null;
        }

        // and add it to the properties cached clones
        propertiesClones.add(properties);

        // return the panel clone object
        return properties;
    }
}
