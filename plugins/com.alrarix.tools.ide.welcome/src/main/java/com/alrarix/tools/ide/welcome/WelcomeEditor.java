/*
 * Shows an embedded browser page inside a workbench editor, with a navigation toolbar (back,
 * forward, stop, reload, home, open externally) and a progress indicator. createPartControl builds
 * the toolbar first, then a WelcomeBlock that owns the browser, and then hooks browser events.
 * Navigation to the samples page is turned into a workbench command, and progress events call
 * start and complete. The running flag is shared by the progress listener, the stop button and
 * updateButtons, which enables stop only while a load runs. Nothing is saved, and the editor is
 * never dirty.
 */
package com.alrarix.tools.ide.welcome;

import com.alrarix.tools.ide.welcome.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.EditorPart;

public class WelcomeEditor extends EditorPart {

	/**
	 * Editor id that WelcomeStartup passes to openEditor.
	 */
	public static final String ID = "com.alrarix.tools.ide.welcome.editor"; //$NON-NLS-1$
	private Browser browser;
	private ProgressIndicator progress;
	/**
	 * True between start and complete. It decides whether the progress listener starts or ends the
	 * animation, and whether stop is enabled.
	 */
	private boolean running = false;
	/**
	 * Back, forward and stop are kept as fields, unlike reload and home, because updateButtons
	 * changes their enabled state.
	 */
	private ToolItem back;
	private ToolItem forward;
	private ToolItem stop;
	private WelcomeBlock block;

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Only stores the site and input; the input's type is not checked.
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void createPartControl(Composite parent) {
		// Zero margins and spacing keep the toolbar, separator and page flush with each other.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		comp.setLayout(layout);
		
		// Built first so the toolbar sits above the separator and the page in the one-column grid.
		// It is final so the block subclass below can reach it.
		final Composite buttonComposite = createButtonSection(comp);
		Label separator = new Label(comp, SWT.SEPARATOR|SWT.HORIZONTAL);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(layoutData );
		// The toolbar is hidden in every state except LOADED. The disposed check keeps a late
		// state change from touching a disposed widget.
		block = new WelcomeBlock() {
			public void setState(AbstractExternalPageBlock.State state) {
				super.setState(state);
				if( !buttonComposite.isDisposed() )
				{
					buttonComposite.setVisible(state == AbstractExternalPageBlock.State.LOADED);
				}
			}
		};
		block.createPartControl(comp);
		

		// The block may supply no browser, so the listeners below are added only when one exists.
		browser = block.getMainBrowser();

		if (browser != null) {
			browser.addLocationListener( new LocationListener() {

				public void changed(LocationEvent event) {
				}

				public void changing(LocationEvent event) {
					// Any navigation whose URL contains this prefix is cancelled by clearing doit,
					// and the open-samples command runs instead. As a result, those pages never
					// load in this browser.
					if( event.location.contains( "http://developer.vendor.example/cascades/momentics/samples/" ) ) //$NON-NLS-1$
					{
						event.doit = false;
						final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
						final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
						// Only the handler service is used, but both must be found; otherwise an
						// error is logged and nothing opens.
						if( commandService != null && handlerService != null )
						{
							try {
								handlerService.executeCommand( "com.alrarix.tools.ide.welcome.samples.OpenSamplesCommand", null ); //$NON-NLS-1$
							} catch (Exception e) {
								Activator.error( "Unable to run open samples command", e );
							}
						}
						else
						{
							Activator.error( "Unable to locate service to open samples", null );
						}
					}
				}
			});
			browser.addProgressListener(new ProgressListener() {

				public void changed(ProgressEvent event) {
					// Example: when not running, current 0 of total 100 starts the animation; once
					// running, current 100 of total 100 completes it. Any other combination
					// changes nothing.
					if (running == false) {
						if (event.current < event.total) {
							start();
						}
					} else if (event.current == event.total) {
						complete();
					}
				}

				public void completed(ProgressEvent event) {
					// Ends the load even if changed never reported current equal to total.
					complete();
				}
			});
		}
		// Sets the initial enabled state; stop starts disabled because running is false.
		updateButtons();
	}

