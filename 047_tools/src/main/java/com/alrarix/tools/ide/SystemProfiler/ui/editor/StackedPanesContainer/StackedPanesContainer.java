/*
 * Shows one of several contributed trace views inside a bordered composite, with a timebar on top
 * and a stack area below in which only one pane canvas is visible at a time. View definitions come
 * from the plugin's "Panes" extension point. createView builds a canvas and StackedPanesObject for
 * a named view the first time it is asked for, and displayView brings an existing one to the top,
 * recording it in activePane and in PaneInfo. A single PaneInfo, built from presets found through
 * the file's properties, is given to the timebar and to every pane. Timebar clicks and pane focus
 * changes all go through setFocus, which tells the registered IFocusListener.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ActionsManager;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollBottomAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollDownAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollEndAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollHomeAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollLeftAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageDownAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageLeftAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageRightAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageUpAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollRightAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollTopAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollUpAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ZoomInAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ZoomOutAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPresets;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class StackedPanesContainer
{
	/**
	 * Set to this in the constructor and passed to focusListener.gotFocus() by setFocus().
	 */
	protected StackedPanesContainer me = null;

	protected ITraceEventProvider eventProvider = null;

	/**
	 * Holds StackedPanesObject entries in creation order, so activePane is an index into it;
	 * initial capacity is 3 and it is null after dispose().
	 */
	protected ArrayList panes = null;
	/**
	 * Stays -1 until displayView() finds a pane. fillMenu() and setFocus(true) index panes with
	 * it only when it is not -1.
	 */
	protected int activePane = -1;
		
	/**
	 * Outer one-column composite that holds the timebar above stackCtrl; it is the parent of both.
	 */
	protected Composite ctrl = null;
	protected Timebar timebar = null;
	protected Composite stackCtrl = null;
	/**
	 * Shows only the control assigned to topControl, which displayView() sets to the chosen pane's
	 * canvas.
	 */
	protected StackLayout stackLayout = null;
	
	protected IFocusListener focusListener = null;
	protected MouseListener mouseListener = null;
	
	/**
	 * The same PaneInfo instance is handed to the timebar and to each StackedPanesObject, so
	 * scroll and zoom state set through it reaches all of them.
	 */
	protected PaneInfo paneInfo = null;

	public StackedPanesContainer( SashForm parent, String viewName, ITraceEventProvider eventProvider, IFile file )
		throws ClassNotFoundException, InstantiationException, IllegalAccessException, CoreException
	{
		me = this;
		this.eventProvider = eventProvider;

		// If reading the properties throws CoreException, presets fall back to getPresets(null);
		// the property value is cast to String.
		SystemProfilerProperties props = null;
		SystemProfilerPresets presets = null;
		try
		{
			props = SystemProfilerProperties.getProperties( "com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState", file );
			presets = SystemProfilerEditor.getPresets((( String )props.getPropertyData( "Presets name" )));
		}
		catch( CoreException e )
		{
			presets = SystemProfilerEditor.getPresets(null);
		}
		paneInfo = new PaneInfo( eventProvider, presets, file );

		ctrl = new Composite( parent, SWT.BORDER );
		// Zero margins and a 1-pixel vertical gap place the timebar directly above the stack area.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 1;
		ctrl.setLayout( gridLayout );

		timebar = new Timebar( ctrl, SWT.NO_BACKGROUND );
		timebar.setPaneInfo(paneInfo);

		stackCtrl = new Composite( ctrl, SWT.NO_BACKGROUND );
		// The stack area takes all remaining space in both directions, below the timebar.
		stackCtrl.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));

		// Only mouseDown reacts: a press on the timebar gives this container focus.
		mouseListener = new MouseListener()
		{
			public void mouseDoubleClick( MouseEvent arg0 )
			{
			}

			public void mouseDown( MouseEvent arg0 )
			{
				setFocus(true);
			}

			public void mouseUp( MouseEvent arg0 )
			{
			}
		};
		
		timebar.addMouseListener( mouseListener );

		stackLayout = new StackLayout();
		stackCtrl.setLayout( stackLayout );

		panes = new ArrayList(3);

		// Builds and shows the initial view, so a view name with no contributed element leaves the
		// stack area empty.
		createView( viewName );
	}

	public void createView( String viewName )
		throws ClassNotFoundException, InstantiationException, IllegalAccessException, CoreException
	{
		IExtensionPoint ex = SystemProfilerUIPlugin.getDefault().getDescriptor().getExtensionPoint("Panes");
		IConfigurationElement[] ie = ex.getConfigurationElements();

		// A view already created for this name is just brought to the top; no second canvas is
		// made.
		if(displayView(viewName)) return;

		for(int i=0; i<ie.length; i++)
		{
			// Every contributed element with a matching name gets its own canvas and pane, not
			// only the first.
			if(!ie[i].getAttribute("name").equals(viewName))
					continue;

			// Boolean.valueOf(null) is false, so an element without a scrollbar attribute gets no
			// scrollbar on that axis.
			int orientation = SWT.NO_BACKGROUND | SWT.BORDER;

			if(Boolean.valueOf(ie[i].getAttribute("scrollbarHorizontal")).booleanValue()) //$NON-NLS-1$
				orientation |= SWT.H_SCROLL;

			if(Boolean.valueOf(ie[i].getAttribute("scrollbarVertical")).booleanValue()) //$NON-NLS-1$
				orientation |= SWT.V_SCROLL;

			Canvas canvas = new Canvas(stackCtrl, orientation);
			canvas.setEnabled(true);
			canvas.setCapture(true);
			
			// A new canvas takes the stack area's current menu; canvases created later pick up
			// whatever setMenu() last set there.
			canvas.setMenu(stackCtrl.getMenu());

			StackedPanesObject stackedPanesObject = new StackedPanesObject(canvas, ie[i], paneInfo);
			// Pane focus changes are forwarded: a gain runs the full focus path, a loss only
			// updates the timebar.
			stackedPanesObject.getPane().addFocusListener( new FocusListener()
				{
					public void focusGained( FocusEvent arg0 )
					{
						setFocus(true);
					}

					public void focusLost( FocusEvent arg0 )
					{
						setFocus(false);
					}
				});				

			panes.add(stackedPanesObject);

			// only the first pane is checked here; displayView() below sets the active pane
			int x = 0;
			if(x<panes.size() && ((StackedPanesObject)panes.get(x)).getName().equals(viewName))
				activePane = x;
		}

		// displayView() matches the first pane with this name, makes it top, updates activePane
		// and PaneInfo; its false result is ignored here.
		displayView(viewName);
	}

	/**
	 * Applies the menu to the stack area, the timebar and each pane created so far.
	 */
	public void setMenu(Menu menu)
	{
		stackCtrl.setMenu(menu);
		timebar.setMenu(menu);

		for(int i=0; i<panes.size(); i++)
		{
			((StackedPanesObject)panes.get(i)).setMenu(menu);
		}
	}

	/**
	 * Rebuilds the Display\Scroll and Display\Zoom submenus, with enabled states taken from the
	 * current position and zoom. A displayed pane adds its own entries.
	 */
	public void fillMenu(IMenuManager menuMgr)
	{
		double curZoom = 0.0f;

		IMenuManager scrollMM = SystemProfilerEditor.createMenuPath(menuMgr, "Display\\Scroll");

		Action act = ActionsManager.getAction(ScrollUpAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollUp");
		// Up, Page Up and Top are enabled only while the top element index is not 0; Down, Right
		// and their page and end forms are added without setting their enabled state here.
		act.setEnabled( getPaneInfo().getTopElementIndex() != 0 );
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollDownAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollDown");
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollRightAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollRight");
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollLeftAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollLeft");
		// Left, Page Left and Home are enabled only when the event the accessor returns for index
		// 0 has a non-zero event_index.
		act.setEnabled( getPaneInfo().getEventAccessor().getEventByIndex( 0 ).event_index != 0 );
		scrollMM.add(act);

		scrollMM.add(new Separator());

		act = ActionsManager.getAction(ScrollPageUpAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageUp");
		act.setEnabled( getPaneInfo().getTopElementIndex() != 0 );
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollPageDownAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageDown");
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollPageRightAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageRight");
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollPageLeftAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageLeft");
		act.setEnabled( getPaneInfo().getEventAccessor().getEventByIndex(0).event_index != 0 );
		scrollMM.add(act);

		scrollMM.add( new Separator() );

		act = ActionsManager.getAction(ScrollTopAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollTop");
		act.setEnabled( getPaneInfo().getTopElementIndex() != 0 );
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollBottomAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollBottom");
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollHomeAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollHome");
		act.setEnabled( getPaneInfo().getEventAccessor().getEventByIndex(0).event_index != 0 );
		scrollMM.add(act);

		act =  ActionsManager.getAction(ScrollEndAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollEnd");
		scrollMM.add(act);


		IMenuManager zoomMM = SystemProfilerEditor.createMenuPath(menuMgr, "Display\\Zoom"); //$NON-NLS-1$
		// The zoom factor is compared by rounding: adding 0.125 and truncating turns 99.9 into
		// 100, so near-equal values still count as a match.
		curZoom = getPaneInfo().getZoomFactor();

		act = ActionsManager.getAction(ZoomInAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ZoomIn"); //$NON-NLS-1$
		// Zoom In is enabled only when there are more than two events in total.
		act.setEnabled(getPaneInfo().getEventAccessor().getTotalEvents() > 2);
		zoomMM.add(act);

		act = ActionsManager.getAction(ZoomOutAction.class, "com.alrarix.tools.ide.SystemProfiler.ui.action.ZoomOut"); //$NON-NLS-1$
		// Zoom Out is disabled when the zoom rounds to 100, e.g. 99.95 + 0.125 = 100.075,
		// truncated to 100.
		act.setEnabled( ((int)(curZoom + 0.125)) != 100);
		zoomMM.add(act);

		zoomMM.add( new Separator() );

		// Each preset entry is disabled when the current zoom already rounds to its value.
		act = new ZoomAction( "100 %", (float)100.);
		act.setEnabled(  ((int)(curZoom + 0.125)) != 100 );
		zoomMM.add(act);

		act = new ZoomAction( "75 %", (float)75.);
		act.setEnabled(  ((int)(curZoom + 0.125)) != 75 );
		zoomMM.add(act);

		act = new ZoomAction( "50 %", (float)50.);
		act.setEnabled(  ((int)(curZoom + 0.125)) != 50 );
		zoomMM.add(act);

		act = new ZoomAction( "25 %", (float)25.);
		act.setEnabled(  ((int)(curZoom + 0.125)) != 25 );
		zoomMM.add(act);

		act = new ZoomAction( "10 %", (float)10.);
		act.setEnabled(  ((int)(curZoom + 0.125)) != 10 );
		zoomMM.add(act);

		act = new ZoomAction( "1 %", (float)1.);
		act.setEnabled(  ((int)(curZoom + 0.125)) != 1 );
		zoomMM.add(act);

		act = new ZoomAction( "0.1 %", (float)0.1);
		// Fractional presets are scaled so the target becomes 1: a zoom of 0.1 gives (0.1 +
		// 0.0125) * 10 = 1.125, truncated to 1, so the entry is disabled; a zoom of 0.2 gives
		// 2.125, truncated to 2, so it stays enabled.
		act.setEnabled( (int)((curZoom + 0.0125) * 10.) != 1  );
		zoomMM.add(act);

		act = new ZoomAction( "0.01 %", (float)0.01);
		act.setEnabled(  (int)((curZoom + 0.00125) * 100.) != 1  );
		zoomMM.add(act);

		act = new ZoomAction( "0.001 %", (float)0.001);
		act.setEnabled( (int)((curZoom + 0.000125) * 1000.) != 1  );
		zoomMM.add(act);

		act = new ZoomAction( "0.0001 %", (float)0.0001);
		act.setEnabled( (int)((curZoom + 0.0000125) * 10000.) != 1  );
		zoomMM.add(act);


		// The active pane appends its own menu entries after the Display submenus.
		if( activePane >= 0 )
			((StackedPanesObject)panes.get(activePane)).fillMenu(menuMgr);

	}

	/**
	 * Searches the created panes by name, and the first match wins. It returns false when no pane
	 * of that name exists yet, without changing the view.
	 */
	public boolean displayView(String type)
	{
		for( int i = 0; i < panes.size(); i++ )
		{
			if( (( StackedPanesObject )panes.get( i )).getName().equals( type ))
			{
				stackLayout.topControl = (( StackedPanesObject )panes.get( i )).getCanvas();
				activePane = i;
				// Lays out the stack area again so that the new topControl is shown.
				stackCtrl.layout( true );
				// The focus listener is notified before PaneInfo is told about the new current
				// pane.
				setFocus(true);

				paneInfo.setCurrentPane( type, (( StackedPanesObject )panes.get( i )).getPane() );
				return true;
			}
		}
		return false;
	}

	public void setFocusListener( IFocusListener listener )
	{
		focusListener = listener;
	}

	/**
	 * The timebar always gets the new state. Only on a gain are the listener notified and the
	 * active pane forced to take focus, and the latter only once a pane is active.
	 */
	public void setFocus( boolean hasFocus )
	{
		timebar.setFocus( hasFocus );
		if(hasFocus)
		{
			if( focusListener != null )
				focusListener.gotFocus( me );

			if( activePane >= 0 )
				(( StackedPanesObject )panes.get( activePane )).forceFocus();
		}		
	}

	public PaneInfo getPaneInfo()
	{
		return paneInfo;
	}

	/**
	 * Copies the given info into the existing PaneInfo instead of replacing the reference, so the
	 * timebar and panes holding it see the change.
	 */
	public void setPaneInfo( PaneInfo info )
	{
		paneInfo.setInfo( info );
	}

	public void zoom( float factor )
	{
		paneInfo.zoom( factor );
	}

	/**
	 * Disposes panes, then the timebar, then the composites, then PaneInfo. The list and
	 * composites are nulled, so the container cannot be used afterwards.
	 */
	public void dispose()
	{
		for(int i=0; i<panes.size(); i++)
			(( StackedPanesObject )panes.get( i )).dispose();

		if(timebar != null)
			timebar.dipose();

		panes.clear();
		panes = null;

		ctrl.dispose();
		ctrl = null;

		stackCtrl.dispose();
		stackCtrl = null;

		paneInfo.dispose();
	}

	/**
	 * Finds the element flagged isPane whose name matches the current pane and shows the next
	 * element in contribution order. From the last element it wraps to the first element flagged
	 * isPane: with panes A, B, C and C current, A is shown. Creation failures are printed, and the
	 * scan then moves on.
	 */
	public void togglePaneType()
	{
		IExtensionPoint ex = SystemProfilerUIPlugin.getDefault().getDescriptor().getExtensionPoint("Panes");
		IConfigurationElement[] ie = ex.getConfigurationElements();
		if(ie.length>0)
		{
			for(int i=0; i<ie.length; i++)
			{
				if(!Boolean.valueOf(ie[i].getAttribute("isPane")).booleanValue())
					continue;

				String ieName = ie[i].getAttribute("name");

				if(ieName.equals(paneInfo.getPaneName()))
				{
					try
					{
						if(i<ie.length-1)
						{
							// The next element is used without checking its isPane flag.
							createView(ie[i+1].getAttribute("name"));
							return;
						}
						else
						{
							for(int x=0; x<ie.length; x++)
							{
								if(!Boolean.valueOf(ie[x].getAttribute("isPane")).booleanValue())
									continue;

								createView(ie[x].getAttribute("name"));
								return;
							}
						}
					}
					catch(ClassNotFoundException ce)
					{
						ce.printStackTrace();
					}
					catch(InstantiationException ie2)
					{
						ie2.printStackTrace();
					}
					catch(IllegalAccessException ie3)
					{
						ie3.printStackTrace();
					}
					catch(CoreException ce)
					{
						ce.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the names of elements flagged isPane, in contribution order. Null names are skipped,
	 * and any exception while reading an element skips that element. The result is an empty array
	 * when there are none.
	 */
	public static String[] getContributedPaneNames()
	{
		IExtensionPoint ex = SystemProfilerUIPlugin.getDefault().getDescriptor().getExtensionPoint("Panes");

		IConfigurationElement[] ie = ex.getConfigurationElements();

		ArrayList tempList = new ArrayList(1);

		for(int i=0; i<ie.length; i++)
		{
			try
			{
				if(!Boolean.valueOf(ie[i].getAttribute("isPane")).booleanValue())
					continue;

				String tempName = ie[i].getAttribute("name");
				if(tempName != null)
					tempList.add(tempName);
			}
			catch(Exception e)
			{
			}
		}

		return (String[] )tempList.toArray( new String[tempList.size()] );
	}

}
