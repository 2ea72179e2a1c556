package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.ITftpInputStreamProvider;
import com.alrarix.tools.ide.tftp.core.TftpFileInputStream;
import com.alrarix.tools.ide.tftp.core.TftpInputStream;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * The default TFTP input stream provider that is sufficient for delivering
 * files over to a target. Searches all of the directories configured in
 * the preferences.
 * 
 *
 */
public class TftpSearchPathsProvider implements ITftpInputStreamProvider{

    public static final String TFTP_PREF_SEARCH_PATHS = "SearchPaths"; //$NON-NLS-1$
    
    public TftpInputStream getInputStream(String filename) throws FileNotFoundException, IOException, CoreException {
        
        // Get the search paths
        String searchpaths = getSearchPaths();
        
        // Parse out semicolon delimted list into String[]
        Vector v = new Vector();
        // StringTokenizer skips empty tokens, so doubled, leading or trailing semicolons add no
        // entries. With no entries at all, the request ends in FileNotFoundException.
        for(StringTokenizer st = new StringTokenizer(searchpaths, ";"); //$NON-NLS-1$
            st.hasMoreTokens();) {
            v.add(st.nextToken());
        }
        String[] paths = (String[])v.toArray(new String[0]);
        
        IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
        
        // iterate over the search paths and return the requested file 
        // stream if found
        for (int i= 0;i< paths.length;i++) {
            // Variables are resolved per entry; one that cannot be resolved throws CoreException
            // and ends the whole search.
            String path = manager.performStringSubstitution(paths[i]);
            File file = new File(path);
            // An entry naming a file is returned whatever name the client asked for. Entries are
            // tried in order and the first match wins.
            if (file.isFile()) {
                return new TftpFileInputStream(file);
            } else {
            	file = new File(path + "/" + filename); //$NON-NLS-1$
                // isInside turns away names that lead out of the directory, e.g. "../x".
                if (file.exists() && file.canRead() && file.isFile() && isInside(new File(path), file)) {
                    return new TftpFileInputStream(file);
                }
            }
        }
        
        // we were unable to find the file.
        throw new FileNotFoundException("File: " + filename+" Not Found"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /*
     * Returns true if the file lies within the given directory once relative
     * segments such as ".." have been resolved.
     */
    private boolean isInside(File dir, File file) {
        try {
            // The comparison is lexical: normalize() removes "." and ".." without touching the
            // file system, e.g. /srv/../etc/x becomes /etc/x, which does not start with /srv.
            // Path.startsWith compares whole segments, so /srv2/x does not start with /srv either.
            Path dirPath = dir.toPath().toAbsolutePath().normalize();
            Path filePath = file.toPath().toAbsolutePath().normalize();
            return filePath.startsWith(dirPath);
        } catch (InvalidPathException e) {
            // A name that cannot form a path counts as outside the directory, and so as not found.
            return false;
        }
    }
    
    /*
     * Returns a semicolon delimited list of search paths specified in the TFTP
     * preference page. Variables have not been resolved.
     */
    public String getSearchPaths() {
        // Returned raw; variables are substituted in getInputStream.
        return TftpPlugin.getDefault().getPluginPreferences().getString(TFTP_PREF_SEARCH_PATHS);
    }
}
