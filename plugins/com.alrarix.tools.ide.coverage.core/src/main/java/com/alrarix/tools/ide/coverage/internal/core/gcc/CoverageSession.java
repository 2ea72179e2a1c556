/*
 * Holds a gcov coverage session's metadata: its id, factory id, name, comment, start time,
 * duration and CPU architecture. It can read this from an XML document rooted at
 * GCCCoverageSession and write it back in the same shape. Storage, deletion and project lookup are
 * delegated to SessionManager and the session's CoverageLocator. Mutators such as rename,
 * setComment and setDuration change the field first and then ask SessionManager to update the
 * session, so the in-memory value stays changed even if the update throws. Coverage resources are
 * created lazily through CoverageModelManager and cached per session-area path.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageModelManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Implements a gcov coverage session.
 *
 */


public class CoverageSession extends PlatformObject implements ICoverageSession  {

    
    /**
     * Set by both constructors; the stream constructor gets it from readSession.
     */
    private final String sessionID;
    private long timeStamp;
    private long sessionDuration;
    private String fName;
    private String fComment = "";
    private boolean fDeleted;
    private String factoryID;
    private String fCPUArch;

    /**
     * Stays null until the first getCoverageResource call creates it, and is only read and written
     * inside that synchronized method here.
     */
    Map/*<IPath,ICoverageResource>*/ fCoverageResources;  // coverage resources cached in memory by path

 
    
    /**
     * readSession and getAsXML share these element and attribute names, so changing one breaks
     * reading session files written with the old name.
     */
    private static final String SESSION_DESCRIPTION = "GCCCoverageSession";
    private static final String NAME                  = "name";
    private static final String ID                    = "id";
    private static final String PLATFORM              = "platform";
    private static final String TIME_STAMP            = "timeStamp";
    private static final String START_TIME            = "startTime";
    private static final String DURATION              = "duration";
    private static final String COMMENT               = "comment";
    private static final String FACTORY_ID            = "factoryID";
     

    /**
     * Duration starts at 0 and the comment starts empty until set.
     */
    public CoverageSession(String factoryID,String sessionID,long startTime,String name,String CPUArch){
        this.sessionID = sessionID;
        this.factoryID = factoryID;
        this.timeStamp = startTime;
        this.fName = name;
        this.fCPUArch = CPUArch;
    }

    
    
