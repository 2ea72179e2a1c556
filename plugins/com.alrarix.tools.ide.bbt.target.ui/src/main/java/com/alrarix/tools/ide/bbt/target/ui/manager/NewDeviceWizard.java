/*
 * Runs a three-step device setup wizard (pair, signing, debug tokens) as one SWT composite built
 * around a shared NewDeviceWizardModel. Button handlers either set the model's STEP property or
 * validate a page and run its completePage inside a background Job made by createJobWithProgress.
 * The model listener routes every property change into updateUIFromModel, which refreshes each
 * page and, for navigation properties, calls resetPageState to pick the visible page, breadcrumb
 * states and button enablement. Widget updates are posted with asyncExec behind disposed checks,
 * because resetPageState is also called from inside job runnables. Finish creates the target in
 * another job, returns to the device list and resets the model.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizardModel.DebugTokenType;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizardModel.DeviceType;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizardModel.SigningType;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizardModel.Step;
import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.IAnnotationModelListener;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.Callout;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;
import com.alrarix.tools.utils.ui.navbar.BreadcrumbNavigationBar;
import com.alrarix.tools.utils.ui.navbar.BreadcrumbNavigationItem;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;

/**
 * Top-level wizard composite: a single-column grid holding the breadcrumb bar, a stacked page area
 * and a right-aligned button bar.
 */
@SuppressWarnings("unchecked")
public class NewDeviceWizard extends Composite {

	/**
	 * Shows either a progress panel or an error panel inside one StackLayout composite; the wizard
	 * picks a page's block by device type or token type and reports a job's progress and final
	 * status into it.
	 */
	public static class ProgressAndErrorBlock { 
			
		/**
		 * Only its topControl is drawn, so switching it swaps between progressComposite and
		 * errorComposite.
		 */
		StackLayout stackLayout;
		Color errorColor;
		Composite contents;

		Label errorLabel;
		Composite errorComposite;

		Composite progressComposite;
		private ProgressIndicator progressIndicator;
		private Label progressLabel;

		public Composite createContents(Composite parent) {
			// A Color built from RGB holds a native resource, so a dispose listener on the parent
			// frees it.
			errorColor = new Color(parent.getDisplay(), new RGB(191, 72, 25));
			parent.addDisposeListener(new DisposeListener() {				
				@Override
				public void widgetDisposed(DisposeEvent e) {					
					if (errorColor != null) errorColor.dispose();
				}
			});			
				
			// No topControl is set yet, so the stack draws neither panel until showProgress or
			// showStatus picks one.
			contents = new Composite(parent, SWT.NONE);
			stackLayout = new StackLayout();
			contents.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			contents.setLayout(stackLayout);			
			
			progressComposite = new Composite(contents, SWT.NONE);			
			progressComposite.setLayout(new GridLayout(1, false));
			progressComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			progressComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			progressIndicator = new ProgressIndicator(progressComposite);	
			progressIndicator.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			// GRAB_HORIZONTAL with CENTER alignment keeps the indicator at its own width, centred
			// in the row, rather than stretched across it.
			GridData gd = new GridData(GridData.GRAB_HORIZONTAL);
			gd.horizontalAlignment = GridData.CENTER;
			progressIndicator.setLayoutData(gd);
			
			progressLabel = new Label(progressComposite, SWT.NONE);
			progressLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));			
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalAlignment = GridData.CENTER;
			progressLabel.setLayoutData(gd);

			errorComposite = new Composite(contents, SWT.NONE);
			errorComposite.setLayout(new GridLayout(1, false));
			errorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			errorComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			// SWT.WRAP lets a long status message wrap inside the horizontally filled label.
			errorLabel = new Label(errorComposite, SWT.WRAP);
			errorLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			errorLabel.setForeground(errorColor);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalAlignment = GridData.CENTER;
			errorLabel.setLayoutData(gd);
			
