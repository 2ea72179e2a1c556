/*
 * Persists one project's builder settings in an XML file named by filename inside the project
 * directory: search paths by kind, a system-diet list, optimization modes and image-combine
 * options. Every public accessor first calls syncFromFile, which reparses the file only when its
 * modification time differs from the remembered stamp, so edits made outside this object are
 * picked up lazily. Parsing goes through PropertiesParser, which gathers list entries and copies
 * them into the owner's fields at the end of the document. Each setter stores the new value, then
 * syncToFile rewrites the whole file, refreshes the matching workspace resource and records the
 * new stamp so the write is not parsed back.
 */
package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.core.utils.XmlHelper;
import com.alrarix.tools.ide.builder.internal.core.build.ImageCombineProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each public method is synchronized and reloads before acting, so calls on one instance read and
 * write the file one at a time.
 */
public class BuilderProperties {
    /**
     * Kind codes accepted by getSearchPath and setSearchPath; any other value selects no list.
     */
    public static final int BINARY = 1;
    public static final int DLL = 2;
    public static final int SHLIB = 3;
    public static final int OTHER = 4;
    public static final int SYSTEM = 5;
    /**
     * Default content of optList until a file is read; once a file is parsed, the list holds only
     * the optimizations elements found, so a file with none yields an empty list.
     */
    public static final String[] optimisationModes = {"remove_unused", "add_missing", "system_diet" };
    /**
     * Read-only view handed out by getDietList and getOptimizationOptions; it is filled with the
     * array's elements at creation, so a later change to the settings does not alter a view
     * already returned.
     */
    public class PropList {
        private Vector v = new Vector();
        protected PropList() {
        }
        protected PropList(String[] init) {
        	this();
        	for (int i=0;i < init.length; i++)
        		v.add(init[i]);
        }
        protected void addValue(String name) {
            v.add(name);
        }
        protected void clear() {
            v.clear();
        }
        /**
         * Membership uses equals, so matching is exact and case-sensitive; with the default modes,
         * hasValue("add_missing") is true and hasValue("Add_Missing") is false.
         */
        public boolean hasValue(String name) {
        	return v.contains(name);
        }
    }

    /**
     * Empty arrays stand for no entries, so the writer loops and getSearchPath do not meet null
     * unless a setter stores one.
     */
    private String[] binPath = new String[0];
    private String[] dllPath = new String[0];
    private String[] shlibPath = new String[0];
    private String[] otherPath = new String[0];
    private String[] systemPath = new String[0];
    private String[] dietList = new String[0];
    private String[] optList = optimisationModes;
    /**
     * Name relative to projectPath; the reader and writer join the two with a forward slash.
     */
    public static final String filename = ".sysbldr_meta";
    /**
     * Modification time of the file when it was last read or written; 0 until then, which forces
     * the first reload.
     */
    private long stamp;
    /**
     * Whether the last syncToFile wrote the file successfully.
     */
    private boolean saved;
    /**
     * File system directory of the project; its last path segment is also taken as the workspace
     * project name.
     */
    private String projectPath;
    /**
     * Updated field by field by the parser and by setImageCombineProperties.
     */
    ImageCombineProperties imageCombine = new ImageCombineProperties();

