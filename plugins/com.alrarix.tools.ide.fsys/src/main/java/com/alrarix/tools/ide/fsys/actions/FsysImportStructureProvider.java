package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysInputStream;
import com.alrarix.tools.ide.fsys.core.IFsysResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

/**
 * Class to provider directory structure for remote files.
 */
public class FsysImportStructureProvider implements IImportStructureProvider {

	/**
	 * Size of read buffer in bytes.
	 */
	private static final int	buffSize = 1024;
	
	/**
	 * Array of paths of resources which should be imported. 
	 */
	private IPath[] 			rootElementPaths;

	/**
	 * Constructor for this class.
	 * @param rootElements	- list of elements.
	 */

	public FsysImportStructureProvider( List rootElements ) {
		// Snapshots the full paths of the chosen elements; every entry must be an IFsysResource or
		// the cast fails.
		super();
		int	j = 0;

		rootElementPaths = new IPath[ rootElements.size() ];
		Iterator i = rootElements.iterator();
		
		while ( i.hasNext() ) {
			rootElementPaths[j++] = ((IFsysResource) i.next( )).getFullPath();
		};

	} // constructor FsysImportStructureProvider()


	/**
	 * This function returns directory contents. It's based on <code>getContent</code> function
	 * of the <code>FsysFolderResource</code> class but all '.' and '..' entries are excluded
	 * from the result.
	 * @param element	- Tree Element to get content for.
	 * @see com.alrarix.tools.ide.fsys.core.FsysFolderResource#getContent( )
	 */

	public List getChildren( Object element ) {
		if ( (element instanceof FsysFolderResource) ) {
			FsysFolderResource	folder = (FsysFolderResource) element;
			IFsysResource[]		content = new IFsysResource[0];

			try {
				// If reading fails, the error is passed on as an unchecked exception.
				content = folder.getContent();
			} catch ( IOException ioe ) {
				throw new RuntimeException( ioe );
			}

			List	list = new ArrayList();

			for ( int	i = 0; i < content.length; i++ ) {
				IFsysResource	member = content[i];

				// exclude '..' and '.' directories from the result.
				if ( ! ( member.getName().equals( ".." ) || member.getName().equals( "." ) )) { //$NON-NLS-1$ //$NON-NLS-2$
					list.add( member );
				}
			}
			
			return list;
		}

		// Anything that is not a folder has no children here and returns null, not an empty list.
		return null;
	}

	/**
	 * This function returns an input stream for a file.
	 * @param element	- Tree Element to get content for.
	 */

	public InputStream getContents( Object element ) {
		
		// Returns null for non-files and when the file cannot be opened; the IOException is not
		// passed on.
		if ( (element instanceof FsysFileResource) ) {
			FsysFileResource inFile = (FsysFileResource) element;
			try {
				inFile.open( 1 );
				return new FsysInputStream( inFile, buffSize );
			} catch (IOException e) { 
			}
		}

		return null;
	}

	/**
	 * This function returns file full path.
	 * It's important not to return a full path from the file system root but
	 * only a part relative to the some particular folder.
	 * @param element	- Tree Element to get content for.
	 */

	public String getFullPath( Object element ) {
		// Paths are shortened to keep the root element's own name: root /home/u/src (3 segments)
		// and element /home/u/src/a/b.c give "src/a/b.c".
		IPath	elementPath = ((IFsysResource) element).getFullPath();
		
		for ( int i = 0; i < rootElementPaths.length; i++ ) {
			int	elementSegCount = rootElementPaths[i].segmentCount();

			// The first root that is a prefix of the element wins; with no match the full path is
			// returned unchanged.
			if ( elementPath.matchingFirstSegments( rootElementPaths[i] ) == elementSegCount ) {
				elementPath = elementPath.removeFirstSegments( elementSegCount - 1 );
				break;
			}
		}
		
		return elementPath.toString();
	}

	/**
	 * This function returns file name without any path components.
	 * @param element	- Tree Element to get content for.
	 */
	
	public String getLabel( Object element ) {
		return ((IFsysResource) element).getName();
	}

	/**
	 * Folders are recognized only by their type: an element is a folder
	 * if it is a <code>FsysFolderResource</code>.
	 * @param element	- Tree Element to get content for.
	 */

	public boolean isFolder( Object element ) {
		return ( element instanceof FsysFolderResource );
	}

} // class
