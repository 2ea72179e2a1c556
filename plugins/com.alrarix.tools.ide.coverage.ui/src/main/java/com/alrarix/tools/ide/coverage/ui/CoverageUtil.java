/*
 * Converts coverage model elements to and from URLs on the application server, and walks element
 * parents to find the enclosing file, folder or project. encodeToURL writes a session, path and
 * function query that decodeURLParams resolves back. The session ID has the form factory.id, and
 * the path's leading segments name a project in the session area. getTargetPlatform asks a
 * project's target connection for its CPU.
 */
package com.alrarix.tools.ide.coverage.ui;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.QconnConnectionHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CoverageUtil {
    /**
     * The model maps to the bare base URL with no '?'. Any other element adds
     * session=factoryID.sessionID, then path and function when a folder, file or function encloses
     * it. Example: factory "f", session "3", folder path "src/a", file "x.c", function "main"
     * gives ?session=f.3&path=src%2Fa/x.c&function=main, because URLEncoder escapes the folder's
     * slashes while the joining slash is literal.
     */
    public static URL encodeToURL(ICoverageElement element)
            throws UnsupportedEncodingException, MalformedURLException {
        String url = getBaseURL();
        StringBuffer query = new StringBuffer();
        if (!(element instanceof ICoverageModel)) {
            query.append("session=");
            StringBuffer sessionID = new StringBuffer(element.getSession().getFactoryID());
            sessionID.append('.');
            sessionID.append(element.getSession().getID());
            query.append(sessionID.toString());
            ICoverageFolder folder = getFolder(element);
            if (folder != null) {
                query.append("&path=");
                IPath path = folder.getPathInSessionArea();
                query.append(URLEncoder.encode(path.toString(), "UTF-8"));
                ICoverageFile file = getFile(element);
                if (file != null) {
                    // No separator is added when the folder path has no segments, so the file name
                    // alone follows path=.
                    if(path.segmentCount() > 0)
                        query.append("/");
                
                    query.append(URLEncoder.encode(file.getName(), "UTF-8"));
                    if (element instanceof ICoverageFunction) {
                        query.append("&function=");
                        query.append(URLEncoder.encode(element.getName(), "UTF-8"));
                    }
                }
            }
        }
        if(query.length() > 0) {
            url = new StringBuilder(url).append("?").append(query.toString()).toString();
        }
        
        return new URL(url);
    }


    /**
     * A null sessionID stands for the whole model and returns it; otherwise the result is the
     * deepest element that the session, path and function resolve to.
     */
    public static ICoverageElement decodeURLParams(String sessionID, IPath path, String function) throws CoreException {
        if (sessionID != null) {
            // Splits at the last dot, so "a.b.7" gives factory "a.b" and session "7"; an ID with
            // no dot makes substring throw.
            int sessionIndex = sessionID.lastIndexOf('.');
            String factoryId = sessionID.substring(0, sessionIndex);
            sessionID = sessionID.substring(sessionIndex + 1);
            ICoverageSession session = CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSession(factoryId, sessionID);
            ICoverageElement element = session;
            if (session != null && path != null) {
                IPath[] projectPaths = session.getProjectPathsInSessionArea();
                for (int i = 0; i < projectPaths.length; i++) {
                    // Only the first matching project path is used, and its segments are stripped.
                    // With project path "p", the path "p/src/x.c" looks up "src/x.c", while "p"
                    // alone yields the project. With no match the session is returned, and the
                    // function is searched only when the lookup ends at a file.
                    if (projectPaths[i].isPrefixOf(path)) {
                        ICoverageProject project = session.getCoverageProject(projectPaths[i]);
                        element = project;
                        path = path.removeFirstSegments(projectPaths[i].segmentCount());
                        if (project != null && !path.isEmpty()) {
                            element = project.findMember(path);
                            if(function != null && element != null && element instanceof ICoverageFile) {
                                element = ((ICoverageFile)element).findFunction(function);
                            }                            
                        }
                        break;
                    }
                }
            }
            // The message shows the session part after the dot and the path as left after
            // stripping.
            if (element == null) {
                StringBuffer msg = new StringBuffer("Coverage Element not found");
                msg.append(" [ ");
                msg.append(sessionID);
                msg.append(" ][ ");
                msg.append(path);
                if(function!=null) {
                    msg.append(" ][ ");
                    msg.append(function);
                }
                msg.append(" ]");
                
                throw new CoreException(new Status(IStatus.ERROR, CoverageUIPlugin.getUniqueIdentifier(), -1, msg.toString(), null));
            }
            return element;
        }
        return CoverageCorePlugin.getDefault().getCoverageModel();
    }


    public static String getBaseURL() {
        return new StringBuilder("http://").append(CoverageUIPlugin.getAppServerHost()).append(":").append(
                CoverageUIPlugin.getAppServerPort()).append("/qnx-coverage/coverage").toString();
    }


    /**
     * Walks up parents starting with the element itself, and returns null when the chain ends
     * without passing a file.
     */
    public static ICoverageFile getFile(ICoverageElement element) {
        ICoverageElement o = element;
        while (o!=null && !(o instanceof ICoverageFile)) {
            o = o.getParent();
        }
        return (ICoverageFile)o;
    }

    /**
     * Same walk as getFile, stopping at the nearest folder, which can be the element itself.
     */
    public static ICoverageFolder getFolder(ICoverageElement element) {
        ICoverageElement o = element;
        while (o!=null && !(o instanceof ICoverageFolder)) {
            o = o.getParent();
        }
        return (ICoverageFolder)o;
    }

    /**
     * Stops at the first resource, the element included, and returns that resource's project, or
     * null when no resource is found.
     */
    public static ICoverageProject getProject(ICoverageElement element){
        ICoverageElement o = element;
        while (o!=null && !(o instanceof ICoverageResource)){
            o = o.getParent();
        }
        return o!=null?((ICoverageResource)o).getProject():null;
    }
 
    /**
     * Returns null when no connection is found for the project or the CPU query throws; the
     * exception's stack trace is printed, not rethrown.
     */
    public static String getTargetPlatform(IProject target)
    {
        IQconnConnection connection = QConnCorePlugin.getDefault().findTargetConnection(target);
        if (connection != null) {
			try {
				return QconnConnectionHelper.getCPU(connection);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
        return null;
    }
    
}