    /**
     * SAX handler bound to one owner for one parse. List entries are gathered in its vectors and
     * published only by endDocument, while image-combine attributes are written straight into the
     * owner as the element is met.
     */
    private static class PropertiesParser extends DefaultHandler {
        final BuilderProperties owner;
        private Vector bin;
        private Vector dll;
        private Vector shlib;
        private Vector other;
        private Vector system;
        private Vector diet;
        private Vector opts;
        public PropertiesParser(BuilderProperties owner) {
            super();
            this.owner = owner;
            bin = new Vector();
            dll = new Vector();
            shlib = new Vector();
            other = new Vector();
            system = new Vector();
            diet = new Vector();
            opts = new Vector();
        }
        public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes)
		{
            String val;
            // localName is filled because the reader is set to namespace-aware mode; element names
            // are compared exactly.
            if (localName.compareTo("search-path") == 0) {
                String type = attributes.getValue("type");
                String path = attributes.getValue("path");
                // An entry lacking either attribute is skipped, as is one whose type matches none
                // of the five kind names.
                if (type == null || path == null)
                    return;
                if (type.compareTo("binary") == 0)
                    bin.add(path);
                else if (type.compareTo("dll") == 0)
                    dll.add(path);
                else if (type.compareTo("shlib") == 0)
                    shlib.add(path);
                else if (type.compareTo("other") == 0)
                    other.add(path);
                else if (type.compareTo("system") == 0)
                    system.add(path);
            }
            else if (localName.compareTo("system-diet") == 0) {
            	String name = attributes.getValue("name");
                if (name == null)
                    return;
                diet.add(name);
            }
            else if (localName.compareTo("optimizations") == 0) {
            	String type = attributes.getValue("type");
                if (type == null)
                    return;
                opts.add(type);
            }
            else if (localName.compareTo("image-combine") == 0)
            {
                //  Get the .ipl settings.
                val = attributes.getValue("iplEnable");
                // Enable flags are true only for the exact text "true"; a missing or different
                // value turns them off.
                if (val != null && val.compareTo("true") ==0)
                {
                    owner.imageCombine.iplEnable  = true;
                }
                else
                {
                    owner.imageCombine.iplEnable  = false;
                }
                // Text settings are overwritten only when the attribute is present, so an absent
                // one keeps the value already held.
                val = attributes.getValue("iplFileName");
                if (val != null)
                {
                    owner.imageCombine.iplFileName = val;
                }
                val = attributes.getValue("iplPadSize");
                if (val != null)
                {
                    owner.imageCombine.iplPadSize = val;
                }

                //  Get the .efs settings.
                val = attributes.getValue("efsEnable");
                if (val != null && val.compareTo("true") ==0)
                {
                    owner.imageCombine.efsEnable  = true;
                }
                else
                {
                    owner.imageCombine.efsEnable  = false;
                }
                val = attributes.getValue("efsAlignment");
                if (val != null)
                {
                    owner.imageCombine.efsAlignment = val;
                }

                //  Get the final image settings.
                val = attributes.getValue("finalEnable");
                if (val != null && val.compareTo("true") ==0)
                {
                    owner.imageCombine.finalEnable  = true;
                }
                else
                {
                    owner.imageCombine.finalEnable  = false;
                }
                val = attributes.getValue("finalOffset");
                if (val != null)
                {
                    owner.imageCombine.finalOffset  = val;
                }
                // This flag has the opposite default: only the exact text "false" clears it, and a
                // missing attribute sets it.
                val = attributes.getValue("finalSupressResetVector");
                if (val != null && val.compareTo("false") ==0)
                {
                    owner.imageCombine.finalSuppressResetVector  = false;
                }
                else
                {
                    owner.imageCombine.finalSuppressResetVector  = true;
                }
                val = attributes.getValue("finalFormat");
                if (val != null)
                {
                    owner.imageCombine.finalFormat = val;
                }
            }
        }

