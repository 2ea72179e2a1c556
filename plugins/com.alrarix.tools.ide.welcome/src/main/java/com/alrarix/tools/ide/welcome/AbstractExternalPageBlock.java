package com.alrarix.tools.ide.welcome;

import com.alrarix.tools.ide.welcome.nls.Messages;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractExternalPageBlock {

	/**
	 * setState performs one transition per value; RELOADING_PAGE refreshes the page already in the
	 * main browser instead of loading the URL again.
	 */
	public enum State {
		FOUROHFOUR,
		TESTING_CONNECTION,
		LOADING_PAGE,
		LOADED,
		RELOADING_PAGE,
	}

	/**
	 * Holds the three panels; stackLayout.topControl picks the visible one and is changed only
	 * through setStackComposite.
	 */
	private Composite stackComposite;
	private StackLayout stackLayout;

	private Composite loadingComposite;
	private Composite fourOhFourComposite;
	private Composite pageComposite;

	/**
	 * Taken from the parent shell in createPartControl; the job listener needs it to get back onto
	 * the UI thread, because job completion is reported on a background thread.
	 */
	private Display display;

	private State state;
	/**
	 * Stays null if the Browser could not be created; LOADING_PAGE and RELOADING_PAGE then go
	 * straight to LOADED, which shows the error label in its place.
	 */
	private Browser mainBrowser;

	private Browser fourOhFourBrowser;

	private ProgressIndicator progress;

	/**
	 * Created lazily by getProgressFont and disposed when the shell is disposed.
	 */
	private Font progressFont;

	/**
	 * Added to the main browser just before a load or refresh and removed again in LOADED, so
	 * later navigations inside the page do not call setState a second time.
	 */
	private final ProgressListener loadPageProgressListener = new ProgressListener() {
		@Override
		public void changed(ProgressEvent event) {
		}

		@Override
		public void completed(ProgressEvent event) {
			setState(State.LOADED);
		}
	};

	/**
	 * Must be text that java.net.URL can parse; otherwise the job returns a WARNING status and the
	 * block shows FOUROHFOUR. It is read both on the job's thread and on the UI thread.
	 */
	public abstract String getExternalPageURL();

	/**
	 * Used in the loading label, the job name and log messages, and first called while
	 * createPartControl builds the loading panel, before any state change.
	 */
	public abstract String getContentDescription();

	public Browser getMainBrowser() {
		return mainBrowser;
	}

	/**
	 * Call once on the UI thread. The panels must exist before setState runs, since
	 * TESTING_CONNECTION uses progress and loadingComposite at once.
	 */
	public void createPartControl(Composite parent) {
		display = parent.getShell().getDisplay();

		//free font resources that we may have created
		parent.getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed( DisposeEvent e ) {
				if( progressFont != null )
					progressFont.dispose();
			}
		} );

		Composite composite = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout( 1, false );
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout( layout );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );

		stackComposite = new Composite( composite, SWT.NONE );
		stackComposite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		stackLayout = new StackLayout();
		stackComposite.setLayout( stackLayout );
		stackComposite.setBackground( stackComposite.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );

		loadingComposite = createProgressComposite( stackComposite );

		fourOhFourComposite = createFourOhFourComposite( stackComposite );

		pageComposite = createSamplesComposite( stackComposite );

		// Kicks off the navigation;
		setState( State.TESTING_CONNECTION );
	}

	/**
	 * Builds the page panel; if the Browser constructor throws SWTError, a wrapping label shows
	 * the error text, the error is logged, and mainBrowser stays null.
	 */
	private Composite createSamplesComposite( Composite parent) {

		Composite composite = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout( 1, false );
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout( layout );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		composite.setBackground( stackComposite.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );

		try {
			mainBrowser = new Browser( composite, Activator.getBrowserType() );
		} catch ( SWTError e ) {
			Label label = new Label( composite, SWT.CENTER | SWT.WRAP );
			String errMsg = e.getLocalizedMessage();
			Throwable cause = e;

			// On Linux a "No more handles" failure is shown as an install hint instead, and the
			// original error is kept as the cause so the log still carries it.
			if ( Platform.getOS().equals( "linux" ) && errMsg.contains( "No more handles" ) ) {
				errMsg = "To enable the Welcome page using the Linux platform, install the libwebkitgtk library.";

				cause = new RuntimeException( errMsg, cause );
			}

			label.setText( errMsg );
			label.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
			label.setBackground( composite.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );

			Activator.error( "Error creating the browser", cause );

			return composite;
		}

		mainBrowser.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		return composite;
	}

	/**
	 * Derives a bold font 8 points larger than the shell font, e.g. 9 pt becomes 17 pt bold; every
	 * FontData entry is changed because a font can have several. Later calls return the cached
	 * font, whatever shell is passed.
	 */
	private Font getProgressFont( Shell shell ) {
		if( progressFont == null ) {
			FontData fontData[] = shell.getFont().getFontData();
			for( FontData data : fontData ) {
				data.setHeight( data.getHeight() + 8 );
				data.setStyle( SWT.BOLD );
			}
			progressFont = new Font( shell.getDisplay(), fontData );
		}
		return progressFont;
	}

	private Composite createFourOhFourComposite( Composite parent) {

		Composite composite = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout( 1, false );
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout( layout );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		composite.setBackground( stackComposite.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );

		try {
			fourOhFourBrowser = new Browser( composite, Activator.getBrowserType() );
			fourOhFourBrowser.addLocationListener( new LocationListener() {

				@Override
				public void changing( LocationEvent event ) {
					// contains, not startsWith, so the marker matches anywhere in the location.
					if ( event.location.contains( "refresh://" ) ) {
						event.doit = false;

						setState( State.TESTING_CONNECTION );
					}

				}

				@Override
				public void changed( LocationEvent event ) {
				}
			} );
		} catch ( SWTError e ) {
			Label label = new Label( composite, SWT.CENTER );
			label.setText( e.getLocalizedMessage() );
			label.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
			label.setBackground( composite.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
			return composite;
		}

		fourOhFourBrowser.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		return composite;
	}

	/**
	 * Builds the loading panel: both cells fill the panel, the label sits at the bottom of the
	 * upper cell and the indicator at the top of the lower one, so the two meet near the vertical
	 * centre.
	 */
	private Composite createProgressComposite( Composite parent) {
		Composite composite = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout( 1, false );
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout( layout );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		composite.setBackground( stackComposite.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );

		Label label = new Label( composite, SWT.NONE );
		label.setText( NLS.bind( "Loading {0}...", getContentDescription() ) );
		label.setFont( getProgressFont( parent.getShell() ) );
		GridData gd = new GridData( GridData.FILL_BOTH );
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.BOTTOM;
		label.setLayoutData( gd );

		progress = new ProgressIndicator( composite );
		gd = new GridData( GridData.FILL_BOTH );
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.TOP;
		gd.widthHint = 400;
		progress.setLayoutData( gd );

		return composite;
	}

	/**
	 * Touches widgets, so it must run on the UI thread; background callbacks reach it only through
	 * display.asyncExec.
	 */
	public void setState( State state ) {

		switch ( state ) {
		case FOUROHFOUR: {
			setStackComposite( fourOhFourComposite );
			// BaseHelpSystem.resolve turns the help path into a URL on the local help server, and
			// the message is passed to that page as a query parameter.
			URL url = BaseHelpSystem.resolve( "/", "/help/qnxFourOhFour" );
			String urlStr = url.toString() + "?msg=Could not connect to the internet.";
			fourOhFourBrowser.setUrl( urlStr );
		}
		break;
		case TESTING_CONNECTION: {
			setStackComposite( loadingComposite );
			progress.beginAnimatedTask();

			// A new job is made for each test, so every refresh from the FOUROHFOUR page schedules
			// a fresh check; setUser(false) keeps it out of the modal progress dialog.
			final LoadPageJob job = new LoadPageJob();
			job.setUser( false );
			job.addJobChangeListener( new JobChangeAdapter() {
				@Override
				public void done( IJobChangeEvent event ) {
					IStatus result = job.getResult();
					// Non-OK covers the WARNING statuses that LoadPageJob.run returns for a bad
					// URL, a non-200 response or an I/O failure.
					if ( result.isOK() ) {
						display.asyncExec( new Runnable() {
							public void run() {
								if ( !stackComposite.isDisposed() ) {
									setState( State.LOADING_PAGE );
								}
							}
						});

					} else {
						display.asyncExec( new Runnable() {
							public void run() {
								if ( !stackComposite.isDisposed() ) {
									setState( State.FOUROHFOUR );
								}
							}
						});
					}
				}
			});
			job.schedule();
		}
		break;
		case LOADING_PAGE:
			// With no browser the block jumps to LOADED, which shows the page panel holding the
			// error label.
			if ( mainBrowser == null ) {
				setState( State.LOADED );
			} else {
				mainBrowser.addProgressListener( loadPageProgressListener );
				// No post data, and a Cache-Control header so the page is fetched anew rather than
				// served from cache.
				mainBrowser.setUrl( getExternalPageURL(), null, new String[] { "Cache-Control: no-cache" } );
			}
			break;
		case LOADED:
			if ( mainBrowser != null ) {
				mainBrowser.removeProgressListener( loadPageProgressListener );
			}
			setStackComposite( pageComposite );
			break;
		case RELOADING_PAGE:
			// The refresh runs later on the UI thread through asyncExec, not within the caller's
			// stack.
			display.asyncExec( new Runnable() {
				@Override
				public void run() {
					if ( mainBrowser == null ) {
						setState( State.LOADED );
					} else {
						mainBrowser.addProgressListener( loadPageProgressListener );
						mainBrowser.refresh();
					}
				}
			});
			break;
		default:
			break;
		}

		this.state = state;
	}

	/**
	 * topControl takes effect only when the composite lays out again, so the layout() call is what
	 * makes the switch visible.
	 */
	private void setStackComposite( Composite composite ) {
		stackLayout.topControl = composite;
		stackComposite.layout();
	}

	/**
	 * Inner class, so it can call the block's abstract methods for the URL and description.
	 */
	private class LoadPageJob extends Job {

		public LoadPageJob() {
			super( NLS.bind( "Loading {0}...", getContentDescription() ) );

		}

		@Override
		public IStatus run( IProgressMonitor monitor ) {
			// UNKNOWN as the total gives an indeterminate progress report.
			monitor.beginTask( NLS.bind( "Loading {0}...", getContentDescription() ), IProgressMonitor.UNKNOWN );
			try {
				URL url = new URL( getExternalPageURL() );

				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				// HEAD asks for headers only; any response code other than 200, e.g. 404 or 503,
				// counts as failure.
				con.setRequestMethod( "HEAD" );
				if ( con.getResponseCode() != 200 ) {
					// Logged as ERROR but returned as WARNING; either way the status is not OK, so
					// the listener chooses FOUROHFOUR.
					Activator.log( IStatus.ERROR, NLS.bind( Messages.AbstractExternalPageBlock_Unable_To_Connect, getContentDescription() ), null );
					return Activator.status( IStatus.WARNING, NLS.bind( Messages.AbstractExternalPageBlock_Unable_To_Connect, getContentDescription() ), null );
				}

			} catch ( MalformedURLException e ) {
				return Activator.status( IStatus.WARNING, NLS.bind( Messages.AbstractExternalPageBlock_Unable_To_Create_URL, getContentDescription() ), e );
			} catch ( IOException e ) {
				return Activator.status( IStatus.WARNING, NLS.bind( Messages.AbstractExternalPageBlock_Unable_To_Connect, getContentDescription() ), e );
			} finally {
				// Runs on every path, including the early returns, so the monitor is always ended.
				monitor.done();
			}
			return Status.OK_STATUS;
		}

	}

}
