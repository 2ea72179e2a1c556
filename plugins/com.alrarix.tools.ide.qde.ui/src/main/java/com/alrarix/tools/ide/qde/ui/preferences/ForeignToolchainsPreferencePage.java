/*
 * Edits toolchain working copies in memory and writes them to the toolchain manager only when OK
 * is pressed. A table over an observable list of the copies drives a details form; each field is
 * bound to a bean property of the selected copy through JFace data binding, so edits go straight
 * into that copy. The buttons add toolchains (through a wizard that scans a home directory for
 * compiler drivers), remove them, set per-platform defaults, and import or export a prefs file.
 * Removals wait in a map until performOk builds one manager transaction that deletes them, saves
 * dirty copies and records defaults. performCancel reloads from the manager instead.
 * createContents must run before any button handler, because the handlers use the table viewer and
 * observables it creates.
 */
package com.alrarix.tools.ide.qde.ui.preferences;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainManager;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IInternalForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.Identifier;
import com.alrarix.tools.ide.qde.internal.core.toolchains.PlatformDefaultStrategy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.QCCDelegate;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.internal.ui.i18n.Messages;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.Collator;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.MultiValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.dialog.DialogPageSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ForeignToolchainsPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    // Dialog settings section names and keys
    private static final String DS_IMPORT_WIZARD_SECTION = "ForeignToolchainsPrefPage.ImportWizardPage"; //$NON-NLS-1$
    /**
     * Key for the last imported prefs file in the import section. saveDialogSettings stores null
     * for a blank path, and loadDialogSettings turns a missing value back into an empty field.
     */
    private static final String DS_IMPORT_WIZARD_PREFS_FILE = "prefsFile"; //$NON-NLS-1$
    /**
     * Section of the plug-in dialog settings for the add wizard. Under the key below it keeps the
     * last home directory the user scanned, which prefills the wizard the next time it opens.
     */
    private static final String DS_ADD_WIZARD_SECTION = "ForeignToolchainsPrefPage.AddWizardPage"; //$NON-NLS-1$
    private static final String DS_ADD_WIZARD_TC_DIR = "toolchainDirectory"; //$NON-NLS-1$

    // Data binding context used for simple property binding of toolchains details
    private DialogPageSupport bindingSupport;
    /**
     * Created with the page, so it exists before createContents binds anything to it.
     * PreferencePageSupport watches its combined validation status, and dispose releases it after
     * that support.
     */
    private DataBindingContext bindings = new DataBindingContext();

    // List of toolchains to select from
    private TableViewer toolchainsList;

    // Observable list of the current set of working copies. Initialized from
    // the toolchain manager's working copies.
    private List<IForeignToolchainWorkingCopy> toolchains;
    /**
     * Set in createListArea as a WritableList over toolchains, so it stays null until the UI is
     * built. Every add, remove, clear or import made from the UI goes through it so that the table
     * viewer sees the change. performOk and exportToolchains read the toolchains list itself.
     */
    private IObservableList observableToolchains;
    
    // Removed toolchains are also cached until commit, in case they are restored
    private Map<String, IForeignToolchainWorkingCopy> removedToolchains;
    
    // Selection for the list view
    private IObservableValue selectedToolchain;

    // Algorithm and data implementing the default toolchains to be used for
    // each supported target platform
    private PlatformDefaultStrategy<IForeignToolchainWorkingCopy> defaults;
    
    /**
     * Information marker beside the Remove button. validate shows it while an auto-discovered
     * toolchain is selected and hides it otherwise. The buttons layout widens its left margin to
     * leave room for it.
     */
    private ControlDecoration removeDecoration;
    
    /**
     * Loads the working copies and the defaults before any widget exists. The defaults strategy is
     * built over the same list, so it must be created after toolchains is assigned. Its change
     * block reads toolchainsList, which is only assigned in createListArea.
     */
    public ForeignToolchainsPreferencePage() {
        super(Messages.ForeignToolchainsPreferencePage_title);
        setDescription(Messages.ForeignToolchainsPreferencePage_blurb);
        
        // A new mutable list owned by the page. Later adds and removes change this list and do not
        // change the manager's own collection until performOk commits a transaction.
        toolchains = Lists.newArrayList(ForeignToolchainManager.getInstance().getToolchainWorkingCopies());
        
        removedToolchains = new HashMap<String, IForeignToolchainWorkingCopy>();
        
        // Must come after the toolchains assignment above, because createDefaults passes that list
        // to the strategy.
        defaults = createDefaults(); 
    }
    
    @Override
    protected Control createContents(Composite parent) {
        // The list sits above the details in a vertical sash, so the user can trade table height
        // for form height.
        SashForm result = new SashForm(parent, SWT.VERTICAL);
        
        result.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The list area must be built first: it creates selectedToolchain and
        // observableToolchains, and every detail binding in createDetailsArea observes them.
        createListArea(result);
        createDetailsArea(result);
        
        // The list gets 3 of 5 parts of the height (60%) and the details get the other 2 (40%).
        result.setWeights(new int[] {3, 2});
        
        // Packing is queued on the display so it runs after createContents returns, once the table
        // has been laid out and filled. Packing at this point would measure a table that is not
        // yet sized.
        result.getDisplay().asyncExec(new Runnable() {
            public void run() {
                resizeToolchainsTableColumn();
            }});
        
        // Created after both areas, so every binding and the name validator are already in the
        // context when the support starts reporting its status as page messages and validity.
        bindingSupport = new PreferencePageSupport(this, bindings);
        
        return result;
    }
    
    /**
     * Builds the table with a side column of buttons. The buttons' enabled states are
     * ComputedValues bound into the shared binding context.
     */
    private void createListArea(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        
        // Wraps the page's own list, so changes made through this observable are what performOk
        // later iterates. The element type lets the viewer and bindings know what it holds.
        observableToolchains = new WritableList(toolchains, IForeignToolchainWorkingCopy.class);
        
        toolchainsList = new TableViewer(composite);
        toolchainsList.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        
        TableViewerColumn col = new TableViewerColumn(toolchainsList, SWT.LEFT);
        col.getColumn().setText(Messages.ForeignToolchainsPreferencePage_listHeading);
        // The label provider asks the page whether a row is a default. Rows therefore reflect the
        // current defaults strategy, which performCancel replaces with a new instance.
        col.setLabelProvider(new ForeignToolchainLabelProvider() {
            @Override
            protected boolean isDefault(IForeignToolchain toolchain) {
                return ForeignToolchainsPreferencePage.this.isDefault(toolchain);
            }
            });
        col.getColumn().setResizable(true);
        col.getColumn().setWidth(300);
        toolchainsList.getTable().setHeaderVisible(true);
        toolchainsList.setContentProvider(new ObservableListContentProvider());
        // A plain ViewerComparator sorts rows by their label text, so new toolchains land in
        // sorted position rather than at the end.
        toolchainsList.setComparator(new ViewerComparator());
        toolchainsList.setInput(observableToolchains);
        // Master observable for every observeDetail binding in the details area. Its value is null
        // when nothing is selected, which is why the details code checks for null throughout.
        selectedToolchain = ViewerProperties.singleSelection().observe(toolchainsList);

        Composite buttons = new Composite(composite, SWT.NONE);
        RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
        buttonLayout.fill = true;
        buttonLayout.wrap = false;
        buttonLayout.spacing = 5;
        buttons.setLayout(buttonLayout);
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Button addButton = new Button(buttons, SWT.PUSH);
        addButton.setText(Messages.ForeignToolchainsPreferencePage_add);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addToolchain();
            }});
        
        // Remove is enabled only for a selected toolchain that was not auto-discovered. The
        // ComputedValue recomputes whenever the selection changes, because calculate reads
        // selectedToolchain. The cast assumes the working copies also implement
        // IInternalForeignToolchain.
        final ComputedValue selectedNotAutoDiscovered = new ComputedValue(boolean.class) {
            @Override
            protected Object calculate() {
                IInternalForeignToolchain toolchain = (IInternalForeignToolchain) selectedToolchain.getValue();
                return toolchain != null && !toolchain.isAutoDiscovered();
            }};
        Button removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText(Messages.ForeignToolchainsPreferencePage_remove);
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removeToolchain();
            }});
        // With default strategies the computed value is pushed into the button's enabled property.
        // Nothing flows back the other way in practice, since the button does not change its own
        // enabled state.
        bindings.bindValue(WidgetProperties.enabled().observe(removeButton), selectedNotAutoDiscovered);
        
        FieldDecorationRegistry decorationRegistry = FieldDecorationRegistry.getDefault();
        FieldDecoration removeField = decorationRegistry.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
        // The decoration is drawn at the button's top-left inside the buttons composite. It starts
        // hidden and only validate changes its visibility and text.
        removeDecoration = new ControlDecoration(removeButton, SWT.TOP | SWT.LEFT, buttons);
        removeDecoration.setImage(removeField.getImage());
        removeDecoration.hide();
        // The left margin grows by the icon width so the decoration, drawn left of the button,
        // stays inside the composite and is not clipped.
        buttonLayout.marginLeft += removeField.getImage().getImageData().width;
        
        // Empty label used only as vertical spacing between the Remove group and the Set Default
        // button.
        new Label(buttons, SWT.NONE);

        // Set Default is enabled only for a selected toolchain that is not already the default.
        // The ComputedValue tracks the selection but cannot see changes inside the defaults
        // strategy, which is not observable. poke forces it to recalculate through makeDirty after
        // the default changes.
        final class NonDefaultSelectedValue extends ComputedValue {
            
            public NonDefaultSelectedValue() {
                super(boolean.class);
            }

            @Override
            protected Object calculate() {
                IForeignToolchain toolchain = (IForeignToolchain) selectedToolchain.getValue();
                
                if (toolchain != null && !isDefault(toolchain)) {
                    return true;
                }
                
                return false;
            }
            
            void poke() {
                makeDirty();
            }
        }
        NonDefaultSelectedValue nonDefaultSelected = new NonDefaultSelectedValue();
        Button defaultButton = new Button(buttons, SWT.PUSH);
        defaultButton.setText(Messages.ForeignToolchainsPreferencePage_setDefault); 
        defaultButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The default is changed first and poke comes second, so the recalculation sees
                // the new default and disables the button right away.
                setDefaultForPlatform();
                nonDefaultSelected.poke();
            }});
        bindings.bindValue(WidgetProperties.enabled().observe(defaultButton), nonDefaultSelected);

        // Some further vertical space is in order
        new Label(buttons, SWT.NONE);

        Button importButton = new Button(buttons, SWT.PUSH);
        importButton.setText(Messages.ForeignToolchainsPreferencePage_import); 
        importButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                importToolchains();
            }});
        
        Button exportButton = new Button(buttons, SWT.PUSH);
        exportButton.setText(Messages.ForeignToolchainsPreferencePage_export);
        exportButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                exportToolchains();
            }});
        
        // Export is enabled while the table has at least one toolchain. Reading
        // observableToolchains.isEmpty registers a dependency, so adds, removes and imports
        // re-evaluate it.
        ComputedValue tableNotEmpty = new ComputedValue(boolean.class) {
            @Override
            protected Object calculate() {
                return !observableToolchains.isEmpty();
            }};
        bindings.bindValue(WidgetProperties.enabled().observe(exportButton), tableNotEmpty );
        
    }
    
    /**
     * Compares by identity with the strategy's default for the toolchain's own OS and CPU. An
     * equal but separate copy does not count: performCancel builds new copies and a new strategy
     * together for this reason.
     */
    private boolean isDefault(IForeignToolchain toolchain) {
        if (defaults.getDefault(toolchain.getTargetOS(), toolchain.getTargetCPU()) == toolchain) {
            return true;
        }
        
        return false;
    }

    /**
     * Only clears the platform default when this toolchain holds it. Removing a non-default
     * toolchain therefore leaves another toolchain's default for the same OS and CPU untouched.
     */
    private void unsetDefaultForPlatform(IForeignToolchainWorkingCopy toolchain) {
        if (isDefault(toolchain)) {
            defaults.unsetDefault(toolchain.getTargetOS(), toolchain.getTargetCPU());
        }
    }
    
    /**
     * Does nothing when no row is selected. The strategy's change block then updates the affected
     * rows in the table.
     */
    private void setDefaultForPlatform() {
        IForeignToolchainWorkingCopy toolchain = (IForeignToolchainWorkingCopy) selectedToolchain.getValue();
        
        if (toolchain != null) {
            defaults.setDefault(toolchain);
        }
    }

    /**
     * Builds GridData with a style and a column span. Fields that have no Browse button span 2 of
     * the 3 columns so they line up with the fields that do.
     */
    private static GridData gridData(int style, int horizontalSpan) {
        GridData result = new GridData(style);
        result.horizontalSpan = horizontalSpan;
        return result;
    }
    
    /**
     * Lays out label, field and optional Browse button in three columns. Every field observes a
     * bean property of selectedToolchain, so changing the selection repoints all of them together.
     * Fields other than the name are enabled only for toolchains that are not auto-configured.
     */
    private void createDetailsArea(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        
        // Name, OS and CPU edits change a row's label or position. The selected row is updated and
        // the column repacked to fit the new text; with no selection the whole table is refreshed.
        IValueChangeListener valueListener = new IValueChangeListener() {
            public void handleValueChange(ValueChangeEvent event) {
                if (selectedToolchain.getValue() == null) {
                    toolchainsList.refresh();
                } else {
                    toolchainsList.update(selectedToolchain.getValue(), null);
                    resizeToolchainsTableColumn();
                }
            }
            };

        // First, set up automatic configration vs. manual one
        final IObservableValue autoConfigured = BeanProperties.value("autoConfigured", boolean.class).observeDetail(selectedToolchain); //$NON-NLS-1$
        // Fields are editable only when a toolchain is selected and it is not auto-configured.
        // With no selection autoConfigured yields null, which maps to false and disables the
        // fields.
        ComputedValue userConfigured = new ComputedValue(boolean.class) {
            @Override
            protected Object calculate() {
                Boolean value = (Boolean) autoConfigured.getValue();
                return value == null ? Boolean.FALSE : !value;
            }};

        // Name
        new Label(composite, SWT.NONE).setText(Messages.ForeignToolchainsPreferencePage_name);
        Text nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(gridData(GridData.FILL_HORIZONTAL, 2));
        final IObservableValue nameValue = BeanProperties.value("name", String.class).observeDetail(selectedToolchain); //$NON-NLS-1$
        // The validator runs on text taken from the widget before it reaches the bean. A blank
        // name is an error only while a toolchain is selected, so clearing the selection, which
        // empties the field, raises no error.
        bindings.bindValue(WidgetProperties.text(SWT.Modify).observe(nameText),
                nameValue, 
                new UpdateValueStrategy().setAfterGetValidator(new IValidator() {
                    public IStatus validate(Object value) {
                        return (StringUtil.isBlank((String) value) && selectedToolchain.getValue() != null)
                            ? ValidationStatus.error(Messages.ForeignToolchainsPreferencePage_noName)
                            : ValidationStatus.ok();
                    }}), 
                null);
        nameValue.addValueChangeListener(valueListener);
        
        // The name is editable for any selected toolchain, even an auto-configured one. The
        // converter maps a selection to true and null to false.
        bindings.bindValue(WidgetProperties.enabled().observe(nameText), selectedToolchain, null, createObjectToBooleanUpdateStrategy());

        // Toolchain OS -- if there are multiple operating systems, allow configuring them
        if (TargetOS.supportedValues().size() > 1) {
            // The OS row exists only when more than one OS is supported. Otherwise there is no OS
            // field, and each toolchain keeps whatever OS it already has.
            new Label(composite, SWT.NONE).setText("Target OS:");
            
            final ComboViewer osCombo = new ComboViewer(composite);
            osCombo.setContentProvider(new ArrayContentProvider());
            // Collator sorting orders the combo entries by label in a locale-aware way rather than
            // by raw character codes.
            osCombo.setComparator(new ViewerComparator(Collator.getInstance()));
            osCombo.setInput(TargetOS.supportedValues());
            osCombo.getControl().setLayoutData(gridData(GridData.FILL_HORIZONTAL, 2));
            
            final IObservableValue osValue = BeanProperties.value("targetOS", TargetOS.class).observeDetail(selectedToolchain); //$NON-NLS-1$
            bindings.bindValue(ViewerProperties.singleSelection().observe(osCombo), osValue);
            osValue.addValueChangeListener(valueListener);
            
            bindings.bindValue(WidgetProperties.enabled().observe(osCombo.getControl()), userConfigured);
        }
        
        // Toolchain CPU 
        new Label(composite, SWT.NONE).setText(Messages.ForeignToolchainsPreferencePage_cpu);
        
        final ComboViewer cpuCombo = new ComboViewer(composite);
        cpuCombo.setContentProvider(new ArrayContentProvider());
        cpuCombo.setComparator(new ViewerComparator(Collator.getInstance()));
        cpuCombo.setInput(TargetCPU.NULL.otherValues());
        cpuCombo.getControl().setLayoutData(gridData(GridData.FILL_HORIZONTAL, 2));
        
        final IObservableValue cpuValue = BeanProperties.value("targetCPU", TargetCPU.class).observeDetail(selectedToolchain); //$NON-NLS-1$
        // Two-way binding: choosing an entry writes targetCPU into the selected copy, and changing
        // the selection shows that copy's CPU in the combo.
        bindings.bindValue(ViewerProperties.singleSelection().observe(cpuCombo), cpuValue);
        cpuValue.addValueChangeListener(valueListener);
        
        bindings.bindValue(WidgetProperties.enabled().observe(cpuCombo.getControl()), userConfigured);

        // Toolchain bin directory
        new Label(composite, SWT.NONE).setText(Messages.ForeignToolchainsPreferencePage_binDir);
        Text binDirText = new Text(composite, SWT.BORDER);
        binDirText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Held as an IPath in the bean, so the two strategies below convert text to Path on the
        // way in and Path to text on the way out.
        final IObservableValue binDirValue = BeanProperties.value("binDirectory", IPath.class).observeDetail(selectedToolchain); //$NON-NLS-1$
        bindings.bindValue(WidgetProperties.text(SWT.Modify).observe(binDirText), 
                binDirValue,
                createStringToPathUpdateStrategy(),
                createPathToStringUpdateStrategy());
        bindings.bindValue(WidgetProperties.enabled().observe(binDirText), userConfigured);
        
        Button browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText(Messages.ForeignToolchainsPreferencePage_browse);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Writes a Path into the model observable. The binding's model-to-target strategy
                // then puts the path's text into the field.
                browseBinDirectory(binDirValue);
            }});
        bindings.bindValue(WidgetProperties.enabled().observe(browseButton), userConfigured);
        
        // Tool prefix
        new Label(composite, SWT.NONE).setText(Messages.ForeignToolchainsPreferencePage_prefix);
        Text prefixText = new Text(composite, SWT.BORDER);
        prefixText.setLayoutData(gridData(GridData.FILL_HORIZONTAL, 2));
        // Bound with default strategies, since the prefix is a plain string on both sides.
        bindings.bindValue(WidgetProperties.text(SWT.Modify).observe(prefixText), 
                BeanProperties.value("toolPrefix", String.class).observeDetail(selectedToolchain)); //$NON-NLS-1$
        bindings.bindValue(WidgetProperties.enabled().observe(prefixText), userConfigured);

        // Sysroot
        new Label(composite, SWT.NONE).setText(Messages.ForeignToolchainsPreferencePage_sysRootLabel);
        Text sysrootText = new Text(composite, SWT.BORDER);
        sysrootText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Unlike the bin directory, the sysroot property is a String, so this binding needs no
        // converters.
        final IObservableValue sysrootValue = getSysrootValue(selectedToolchain);
        bindings.bindValue(WidgetProperties.text(SWT.Modify).observe(sysrootText), 
                sysrootValue);
        bindings.bindValue(WidgetProperties.enabled().observe(sysrootText), userConfigured);
        
        browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText(Messages.ForeignToolchainsPreferencePage_browse);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                browseSysrootDirectory(sysrootValue);
            }});
        bindings.bindValue(WidgetProperties.enabled().observe(browseButton), userConfigured);

        // Adds a list-wide check to the context. A MultiValidator re-runs when an observable it
        // reads changes; validate reads nameValue and selectedToolchain. Its status joins the
        // context status that PreferencePageSupport uses to enable OK.
        bindings.addValidationStatusProvider(new MultiValidator(bindings.getValidationRealm()) {
            @Override
            protected IStatus validate() {
                return ForeignToolchainsPreferencePage.this.validate(nameValue);
            }});
    }
    
    /**
     * Packs each column to fit its widest cell. There is one column, and its header was given an
     * initial width of 300.
     */
    private void resizeToolchainsTableColumn() {
        for (TableColumn next : toolchainsList.getTable().getColumns()) {
            next.pack();
        }
    }
    
    private IObservableValue getSysrootValue(final IObservableValue observableToolchain) {
        // Sysroot of the selected toolchain, as text
        return BeanProperties.value("sysroot", String.class).observeDetail(observableToolchain); //$NON-NLS-1$
    }

    /**
     * The wizard blocks until closed. If it is cancelled, performFinish never runs,
     * getSelectedCompiler returns null, and nothing is added.
     */
    private void addToolchain() {
        AddWizard addWizard = new AddWizard();
        WizardDialog dlg = new WizardDialog(this.getShell(), addWizard);
        dlg.setBlockOnOpen(true);
        dlg.open();
        
        IPath compiler = addWizard.getSelectedCompiler();
        
        if (compiler != null) {
            try {
                IForeignToolchainWorkingCopy toolchain = 
                    ForeignToolchainManager.getInstance().createToolchain(addWizard.getSelectedKind(), compiler);
                IStatus status = toolchain.getAutoConfigurationStatus();
                // Severity ERROR or higher rejects the toolchain, and CANCEL (8) counts as well as
                // ERROR (4). WARNING or INFO is shown as an incomplete-toolchain message, but the
                // toolchain is still added below.
                if (status.getSeverity() >= IStatus.ERROR) {
                    ErrorDialog.openError(this.getShell(),
                            Messages.ForeignToolchainsPreferencePage_addErrorDialog,
                            Messages.ForeignToolchainsPreferencePage_invalidTC,
                            status);
                } else {
                    if (!status.isOK()) {
                        ErrorDialog.openError(this.getShell(),
                                Messages.ForeignToolchainsPreferencePage_addErrorDialog,
                                Messages.ForeignToolchainsPreferencePage_incompleteTC,
                                status);
                    }
                    // For a toolchain where isQCC() holds, the created copy is not added itself.
                    // The delegates built from its SDP installation are added in its place.
                    if (toolchain.isQCC()) {
                        addQCCDelegates(toolchain);
                    } else {
                        // canAdd refusing the toolchain means it duplicates one the manager
                        // already has as auto-discovered; it is reported and not added.
                        if (!ForeignToolchainManager.getInstance().canAdd(toolchain)) {
                            MessageDialog.openError(this.getShell(), Messages.ForeignToolchainsPreferencePage_addErrorDialog,
                                "The selected toolchain was automatically discovered in the QNX Momentics SDP installation. It cannot be added again.");
                        } else {
                            observableToolchains.add(toolchain);
                            // The new toolchain is selected and scrolled into view so the details
                            // area shows it at once for editing.
                            toolchainsList.setSelection(new StructuredSelection(toolchain));
                            toolchainsList.reveal(toolchain);
                        }
                    }
                }
            } catch (CoreException e) {
                // Failures from the manager are logged with their status and also shown to the
                // user. The table is left unchanged.
                QdeUiPlugin.log(e.getStatus());
                ErrorDialog.openError(this.getShell(),
                        Messages.ForeignToolchainsPreferencePage_addErrorDialog,
                        Messages.ForeignToolchainsPreferencePage_addError,
                        e.getStatus());
            }
        }
    }

    /**
     * Finds the SDP installation from the selected driver's bin directory and adds toolchains
     * built from it. An empty result is taken to mean that everything from that installation is
     * already registered. Otherwise the first new toolchain is selected and revealed.
     */
    private void addQCCDelegates(IForeignToolchainWorkingCopy selectedQCC) throws CoreException {
        QnxConfig.InstallData sdp = ForeignToolchainManager.getSDPInstall(selectedQCC.getBinDirectory());
        
        if (sdp == null) {
            MessageDialog.openError(this.getShell(), Messages.ForeignToolchainsPreferencePage_addErrorDialog,
                "Selected QCC driver is not in a valid QNX Momentics SDP installation.");
        } else {
            List<IForeignToolchainWorkingCopy> newQCCs = Lists.newArrayList(QCCDelegate.createQCCToolchains(sdp));
            if (newQCCs.isEmpty()) {
                MessageDialog.openInformation(this.getShell(), Messages.ForeignToolchainsPreferencePage_addErrorDialog,
                    "All QCC toolchains from the selected QNX Momentics SDP installation are already registered.");
            } else {
                // Added through the observable list so the viewer shows all new rows and the
                // Export button is re-evaluated.
                observableToolchains.addAll(newQCCs);
                toolchainsList.setSelection(new StructuredSelection(newQCCs.get(0)));
                toolchainsList.reveal(newQCCs.get(0));
            }
        }
    }
    
    /**
     * Removing a toolchain is refused while any workspace project uses it, and the error lists the
     * project names. Otherwise the toolchain leaves the table at once, but it is only deleted from
     * the manager when performOk commits.
     */
    private void removeToolchain() {
        IForeignToolchainWorkingCopy toolchain = 
            (IForeignToolchainWorkingCopy) selectedToolchain.getValue();
        if (toolchain != null) {
            Collection<String> projectNames = getProjectsUsing(toolchain);
            if (!projectNames.isEmpty()) {
                MessageDialog.openError(this.getShell(),
                        Messages.ForeignToolchainsPreferencePage_removeErrorTitle,
                        NLS.bind(
                                Messages.ForeignToolchainsPreferencePage_removeError,
                                Joiner.on(", ").join(projectNames) //$NON-NLS-1$
                        ));
            } else {
                // Only toolchains that already exist in the manager need a delete at commit. A
                // copy added during this session is simply dropped. The map is keyed by ID, so
                // removing the same ID again replaces the earlier entry.
                if (toolchain.exists()) {
                    removedToolchains.put(toolchain.getID(), toolchain);
                }
                // The default is cleared before removal so that performOk, which checks isDefault,
                // does not record a removed toolchain as a platform default.
                unsetDefaultForPlatform(toolchain);
                observableToolchains.remove(toolchain);
            }
        }
    }

    /**
     * Determines if any projects in the workspace contain configurations that use this toolchain.
     * 
     * @param toolchain the toolchain to query
     * 
     * @return the names of projects using the toolchain
     */
    private Collection<String> getProjectsUsing(IForeignToolchain toolchain) {
        // A TreeSet keeps the names sorted and without duplicates for the joined error message.
        Collection<String> result = Sets.newTreeSet();
        // A managed-build toolchain counts as using this toolchain when its ID starts with this ID
        // plus a dot. For an ID "abc", "abc.debug" matches but "abcd.x" does not.
        String prefix = toolchain.getID() + "."; //$NON-NLS-1$
        for (IProject next : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            ICProjectDescription desc = CCorePlugin.getDefault().getProjectDescription(next);
            if (desc != null) {
                // The labelled break stops checking a project's other configurations after the
                // first match and moves on to the next project.
                configurations:
                for (ICConfigurationDescription cfgDesc : desc.getConfigurations()) {
                    IConfiguration config = ManagedBuildManager.getConfigurationForDescription(cfgDesc);
                    if (config != null) {
                        for (IResourceInfo rcInfo : config.getResourceInfos()) {
                            // Only folder resource infos carry a toolchain, so file-level resource
                            // infos are skipped.
                            if (rcInfo instanceof IFolderInfo) {
                                IToolChain tc = ((IFolderInfo) rcInfo).getToolChain();
                                if (tc != null && tc.getId().startsWith(prefix)) {
                                    result.add(next.getName());
                                    // No need to search other configurations, etc.
                                    break configurations;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Opens the import wizard and blocks until it closes. The import itself runs from the wizard
     * page's performFinish through importFromPreferences.
     */
    private void importToolchains() {
        WizardDialog dlg = new WizardDialog(this.getShell(), new ImportWizard());
        dlg.setBlockOnOpen(true);
        dlg.open();
    }
    
    /**
     * Imports into a copy of the list the table shows, then puts the result back through the
     * observable list.
     */
    void importFromPreferences(File prefsFile) {
        try {
            // Working on a copy means a failing importInto leaves the table and the page's list
            // unchanged.
            List<IForeignToolchainWorkingCopy> imported = Lists.newArrayList(toolchains);
            ForeignToolchainManager.getInstance().importInto(
                    imported, new Path(prefsFile.getAbsolutePath())
            );
            // Replaced through the observable list so the viewer, the Export button and the
            // validators all see the imported set.
            observableToolchains.clear();
            observableToolchains.addAll(imported);
            
            // Purge any of these from the removed toolchains, as they're been re-added
            for (IForeignToolchain next : toolchains) {
                // Applies to every ID now in the list, so a toolchain that was removed and then
                // imported again is not deleted when performOk runs.
                removedToolchains.remove(next.getID());
            }
        } catch (CoreException e) {
            QdeUiPlugin.log(e.getStatus());
            ErrorDialog.openError(this.getShell(),
                    Messages.ForeignToolchainsPreferencePage_importDialog,
                    Messages.ForeignToolchainsPreferencePage_importError,
                    e.getStatus());
        }
    }
    
    /**
     * Writes the page's in-memory list, including edits not yet committed, to a prefs file. An
     * export failure is logged and reported in the same way as an import failure.
     */
    private void exportToolchains() {
        FileDialog dlg = new FileDialog(this.getShell(), SWT.SAVE);
        dlg.setText(Messages.ForeignToolchainsPreferencePage_exportDialog);
        dlg.setFilterExtensions(new String[] { "*.prefs", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        dlg.setFilterNames(new String[] {
                Messages.ForeignToolchainsPreferencePage_prefsFiles, 
                Messages.ForeignToolchainsPreferencePage_allFiles });
        dlg.setFilterIndex(0);
        dlg.setOverwrite(true);
        
        String file = dlg.open();
        
        if (file != null) {
            try {
                IPath path = new Path(file);
                // A bare name gets the extension, so "/tmp/tc" becomes "/tmp/tc.prefs", while
                // "/tmp/tc.txt" is kept as it is.
                if (path.getFileExtension() == null) {
                    path = path.addFileExtension("prefs"); //$NON-NLS-1$
                }
                ForeignToolchainManager.getInstance().exportFrom(toolchains, path);
            } catch (CoreException e) {
                QdeUiPlugin.log(e.getStatus());
                ErrorDialog.openError(this.getShell(),
                        Messages.ForeignToolchainsPreferencePage_exportDialog,
                        Messages.ForeignToolchainsPreferencePage_exportError,
                        e.getStatus());
            }
        }
    }
    
    /**
     * Cancelling the dialog returns null and leaves the value unchanged. Otherwise the chosen
     * directory is stored as a Path.
     */
    private void browseBinDirectory(IObservableValue value) {
        DirectoryDialog dlg = new DirectoryDialog(this.getShell());
        dlg.setText(Messages.ForeignToolchainsPreferencePage_binDirDialog);
        dlg.setMessage(Messages.ForeignToolchainsPreferencePage_binDirBlurb);
        
        String binDir = dlg.open();
        
        if (binDir != null) {
            value.setValue(new Path(binDir));
        }
    }
    
    /**
     * Cancelling the dialog leaves the value unchanged. The chosen directory is stored as a plain
     * string, matching the String-typed sysroot property.
     */
    private void browseSysrootDirectory(IObservableValue value) {
        DirectoryDialog dlg = new DirectoryDialog(this.getShell());
        
        dlg.setText(Messages.ForeignToolchainsPreferencePage_sysrootDialog);
        dlg.setMessage(Messages.ForeignToolchainsPreferencePage_sysrootBlurb);
        
        String sysroot = dlg.open();
        
        if (sysroot != null) {
            value.setValue(sysroot);
        }
    }
    
    /**
     * Used on the text-to-model side of the bin directory binding. Every edit of the field becomes
     * a new Path, so an empty field gives an empty Path rather than null.
     */
    private UpdateValueStrategy createStringToPathUpdateStrategy() {
        UpdateValueStrategy result = new UpdateValueStrategy();
        result.setConverter(new Converter(String.class, IPath.class) {
            @Override
            public Object convert(Object fromObject) {
                return new Path((String) fromObject);
            }});
        
        return result;
    }
    
    private UpdateValueStrategy createPathToStringUpdateStrategy() {
        UpdateValueStrategy result = new UpdateValueStrategy();
        result.setConverter(new Converter(IPath.class, String.class) {
            @Override
            public Object convert(Object fromObject) {
                // A null path, for example when nothing is selected, shows as an empty field
                // instead of the text "null".
                return fromObject == null ? "" : fromObject.toString(); //$NON-NLS-1$
            }});
        
        return result;
    }

    private UpdateValueStrategy createObjectToBooleanUpdateStrategy() {
        UpdateValueStrategy result = new UpdateValueStrategy();
        result.setConverter(new Converter(Object.class, Boolean.class) {
            @Override
            public Object convert(Object fromObject) {
                // Used to enable the name field: a selected toolchain gives true and a null
                // selection gives false.
                return fromObject != null;
            }});
        
        return result;
    }
    
    /**
     * Nothing to initialise from the workbench. All state is set up in the constructor and in
     * createContents.
     */
    public void init(IWorkbench workbench) {
    }
    
    /**
     * The binding support is disposed before the context it watches, and then the superclass
     * disposes the page's widgets.
     */
    @Override
    public void dispose() {
        if (bindingSupport != null) {
            bindingSupport.dispose();
        }
        
        if (bindings != null) {
            bindings.dispose();
        }
        
        super.dispose();
    }
    
    /**
     * Builds one transaction from the pending removals and the current list. On success it clears
     * the pending removals and returns the superclass result. On failure it logs and shows the
     * error and returns false.
     */
    @Override
    public boolean performOk() {
        ForeignToolchainManager.Transaction xa = ForeignToolchainManager.getInstance().createTransaction();
        
        // Perform deletions first
        for (IForeignToolchainWorkingCopy next : removedToolchains.values()) {
            // Deletions go into the transaction before saves and defaults, so a removed toolchain
            // is handled before any other change is recorded.
            xa.delete(next);
        }
        // Then other changes
        for (IForeignToolchainWorkingCopy next : toolchains) {
            // Only copies changed since they were loaded are saved, so unchanged toolchains add no
            // work to the commit.
            if (next.isDirty()) {
                xa.save(next);
            }
            
            // Every toolchain that is currently a platform default is recorded in the transaction,
            // whether or not it was changed.
            if (isDefault(next)) {
                xa.setDefaultForTargetPlatform(next);
            }
        }
        
        try {
            // A failed commit is logged and reported, and the page stays open.
            xa.commit();
            // Cleared after the commit, so a later performOk does not delete these toolchains again.
            removedToolchains.clear();
        } catch (CoreException e) {
            QdeUiPlugin.log(e.getStatus());
            ErrorDialog.openError(this.getShell(),
                    Messages.ForeignToolchainsPreferencePage_title,
                    null,
                    e.getStatus());
            return false;
        }
        
        // Reached only after a successful commit and after the pending removals are cleared.
        return super.performOk();
    }
    
    /**
     * Builds the defaults strategy over the page's toolchains list. The change block refreshes the
     * labels of the toolchains whose default state changed, so default markers move in the table.
     */
    private PlatformDefaultStrategy<IForeignToolchainWorkingCopy> createDefaults() {
        // Initialize defaults setup including an "onChange" block to update the view whenever
        // a default is changed for a toolchain's target platform
        return PlatformDefaultStrategy.getWorkingCopyInstance(
                toolchains,
                new Block<Collection<? extends IForeignToolchainWorkingCopy>>() {
                    public void apply(Collection<? extends IForeignToolchainWorkingCopy> input) {
                        // A null property list makes the viewer fully refresh the labels of the
                        // given elements.
                        toolchainsList.update(input.toArray(), null);
                    }});
    }

    /**
     * Drops pending removals and reloads working copies from the manager. The defaults strategy is
     * rebuilt because isDefault compares by identity and the reloaded copies are new objects; the
     * table is then refreshed.
     */
    @Override
    public boolean performCancel() {
        removedToolchains.clear();
        observableToolchains.clear();
        toolchains.addAll(ForeignToolchainManager.getInstance().getToolchainWorkingCopies());
        defaults = createDefaults();
        toolchainsList.refresh();
        
        return super.performCancel();
    }
    
    @Override
    protected void performDefaults() {
        // Restore Defaults reverts to the last committed state through performCancel rather than
        // to any factory setting.
        performCancel();
        
        super.performDefaults();
    }

    /**
     * Has two modes. With a selection and a name, the selected toolchain's Identifier is compared
     * against every other toolchain's. Otherwise the whole list is checked for unique Identifiers.
     * As a side effect it shows or hides the remove decoration.
     */
    IStatus validate(IObservableValue nameValue) {
        IStatus result = ValidationStatus.ok();
        IInternalForeignToolchain toolchain = (IInternalForeignToolchain) selectedToolchain.getValue();
        String name = (String) nameValue.getValue();
        
        if (toolchain != null && name != null) {
            // Excluding the selected copy stops it from matching itself. The error message names
            // that copy's OS, CPU and name.
            Iterable<Identifier> ids = Iterables.transform(Iterables2.excluding(toolchains, toolchain), Identifier.function());
            if (Iterables.contains(ids, Identifier.identifierFor(toolchain))) {
                String message = NLS.bind(Messages.ForeignToolchainsPreferencePage_dupeName,
                        new Object[] {
                        toolchain.getTargetOS().displayName(),
                        toolchain.getTargetCPU().displayName(),
                        toolchain.getName() });
                
                result = ValidationStatus.error(message);
            }
        } else {
            // Used when nothing is selected or the name is null. A single error covers any
            // duplicate in the list, without saying which entries clash.
            Iterable<Identifier> ids = Iterables.transform(toolchains, Identifier.function());
            if (!Iterables2.isUnique(ids, Functions.identity())) {
                result = ValidationStatus.error(Messages.ForeignToolchainsPreferencePage_uniqueNames);
            }
        }
        
        // Selected toolchain cannot be removed if it is auto-discovered
        if (toolchain != null && toolchain.isAutoDiscovered()) {
            // Updated on every validation run. Because validate reads selectedToolchain, a change
            // of selection re-runs it and moves the marker.
            removeDecoration.setDescriptionText("Selection is a built-in toolchain.");
            removeDecoration.show();
        } else {
            removeDecoration.hide();
        }
        
        return result;
    }
    
    /**
     * Adds page validity to the usual status messages. The OK and Apply buttons follow
     * PreferencePage validity, so a binding error blocks committing.
     */
    private static class PreferencePageSupport extends DialogPageSupport {
        private PreferencePage preferencePage;
        
        public PreferencePageSupport(PreferencePage preferencePage, DataBindingContext context) {
            super(preferencePage, context);
            this.preferencePage = preferencePage;
        }
        
        @Override
        protected void handleStatusChanged() {
            super.handleStatusChanged();
            
            boolean valid = true;
            
            // A stale status means validation has not settled yet, so the page stays invalid until
            // it does.
            if (currentStatusStale) {
                valid = false;
            } else if (currentStatus != null) {
                // Error and cancel statuses make the page invalid
                valid = !currentStatus.matches(IStatus.ERROR | IStatus.CANCEL);
            }
            
            // A guard only; the constructor always receives the page that is being supported.
            if (preferencePage != null) {
                preferencePage.setValid(valid);
            }
        }
    }
    
    /**
     * A one-page wizard. Finish is delegated to the page, which performs the import.
     */
    private class ImportWizard extends Wizard {
        private ImportWizardPage main;

        @Override
        public void addPages() {
            main = new ImportWizardPage();
            addPage(main);
        }
        
        @Override
        public boolean performFinish() {
            return main.performFinish();
        }
    }
    
    /**
     * Lets the user choose a prefs file to import. Finish is enabled only when the path names an
     * existing regular file. The last path used is remembered in the dialog settings.
     */
    private class ImportWizardPage extends WizardPage {
        private Text prefsFileText;
        private Button prefsFileBrowse;
        
        private IDialogSettings settings;
        private String dsPrefsFile;
        
        ImportWizardPage() {
            super("main", Messages.ForeignToolchainsPreferencePage_importMain_title, null); //$NON-NLS-1$
            setDescription(Messages.ForeignToolchainsPreferencePage_importMain_desc);
        }

        public void createControl(Composite parent) {
            // Settings are loaded before the widgets are built, so the text field can start with
            // the remembered path.
            loadDialogSettings();
            
            Composite main = new Composite(parent, SWT.NONE);
            main.setLayout(new GridLayout(3, false));
            
            Label label = new Label(main, SWT.None);
            label.setText(Messages.ForeignToolchainsPreferencePage_importFile_label);
            GridDataFactory.defaultsFor(label).applyTo(label);
            
            prefsFileText = new Text(main, SWT.BORDER);
            // dsPrefsFile is not null here, since loadDialogSettings replaces a missing value with
            // an empty string.
            prefsFileText.setText(dsPrefsFile);
            GridDataFactory.defaultsFor(prefsFileText).align(SWT.FILL, SWT.BEGINNING).applyTo(prefsFileText);
            prefsFileText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updatePage();
                }});
            
            prefsFileBrowse = new Button(main, SWT.PUSH);
            prefsFileBrowse.setText(Messages.ForeignToolchainsPreferencePage_browse);
            GridDataFactory.defaultsFor(prefsFileBrowse).applyTo(prefsFileBrowse);
            prefsFileBrowse.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    browsePrefsFile();
                }});
            
            setControl(main);
            
            // A remembered path is checked at once. An empty field only marks the page incomplete,
            // so the wizard does not open showing an error.
            if (!StringUtil.isBlank(dsPrefsFile)) {
                updatePage();
            } else {
                setPageComplete(false);
            }
        }
        
        void browsePrefsFile() {
            FileDialog dlg = new FileDialog(this.getShell(), SWT.OPEN);
            dlg.setText(Messages.ForeignToolchainsPreferencePage_importDialog);
            dlg.setFilterExtensions(new String[] { "*.prefs", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
            dlg.setFilterNames(new String[] { 
                    Messages.ForeignToolchainsPreferencePage_prefsFiles, 
                    Messages.ForeignToolchainsPreferencePage_allFiles });
            dlg.setFilterIndex(0);
            
            String file = dlg.open();
            
            if (file != null) {
                prefsFileText.setText(file);
                updatePage();
            }
        }
        
        /**
         * Checks the trimmed path in order: empty, missing, then not a regular file. Each failure
         * sets its own error and keeps Finish disabled; only a regular file enables it.
         */
        void updatePage() {
            IPath prefsPath = new Path(prefsFileText.getText().trim());
            
            if (prefsPath.isEmpty()) {
                setPageComplete(false);
                setErrorMessage(Messages.ForeignToolchainsPreferencePage_noPrefsFile);
            } else {
                File file = prefsPath.toFile();
                
                if (!file.exists()) {
                    setPageComplete(false);
                    setErrorMessage(Messages.ForeignToolchainsPreferencePage_noSuchFile);
                } else if (!file.isFile()) {
                    setPageComplete(false);
                    setErrorMessage(Messages.ForeignToolchainsPreferencePage_notAFile);
                } else {
                    setErrorMessage(null);
                    setPageComplete(true);
                }
            }
        }
        
        /**
         * Settings are saved before importing, so the path is remembered even if the import fails.
         * importFromPreferences reports its own errors, and the wizard closes either way.
         */
        boolean performFinish() {
            saveDialogSettings();
            
            importFromPreferences(new Path(prefsFileText.getText().trim()).toFile());
            
            return true;
        }
        
        /**
         * The section is created the first time the wizard is used, so settings is not null
         * afterwards and saveDialogSettings can write to it.
         */
        private void loadDialogSettings() {
            settings = QdeUiPlugin.getDefault().getDialogSettings().getSection(DS_IMPORT_WIZARD_SECTION);
            
            if (settings == null) {
                settings = QdeUiPlugin.getDefault().getDialogSettings().addNewSection(DS_IMPORT_WIZARD_SECTION);
            }
            
            dsPrefsFile = settings.get(DS_IMPORT_WIZARD_PREFS_FILE);
            if (dsPrefsFile == null) {
                dsPrefsFile = ""; //$NON-NLS-1$
            }
        }
        
        private void saveDialogSettings() {
            String prefsFile = prefsFileText.getText().trim();
            
            // A blank path is stored as null, which the next load turns back into an empty field.
            settings.put(DS_IMPORT_WIZARD_PREFS_FILE, StringUtil.isBlank(prefsFile) ? null : prefsFile);
        }
    }
    
    /**
     * A one-page wizard whose getters report the page's result. Both getters return null until
     * Finish has run, which is how addToolchain detects a cancel.
     */
    private class AddWizard extends Wizard {
        private AddWizardPage main;

        @Override
        public void addPages() {
            main = new AddWizardPage();
            addPage(main);
        }
        
        @Override
        public boolean performFinish() {
            return main.performFinish();
        }
        
        public IPath getSelectedCompiler() {
            return main.getSelectedCompiler();
        }
        
        public ToolchainKind getSelectedKind() {
            return main.getSelectedKind();
        }
    }
    
    /**
     * Scans a chosen home directory for compiler drivers and lists them relative to that
     * directory. On Finish it rebuilds the absolute path of the selected driver and its
     * ToolchainKind.
     */
    private class AddWizardPage extends WizardPage {
        private Text homeDirText;
        private Button homeDirBrowse;
        
        private IDialogSettings settings;
        private String dsHomeDir;
        
        private ListViewer compilersViewer;
        private List<IPath> compilers;
        
        private IPath selectedCompiler;
        private ToolchainKind selectedKind;

        /**
         * One reusable Matcher per kind, each started on an empty string and reset to every file
         * name checked. An EnumMap iterates in enum declaration order, so when several kinds match
         * a file the first one declared wins.
         */
        private final Map<ToolchainKind, Matcher> kindMatchers = Maps.newEnumMap(ToolchainKind.class);
        
        AddWizardPage() {
            super("main", Messages.ForeignToolchainsPreferencePage_addTitle, null); //$NON-NLS-1$
            setDescription(Messages.ForeignToolchainsPreferencePage_addBlurb);
            
            for (ToolchainKind next : ToolchainKind.values()) {
                kindMatchers.put(next, next.driverPattern().matcher("")); //$NON-NLS-1$
            }
        }

        public void createControl(Composite parent) {
            loadDialogSettings();
            
            Composite main = new Composite(parent, SWT.NONE);
            main.setLayout(new GridLayout(3, false));
            
            Label label = new Label(main, SWT.None);
            label.setText(Messages.ForeignToolchainsPreferencePage_homeLabel);
            GridDataFactory.defaultsFor(label).applyTo(label);
            
            homeDirText = new Text(main, SWT.BORDER);
            homeDirText.setText(dsHomeDir);
            GridDataFactory.defaultsFor(homeDirText).align(SWT.FILL, SWT.BEGINNING).applyTo(homeDirText);
            homeDirText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updatePage();
                }});
            
            homeDirBrowse = new Button(main, SWT.PUSH);
            homeDirBrowse.setText(Messages.ForeignToolchainsPreferencePage_browse);
            GridDataFactory.defaultsFor(homeDirBrowse).applyTo(homeDirBrowse);
            homeDirBrowse.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    browseHomeDir();
                }});
            
            label = new Label(main, SWT.None);
            label.setText(Messages.ForeignToolchainsPreferencePage_compilerLabel);
            GridDataFactory.defaultsFor(label).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
            
            // Single selection, because the wizard yields exactly one compiler.
            compilersViewer = new ListViewer(main, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
            GridDataFactory.defaultsFor(compilersViewer.getList()).span(2, 1).applyTo(compilersViewer.getList());
            compilersViewer.setContentProvider(new ArrayContentProvider());
            // Entries directly in the home directory sort before deeper ones, and entries within
            // each group sort by label.
            compilersViewer.setComparator(new CompilerComparator());
            
            compilers = Lists.newArrayList();
            // The viewer keeps this same list object. updatePage clears and refills it in place,
            // then calls refresh.
            compilersViewer.setInput(compilers);
            compilersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // An empty selection shows an error only if the page was complete. That way it
                    // does not overwrite a more specific message that updatePage has already set.
                    if (event.getSelection().isEmpty()) {
                        if (isPageComplete()) {
                            setErrorMessage(Messages.ForeignToolchainsPreferencePage_noCompiler);
                            setPageComplete(false);
                        }
                    } else {
                        setErrorMessage(null);
                        setPageComplete(true);
                    }
                }});

            setControl(main);
            
            // A remembered home directory is scanned right away. An empty one only marks the page
            // incomplete, without an error message.
            if (!StringUtil.isBlank(dsHomeDir)) {
                updatePage();
            } else {
                setPageComplete(false);
            }
        }
        
        void browseHomeDir() {
            DirectoryDialog dlg = new DirectoryDialog(this.getShell());
            dlg.setText(Messages.ForeignToolchainsPreferencePage_addTitle);
            dlg.setMessage(Messages.ForeignToolchainsPreferencePage_selectHome);
            
            // When the field already holds a path, the dialog opens there.
            String startDir = homeDirText.getText().trim();
            if (!StringUtil.isBlank(startDir)) {
                dlg.setFilterPath(startDir);
            }
            
            String dir = dlg.open();
            
            if (dir != null) {
                homeDirText.setText(dir);
                updatePage();
            }
        }
        
        /**
         * Empties the compiler list first, so every failing path leaves the list empty. It then
         * validates the text and scans the directory. On success it selects the first compiler and
         * completes the page; each failure sets its own message and keeps Finish disabled.
         */
        void updatePage() {
            compilers.clear();
            String homeDirStr = homeDirText.getText().trim();
            
            if (StringUtil.isBlank(homeDirStr)) {
                // A blank field is not an error; it only disables Finish.
                setErrorMessage(null);
                setPageComplete(false);
                compilersViewer.refresh();
                return;
            }
            
            // Checks the text's syntax as a path before touching the file system.
            if (!Path.ROOT.isValidPath(homeDirStr)) {
                setErrorMessage(Messages.ForeignToolchainsPreferencePage_homeInvalid);
                setPageComplete(false);
                compilersViewer.refresh();
                return;
            }
            
            IPath homeDir = new Path(homeDirStr);
            File root = homeDir.toFile();
            if (!root.exists()) {
                setErrorMessage(Messages.ForeignToolchainsPreferencePage_homeNotExist);
                setPageComplete(false);
                compilersViewer.refresh();
                return;
            }
            
            if (!root.isDirectory()) {
                setErrorMessage(Messages.ForeignToolchainsPreferencePage_homeNotDir);
                setPageComplete(false);
                compilersViewer.refresh();
                return;
            }
            
            List<File> compilersFound = findCompilers(root);
            if (compilersFound.isEmpty()) {
                setErrorMessage(Messages.ForeignToolchainsPreferencePage_noCompilers);
                setPageComplete(false);
                compilersViewer.refresh();
                return;
            }

            for (File next : compilersFound) {
                // Stored relative to the home directory: with home /opt/tc and a driver at
                // /opt/tc/bin/gcc the entry is bin/gcc. performFinish appends it back onto the
                // home directory.
                IPath path = Path.fromOSString(next.getAbsolutePath());
                compilers.add(path.makeRelativeTo(homeDir));
            }
            compilersViewer.refresh();
            
            // Selecting through the SWT List widget directly does not fire the viewer's selection
            // listener, so the page state is set explicitly just below.
            compilersViewer.getList().setSelection(0);
            compilersViewer.getList().showSelection();
            
            setErrorMessage(null);
            setPageComplete(true);
        }
        
        /**
         * Collects the matching files under homeDir. The visited set is shared across the whole
         * recursion.
         */
        private List<File> findCompilers(File homeDir) {
            List<File> result = Lists.newArrayList();
            Set<File> dirsVisited = Sets.newHashSet();
            
            findCompilers(homeDir, result, dirsVisited);
            
            return result;
        }
        
        /**
         * Recurses only into directories named bin or usr, and at each level keeps files whose
         * names match a ToolchainKind. A directory with another name is not descended, even if a
         * bin lies below it.
         */
        private void findCompilers(File dir, final Collection<? super File> accumulator, final Collection<? super File> dirsVisited) {
            // Descend only into not yet visited "bin" and "usr" directories; collect compiler drivers
            File[] children = dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    boolean result = false;
                    if (pathname.isDirectory()) {
                        String dirName = pathname.getName();
                        if ("bin".equals(dirName) || "usr".equals(dirName)) { //$NON-NLS-1$ //$NON-NLS-2$
                            try {
                                // Set.add returns false for a canonical directory already seen,
                                // which filters out repeats reached through links and stops
                                // cycles. A directory whose canonical path cannot be resolved is
                                // skipped.
                                result = dirsVisited.add(pathname.getCanonicalFile());
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        // A file passes the filter only if its name matches some kind's driver
                        // pattern.
                        result = getToolchainKind(pathname) != null;
                    }
                    return result;
                }});
            
            // The directory cannot be listed
            if (children == null) {
                // listFiles returns null when the directory cannot be read; that subtree is
                // skipped and the scan goes on.
                return;
            }
            
            for (File next : children) {
                if (next.isDirectory()) {
                    findCompilers(next, accumulator, dirsVisited);
                } else {
                    accumulator.add(next);
                }
            }
        }
        
        /**
         * Matches only the last path segment and uses find, so a pattern may match part of a file
         * name. It returns null for anything that is not an existing regular file, and for a file
         * that matches no kind.
         */
        private ToolchainKind getToolchainKind(File file) {
            ToolchainKind result = null;
            
            if (file.isFile()) {
                IPath path = Path.fromOSString(file.getPath());
                String fileName = path.lastSegment();
                
                for (Map.Entry<ToolchainKind, Matcher> next : kindMatchers.entrySet()) {
                    next.getValue().reset(fileName);
                    if (next.getValue().find()) {
                        result = next.getKey();
                        break;
                    }
                }
            }
            
            return result;
        }
        
        /**
         * Finish is enabled only while the page is complete, which updatePage and the selection
         * listener tie to a non-empty selection. That makes the first selected element available
         * here.
         */
        boolean performFinish() {
            saveDialogSettings();
            
            IStructuredSelection sel = (IStructuredSelection) compilersViewer.getSelection();
            selectedCompiler = (IPath) sel.getFirstElement();
            IPath homeDir = new Path(homeDirText.getText().trim());
            // Rebuilds the absolute path from the home directory and the relative entry. The kind
            // is worked out again from that file.
            selectedCompiler = homeDir.append(selectedCompiler);
            selectedKind = getToolchainKind(selectedCompiler.toFile());
            
            return true;
        }
        
        IPath getSelectedCompiler() {
            return selectedCompiler;
        }
        
        ToolchainKind getSelectedKind() {
            return selectedKind;
        }
        
        private void loadDialogSettings() {
            settings = QdeUiPlugin.getDefault().getDialogSettings().getSection(DS_ADD_WIZARD_SECTION);
            
            if (settings == null) {
                settings = QdeUiPlugin.getDefault().getDialogSettings().addNewSection(DS_ADD_WIZARD_SECTION);
            }
            
            dsHomeDir = settings.get(DS_ADD_WIZARD_TC_DIR);
            
            if (dsHomeDir == null) {
                dsHomeDir = ""; //$NON-NLS-1$
            }
        }
        
        private void saveDialogSettings() {
            String homeDir = homeDirText.getText().trim();
            
            settings.put(DS_ADD_WIZARD_TC_DIR, StringUtil.isBlank(homeDir) ? null : homeDir);
        }
        
        /**
         * Category 0 holds entries with a single segment, meaning drivers directly in the home
         * directory, and category 1 holds deeper ones. So "gcc" sorts before "bin/gcc", and
         * entries in the same category sort by label.
         */
        private class CompilerComparator extends ViewerComparator {
            @Override
            public int category(Object element) {
                return ((IPath) element).segmentCount() > 1 ? 1 : 0;
            }
        }
    }
}