	private Composite createButtonSection(Composite parent) {
		Composite comp = new Composite(parent,SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: the toolbar fills the left, and the progress composite is pinned to the
		// end.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginTop = 2;
		comp.setLayout(layout);
		ToolBar toolbar = new ToolBar(comp, SWT.FLAT);
		toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,true,false));
		back = new ToolItem(toolbar, SWT.NONE);
		back.setImage(Images.getImage("IMG_ELCL_NAV_BACKWARD"));//$NON-NLS-1$
		back.setHotImage(Images.getImage("IMG_CLCL_NAV_BACKWARD"));//$NON-NLS-1$
		back.setDisabledImage(Images.getImage("IMG_DLCL_NAV_BACKWARD"));//$NON-NLS-1$
		back.setToolTipText("Back");//$NON-NLS-1$
		back.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (browser != null) {
					browser.back();
				}
			}
		});
		forward = new ToolItem(toolbar, SWT.NONE);
		forward.setImage(Images.getImage("IMG_ELCL_NAV_FORWARD"));//$NON-NLS-1$
		forward.setHotImage(Images.getImage("IMG_CLCL_NAV_FORWARD"));//$NON-NLS-1$
		forward.setDisabledImage(Images.getImage("IMG_DLCL_NAV_FORWARD"));//$NON-NLS-1$
		forward.setToolTipText("Forward");//$NON-NLS-1$
		forward.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (browser != null) {
					browser.forward();
				}
			}
		});
		stop = new ToolItem(toolbar, SWT.NONE);
		stop.setImage(Images.getImage("IMG_ELCL_NAV_STOP"));//$NON-NLS-1$
		stop.setHotImage(Images.getImage("IMG_CLCL_NAV_STOP"));//$NON-NLS-1$
		stop.setDisabledImage(Images.getImage("IMG_DLCL_NAV_STOP"));//$NON-NLS-1$
		stop.setToolTipText("Stop");//$NON-NLS-1$
		stop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (browser != null) {
					browser.stop();
					// Ends the load here instead of waiting for a progress event, which resets the
					// indicator and disables stop.
					if( running )
					{
						complete();
					}
				}
			}

		});
		ToolItem refresh = new ToolItem(toolbar, SWT.NONE);
		refresh.setImage(Images.getImage("IMG_ELCL_NAV_REFRESH"));//$NON-NLS-1$
		refresh.setHotImage(Images.getImage("IMG_CLCL_NAV_REFRESH"));//$NON-NLS-1$
		refresh.setDisabledImage(Images.getImage("IMG_DLCL_NAV_REFRESH"));//$NON-NLS-1$
		refresh.setToolTipText("Reload");//$NON-NLS-1$
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (browser != null) {
					browser.refresh();
				}
			}
		});
		ToolItem home = new ToolItem(toolbar, SWT.NONE);
		home.setImage(Images.getImage("IMG_ELCL_NAV_HOME"));//$NON-NLS-1$
		home.setHotImage(Images.getImage("IMG_CLCL_NAV_HOME"));//$NON-NLS-1$
		home.setDisabledImage(Images.getImage("IMG_DLCL_NAV_HOME"));//$NON-NLS-1$
		home.setToolTipText(Messages.WelcomeEditor_Home);
		home.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (browser != null) {
					// Returns to the URL the block reports as its external page, not to the first
					// page in the browser history.
					browser.setUrl( block.getExternalPageURL() );
				}
			}

		});
		ToolItem openExternal = new ToolItem( toolbar, SWT.NONE );
		openExternal.setToolTipText(Messages.WelcomeEditor_Open_In_External_Browser);
		openExternal.setImage( getDefaultImage() );
		openExternal.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the URL currently shown by the embedded browser in the system browser. A
				// URL the URL class rejects, or a failure to open the browser, is only logged.
				final String url = browser.getUrl();
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL( new URL( url ) );
				} catch (PartInitException e1) {
					Activator.log( IStatus.ERROR, e1.getLocalizedMessage(), e1 );	
				} catch (MalformedURLException e1) {
					Activator.log( IStatus.ERROR, e1.getLocalizedMessage(), e1 );					
				}
			}
		});
	
		Composite progressComp = new Composite(comp, SWT.NONE);
		progressComp.setLayoutData(new GridData(SWT.END,SWT.FILL,false,false));
		progressComp.setLayout( new GridLayout() );
		progress = new ProgressIndicator(progressComp);
		progress.setLayoutData(new GridData(SWT.END,SWT.FILL,false,true));
		
		return comp;
	}

	/**
	 * Back and forward reflect the browser history only at the moments this runs: at creation, in
	 * start and in complete.
	 */
	private void updateButtons() {
		
		if ( !back.isDisposed() && browser != null) {
			back.setEnabled( browser.isBackEnabled() );
		}
		if ( !forward.isDisposed() && browser != null) {
			forward.setEnabled( browser.isForwardEnabled() );
		}
		if ( !stop.isDisposed() ) {
			stop.setEnabled( running );
		}
	}

	/**
	 * Called from the progress listener when a load begins. The disposed check covers events that
	 * arrive after the indicator is gone.
	 */
	private void start() {
		if (!progress.isDisposed()) {
			progress.beginAnimatedTask();
		}
		running = true;
		updateButtons();
	}

	/**
	 * Can run more than once per load, for example from changed and then completed; each call sets
	 * the same finished state.
	 */
	private void complete() {
		if (!progress.isDisposed()) {
			progress.done();
		}
		running = false;
		updateButtons();
	}
}