    /**
     * The stream is closed in the finally block on every path, including after a parse error; a
     * failure while closing is ignored.
     */
    public CoverageSession(InputStream input) throws CoreException {
        try{
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // session files carry no DTD; reject one to keep external entities out
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder parser = builderFactory.newDocumentBuilder();
            Document document = parser.parse(input);
            // Only the document's first child is checked, so anything placed before the root
            // element fails the name check.
            Node node = document.getFirstChild();
            if (! node.getNodeName().equals(SESSION_DESCRIPTION)){
                throw new CoreException(new Status(IStatus.ERROR,CoverageCorePlugin.getUniqueIdentifier(), -1,"Invalid Session data file", null));              
            }
            sessionID = readSession(node);
        }
        catch(ParserConfigurationException e){
            throw new CoreException(new Status(IStatus.ERROR,CoverageCorePlugin.getUniqueIdentifier(), -1,"Error reading coverage session file", e));
        }
        catch(SAXException e){
            throw new CoreException(new Status(IStatus.ERROR,CoverageCorePlugin.getUniqueIdentifier(), -1,"Error reading coverage session file", e));
        }
        catch(IOException e){
            throw new CoreException(new Status(IStatus.ERROR,CoverageCorePlugin.getUniqueIdentifier(), -1,"Error reading coverage session file", e));
        }
        finally{
            try{
                input.close();
            }
            catch(IOException e){};
        }
        
    }
    

    
    /**
     * The id and name attributes are required, and a missing one throws NullPointerException.
     * factoryID falls back to the gcc 295 factory id and the platform falls back to x86. A later
     * timeStamp element overrides an earlier one. A start time or duration that is not a number
     * throws NumberFormatException, which the constructor does not catch.
     */
    protected String readSession(Node node){
        NamedNodeMap attrib = node.getAttributes(); 
        String id = attrib.getNamedItem(ID).getNodeValue();
        this.fName = attrib.getNamedItem(NAME).getNodeValue();
        Node factory = attrib.getNamedItem(FACTORY_ID);
        if (factory != null)
            this.factoryID = factory.getNodeValue();
        else 
            this.factoryID = "com.alrarix.tools.ide.coverage.core.gcc.295";
        Node platform = attrib.getNamedItem(PLATFORM);
        if (platform == null ) 
            this.fCPUArch = "x86";//default
        else this.fCPUArch = platform.getNodeValue();
        
        
        NodeList list = node.getChildNodes();
        for (int i = 0 ; i < list.getLength(); i++){
            if (list.item(i).getNodeName().equals(TIME_STAMP)){
                NamedNodeMap time = list.item(i).getAttributes();
                this.timeStamp = Long.parseLong(time.getNamedItem(START_TIME).getNodeValue());
                this.sessionDuration = Long.parseLong(time.getNamedItem(DURATION).getNodeValue());
            }
            else
            if (list.item(i).getNodeName().equals(COMMENT)){
                NodeList nodeList = list.item(i).getChildNodes();
                for (int j = 0 ; j < nodeList.getLength(); j++){
                    // Only the first Text child is taken; if there is none, fComment keeps its
                    // initial empty value.
                    if ( nodeList.item(j) instanceof Text){
                        this.fComment = ((Text)nodeList.item(j)).getData();
                        break;
                    }
                }
            }
        }
        return id;
    }
  
    
    /**
     * Writes the same attributes and child elements that readSession reads, so a session written
     * here and parsed back restores every field.
     */
    public String getAsXML() throws ParserConfigurationException,TransformerException, IOException{
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element configRootElement = doc.createElement(SESSION_DESCRIPTION);
        doc.appendChild(configRootElement);
        configRootElement.setAttribute(NAME,fName);
        configRootElement.setAttribute(ID,sessionID);
        configRootElement.setAttribute(FACTORY_ID,factoryID);
        configRootElement.setAttribute(PLATFORM,fCPUArch);
        
        Element element = doc.createElement(TIME_STAMP);
        configRootElement.appendChild(element);
        element.setAttribute(START_TIME,Long.toString(timeStamp));
        element.setAttribute(DURATION,Long.toString(sessionDuration));
                
        Element comment = doc.createElement(COMMENT);
        comment.appendChild(doc.createTextNode(fComment));
        configRootElement.appendChild(comment);

        return serializeDocument(doc);
        
    }
    
    protected String serializeDocument(Document doc) throws TransformerException, IOException  {
        
        ByteArrayOutputStream s = new ByteArrayOutputStream();

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // Indentation adds whitespace text nodes between elements; readSession matches children by
        // name only, so it skips them.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        // setup the serialized output to an OutputStream: ByteArrayOutputStream
        DOMSource source = new DOMSource(doc);
        StreamResult outputTarget = new StreamResult(s);
        transformer.transform(source,outputTarget);
        // The xml output method encodes UTF-8 by default, so the bytes are decoded with the same
        // charset.
        return s.toString("UTF8");
    }  
    
    
    // methods from ICoverageSession
    
    public boolean isActive(){
        // A session counts as active exactly while SessionManager holds a collection session for
        // it.
        if (SessionManager.getDefault().getCollectionSession(this) != null)
            return true;
        return false;
    }
    
