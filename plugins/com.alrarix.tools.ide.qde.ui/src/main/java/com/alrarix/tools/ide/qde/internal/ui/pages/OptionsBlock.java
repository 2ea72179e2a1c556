/*
 * An option page of check boxes for build features (shared permanent storage, code coverage, two
 * kinds of profiling and mudflap), seeded from and written back to an IMakeInfo. The constructor
 * caches how many build configs are active; createControl builds the boxes and loads their states.
 * Each toggle sends a bitmask through the ChangeObservable, refreshes the container and
 * revalidates. update refreshes the cached config count, performApply stores the boxes, and
 * configChanged enables the build boxes only for an all-wildcard config key.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class OptionsBlock extends AbstractCOptionPage implements IMakeConfigChangeListener, Observer 
{

	/**
	 * Distinct powers of two so notifyAboutChanges can OR them together; SHARE_SETTINGS with
	 * CODE_COVERAGE gives 1 | 2 = 3.
	 */
	public static final int SHARE_SETTINGS = 1;
	public static final int CODE_COVERAGE  = 2;
	public static final int PROFILING      = 4;

	protected Button chkCodeCoverage;
	protected Button chkCallCountProfiling;
	protected Button chkInstrumentedFunctionProfiling;
	private Button chkUseSharedPermanentStorage; 
	private boolean bPreferences;
	private IMakeInfo mkInfo;
	/**
	 * Read by isValid; set in the constructor and refreshed by update from type 4 events.
	 */
	private int nOfActiveConfigurations;
	/**
	 * Stays null until setChangeNotifier is called, and while null notifyAboutChanges sends
	 * nothing.
	 */
	private ChangeObservable changeNotifier;
	public  final Image propEditor = QdeUiPlugin.getDefault().getImageRegistry().get( "IMAGE_PROP_EDT_C" );
	private Button chkMudflapth;
	
	
	public OptionsBlock( IMakeInfo mkInfo )
	{
		this( mkInfo, false );
	}

	public OptionsBlock( IMakeInfo mkInfo, boolean bPreferences )
	{
		super( Messages.getString( "OptionsBlock.Label" ) );
		this.mkInfo = mkInfo;
		this.bPreferences = bPreferences;
		// If the configs cannot be read, the count falls back to 0, so the code coverage check in
		// isValid passes until an update event supplies a real count.
		try {
			nOfActiveConfigurations = mkInfo.getActiveBuildConfigs().length;
		}
		catch ( CoreException e ) {
			nOfActiveConfigurations = 0;
		}
	}

	public void setChangeNotifier( ChangeObservable changeNotifier )
	{
		this.changeNotifier = changeNotifier;
		// The page also observes the notifier it publishes to, so its update method receives
		// events from this and other pages.
		changeNotifier.addObserver( this );
	}

	@Override
	public Image getImage()
	{
		return propEditor;
	}

	@Override
	public void createControl( Composite parent )
	{
		Composite composite = ControlFactory.createComposite( parent, 1 );
		Group group = ControlFactory.createGroup( composite, "General options", 1 );
		chkUseSharedPermanentStorage = ControlFactory.createCheckBox( group, Messages.getString( "OptionsBlock.lblChkShare" ) );

		ControlFactory.insertSpace( composite, 1, 5 );
		group = ControlFactory.createGroup( composite, Messages.getString( "OptionsBlock.grpBuildOpts" ), 1 );
		chkCallCountProfiling = ControlFactory.createCheckBox( group, Messages.getString( "OptionsBlock.CallCountProfiling" ) );
		chkCallCountProfiling.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				// Checking call count profiling clears instrumented function profiling; SWT's
				// setSelection sends no selection event, so the other box's listener does not run.
				if ( chkCallCountProfiling.getSelection() ) {
					// Disable instrumented function profiling
					chkInstrumentedFunctionProfiling.setSelection( false );
				}
				notifyAboutChanges();
				getContainer().updateContainer();
				// Runs after the notification and container refresh to set or clear the page error
				// message; its return value is not needed here.
				isValid();
			}
		} );
		chkInstrumentedFunctionProfiling = ControlFactory.createCheckBox( group, Messages.getString( "OptionsBlock.InstrumentdFunctionProfiling" ) );
		chkInstrumentedFunctionProfiling.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				// Mirror of the call count rule: the two profiling modes are never both checked
				// through the UI, and unchecking one leaves the other unchanged.
				if ( chkInstrumentedFunctionProfiling.getSelection() ) {
					// Disable call count profiling
					chkCallCountProfiling.setSelection( false );
				}
				notifyAboutChanges();
				getContainer().updateContainer();
				isValid();
			}
		} );
		chkCodeCoverage = ControlFactory.createCheckBox( group, Messages.getString( "OptionsBlock.Code_coverage" ) );
		chkCodeCoverage.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				notifyAboutChanges();
				getContainer().updateContainer();
				isValid();
			}
		} );		
		chkMudflapth = ControlFactory.createCheckBox( group, Messages.getString( "OptionsBlock.Mudflap" ) );
		chkMudflapth.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{				
				notifyAboutChanges();
				getContainer().updateContainer();
				isValid();
			}
		} );
		
		// The listeners are already attached, but setSelection does not fire them, so seeding
		// sends no change notification.
		if ( mkInfo != null ) {
			chkUseSharedPermanentStorage.setSelection( mkInfo.getFeatureState( "useSharedPermanentStorage" ) );
			chkCodeCoverage.setSelection( mkInfo.getFeatureState( "codeCoverage" ) );
			chkCallCountProfiling.setSelection( ( mkInfo.getFeatureState( "profiling" ) ) );
			chkInstrumentedFunctionProfiling.setSelection( mkInfo.getFeatureState( "instrumentedFunctionProfiling" ) );
			chkMudflapth.setSelection( mkInfo.getFeatureState( "mudflapth" ) );
			
		}
		else if ( bPreferences ) {
			chkUseSharedPermanentStorage.setSelection( false );
		}

		setControl( composite );

	}

	@Override
	public boolean isValid() 
	{
		boolean valid = true;
		String errMsg = null;

		// With code coverage checked and 2 active configs the page is invalid; with 0 or 1 it
		// passes, and the null message clears any earlier error.
		if ( chkCodeCoverage.getSelection() && nOfActiveConfigurations > 1 )
		{
			errMsg = Messages.getString( "OptionsBlock.errMsgCodeCoverage" );
			valid = false;
		}
		setErrorMessage( errMsg );
		return valid;
	}

	/**
	 * Notifies all observers of the states of the check boxes
	 */
	void notifyAboutChanges()
	{
		if ( changeNotifier != null ) {
			// With code coverage and call count checked the mask is 2 | 4 = 6. The three profiling
			// and mudflap boxes all map to PROFILING, so any number of them sets bit 4 only once.
			changeNotifier.notifyObservers( new ChangeObservable.ObservableUpdateEvent( 3,
					new Integer(   ( chkCodeCoverage.getSelection() ? CODE_COVERAGE : 0 ) 
					| ( chkCallCountProfiling.getSelection() ? PROFILING : 0 )
					| ( chkInstrumentedFunctionProfiling.getSelection() ? PROFILING : 0 )
					| ( chkMudflapth.getSelection() ? PROFILING : 0 )
					| ( chkUseSharedPermanentStorage.getSelection() ? SHARE_SETTINGS : 0 ) ) ) );
		}
	}



	public void setVisible( boolean visible )
	{
	}

	public void performDefaults()
	{
	}

	public void doRun( IProgressMonitor monitor )
	{
		// Writes each box under the same key createControl reads, so the stored state round-trips;
		// requires the controls to exist.
		if ( mkInfo != null ) {
			mkInfo.setFeatureState( "useSharedPermanentStorage", chkUseSharedPermanentStorage.getSelection() );
			mkInfo.setFeatureState( "codeCoverage", chkCodeCoverage.getSelection() );
			mkInfo.setFeatureState( "profiling", chkCallCountProfiling.getSelection() );
			mkInfo.setFeatureState( "instrumentedFunctionProfiling", chkInstrumentedFunctionProfiling.getSelection() );
			mkInfo.setFeatureState( "mudflapth", chkMudflapth.getSelection() );
		}
	}

	public void performApply( IProgressMonitor monitor )
	{
		doRun( monitor );
	}

	public void configChanged( BuildConfig newKey )
	{
		// Example: CPU "*", platform "*", variant "debug" disables all four build boxes; the
		// shared storage box is never touched here.
		boolean bEnable = newKey.getCPU().equals( "*" ) && newKey.getPlatform().equals( "*" ) && newKey.getVariant().equals( "*" )	&& newKey.getFile().equals( "*" );

		chkInstrumentedFunctionProfiling.setEnabled( bEnable );
		chkCallCountProfiling.setEnabled( bEnable );
		chkCodeCoverage.setEnabled( bEnable );
		chkMudflapth.setEnabled( bEnable );

		bEnable = !newKey.getCPU().equals( "*" ) && !newKey.getPlatform().equals( "*" ) && !newKey.getVariant().equals( "*" );
	}

	public void update( Observable o, Object arg )
	{
		// The cast assumes every notification carries an ObservableUpdateEvent.
		ChangeObservable.ObservableUpdateEvent event = ( ChangeObservable.ObservableUpdateEvent ) arg;
		switch ( event.getType() ) {
		case 4:
		// A type 4 event carries an Object[] whose length becomes the active config count; other
		// event types are ignored.
		nOfActiveConfigurations = ( ( Object[] ) event.getInfo() ).length;
		break;
		}
	}

}