        /**
         * Replaces all seven lists together, so kinds absent from the file become empty arrays;
         * this runs only when the document ends, so a parse that stops early leaves the lists as
         * they were.
         */
        public void endDocument() {
            owner.binPath = (String[]) bin.toArray(new String[0]);
            owner.dllPath = (String[]) dll.toArray(new String[0]);
            owner.shlibPath = (String[]) shlib.toArray(new String[0]);
            owner.otherPath = (String[]) other.toArray(new String[0]);
            owner.systemPath = (String[]) system.toArray(new String[0]);
            owner.dietList = (String[]) diet.toArray(new String[0]);
            owner.optList = (String[]) opts.toArray(new String[0]);
        }
    }
    /**
     * Turns every backslash into a slash, so C:\img\a.bin is written as C:/img/a.bin; applied to
     * paths before they go into the file.
     */
    private String forcePathDelimiter(String path) {
        StringBuffer buf = new StringBuffer(path);
        for (int i=0;i<buf.length();i++)
            if (buf.charAt(i) == '\\')
                buf.setCharAt(i,'/');
        return buf.toString();
    }
    /**
     * Null is passed through unchanged instead of being handed to the helper.
     */
    private static String escapeXml(String s) {
        return s == null ? null : XmlHelper.cleanRawText(s);
    }
    /**
     * Tells the workspace that the file changed on disk by refreshing just that resource; the
     * project is looked up by the last segment of projectPath, and any failure is ignored since
     * the file itself is already written.
     */
    private void syncToWorkspace() {
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IPath path = new Path(projectPath);
            IProject project = workspace.getRoot().getProject(path.lastSegment());
            IFile file = project.getFile(filename);
            file.refreshLocal(IResource.DEPTH_ZERO,null);
        } catch (Exception e) {
        }
    }

    private void syncToFile() {
        StringBuffer buf = new StringBuffer();
        // The declared encoding matches the UTF-8 bytes written below.
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<builder-project-properties>\n");
        int i;
        for (i=0; i<binPath.length; i++)
            buf.append(new StringBuffer()
				.append("    <search-path type=\"binary\" path=\"")
				.append(escapeXml(forcePathDelimiter(binPath[i])))
				.append("\"/>\n")
                .toString());
        for (i=0; i<dllPath.length; i++)
        	buf.append(new StringBuffer()
        			   .append("    <search-path type=\"dll\"    path=\"")
					   .append(escapeXml(forcePathDelimiter(dllPath[i])))
					   .append("\"/>\n")
                       .toString());
        for (i=0; i<shlibPath.length; i++)
            buf.append(new StringBuffer()
					   .append("    <search-path type=\"shlib\"  path=\"")
					   .append(escapeXml(forcePathDelimiter(shlibPath[i])))
					   .append("\"/>\n")
                       .toString());
        for (i=0; i<otherPath.length; i++)
            buf.append(new StringBuffer()
					   .append("    <search-path type=\"other\"  path=\"")
					   .append(escapeXml(forcePathDelimiter(otherPath[i])))
					   .append("\"/>\n")
                       .toString());
        for (i=0; i<systemPath.length; i++)
            buf.append(new StringBuffer()
				.append("    <search-path type=\"system\"  path=\"")
				.append(escapeXml(forcePathDelimiter(systemPath[i])))
				.append("\"/>\n")
                .toString());
        for (i=0; i<dietList.length; i++)
            buf.append(new StringBuffer()
				.append("    <system-diet name=\"").append(escapeXml(dietList[i])).append("\"/>\n")
                .toString());
        for (i=0; i<optList.length; i++)
            buf.append(new StringBuffer()
				.append("    <optimizations type=\"").append(escapeXml(optList[i])).append("\"/>\n")
                .toString());

        // Booleans are written in their Java text form, true or false, which is exactly what the
        // reader tests for.
        buf.append(new StringBuffer()
                    .append("    <image-combine iplEnable=\"").append(imageCombine.iplEnable).append("\"\n")
                    .append("                   iplFileName=\"").append(escapeXml(forcePathDelimiter(imageCombine.iplFileName))).append("\"\n")
                    .append("                   iplPadSize=\"").append(escapeXml(imageCombine.iplPadSize)).append("\"\n")
                    .append("                   efsEnable=\"").append(imageCombine.efsEnable).append("\"\n")
                    .append("                   efsAlignment=\"").append(escapeXml(imageCombine.efsAlignment)).append("\"\n")
                    .append("                   finalEnable=\"").append(imageCombine.finalEnable).append("\"\n")
                    .append("                   finalOffset=\"").append(escapeXml(imageCombine.finalOffset)).append("\"\n")
                    .append("                   finalSupressResetVector=\"").append(imageCombine.finalSuppressResetVector).append("\"\n")
                    .append("                   finalFormat=\"").append(escapeXml(imageCombine.finalFormat)).append("\"\n")
                    .append("    />\n")
                .toString());
        buf.append("</builder-project-properties>\n");
        
        ByteArrayInputStream source = new ByteArrayInputStream(buf.toString().getBytes());
        File file = new File(projectPath + "/" + filename);
        // Cleared first so a failed create, open or write leaves it false for the setters to
        // return.
        saved = false;
        try {
            if (!file.exists())
                file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            try {
                ostream.write(buf.toString().getBytes("UTF-8"));
            } finally {
                ostream.close();
            }
            // Runs only after the stream is closed, so the workspace sees the finished content.
            syncToWorkspace();
            saved = true;
        } catch (IOException e) {
        }
        // Recording the new modification time makes the next syncFromFile treat this write as
        // already loaded instead of parsing it back.
        if (saved)
            stamp = file.lastModified();
    }
    /**
     * Reloads all settings from the file when it has changed since the stamp; a missing file keeps
     * the current values.
     */
    private void syncFromFile() {
        long new_stamp;
        File file = new File(projectPath+"/"+filename);
        if (!file.exists())
            return;
        new_stamp = file.lastModified();
        // A time of 0 means the time could not be read, so no reload is tried.
        if (new_stamp == 0 || new_stamp == stamp)
            return;
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Namespace mode is needed for localName to be set in startElement.
            reader.setFeature("http://xml.org/sax/features/namespaces",true);
            // The properties file never uses external entities; don't resolve them.
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
            FileInputStream istream = new FileInputStream(file);
            try {
                InputSource source = new InputSource(istream);
                parser.parse(source,new PropertiesParser(this));
            } finally {
                istream.close();
            }
            // Stored only after a full parse; on any read or parse failure the exception is
            // dropped, the stamp stays old and the next call tries again.
            stamp = file.lastModified();
        } catch (ParserConfigurationException e) {
        } catch (IOException e) {
        } catch (SAXException e) {
        }
    }

    /**
     * No file access happens here; the first reload waits for the first accessor call.
     */
    public BuilderProperties(String projectPath) {
        this.projectPath = projectPath;
        stamp = 0;
    }

    /**
     * Returns the stored array itself, not a copy; an unknown kind yields a new empty array.
     */
    public synchronized String[] getSearchPath(int type) {
        syncFromFile();
        String[] ret = null;
        switch (type) {
            case BINARY:  ret = binPath;   break;
            case DLL:     ret = dllPath;   break;
            case SHLIB:   ret = shlibPath; break;
            case OTHER:   ret = otherPath; break;
            case SYSTEM:  ret = systemPath; break;
            default: return new String[0];
        }
        return ret;
    }

    /**
     * The array is kept as given. An unknown type returns false without writing; otherwise the
     * file is rewritten and true returned if the write succeeded.
     */
    public synchronized boolean setSearchPath(int type, String[] path) {
        boolean path_set = true;
        // Reloading first means the rewrite below keeps any other settings changed on disk since
        // the last access.
        syncFromFile();
        switch (type) {
            case BINARY:  binPath = path; break;
            case DLL:     dllPath = path; break;
            case SHLIB:   shlibPath = path; break;
            case OTHER:   otherPath = path; break;
            case SYSTEM:  systemPath = path; break;
            default: return false;
        }
        if (path_set)
            syncToFile();
        // True only when the kind was known and the rewrite succeeded.
        return path_set && saved;
    }

    public synchronized PropList getDietList() {
        syncFromFile();
        return new PropList(dietList);
    }

    /**
     * Stores the array as given and rewrites the file; the return value is the write result.
     */
    public synchronized boolean setDietList(String[] list) {
        syncFromFile();
        dietList = list;
        syncToFile();
        return saved;
    }

    public synchronized PropList getOptimizationOptions() {
        syncFromFile();
        return new PropList(optList);
    }

    public synchronized boolean setOptimizationOptions(String[] list) {
        syncFromFile();
        optList = list;
        syncToFile();
        return saved;
    }

   /**
    * Copies each field into a new object, so the caller can change the result without touching the
    * stored settings.
    */
   public synchronized ImageCombineProperties getImageCombineProperties() {
       syncFromFile();
       ImageCombineProperties   props = new ImageCombineProperties();
       props.iplEnable    = imageCombine.iplEnable;
       props.iplFileName  = imageCombine.iplFileName;
       props.iplPadSize   = imageCombine.iplPadSize;
       props.efsEnable    = imageCombine.efsEnable;
       props.efsAlignment = imageCombine.efsAlignment;
       props.finalEnable  = imageCombine.finalEnable;
       props.finalOffset  = imageCombine.finalOffset;
       props.finalSuppressResetVector  = imageCombine.finalSuppressResetVector;
       props.finalFormat  = imageCombine.finalFormat;
       return  props;
    }

    /**
     * Copies the caller's fields into the held object and rewrites the file; unlike the other
     * setters, it reports nothing about whether the write succeeded.
     */
    public synchronized void setImageCombineProperties(ImageCombineProperties prop) {
        syncFromFile();
        imageCombine.iplEnable    = prop.iplEnable;
        imageCombine.iplFileName  = prop.iplFileName;
        imageCombine.iplPadSize   = prop.iplPadSize;

        imageCombine.efsEnable    = prop.efsEnable;
        imageCombine.efsAlignment = prop.efsAlignment;

        imageCombine.finalEnable  = prop.finalEnable;
        imageCombine.finalOffset  = prop.finalOffset;
        imageCombine.finalSuppressResetVector  = prop.finalSuppressResetVector;
        imageCombine.finalFormat  = prop.finalFormat;
        syncToFile();
    }
}
