package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.CPUUsagePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 *  CPU Usage pane.
 */
public class CPUUsage extends SystemProfilerPane implements IQPropertiesChangeListener {
    // Cached properties
    protected SystemProfilerProperties properties = null; 
    protected SystemProfilerProperties otherProperties = null;
    
    /**
     * Property sets are fetched and listened to before the base controls exist. A CoreException
     * only prints a trace, so either field can stay null for the rest of this method.
     */
    public void createControls( final Canvas canvas ) {
        try {
            properties = SystemProfilerProperties.getProperties( CPUUsageProperties.PROPERTIES_ID, 
                                                                 paneInfo.getResource() );
            properties.addPropertiesChangeListener( this );
            
            otherProperties = SystemProfilerProperties.getProperties( CPUUsageOtherProperties.PROPERTIES_ID,
                                                                      paneInfo.getResource() );
            otherProperties.addPropertiesChangeListener( this );
        }
        catch ( CoreException e ) {
            e.printStackTrace();
        } 
        // Drawers are built only after the base pane has created its controls.
        super.createControls( canvas );        
        try {
        	updateDrawers();
        }
        catch ( CoreException e ) {
        	// No drawer could be created; the pane is left without one
        }
        
        // Colors are built last, after the drawer step, whether or not a drawer was made.
        updateProperties();
    }

    /**
     *  Note that MenuManager's are IContributionManager, but not IContributionItem,
     *  so they must be added to another IContributionManager, i.e. can't be added
     *  to the MenuBar directly.
     */
    public void fillMenu(IMenuManager menuMgr) {
    	menuMgr.add( new MenuManager( "I am the CPUUsage") );
    }

    /**
     * The branches are tested in order, so an event matching several masks gets only the first
     * redraw. For example, a type with both 0x4 and 0x10 set gets redraw(6) alone.
     */
    public void infoChanged( PaneInfoEvent e ) {
        if ( ( e.type & 0xc ) > 0 ) {
            // time change for the whole view is scheduled for redraw.
            redraw( 6 );
        }
        else if ( ( e.type & 0x10 ) > 0 && ( e.subtype & 5 ) > 0 ) {
            // highlight only
            redraw( 4 );
        }
        else if ( ( e.type & 0x10 ) > 0 && ( e.subtype & 2 ) > 0 ) {
            // range selection changed.  [paint with null, just range]
            redraw( 2 );
        }
        else if ( ( e.type & 0x400 ) > 0 ) {
        	// rebuild the drawer, then redraw everything
        	try {
        		// If the rebuild throws, the redraw is skipped too.
        		updateDrawers();
	            redraw( 31 );
        	}
        	catch ( CoreException e2 ) {
        	}
        }
    }

	/**
	 * A change in either property set rebuilds the colors and forces the same full redraw as a
	 * drawer rebuild.
	 */
	public void propertyChanged(QPropertiesChangeEvent event) {
		updateProperties(); 
		redraw( 31 );
	}
    
    public Color getRangeSelectionColor() {
        return null;
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }
    
    public Color getForegroundColor() {
        return foregroundColor;
    }    
        
    /**
     * The superclass is disposed first. The fields are then cleared so the pane keeps no reference
     * to the shared property sets.
     */
    public void dispose() {
        super.dispose();
        
        if ( properties != null ) properties.removePropertiesChangeListener( this );
        properties = null;
        
        if ( otherProperties != null ) otherProperties.removePropertiesChangeListener( this );
        otherProperties = null;
    }

    /**
     * Each old Color is disposed before it is replaced, since SWT colors hold native resources
     * that garbage collection does not free. The property data must be RGB or the cast fails.
     */
    private void updateProperties() {
        if ( properties == null ) return;
        if ( backgroundColor != null ) backgroundColor.dispose();
        backgroundColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( CPUUsageProperties.BACKGROUND_COLOR ) );
        
        if ( foregroundColor != null ) foregroundColor.dispose();
        foregroundColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( CPUUsageProperties.TEXT_COLOR ) );
        
        if ( selectionColor != null ) selectionColor.dispose();
        selectionColor = new Color( Display.getDefault(), (RGB)properties.getPropertyData( CPUUsageProperties.SELECTION_COLOR ) );
        
    }

	/**
	 * Only types with bit 8 set are supported. For example, 0xC is supported and 0x4 is not.
	 */
	public boolean isSupported(int type) {
		if ( ( type & 8 ) != 0 )
			return true;
		return false;
	}
	
    public void fillIPCImage( GC gc ) {
        // do nothing here
    }

	public Color getRangeMarkersColor() {
		return null;
	}

	public Color getSearchMarkersColor() {
		return null;
	}
	
	/**
	 *  Update the CPUUsage drawers from the current project
	 * @throws CoreException 
	 */
	public void updateDrawers() throws CoreException {
		// The replacement is looked up before the old drawer is disposed, so a lookup that throws
		// leaves the current drawer in place.
		ISystemProfilerDrawer new_drawer = getCPUUsageDrawer( paneInfo.getPresets().getName() );
		if ( new_drawer == null ) {
			return;
		}
		if ( drawer != null ) {
			drawer.dispose();
		}

		drawer = new_drawer;
		drawer.initialize( canvas, paneInfo );		
	}
	
	/**
	 *  This method uses the extension point to find the CPUUsage drawers
	 * @throws CoreException 
	 */
	public static SystemProfilerDrawer getCPUUsageDrawer( String name )
	throws CoreException 
	{
		// The drawer found, if any
		SystemProfilerDrawer drawer = null;
		
		// get the extension point for the CPUUsage drawer extensions
		IExtensionPoint extensionPoint = CPUUsagePlugin.getDefault().
			getDescriptor().getExtensionPoint( "CPUUsageDrawer" );
		// get all of the contributing plugins
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		
		/*
		 *  Use the first contributed drawer whose name matches, or the first
		 *  one at all if no name is given.
		 */
		for ( int i=0; i<elements.length; i++ ) {
			// A null name takes the first element. An element without a name attribute never
			// matches a non-null name.
			if ( name == null || name.equals( elements[i].getAttribute( "name" ) ) ) {
				// The platform instantiates the "class" attribute. A class that is not a
				// SystemProfilerDrawer fails the cast.
				drawer = (SystemProfilerDrawer)elements[i].createExecutableExtension( "class" );
				break;
			}
		}
		
		// This is null when nothing matches or no drawer is contributed.
		return drawer;
	}	
}
