/*
 * Lets the user pick one or more workspace resources from a name-sorted tree, and encodes the
 * choice as ${workspace_loc:...} entries joined by semicolons. An optional list of extension
 * patterns, passed to setFileExtensions before the dialog is opened, adds a combo. The combo's
 * selection is stored in filterExt, which the tree filter reads on every refresh.
 * setInitialSelection parses the same encoded form, or absolute file system paths, back into
 * resources, so getStringResult output can be passed back in.
 */
package com.alrarix.tools.utils.ui.dialogs;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Dialog for creating selection of resources from the workspace. Can allow 
 * restricted selection of file types based on extensions.
 * 
 */
public class WorkspaceFileSelectionDialog
    extends ElementTreeSelectionDialog
{
    /**
     * Prefix and closing brace wrap each workspace-relative path in the encoded string.
     */
    private static final String WORKSPACE_PREFIX = "${workspace_loc:"; //$NON-NLS-1$
    private static final char PATHS_SEPARTOR = ';';
    private String[] extensions;

    private boolean fileOnly;

    private ViewerFilter filter = new ViewerFilter()
    {
        @Override
        public boolean select( Viewer viewer, Object parentElement, Object element )
        {
            // Containers always pass, so files beneath them stay reachable.
            if ( !( element instanceof IFile ) )
                return true;

            String name = element.toString();
            // With filterExt *.xml the filter keeps names ending in .xml. Null or *.* keeps every
            // file, and a pattern without a leading asterisk hides all files.
            if ( filterExt != null && !filterExt.equals( "*.*" ) )
                if ( filterExt.startsWith( "*" ) )
                    return name.endsWith( filterExt.substring( 1 ) );
                else
                    return false;

            return true;
        }
    };
    private String filterExt;

    public WorkspaceFileSelectionDialog( Shell parentShell, boolean fileOnly )
    {
        super( parentShell, new WorkbenchLabelProvider(), new WorkbenchContentProvider() );
        setShellStyle( getShellStyle() | 0x10000000 );

        setInput( ResourcesPlugin.getWorkspace().getRoot() );
        setComparator( new ResourceComparator( ResourceComparator.NAME ) );

        addFilter( filter );

        this.fileOnly = fileOnly;
        ISelectionStatusValidator validator = new ISelectionStatusValidator()
        {
            public IStatus validate( Object[] selection )
            {
                if ( selection == null || selection.length == 0 )
                    return new Status( IStatus.ERROR, "com.alrarix.tools.utils.ui", -1,
                        "Empty Selection", null ); //$NON-NLS-1$

                // fileOnly here is the constructor parameter captured by the anonymous class. When
                // it is true, any selected element that is not a file makes the whole selection
                // invalid.
                if ( fileOnly )
                    for ( int i = 0; i < selection.length; i++ )
                    {
                        Object object = selection[i];
                        if ( !( object instanceof IFile ) )
                            return new Status( IStatus.ERROR, "com.alrarix.tools.utils.ui", -1,
                                "Select a file", null ); //$NON-NLS-1$    
                    }

                return new Status( IStatus.OK, "com.alrarix.tools.utils.ui", IStatus.OK, "", null ); //$NON-NLS-1$
            }
        };

        setValidator( validator );
        setDoubleClickSelects( true );
        // Multiple selection matches getStringResult, which joins every chosen resource.
        setAllowMultiple( true );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite area = (Composite)super.createDialogArea( parent );
        // The combo is only built when setFileExtensions supplied patterns before the dialog area
        // was created.
        if ( extensions != null )
        {

            Composite comboArea = new Composite( area, SWT.NONE );
            comboArea.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
            GridLayout ly = new GridLayout( 2, false );
            comboArea.setLayout( ly );

            Label label = new Label( comboArea, SWT.NONE );
            label.setText( "Files of type:" ); //$NON-NLS-1$

            Combo list = new Combo( comboArea, SWT.DROP_DOWN );
            list.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

            for ( int i = 0; i < extensions.length; i++ )
            {
                String ext = extensions[i];
                list.add( ext );
            }

            // Showing the first item keeps the combo in step with filterExt, which
            // setFileExtensions already set to the first pattern.
            list.select( 0 );

            list.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent e )
                {
                    Combo combo = (Combo)e.widget;
                    // Storing the chosen pattern and refreshing the viewer re-runs the filter over
                    // every element.
                    filterExt = combo.getItem( combo.getSelectionIndex() );
                    getTreeViewer().refresh( true );
                }
            } );

            return area;

        }

        return area;
    }

    public void setFileExtensions( String[] exts )
    {
        this.extensions = exts;
        // exts must be null or non-empty, because the first pattern becomes the active filter.
        if ( extensions != null )
            filterExt = exts[0];
        else
            filterExt = null;
    }


    public void setInitialSelection( String path )
    {
        // An empty string leaves the initial selection untouched.
        if ( path.length() > 0 )
        {
            String[] paths = path.split( String.valueOf( PATHS_SEPARTOR ) );
            Object[] selected = new Object[paths.length];
            for ( int i = 0; i < paths.length; i++ )
            {
                path = paths[i];
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                IResource res = null;

                String resolvedPath = path;

                if ( path.startsWith( WORKSPACE_PREFIX ) )
                {
                    // For ${workspace_loc:/p/a.txt} the prefix is cut and the first closing brace
                    // removed, leaving /p/a.txt.
                    resolvedPath = path.substring( WORKSPACE_PREFIX.length(), path.length() );
                    resolvedPath = resolvedPath.replaceFirst( "}", "" ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else if ( new File( path ).isAbsolute() )
                {
                    // An absolute file system path is mapped to the first workspace file at that
                    // location; with no match, the raw path is looked up as it is.
                    IFile[] findFilesForLocation = root.findFilesForLocation( new Path( path ) );
                    if ( findFilesForLocation != null && findFilesForLocation.length > 0 )
                    {
                        resolvedPath = findFilesForLocation[0].getFullPath().toString();
                    }
                }
                res = root.findMember( resolvedPath );
                // findMember gives null for a path it cannot resolve, so the array can hold nulls.
                selected[i] = res;
            }
            setInitialSelections( selected );
        }
    }

    public String getStringResult()
    {
        Object[] results = getResult();
        StringBuffer buf = new StringBuffer();
        // Call only after the dialog closed with a selection, since results is read without a null
        // check.
        for (int i=0;i<results.length;i++)
        {
            IResource resource = (IResource)results[i];
            IPath path = resource.getFullPath();
            // A resource at /proj/src/a.xml becomes ${workspace_loc:proj/src/a.xml}, because
            // makeRelative drops the leading slash. Entries are separated by semicolons, with none
            // after the last.
            buf.append( WORKSPACE_PREFIX + path.makeRelative().toPortableString() + "}" ); //$NON-NLS-1$
            if (i<results.length-1)
                buf.append( PATHS_SEPARTOR );
        }
        return buf.toString();
    }
}
