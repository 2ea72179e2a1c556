/*
 * Drives back, forward and home navigation for a view by pairing a NavigationStack of saved frames
 * with an IContextFrameAdapter that captures and restores the view's state. A back or forward move
 * first has the adapter save the live context into the stack. It then takes the target frame from
 * the stack, passes it to restoreState and updates the enabled state of the Back and Forward
 * actions. The actions are created lazily and shared between menu and toolbar contributions. Each
 * is a drop-down whose menu lists up to ten history entries labelled by the adapter.
 */
package com.alrarix.tools.ide.profiler2.ui.views.nav;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class NavigationAdapter {

    private IContextFrameAdapter adapter;
    
    /**
     * Package-visible and replaced wholesale by reset, so a size set through setHistorySize
     * returns to the stack's default of 10 after a reset.
     */
    NavigationStack              fNavigationStack = new NavigationStack();

    private Action               backAction;
    private Action               forwardAction;

    /** history drop-down menu to change current context directly */
    private Menu                 fMenu;

    /**
     * Builds the drop-down for one action. The menu is kept in the outer fMenu field that both
     * actions share, so opening either drop-down disposes whichever history menu was built last.
     */
    class HistoryMenuCreator implements IMenuCreator {

        private NavigationAction action;

        public HistoryMenuCreator( NavigationAction action ) {
            this.action = action;
        }

        public void dispose() {
            if( fMenu != null )
                fMenu.dispose();
        }

        /**
         * A fresh menu is built each time it opens, so its entries match the stack's current
         * contents.
         */
        public Menu getMenu( Control parent ) {
            if( fMenu != null )
                fMenu.dispose();
            fMenu = new Menu( parent );
            action.fillMenu( fMenu );
            return fMenu;
        }

        /**
         * Returns null, so the action offers no cascade submenu when placed inside another menu.
         */
        public Menu getMenu( Menu parent ) {
            return null;
        }
    }

    public NavigationAdapter(IContextFrameAdapter instance) {
        adapter = instance;
    }

    public IContextFrameAdapter getAdapter() {
        return adapter;
    }

    public void addNavigationActions( IMenuManager manager ) {
        createActions();
        manager.add( backAction );
        manager.add( forwardAction );
        updateNavigationButtons();
    }

    public void addNavigationActions( IToolBarManager toolBar ) {
        createActions();
        toolBar.add( backAction );
        toolBar.add( forwardAction );
        updateNavigationButtons();
    }

    public boolean canGoBack() {
        return fNavigationStack.canGoBack();
    }

    public boolean canGoForward() {
        return fNavigationStack.canGoForward();
    }

    public boolean canGoHome() {
        return fNavigationStack.canGoHome();
    }

    abstract class NavigationAction extends Action {

        public NavigationAction( String name ) {
            super( name, IAction.AS_DROP_DOWN_MENU );
            setMenuCreator( new HistoryMenuCreator( this ) );
        }

        public abstract void fillMenu( Menu menu );
    }

    protected void addToMenu( Menu menu,IAction action ) {
        ActionContributionItem item = new ActionContributionItem( action );
        item.fill( menu, -1 );
    }

    /**
     * Runs once; later calls return at this check, so both addNavigationActions overloads and the
     * getters share the same two Action instances.
     */
    private void createActions() {
        if( backAction != null )
            return;
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

        backAction = new NavigationAction( "Back" ) {
                       @Override
                       public void run() {
                           goBack( 0 );
                       }

                       @Override
                       public void fillMenu( Menu menu ) {
                           // Back frames come nearest first, so entry i calls goBack(i). With
                           // frames [A,B,C] below the live one and C nearest, entry 0 restores C
                           // and entry 2 restores A.
                           ContextFrame[] backFrames = fNavigationStack.getBackFrames( 10 );
                           for( int i = 0; i < backFrames.length; i++ ) {
                               final ContextFrame contextFrame = backFrames[i];
                               final int n = i;
                               Action backN = new Action() {
                                    @Override
                                    public void run() {
                                        goBack( n );
                                    }
                                };
                               backN.setText( adapter.getLabel( contextFrame ) );
                               addToMenu( menu, backN );
                           }
                       }
                   };
        backAction.setToolTipText( "Go Back" );
        backAction.setImageDescriptor( images.getImageDescriptor( ISharedImages.IMG_TOOL_BACK ) );
        backAction.setDisabledImageDescriptor( images.getImageDescriptor( ISharedImages.IMG_TOOL_BACK_DISABLED ) );

        forwardAction = new NavigationAction( "Forward" ) {
                          @Override
                          public void run() {
                              goForward( 0 );
                          }

                          @Override
                          public void fillMenu( Menu menu ) {
                              // Forward frames are ordered from the one just after the live
                              // context, so entry i calls goForward(i).
                              ContextFrame[] backFrames = fNavigationStack.getForwardFrames( 10 );
                              for( int i = 0; i < backFrames.length; i++ ) {
                                  final ContextFrame contextFrame = backFrames[i];
                                  final int n = i;
                                  Action backN = new Action() {
                                       @Override
                                       public void run() {
                                           goForward( n );
                                       }
                                   };
                                  backN.setText( adapter.getLabel( contextFrame ) );
                                  addToMenu( menu, backN );
                              }
                          }
                      };
        forwardAction.setToolTipText( "Go Forward" );
        forwardAction.setImageDescriptor( images.getImageDescriptor( ISharedImages.IMG_TOOL_FORWARD ) );
        forwardAction.setDisabledImageDescriptor( images.getImageDescriptor( ISharedImages.IMG_TOOL_FORWARD_DISABLED ) );

        updateNavigationButtons();
    }
    
    public void goBack( int n ) {
    	// The live context is written into the stack slot it occupies before the move, so going
    	// forward later restores it as it was left.
    	ContextFrame frame = adapter.saveState();
        // store current context
        fNavigationStack.replace( frame );
        // get prev context
        ContextFrame oFrame = fNavigationStack.goBack(n);
        
        // restore the selected context
        adapter.restoreState(oFrame);
        updateNavigationButtons();
    }

    public void goForward( int n ) {
    	ContextFrame frame = adapter.saveState();
        // store current context
        fNavigationStack.replace( frame );
        // get next context
        ContextFrame oFrame = fNavigationStack.goForward(n);
        
        // restore the selected context
        adapter.restoreState(oFrame);
        updateNavigationButtons();
    }

    public void goHome() {
        // get first context
        ContextFrame oFrame = fNavigationStack.goHome();
        // and restore it
        adapter.restoreState(oFrame);
        updateNavigationButtons();
    }

    public void reset() {
        fNavigationStack = new NavigationStack();
        updateNavigationButtons();
    }

    protected void updateNavigationButtons() {
        // The actions do not exist until createActions runs, so before then only the stack
        // changes.
        if( backAction != null ) {
            backAction.setEnabled( canGoBack() );
            forwardAction.setEnabled( canGoForward() );
        }
    }

    public void goInto( Object parameters ) {
    	if(parameters==null)
    		return;
    	// Pushing the saved context drops any forward history. A null frame from the adapter is
    	// not pushed, so no step back is recorded. Null parameters return before the adapter is
    	// asked to save state.
    	ContextFrame frame = adapter.saveState();
        // keep old context
        if(frame!=null)
        	fNavigationStack.add( frame );
        
        adapter.goInto(parameters);
        updateNavigationButtons();
    }

    public boolean canGoInto(Object parameters){
    	return adapter.canGoInto(parameters);
    }
    
    public void setHistorySize( int i ) {
        fNavigationStack.setMax( i );
    }

    public int getHistorySize() {
        return fNavigationStack.getMax();
    }

    /**
     * Disabling touches the actions directly, so createActions must have run first. Enabling
     * recomputes their states from the stack instead of forcing them on.
     */
    public void setEnabled( boolean b ) {
        if( !b ) {
            backAction.setEnabled( b );
            forwardAction.setEnabled( b );
        } else {
            updateNavigationButtons();
        }
    }

    public IAction getForwardAction() {
        createActions();
        return forwardAction;
    }

    public IAction getBackwardAction() {
        createActions();
        return backAction;
    }
}
