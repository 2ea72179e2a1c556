/*
 * Lets the user pick which SDK API level to install and records that choice in the shared
 * installer model. When the page is shown, pageChanged builds the list of installable baselines
 * and picks a recommended entry. The way it picks depends on the choice made earlier in the
 * wizard: the newest simulator pairing, the top of the sorted list, or the connected device's
 * version. Programmatically selecting that entry fires the combo's selection listener, and that
 * listener is where the model is updated. It sets the SDK, and where needed a runtime and a
 * simulator, on the SDKInstallerManager. setRuntimeToInstall and getMatchingSimulator search the
 * SDK manager's list of available components by version and type.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.internal.ApiBaselineSimulatorCollection;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.ui.CalloutError;
import com.alrarix.tools.utils.ui.help.HelpUtil;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * The second constructor argument, 50, is passed to the base page as the horizontal percentage
 * given to the content area's CenteredLayout.
 */
public class APILevelSelectionWizardPage extends AbstractSDKInstallationWizardPage {
	public static final String API_LEVEL_SELECTION_WIZARD_PAGE = "APILevelSelectionWizardPage"; //$NON-NLS-1$
	private ComboViewer installableSDKsComboViewer; 
	/**
	 * Set by pageChanged. The label provider adds the recommended suffix to any entry whose
	 * version compares equal to this one.
	 */
	private APIBaselineHelper.InstallableSDKWrapper matchSDKWrapper = null; 
	private Collection<ApiBaselineSimulatorCollection> apiBaselineSimulatorPair = null;
	/**
	 * A callout attached to the combo. It is shown when no SDK matches the device or the
	 * simulator.
	 */
	private CalloutError toolTip ;
	public APILevelSelectionWizardPage(SDKInstallerWizardModel model) {
		super(API_LEVEL_SELECTION_WIZARD_PAGE, 50, model);
	}

