/*
 * Runs a JFace wizard that walks the user through deployment setup: introduction, device setup,
 * signing registration, debug tokens and summary. The constructor picks which signing pages exist
 * from the bar signer's registration state and keeps every page in a name-keyed map. getNextPage
 * then computes the route from the shared model each time it is asked. computePages walks that
 * route so the signing group of the navigation bar shows only reachable pages. Page change
 * listeners, hooked in setContainer and removed in dispose, forward next/previous moves to the
 * current page and refresh the bar. A dialog settings section stores whether the wizard should
 * open automatically.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.navbar.IStatusProvider;
import com.alrarix.tools.bbt.internal.ui.navbar.NavigationBar;
import com.alrarix.tools.bbt.internal.ui.navbar.NavigationItem;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DeploymentSetupWizard extends Wizard
{
    /**
     * Key in the wizard's settings section; true means the user asked not to open the wizard
     * automatically.
     */
    private static final String S_DO_NOT_AUTO_OPEN = "doNotAutoOpen";
    /**
     * Single descriptor shared by every page; getNextPage reads it to choose the route, and
     * performFinish saves it.
     */
    private final DeploymentSetupWizardDescriptor model;
    /**
     * Pages keyed by name; getNextPage and computePages work with page.getName() while lookups use
     * these keys, so each page's name must equal its key.
     */
    private Map<String, AbstractDeploymentSetupPage> pages;
    private IPageChangingListener pageChangingListener;
    private IPageChangedListener pageChangedListener;
    private IDialogSettings settings;
    /**
     * True when opened automatically rather than by the user; only then does cancelling ask for
     * confirmation.
     */
    private final boolean autoOpened;

    private NavigationBar navigationBar;

    private NavigationItem deviceSetupNavItem;
    private NavigationItem signingNavItem;
    private NavigationItem debugTokensNavItem;
    private NavigationItem introNavItem;
    private NavigationItem summaryNavItem;

    public DeploymentSetupWizard(IBlackBerryTabletSDKDescriptor sdk)
    {
        this(sdk, false);
    }

    /**
     * Order matters: settings must exist before the model that receives them, and all pages must
     * be in the map before initNavigationBar looks them up.
     */
    public DeploymentSetupWizard(IBlackBerryTabletSDKDescriptor sdk, boolean autoOpened)
    {
        this.autoOpened = autoOpened;
        this.setDialogSettings(createSettings());
        settings = getDialogSettings();
        model = new DeploymentSetupWizardDescriptor(sdk, settings);
        pages = new HashMap<String, AbstractDeploymentSetupPage>();

        BarSignerTool barSigner = model.getSDK().getBarSigner();

        // Registered means either a RIM key that exists and is registered, or a registered BBID;
        // e.g. no RIM key but BBID registered still counts as registered.
        boolean isRimKeyRegistered = (barSigner.doesRIMKeyExist() && barSigner.isRIMKeyRegistered())
                || barSigner.isBBIDRegistered();

        // Exactly one signing branch is built: SigningComplete alone, or SigningIntro plus
        // SigningRegistration; getNextPage tests which key is present.
        if (isRimKeyRegistered) {
            pages.put("SigningComplete", new DeploymentSetupSigningCompletedPage(model));
        }
        else {
            pages.put("SigningIntro", new DeploymentSetupSigningIntroPage(model));
            pages.put("SigningRegistration", new DeploymentSetupSigningRegistrationPage(model));
        }
        pages.put("Introduction", new IntroPage(model));
        pages.put(DeviceSetupPage.NAME, new DeviceSetupPage(model));
        pages.put("SigningExport", new DeploymentSetupSigningExportPage(model));
        pages.put("DebugToken", new DebugTokenPage(model));
        pages.put("Summary", new DeploymentSetupSummaryPage(model));

        // Pages are never added through addPage, so each is told its wizard here.
        for (IWizardPage page : pages.values()) {
            page.setWizard(this);
        }

        setWindowTitle(Messages.DeploymentSetupWizard_windowTitle);
        setForcePreviousAndNextButtons(true);
        setNeedsProgressMonitor(true);
        setHelpAvailable(false);

        initNavigationBar();

        // A manual open clears the do-not-auto-open flag, so isAutoOpen returns true again
        // afterwards.
        if (!autoOpened) {
            settings.put(S_DO_NOT_AUTO_OPEN, false);
        }
    }

    /**
     * Four groups get fixed status providers here; the signing group's providers are set by
     * updateNavigationBar because they change with the route.
     */
    private void initNavigationBar()
    {
        navigationBar = new NavigationBar(1);

        introNavItem = new NavigationItem();
        introNavItem.setText(Messages.DeploymentSetupWizard_groupIntro);

        deviceSetupNavItem = new NavigationItem();
        deviceSetupNavItem.setText(Messages.DeploymentSetupWizard_groupDeviceSetup);

        signingNavItem = new NavigationItem();
        signingNavItem.setText(Messages.DeploymentSetupWizard_groupSigningRegistration);

        debugTokensNavItem = new NavigationItem();
        debugTokensNavItem.setText(Messages.DeploymentSetupWizard_groupDebugTokens);

        summaryNavItem = new NavigationItem();
        summaryNavItem.setText(Messages.DeploymentSetupWizard_groupSummary);

        navigationBar.addGroup(introNavItem);
        navigationBar.addGroup(deviceSetupNavItem);
        navigationBar.addGroup(signingNavItem);
        navigationBar.addGroup(debugTokensNavItem);
        navigationBar.addGroup(summaryNavItem);

        introNavItem.addStatusProvider(pages.get("Introduction"));
        deviceSetupNavItem.addStatusProvider(pages.get(DeviceSetupPage.NAME));
        debugTokensNavItem.addStatusProvider(pages.get("DebugToken"));
        summaryNavItem.addStatusProvider(pages.get("Summary"));

        updateNavigationBar();
    }

    //the signing group's status providers depend on which pages are currently reachable.  Call this whenever the page changes.
    private void updateNavigationBar()
    {
        Set<String> cpages = computePages();

        List<IStatusProvider> providers = new ArrayList<IStatusProvider>();

        addProvider(cpages, providers, "SigningComplete");
        addProvider(cpages, providers, "SigningIntro");
        addProvider(cpages, providers, "SigningRegistration");
        // Providers are added in this order, so the signing group lists them in route order.
        addProvider(cpages, providers, "SigningExport");

        signingNavItem.setStatusProviders(providers);
    }

    private void addProvider(Set<String> cpages, List<IStatusProvider> providers, String pageName)
    {
        if (cpages.contains(pageName)) {
            providers.add(pages.get(pageName));
        }
    }

    /**
     * Follows getNextPage from the starting page until it returns null; the starting page itself
     * is never added. E.g. registered with a USB device reporting info gives DeviceSetup,
     * SigningComplete, DebugToken and Summary.
     */
    private Set<String> computePages()
    {
        Set<String> result = new HashSet<String>();
        IWizardPage page = getStartingPage();
        while ((page = getNextPage(page)) != null) {
            result.add(page.getName());
        }
        return result;
    }

    /**
     * Static so callers can decide before building a wizard; a missing key reads as false, so the
     * default is to auto-open.
     */
    public static boolean isAutoOpen()
    {
        return !(createSettings().getBoolean(S_DO_NOT_AUTO_OPEN));
    }

    @Override
    public void setContainer(IWizardContainer wizardContainer)
    {
        super.setContainer(wizardContainer);

        IWizardContainer container = getContainer();
        // Page listeners exist only on a WizardDialog; other containers get none, and dispose
        // relies on these fields staying null then.
        if (wizardContainer instanceof WizardDialog) {
            pageChangingListener = new IPageChangingListener()
                {
                    @Override
                    public void handlePageChanging(PageChangingEvent event)
                    {
                        // A move counts as "next" only when the target equals the computed next
                        // page; any other target, including going back, is reported as "previous".
                        // The casts hold because every page in the map is an
                        // AbstractDeploymentSetupPage.
                        if (getNextPage(((IWizardPage)event.getCurrentPage())) == event.getTargetPage()) {
                            ((AbstractDeploymentSetupPage)getContainer().getCurrentPage()).pageChangingNext(event);
                        }
                        else {
                            ((AbstractDeploymentSetupPage)getContainer().getCurrentPage()).pageChangingPrevious(event);
                        }
                    }
                };
            pageChangedListener = new IPageChangedListener()
                {
                    @Override
                    public void pageChanged(PageChangedEvent event)
                    {
                        // The route may have changed on the page just left, so the signing
                        // providers are recomputed before the active page is marked.
                        updateNavigationBar();
                        navigationBar.setActive((IStatusProvider)getContainer().getCurrentPage());
                        for (AbstractDeploymentSetupPage page : pages.values()) {
                            page.pageChanged(event);
                        }
                    }
                };
            ((WizardDialog)container).addPageChangingListener(pageChangingListener);
            ((WizardDialog)container).addPageChangedListener(pageChangedListener);
        }
    }

    /**
     * Overridden because the page map has no inherent order, so the first page is named
     * explicitly.
     */
    @Override
    public IWizardPage getStartingPage()
    {
        return getPage("Introduction");
    }

    /**
     * Finish is enabled only while the Summary page is showing, wherever the route went.
     */
    @Override
    public boolean canFinish()
    {
        String currentPage = getContainer().getCurrentPage().getName();
        if ("Summary".equals(currentPage)) {
            return true;
        }

        return false;
    }

    /**
     * Computes the route from the model on every call, so choices made on earlier pages change
     * later steps; names outside the map throw.
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        String name = page.getName();
        if ("Introduction".equals(name)) {
            return getPage(DeviceSetupPage.NAME);
        }
        else if (DeviceSetupPage.NAME.equals(name)) {
            // The constructor put either SigningComplete or SigningIntro in the map, never both,
            // so this key decides the branch.
            if (pages.containsKey("SigningComplete")) {
                return getPage("SigningComplete");
            }
            else {
                return getPage("SigningIntro");
            }
        }
        else if ("SigningIntro".equals(name)) {
            IWizardPage nextPage = null;
            // Only an unregistered selection visits registration and export; any other selection
            // skips straight to debug tokens or the summary.
            if (model.getSelectedSigningRegistration().equals(SigningRegistrationType.NOT_REGISTERED)) {
                nextPage = getPage("SigningRegistration");
            }
            if (nextPage == null) {
                nextPage = getDebugTokenPage();
                if (nextPage == null) {
                    nextPage = getPage("Summary");
                }
            }
            return nextPage;
        }
        else if ("SigningComplete".equals(name)) {
            IWizardPage nextPage = getDebugTokenPage();
            if (nextPage == null) {
                nextPage = getPage("Summary");
            }
            return nextPage;
        }
        else if ("SigningRegistration".equals(name)) {
            return getPage("SigningExport");
        }
        else if ("SigningExport".equals(name)) {
            IWizardPage nextPage = getDebugTokenPage();
            if (nextPage == null) {
                nextPage = getPage("Summary");
            }
            return nextPage;
        }
        else if ("DebugToken".equals(name)) {
            return getPage("Summary");
        }
        else if ("Summary".equals(name)) {
            return null;
        }
        throw new IllegalArgumentException(NLS.bind("Unknown wizard page {0}", name));
    }

    /**
     * Returns the debug token page when USB or Wi-Fi is enabled and its device details report
     * device info; since && binds tighter than ||, each transport is checked on its own. A null
     * result makes callers fall back to Summary.
     */
    private IWizardPage getDebugTokenPage()
    {
        if (model.isDeviceEnabled(TargetType.USB) && model.getDeviceDetails(TargetType.USB).getDeviceInfo() != null
                || (model.isDeviceEnabled(TargetType.WIFI)
                && model.getDeviceDetails(TargetType.WIFI).getDeviceInfo() != null)) {
            return getPage("DebugToken");
        }
        return null;
    }

    /**
     * Looks pages up in the map instead of the base wizard's list, which stays empty.
     */
    @Override
    public IWizardPage getPage(String name)
    {
        return pages.get(name);
    }

    /**
     * Order follows HashMap iteration and is unspecified, so callers must not rely on it.
     */
    @Override
    public IWizardPage[] getPages()
    {
        return pages.values().toArray(new IWizardPage[pages.size()]);
    }

    @Override
    public boolean performFinish()
    {
        // Nothing is persisted until Finish; cancelling discards model changes.
        model.save();
        return true;
    }

    @Override
    public boolean performCancel()
    {
        // Confirmation is asked only for an auto-opened wizard that is not on Summary; a manual
        // open or cancelling from Summary closes at once.
        if (!canFinish() && autoOpened) {
            ConfirmDialog dlg = new ConfirmDialog(getShell());
            // 0 is the index of the "Yes" button
            if (dlg.open() != 0) {
                return false;
            }
            // The checkbox choice is stored only after the user confirms; answering No keeps the
            // wizard open and leaves the flag unchanged.
            settings.put(S_DO_NOT_AUTO_OPEN, dlg.isDoNotAutoOpen());
        }
        return true;
    }

    /**
     * Draws a one-pixel shadow-coloured separator above the navigation bar, both stretched across
     * the parent's width.
     */
    public void createPageHeader(Composite parent)
    {
        Canvas separator = new Canvas(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 1;
        separator.setLayoutData(gd);
        separator.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        Control statusBarControl = navigationBar.createControl(parent);
        statusBarControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    }

    /**
     * Builds controls for every page in the map, including pages the current route skips, so later
     * route changes need no new controls.
     */
    public void createPageControls(Composite pageContainer)
    {
        for (IWizardPage page : pages.values()) {
            page.createControl(pageContainer);
        }
    }

    @Override
    public void dispose()
    {
        // Listeners are non-null only when setContainer saw a WizardDialog, which is what makes
        // the casts below hold.
        super.dispose();
        if (pageChangingListener != null) {
            ((WizardDialog)getContainer()).removePageChangingListener(pageChangingListener);
            pageChangingListener = null;
        }
        if (pageChangedListener != null) {
            ((WizardDialog)getContainer()).removePageChangedListener(pageChangedListener);
            pageChangedListener = null;
        }
        for (AbstractDeploymentSetupPage page : pages.values()) {
            page.dispose();
        }
    }

    /**
     * Reuses the section named after this class in the plug-in's dialog settings, creating it on
     * first use so later reads and writes share it.
     */
    public static IDialogSettings createSettings()
    {
        IDialogSettings result = Activator.getDefault().getDialogSettings()
            .getSection(DeploymentSetupWizard.class.getName());
        if (result == null) {
            result = Activator.getDefault().getDialogSettings()
                    .addNewSection(DeploymentSetupWizard.class.getName());
        }
        return result;
    }

    /**
     * Yes/No confirmation with a checkbox; the last constructor argument sets default button index
     * 1, which is No.
     */
    private class ConfirmDialog extends MessageDialog
    {
        /**
         * Holds the checkbox selection that isDoNotAutoOpen returns; false unless the user ticks
         * it.
         */
        private boolean autoOpen = false;

        public ConfirmDialog(Shell shell)
        {
            super(shell,
                    Messages.DeploymentSetupWizard_windowTitle,
                    null,
                    Messages.DeploymentSetupWizard_confirmDialogMessage,
                    MessageDialog.CONFIRM,
                    new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
                    1);
        }

        @Override
        protected Control createCustomArea(Composite parent)
        {
            // Checkbox placed below the message with a 20-pixel top indent; each toggle copies its
            // state into the field.
            final Button button = new Button(parent, SWT.CHECK);
            GridData gd = new GridData();
            gd.verticalIndent = 20;
            button.setLayoutData(gd);
            button.setText(Messages.DeploymentSetupWizard_confirmDoNotOpen);
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    autoOpen = button.getSelection();
                }
            });
            return button;
        }

        public boolean isDoNotAutoOpen()
        {
            return autoOpen;
        }
    }

}