			return contents;
			
		}
		
		/**
		 * Hides the block directly rather than through asyncExec, so it has to be called on the UI
		 * thread.
		 */
		public void clear() {
			contents.setVisible(false);
		}
		
		public void showStatus(final IStatus status) {			
			// Checked at call time and again in the queued runnable, as the widgets may be gone by then.
			if (contents.isDisposed()) return;
			// An OK status hides the block; any other status, including cancel or warning, puts
			// its message into the error panel and brings that panel to the front.
			if (status.isOK()) {
				contents.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (contents.isDisposed()) return;
						contents.setVisible(false);
						contents.layout();
					}
				});
			} else {
				contents.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (contents.isDisposed()) return;
						errorLabel.setText(status.getMessage());
						contents.setVisible(true);
						stackLayout.topControl = errorComposite;
						contents.layout();
						errorComposite.layout();
					}
				});				
			}
		}

		/**
		 * Builds a MonitorWrapper around the indicator, the label and the given monitor, and
		 * asynchronously brings the progress panel forward; callers hand the returned wrapper, not
		 * the raw monitor, to the page's completePage.
		 */
		public IProgressMonitor showProgress(final IProgressMonitor monitor) {			
			final MonitorWrapper wrapper = new MonitorWrapper(progressIndicator, monitor);
			wrapper.setLabel(progressLabel);
			progressIndicator.getDisplay().asyncExec(new Runnable() {
				public void run() {
					contents.setVisible(true);
					stackLayout.topControl = progressComposite;
					contents.layout();					
				}
			});
			return wrapper;
		}
		
	}
	
	/**
	 * Owning tab; the wizard only asks it to go back to the device list, on cancel and on finish.
	 */
	private final DeviceTab callback;
	/**
	 * Holds the current step and all entered values; every page, button handler and refresh reads
	 * or writes it.
	 */
	private final NewDeviceWizardModel model;

	/**
	 * Also the disposal check for every runnable that updateUIFromModel and resetPageState post.
	 */
	private final Composite pagesComposite;	
	private final StackLayout pagesStack;	
	private final DevicePairingPage pairDevicePage;
	private final DeviceSigningPage signingPage;
	private final DeviceDebugTokensPage debugTokensPage;
	
	private final BreadcrumbNavigationBar navbar;	
	private final BreadcrumbNavigationItem pairNavItem;
	private final BreadcrumbNavigationItem signingNavItem;
	private final BreadcrumbNavigationItem debugTokenNavItem;

	private final Button cancelButton;
	private final Button nextButton;
	private final Button previousButton;
	private final Button finishButton;

	/**
	 * Derived from the parent's font, shared with all three pages and disposed together with the
	 * wizard.
	 */
	private final Font headerFont;
	private final Font italicFont;
	
	public NewDeviceWizard(DeviceTab callback, Composite parent, int style) {		
		super(parent, style);

		this.callback = callback;
		this.model = new NewDeviceWizardModel();

		GridLayout gLayout = new GridLayout(1, false);
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		this.setLayout(gLayout);
		this.setBackground(parent.getBackground());

		// getFontData returns copies, so editing them leaves the parent's font unchanged; each
		// entry turns bold and 1.2 times taller, e.g. 10 pt becomes 12 pt and 9 pt becomes 10
		// after the int cast drops 10.8's fraction.
		FontData[] fontdata = parent.getFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setStyle(SWT.BOLD); 
			fontdata[i].setHeight( (int) (fontdata[i].height * 1.2) );
		}		
		headerFont = new Font(Display.getCurrent(), fontdata);
		
		// Fetched again so the italic font starts from the parent's unmodified data, not the bold
		// enlarged copies.
		fontdata = parent.getFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setStyle(SWT.ITALIC); 
		}		
		italicFont = new Font(Display.getCurrent(), fontdata);

		this.addDisposeListener(new DisposeListener() {			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				headerFont.dispose();				
				italicFont.dispose();				
			}
		});

		navbar = new BreadcrumbNavigationBar(1);
				
		// Breadcrumb items are added in step order, PAIR, SIGNING, DEBUG_TOKENS, each with two
		// numbered icons and a shared done icon.
		pairNavItem = new BreadcrumbNavigationItem();  
		pairNavItem.setText(Messages.NewDeviceWizardComposite_Pair_Device);
		pairNavItem.setIcons(BBTTargetUI.getDefault().getImage("device_setup_1_dark"), BBTTargetUI.getDefault().getImage("device_setup_1_light"), BBTTargetUI.getDefault().getImage("device_setup_done"));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		navbar.addGroup(pairNavItem);

		signingNavItem = new BreadcrumbNavigationItem();  
		signingNavItem.setText(Messages.NewDeviceWizardComposite_Signing);
		signingNavItem.setIcons(BBTTargetUI.getDefault().getImage("device_setup_2_dark"), BBTTargetUI.getDefault().getImage("device_setup_2_light"), BBTTargetUI.getDefault().getImage("device_setup_done"));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		navbar.addGroup(signingNavItem);

		debugTokenNavItem = new BreadcrumbNavigationItem();  
		debugTokenNavItem.setText(Messages.NewDeviceWizardComposite_Debug_Tokens);
		debugTokenNavItem.setIcons(BBTTargetUI.getDefault().getImage("device_setup_3_dark"), BBTTargetUI.getDefault().getImage("device_setup_3_light"), BBTTargetUI.getDefault().getImage("device_setup_done"));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		navbar.addGroup(debugTokenNavItem);

		Control navbarControl = navbar.createControl(this);
		navbarControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
								
		pagesComposite = new Composite(this, SWT.NONE);
		pagesStack = new StackLayout();		
		pagesComposite.setLayout(pagesStack);
		pagesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Each page gets this wizard and the shared fonts; only the page chosen as topControl in
		// resetPageState is drawn.
		pairDevicePage = new DevicePairingPage(this, pagesComposite, SWT.NONE, headerFont, italicFont);
		pairDevicePage.setLayoutData(new GridData(GridData.FILL_BOTH));

		signingPage = new DeviceSigningPage(this, pagesComposite, SWT.NONE, headerFont, italicFont);
		signingPage.setLayoutData(new GridData(GridData.FILL_BOTH));

		debugTokensPage = new DeviceDebugTokensPage(this, pagesComposite, SWT.NONE, headerFont, italicFont);
		debugTokensPage.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttonBar = new Composite(this, SWT.NONE);
		buttonBar.setLayout(new FormLayout());
		buttonBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton = new Button(buttonBar, SWT.NONE);
		cancelButton.setText(Messages.NewDeviceWizardComposite_Cancel);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Goes back to the device list first, then clears everything entered; the null
				// property forces a full refresh on the reset model.
				callback.openDeviceList();
				model.reset();
				updateUIFromModel(null);
			}
		});

		previousButton = new Button(buttonBar, SWT.NONE);
		previousButton.setText(Messages.NewDeviceWizardComposite_Previous);
		previousButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Moves back one step by setting STEP only; the model listener redraws. On PAIR
				// nothing happens, and resetPageState disables the button there.
				Step step = model.get(NewDeviceWizardModel.STEP);
				if (step == Step.SIGNING) {
					model.set(NewDeviceWizardModel.STEP, Step.PAIR);
				} else if (step == Step.DEBUG_TOKENS) {
					model.set(NewDeviceWizardModel.STEP, Step.SIGNING);					
				}
			}
		});

		nextButton = new Button(buttonBar, SWT.NONE);
		nextButton.setText(Messages.NewDeviceWizardComposite_Next);
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Step step = model.get(NewDeviceWizardModel.STEP);
				// On PAIR this handler never sets STEP itself; it only validates and runs the
				// page's completion in a job.
				if (step == Step.PAIR) {
					if (pairDevicePage.validate()) {
						createJobWithProgress(new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// USB devices use the USB block; any other device type uses the
								// Wi-Fi block.
								ProgressAndErrorBlock progressAndErrorBlock = model.get(NewDeviceWizardModel.DEVICE_TYPE) == DeviceType.USB ? pairDevicePage.getUSBProgressErrorBlock() : pairDevicePage.getWifiProgressErrorBlock();
								IStatus status = pairDevicePage.completePage(progressAndErrorBlock.showProgress(monitor));
								// Called whatever the outcome, so the buttons disabled by
								// createJobWithProgress come back on even when pairing fails.
								resetPageState();
								progressAndErrorBlock.showStatus(status);
							}
						}, Messages.NewDeviceWizardComposite_Pairing).schedule();
					}
				} else if (step == Step.SIGNING) {
					// If the model already reports signing registration, no job runs and the
					// wizard moves straight to DEBUG_TOKENS.
					if (model.isRegisteredForSigning()) {
						model.set(NewDeviceWizardModel.STEP, Step.DEBUG_TOKENS);
					} else if (signingPage.validate()){
						createJobWithProgress(new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// Unlike the pairing and token steps, this job passes the raw
								// monitor and shows no progress block.
								signingPage.completePage(monitor);								
								resetPageState();
							}
						}, Messages.NewDeviceWizardComposite_Configuring_Signing).schedule();
					}
				}
			}
		});

		finishButton = new Button(buttonBar, SWT.NONE);
		finishButton.setText(Messages.NewDeviceWizardComposite_Finish);
		finishButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
				
				// On DEBUG_TOKENS a token already marked valid finishes at once; otherwise the
				// page is validated and completed in a job, and since this handler never calls
				// finish() after that job, finishing takes another press.
				Step step = model.get(NewDeviceWizardModel.STEP);
				switch (step) {
				case DEBUG_TOKENS:
					if (model.get(NewDeviceWizardModel.DEBUG_TOKEN_VALID)) {
						finish();
					} else {
						if (debugTokensPage.validate()) {
							createJobWithProgress(new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									// CREATE selects the create block; any other token type uses
									// the import block.
									ProgressAndErrorBlock progressAndErrorBlock = model.get(NewDeviceWizardModel.DEBUG_TOKEN_TYPE) == DebugTokenType.CREATE ? debugTokensPage.getCreateProgress() : debugTokensPage.getImportProgress();
									IStatus status = debugTokensPage.completePage(progressAndErrorBlock.showProgress(monitor));									
									resetPageState();
									progressAndErrorBlock.showStatus(status);
								}
							}, Messages.NewDeviceWizardComposite_Setting_Up_Debug_Tokens).schedule();
						}												
					}
					break;				
				// On the other steps Finish does anything only when the model reports canFinish().
				default:
					if (model.canFinish()) {
						finish();
					}
					break;
				}
			}
		});

		// Buttons are chained right to left from the bar's right edge: Finish, then Next, Previous
		// and Cancel, each attached to the left side of the one placed before it.
		FormData fd = new FormData();
		fd.right = new FormAttachment(100);
		finishButton.setLayoutData(fd);

		fd = new FormData();
		fd.right = new FormAttachment(finishButton);
		nextButton.setLayoutData(fd);

		fd = new FormData();
		fd.right = new FormAttachment(nextButton);
		previousButton.setLayoutData(fd);

		fd = new FormData();
		fd.right = new FormAttachment(previousButton);
		cancelButton.setLayoutData(fd);

		// Runs before the listener is added, so the first layout is a full refresh from the fresh
		// model.
		updateUIFromModel(null);

		model.addListener(new IAnnotationModelListener<Object,Object>() {			
			@Override
			public void onAssignmentRemoved(AnnotationModel model, Object object, Property<Object, Object> property, Object previousValue) {				
				updateUIFromModel(property);
			}			
			@Override
			public void onAssignmentChanged(AnnotationModel model, Object object, Property<Object, Object> property, Object previousValue, Object newValue) {
				// Setting a property to an equal value triggers no refresh.
				if (!previousValue.equals(newValue)) {
					updateUIFromModel(property);
				}				
			}			
			@Override
			public void onAssignmentAdded(AnnotationModel model, Object object, Property<Object, Object> property, Object value) {				
				updateUIFromModel(property);
			}
		});
	}
		
	 /**
	  * Hands the changed property, or null meaning everything, to each page on the UI thread; only
	  * null, STEP, SIGNING_TYPE and NEWLY_REGISTERED_FOR_SIGNING also rerun resetPageState, as
	  * those are what this class treats as changing navigation.
	  */
	 void updateUIFromModel(final Property<Object, Object> property) {		
		if (pagesComposite.isDisposed()) return; 
		pagesComposite.getDisplay().asyncExec(new Runnable () {
			@Override
			public void run() {				
				if (pagesComposite.isDisposed()) return;
				pairDevicePage.updateUIFromModel(property); 
				signingPage.updateUIFromModel(property);
				debugTokensPage.updateUIFromModel(property);
				if (property == null) {
					resetPageState();
				} else {
					if (property.equals(NewDeviceWizardModel.STEP) || property.equals(NewDeviceWizardModel.SIGNING_TYPE) || property.equals(NewDeviceWizardModel.NEWLY_REGISTERED_FOR_SIGNING)) {
						resetPageState();			
					}
				}
			}
		});					
	}

	/**
	 * Copies one string property into a Text only on a full refresh (null) or a change to that
	 * property, and only when it differs from the field text after StringUtil.safeTrim, so a
	 * change to any other property leaves the field untouched.
	 */
	public static void sync(NewDeviceWizardModel model, Property<Object,Object> changedProperty, Property<Object,String> relevantProperty, Text text) {
		if (changedProperty == null || changedProperty.equals(relevantProperty)) {
			String value = StringUtil.safeBlank(model.get(relevantProperty));
			if (!value.equals(StringUtil.safeTrim(text.getText()))) {
				text.setText(value);				
			}			
		}
	}

	/**
	 * Recomputes the visible page, breadcrumb states and button enablement from the model on the
	 * UI thread; it is the only code here that re-enables buttons after createJobWithProgress
	 * disables them, which is why every job runnable calls it.
	 */
	private void resetPageState() { 
		if (pagesComposite.isDisposed()) return; 		
		pagesComposite.getDisplay().asyncExec(new Runnable () {
			@Override
			public void run() {
				if (pagesComposite.isDisposed()) return;
				switch (model.get(NewDeviceWizardModel.STEP)) {				
				case PAIR:
					pagesStack.topControl = pairDevicePage;

					pairNavItem.setDone(false);
					signingNavItem.setDone(false);
					debugTokenNavItem.setDone(false);

					pairNavItem.setActive(true);
					signingNavItem.setActive(false);
					debugTokenNavItem.setActive(false);
					
					previousButton.setEnabled(false);
					nextButton.setEnabled(true);
					break;
				case SIGNING:
					pagesStack.topControl = signingPage;					

					// Next is on for IMPORT, or for REGISTER only once the model reports
					// registration; any other signing type, or none, leaves it off.
					SigningType signingType = model.get(NewDeviceWizardModel.SIGNING_TYPE);

					signingNavItem.setDone(false);
					pairNavItem.setDone(true);
					debugTokenNavItem.setDone(false);

					signingNavItem.setActive(true);
					pairNavItem.setActive(false);
					debugTokenNavItem.setActive(false);

					previousButton.setEnabled(true);
					nextButton.setEnabled(signingType == SigningType.IMPORT || (signingType == SigningType.REGISTER && model.isRegisteredForSigning()));
					break;
				case DEBUG_TOKENS:
					pagesStack.topControl = debugTokensPage;					

					debugTokenNavItem.setDone(false);
					pairNavItem.setDone(true);
					signingNavItem.setDone(true);

					debugTokenNavItem.setActive(true);
					pairNavItem.setActive(false);
					signingNavItem.setActive(false);

					previousButton.setEnabled(true);
					// Next is off on the last step, where Finish handles token setup.
					nextButton.setEnabled(false);
					break;
				}


				cancelButton.setEnabled(true);
				// Finish is always enabled on DEBUG_TOKENS, whose handler validates and completes
				// the page itself; on other steps it follows canFinish().
				finishButton.setEnabled(model.get(NewDeviceWizardModel.STEP) == Step.DEBUG_TOKENS ||  model.canFinish());

				pagesComposite.layout();
				
				// Passes the wizard's current visibility, so the default button is changed only
				// while the wizard is shown.
				resetFocus(NewDeviceWizard.this.getVisible());
			}
		});			
	}
	
	/**
	 * Reapplies the default button each time the wizard is shown or hidden; resetFocus ignores the
	 * hidden case.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		resetFocus(visible);
	}

	/**
	 * Enter triggers Finish when it is enabled and Next otherwise, based on whatever enablement
	 * resetPageState last set.
	 */
	private void resetFocus(boolean visible) {
		if (visible) {
			if (finishButton.isEnabled()) {
				getShell().setDefaultButton(finishButton);						
			} else {
				getShell().setDefaultButton(nextButton);
			}
		}
	}
	
	/**
	 * Posts a callout on the UI thread that shows message beside control; left picks the mirrored
	 * hook positions and a 5-pixel offset pointing the other way.
	 */
	static void showError(final Control control, final String message, final boolean left) {		
		control.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Callout<String, Composite> callout = new Callout<String, Composite>() {					
					@Override
					protected Composite createControl(Composite parent, String data) {
						Composite content = new Composite(parent, SWT.NONE);
						content.setLayout(new GridLayout(1, false));
						
						Label label = new Label(content, SWT.WRAP);
						label.setText(data);
						GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);						
						// wrap the message once it gets wider than half the shell
						int maxSize = control.getShell().getBounds().width / 2 - 50;
						// Example: a 1000-pixel shell gives maxSize 450; a label measuring 600
						// pixels unwrapped is capped at 450 and wraps, while one measuring 300
						// keeps its natural width.
						Point unwrappedSize = label.computeSize(-1, -1);
						if (unwrappedSize.x > maxSize) gd.widthHint = maxSize; 						
						label.setLayoutData(gd);						
						
						return content;
					}				
				};
				callout.setData(message);
				callout.setTarget(control);
				callout.setHideDelay(null);
				if (left) {
					callout.setHook(Callout.Position.LEFT_CENTER, Callout.Position.RIGHT_CENTER, new Point(-5, 0));
				} else {
					callout.setHook(Callout.Position.RIGHT_CENTER, Callout.Position.LEFT_CENTER, new Point(5, 0));
				}
				callout.show();
			}
		});
	}

	/**
	 * createTarget reads hostname and password before it schedules its job, so the model reset
	 * that follows does not change the target being created.
	 */
	void finish() { 
		createTarget();		
		callback.openDeviceList();
		model.reset();
		updateUIFromModel(null);
	}
	
	private void createTarget() {
		final String hostname = model.get(NewDeviceWizardModel.RESOLVED_HOSTNAME);
		// USB devices use the USB password; every other device type uses the Wi-Fi password.
		final String password = model.get(NewDeviceWizardModel.DEVICE_TYPE) == DeviceType.USB ? model.get(NewDeviceWizardModel.USB_PASSWORD) : model.get(NewDeviceWizardModel.WIFI_PASSWORD);		
		final String name = BBTTargetUtil.createDeviceName(hostname, null);

		// WorkspaceModifyDelegatingOperation runs the creation as a workspace operation; any
		// exception is wrapped in InvocationTargetException, which createJobWithProgress turns
		// into an ERROR status.
		IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					BBTTargetUIUtil.createTarget(name, hostname, password, monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					// In finally, so the buttons are re-enabled whether creation succeeds or
					// fails.
					resetPageState();
				}								
			}
		}); 				
		Job job = createJobWithProgress(op, "Associating device"); //$NON-NLS-1$
		job.schedule();
	}

	/**
	 * Every wizard operation runs through here. All four buttons are disabled before the runnable
	 * starts, and nothing here turns them back on. Each runnable must end with resetPageState(),
	 * or the wizard stays locked.
	 */
	private Job createJobWithProgress(final IRunnableWithProgress r, String message) {
		// The disabling of the buttons is posted to the UI thread and not waited for, so it runs
		// alongside the runnable rather than strictly before it.
		Job job = new Job(message) {
		    protected IStatus run(IProgressMonitor monitor) {
		    	try {     
					nextButton.getDisplay().asyncExec(new Runnable() {						
						@Override
						public void run() {
							cancelButton.setEnabled(false);
							previousButton.setEnabled(false);
							nextButton.setEnabled(false);
							finishButton.setEnabled(false);		    				
						}
					});					
		    			r.run(monitor);
					} catch (InvocationTargetException e) {
						// The result is an ERROR status carrying the cause's localized message and
						// the cause itself.
						return new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", e.getTargetException().getLocalizedMessage(), e.getTargetException()); //$NON-NLS-1$
					} catch (InterruptedException e) {
						// Interruption maps to CANCEL_STATUS, which the job framework does not
						// report as an error.
						return Status.CANCEL_STATUS;
					}
		        return Status.OK_STATUS;
		    }
		};
		// Marks the job as user-initiated, so the platform shows its progress to the user.
		job.setUser(true);
		return job;
	}

	/**
	 * Exposes the same model instance the wizard and its pages read and write.
	 */
	public NewDeviceWizardModel getModel() {
		return model;
	}
	
}