	@Override
	public void createControl(Composite parent){
		super.createControl(parent);
		// composite is created by super.createControl, so that call must come first.
		Composite apiLevelSection = new Composite(composite, SWT.NONE);
		apiLevelSection.setLayout(new GridLayout());
		apiLevelSection.setBackground(composite.getBackground());

		Label apiLabel = new Label(apiLevelSection, SWT.WRAP);
		apiLabel.setText(Messages.SDKInstallWizard_API_Level);
		apiLabel.setFont(boldFont);
		apiLabel.setLayoutData(new GridData());
		
		Link descLink = new Link(apiLevelSection, SWT.WRAP);
		descLink.setText(Messages.SDKInstallWizard_Read_About_APILevel);
		descLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		descLink.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		descLink.setBackground(apiLevelSection.getBackground());
		descLink.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {		
			HelpUtil.openHelpTopic("com.alrarix.doc.ide.userguide", "API_level"); //$NON-NLS-1$ //$NON-NLS-2$;	
		};
		});
		
		PixelConverter pixelConverter = new PixelConverter(parent);
		installableSDKsComboViewer = new ComboViewer(apiLevelSection, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A minimum of 50 average character widths keeps long SDK names readable.
		gd.minimumWidth = pixelConverter.convertWidthInCharsToPixels(50);
		installableSDKsComboViewer.getCombo().setLayoutData(gd);
		installableSDKsComboViewer.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if (element instanceof APIBaselineHelper.InstallableSDKWrapper) {
					APIBaselineHelper.InstallableSDKWrapper baseline = (APIBaselineHelper.InstallableSDKWrapper) element;
					// Versions are compared with compareTo rather than by identity. An entry built
					// separately that carries the same version is still marked as recommended.
					if (matchSDKWrapper != null && baseline.getVersion().compareTo(matchSDKWrapper.getVersion()) == 0) {
						StringBuilder name = new StringBuilder();
						name.append(baseline.getName());
						name.append(" "); //$NON-NLS-1$
						name.append(Messages.SDKInstallWizard_Recommended);
						return name.toString();
					}
					else {
						return baseline.getName();
					}
				}				
				else {
					return element.toString();
				}
			}
		});
		installableSDKsComboViewer.setContentProvider(new ArrayContentProvider());		
		// Sorts entries by version, newest first, because it compares the second argument against
		// the first. For example, versions 10.1 and 10.2 are shown as 10.2, then 10.1.
		installableSDKsComboViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				APIBaselineHelper.InstallableSDKWrapper first = (APIBaselineHelper.InstallableSDKWrapper) e1;
				APIBaselineHelper.InstallableSDKWrapper sceond = (APIBaselineHelper.InstallableSDKWrapper) e2;
				return sceond.getVersion().compareTo(first.getVersion());
			}
		});
		
		// Runs both on user picks and on the programmatic setSelection in pageChanged, so this
		// listener is the only place this page writes the chosen components into the model.
		installableSDKsComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
						
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object selection = ((IStructuredSelection)event.getSelection()).getFirstElement();
				if (selection instanceof APIBaselineHelper.InstallableSDKWrapper) {
					APIBaselineHelper.InstallableSDKWrapper sdkWrapper = (APIBaselineHelper.InstallableSDKWrapper) selection;
					SDKInstallerManager sdkInstallerManager = wizardModel.getSDKInstallerManager();
					IInstallableSdkComponent sdkToInstall = sdkWrapper.getSDKForInstall();
					// Starts with the wrapper's default SDK. The next block may replace it with
					// the exact component that matches the device.
					sdkInstallerManager.setSDKToInstall(sdkToInstall);
					
					ExtendedVersion deviceVersion = sdkInstallerManager.getDeviceVersion();
					if (deviceVersion != null) {
						List<IInstallableSdkComponent> sdks = sdkWrapper.getAllSdkComponents();
						for (IInstallableSdkComponent sdk : sdks) {
							// Only an exact version match replaces the default. If none matches,
							// the default SDK from the wrapper stays selected.
							if (sdk.getVersion().equals(deviceVersion)) {
								sdkInstallerManager.setSDKToInstall(sdk);
								break;
							};
						}
						// When the chosen SDK's version differs from the device's, a separate
						// runtime for the device version is queued. Otherwise the runtime flag is
						// cleared.
						if (!sdkInstallerManager.getSdkToInstall().getVersion().equals(deviceVersion)) {
							sdkInstallerManager.setInstallRuntime(true);
							setRuntimeToInstall(deviceVersion);
						}
						else {
							sdkInstallerManager.setInstallRuntime(false);
						}
					}
					// When a simulator is also requested, its runtime decision overrides the
					// device decision above. The flag ends up reflecting the simulator comparison
					// alone.
					if (sdkInstallerManager.isInstallSimulator()) {
						IInstallableSdkComponent simulatorToInstall = getMatchingSimulator(
								sdkInstallerManager.getSdkToInstall().getVersion());
						if (simulatorToInstall != null) {
							sdkInstallerManager.setSimulatorToInstall(simulatorToInstall);
							// A simulator whose version differs from the SDK's needs its own
							// runtime, for example an SDK at 10.2 with a simulator at 10.1.
							if (!sdkInstallerManager.getSdkToInstall().getVersion().equals(simulatorToInstall.getVersion())) {
								sdkInstallerManager.setInstallRuntime(true);
								setRuntimeToInstall(simulatorToInstall.getVersion());
							}
							else {
								sdkInstallerManager.setInstallRuntime(false);
							}
						} 
						else {
							// A null result only happens when the SDK manager lists no simulators
							// at all, so nothing is queued for the simulator.
							SdkManagerCorePlugin.log(IStatus.ERROR, "Error getting the latest Simulator", null); //$NON-NLS-1$
						}
					}
				}
			}
		});
		toolTip = new CalloutError();
		toolTip.setTarget(installableSDKsComboViewer.getControl());	
		// The page counts as complete from creation. Next is never blocked here, because the combo
		// always ends up with a selection.
		this.pageCompleted = true;
	}

	@Override
	public void pageChanged() {
		// Both iterator().next() below and Iterables.get(..., 0) throw when the baseline
		// collection is empty, so this method needs at least one installable baseline.
		Collection<InstallableSDKWrapper> apiBaselines = APIBaselineHelper.buildBaselines();
		Collection<InstallableSDKWrapper> sortedApiBaselines = SdkManagerUtils.sortSDKList(apiBaselines, false);
		SDKInstallerWizardModel.DeviceSelection userChoice = wizardModel.getDownloadSDK();
		// In simulator mode, the recommendation is the baseline matching the version of the first
		// pair baseline after sortSDKList. If no pairs exist, matchSDKWrapper keeps its previous
		// value.
		if(userChoice == SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SIMULATOR_MACHING_SDK) {
			Collection<ApiBaselineSimulatorCollection> apiBaselineSimulatorPair = APIBaselineHelper.buildBaseLineSimulators();
			if(!apiBaselineSimulatorPair.isEmpty()) {
				// map each baseline/simulator pair to its API baseline so the list can be sorted,
				// using Lists from the Google Common Library
				List<APIBaselineHelper.InstallableSDKWrapper>  apiBaselineSimulatorPairList = Lists.transform(
						(List<ApiBaselineSimulatorCollection>) apiBaselineSimulatorPair, new Function<ApiBaselineSimulatorCollection, InstallableSDKWrapper>() {
							@Override
							public InstallableSDKWrapper apply(ApiBaselineSimulatorCollection from) {
								return from.getApiBaseline();
							}
				});
				matchSDKWrapper = SdkManagerUtils.findMatchingSDK(apiBaselines, 
						SdkManagerUtils.sortSDKList(apiBaselineSimulatorPairList, false).iterator().next().getVersion());		
			}			
		}
		else if(userChoice == SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SELECTED_SDK){
			// For a user-chosen SDK, the first entry of the sorted list is recommended.
			matchSDKWrapper = sortedApiBaselines.iterator().next();
		}
		else {
			// set the runtime for the device version, then find the SDK matching that version
			setRuntimeToInstall(wizardModel.getSDKInstallerManager().getDeviceVersion());
			// In device mode, a runtime for the device version is queued before the matching SDK
			// is looked up. A null device version leaves the runtime unchanged.
			matchSDKWrapper = SdkManagerUtils.findMatchingSDK(apiBaselines, wizardModel.getSDKInstallerManager().getDeviceVersion());	
		}
		
		// setSelection fires the selection listener, which writes the SDK, runtime and simulator
		// choices into the model.
		installableSDKsComboViewer.setInput(sortedApiBaselines);
		if (matchSDKWrapper != null) {
			installableSDKsComboViewer.setSelection(new StructuredSelection(matchSDKWrapper));
		}
		else {
			if(userChoice == SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SDK_FOR_DEVICE 
					|| userChoice == SDKInstallerWizardModel.DeviceSelection.DOWNLOAD_SIMULATOR_MACHING_SDK) {
				toolTip.setData(Messages.SDKInstallWizard_No_Matching_SDK_Found);
				toolTip.show();  
			}
			
			// With no match, the first entry of sortedApiBaselines is selected so the model still
			// receives an SDK. The callout explains the missing match only in the device and
			// simulator modes.
			installableSDKsComboViewer.setSelection(new StructuredSelection(Iterables.get(sortedApiBaselines, 0)));
		}
		IWizardContainer wContainer = getContainer();
		// On this page the Next button is relabelled as Install and Back is made visible, because
		// this is where installation is triggered.
		if(wContainer instanceof SDKInstallerWizardDialog) {
			((SDKInstallerWizardDialog)wContainer).getButton(IDialogConstants.NEXT_ID).setText(Messages.SDKInstallWizard_Install);
			((SDKInstallerWizardDialog)wContainer).getButton(IDialogConstants.BACK_ID).setVisible(true);
			((SDKInstallerWizardDialog)wContainer).refreshButtonBar();
		}
		refreshWizardNavigationButtons();
	}
	
	/**
	 * Queues a runtime for the exact version. A RUNTIME component wins and ends the search.
	 * Otherwise the last NDK or EXTERNAL_NDK of that version is used. A null version, or no
	 * component of that version, leaves the model unchanged.
	 */
	private void setRuntimeToInstall(ExtendedVersion version) {
		if (version != null) {
			SDKInstallerManager sdkInstallerManager = wizardModel.getSDKInstallerManager();
			Collection<IInstallableSdkComponent> sdks = ISDKManager.INSTANCE.getAvailableSDKs();
			IInstallableSdkComponent runtime = null, fullSDK = null;
	     	for (IInstallableSdkComponent sdk : sdks) {
	     		if (sdk.getVersion().equals(version)) {
					if (sdk.getType() == IInstallableSdkComponent.Type.RUNTIME) {
						runtime = sdk;
						break;
					}
					else if (sdk.getType() == IInstallableSdkComponent.Type.NDK ||
							sdk.getType() == IInstallableSdkComponent.Type.EXTERNAL_NDK){
						fullSDK = sdk;
					}
	     		}
			}
	     	if (runtime != null) {
	     		sdkInstallerManager.setRuntimeToInstall(runtime);
	     	}
	     	else{
	     		if (fullSDK != null)
	     			sdkInstallerManager.setRuntimeToInstall(fullSDK);
	     	}
		}
	}
	
	/**
	 * Returns the simulator whose version equals the given one. Otherwise it returns the
	 * highest-versioned simulator seen, for example 10.1 when asked for 10.2 with simulators 10.0
	 * and 10.1. It returns null when no simulator is available.
	 */
	private IInstallableSdkComponent getMatchingSimulator(ExtendedVersion version) {
		Collection<IInstallableSdkComponent> sdks = ISDKManager.INSTANCE.getAvailableSDKs();
		IInstallableSdkComponent latestSimulator = null;
     	for (IInstallableSdkComponent sdk : sdks) {
     		if (sdk.getType() == IInstallableSdkComponent.Type.SIMULATOR){
     			if(sdk.getVersion().equals(version)) {
     				return sdk;
     			}
				if (latestSimulator == null || (sdk.getVersion().compareTo(latestSimulator.getVersion()) > 0))
					latestSimulator = sdk;
     		}
		}
		return latestSimulator;
	}

	/**
	 * Left empty because the selection listener already writes to the model as soon as the
	 * selection changes.
	 */
	@Override
	public void updateModel() {
		
	}

	@Override
	public void syncUIFromModel() {
		
	}

}