    public ICoverageCollectionSession getCollectionSession(){
        return SessionManager.getDefault().getCollectionSession(this);
    }

    
    public long getStartTime() {
        return timeStamp;
    }

    
    public long getDuration() {
        return sessionDuration;
    }

    
    public void delete(IProgressMonitor monitor) throws CoreException {
        // The flag is set before deletion is requested, so isDeleted reports true even if
        // deleteSesssion throws.
        fDeleted = true;
        SessionManager.getDefault().deleteSesssion(this,monitor,true);
    }

    
    public String getFactoryID() {
        return factoryID;
    }
    
    void setFactoryID(String factoryID){
        this.factoryID = factoryID;
    }
    
    /**
     * The factory id is changed through SessionManager first, then the session is saved with a
     * one-unit sub-monitor of the given monitor.
     */
    public void changeFactoryID(String newFactoryID, IProgressMonitor monitor) throws CoreException{
    	SessionManager.getDefault().changeSessionFactoryID(this,newFactoryID);
    	
    	SessionManager.getDefault().updateSession(this,new SubProgressMonitor(monitor,1));
    }

    
    public String getID() {
        return sessionID;
    }

    /**
     * Returns the locations in the session area where the coverage files
     * of the session's projects are stored.
     * 
     * @return the locations, or null if the session's locator can't be obtained
     */
	public IPath[] getProjectPathsInSessionArea() {
		// Locator failures are printed and turned into a null result rather than thrown.
		try {
			CoverageLocator locator = SessionManager.getDefault().getLocator(this);
			return locator.getProjectPathsInSessionArea();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
     * Returns the project paths known to the session's locator.
     * 
     * @return the project paths, or null if the session's locator can't be obtained
     */
	public IPath[] getProjectPaths() {
		try {
			CoverageLocator locator = SessionManager.getDefault().getLocator(this);
			return locator.getProjectPaths();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private URI[] getProjectURIs(IPath[] projectPaths){
		// A null path array becomes an empty URI array, so the URI variants return an empty array
		// where the path variants return null.
		if (projectPaths == null)
			return new URI[0];
		URI [] uris = new URI[projectPaths.length];
		for (int i = 0; i < projectPaths.length; i++){
			uris[i] = URIUtil.toURI(projectPaths[i]);
		}
		return uris;
	}
	
	/**
     * Returns the result of <code>getProjectPathsInSessionArea()</code> as URIs.
     * 
     * @return an array of URIs
     * @see EFS
     */
    public URI [] getProjectURIsInSessionArea(){
    	return getProjectURIs(getProjectPathsInSessionArea());
    }
    
    
    /**
     * Returns the result of <code>getProjectPaths()</code> as URIs.
     * 
     * @return an array of URIs
     */
    public URI[] getProjectURIs() {
    	return getProjectURIs(getProjectPaths());
    }
    
    /**
     * Returns the location of the named project as a URI.
     * 
     * @param projectName
     * @return the project's URI, or null if the session's locator can't be obtained
     * @see EFS
     */
    public URI getProjectRoot(String projectName) {
    	try {
			CoverageLocator locator =SessionManager.getDefault().getLocator(this);
			return URIUtil.toURI(locator.getProjectPath(projectName));
		} catch (CoreException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * Returns the coverage project corresponding to the given path in the
     * session area.
     * 
     * @param pathInSessionArea
     * @return the ICoverageProject of the corresponding path, or null if none
     *         could be created
     * @throws CoreException
     */
    public ICoverageProject getCoverageProject(IPath pathInSessionArea) throws CoreException{
		 // Goes through the shared path cache, so an already cached resource for this path is
		 // returned whatever type it was created with.
		 return (ICoverageProject) getCoverageResource(pathInSessionArea,1);
		
	}
	
    public void addProjectToSession(IPath projectPath,boolean update) throws CoreException{
        CoverageLocator locator = SessionManager.getDefault().getLocator(this);        
        locator.addProjectToSession(projectPath);
        // With update false the project is only added to the locator, and the session is not
        // saved.
        if (update)
        	SessionManager.getDefault().updateSession(this,null);
    }

    
    public void rename(String name,IProgressMonitor monitor) throws CoreException {
        this.fName = name;
        // monitor must not be null, since beginTask is called on it directly.
        monitor.beginTask("Renaming Session...",1);
        SessionManager.getDefault().updateSession(this,new SubProgressMonitor(monitor,1));
        monitor.done();
    }


    
    public String getName() {
        return fName;
    }


    
    public void setComment(String comment) throws CoreException {
        this.fComment = comment;
        SessionManager.getDefault().updateSession(this,null);
    }

    
    public String getComment() {
        return fComment;
    }

    
    public IPath getProjectMapping(IPath projectPath){
        try{
            // Returns null when the locator cannot be obtained.
            return SessionManager.getDefault().getLocator(this).getProjectPathInSessionArea(projectPath);
        }
        catch(CoreException e){
            //ignore;
            e.printStackTrace();
        }
        return null;
    }
    
    
    // other methods
    
    public void setDuration(long duration) throws CoreException {
        this.sessionDuration = duration;
        SessionManager.getDefault().updateSession(this,null);
    }

    
    public ICoverageProject[] getCoverageProjects() throws CoreException {
        // Yields one element per session-area project path, each taken from or added to the shared
        // resource cache.
        IPath [] projects = SessionManager.getDefault().getLocator(this).getProjectPathsInSessionArea();
        ArrayList result = new ArrayList(projects.length);
        for (int i = 0; i < projects.length; i ++)
            result.add(getCoverageResource(projects[i],1));
        return (ICoverageProject[]) result.toArray(new ICoverageProject[result.size()]);
    }
    
    
    // methods from ICoverageElement
    
    
    public ICoverageParent getParent() {
        // Sessions hang directly under the plugin's coverage model root.
        return CoverageCorePlugin.getDefault().getCoverageModel();
    }


    public ICoverageSession getSession() {
        return this;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof CoverageSession){
            CoverageSession other = (CoverageSession) obj;
            // Both the factory id and the id must match. hashCode uses only the id, which stays
            // consistent because equal sessions share an id.
            if (other.getFactoryID().equals(this.getFactoryID()) && other.getID().equals(this.getID())){
                return true;
            }
        }
        return false;    
     }
    
    public int hashCode() {
        return getID().hashCode();
    }

    public boolean isDeleted() {
        return fDeleted;
    }

    
    public ICoverageElement[] getChildren() throws CoreException {
       return getCoverageProjects();
    }

    
    public IPath getPathInSessionArea() {
        // The session is the root of its own session area.
        return Path.ROOT;
    }

   
    public ICoverageProject getProject() {
        return null;
    }

    
    public int getType() {
        return 0;
    }

	
	public String getCPUArch() {
        return fCPUArch;
    }
    
	public void setCPUArch(String CPUArch) {
        fCPUArch = CPUArch;
    }
	
	public synchronized ICoverageResource getCoverageResource(IPath pathInSessionArea, int resourceType){
		if (fCoverageResources == null){
			fCoverageResources = new HashMap();
		}
		// Resources are cached by path alone, so whichever call creates an entry first fixes its
		// type for later calls.
		ICoverageResource coverageResource = (ICoverageResource)fCoverageResources.get(pathInSessionArea);
		if (coverageResource == null){
			// type 6: unknown, ask the locator
			if (6 == resourceType){
				CoverageLocator locator;
				try {
					locator = SessionManager.getDefault().getLocator(this);
					resourceType = locator.getResourceType(pathInSessionArea);
				} catch (CoreException e) {
					e.printStackTrace();
					// A locator failure returns null without caching anything, so a later call
					// tries again.
					return null;
				}
			}
			coverageResource = CoverageModelManager.getDefault().createCoverageResource(this, resourceType, pathInSessionArea);
			// A null result is not cached, so creation is retried on the next call for that path.
			if (coverageResource != null){
				fCoverageResources.put(pathInSessionArea, coverageResource);
			}
		}
		return coverageResource;
	}
}
