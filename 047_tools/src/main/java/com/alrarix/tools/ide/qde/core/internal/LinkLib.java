/*
 * Holds one library reference for linking: its name, a source path, one of four link types, a
 * debug/release flag and an optional owning make info. The static listToString and stringToList
 * convert a list of these to and from a single linker-option string. In that string, -Bstatic and
 * -Bdynamic switch the mode for the names that follow, and a leading ^ marks the debug/release
 * flag. The two mixed types, link_s_d and link_d_s, are written as the same name twice under both
 * modes, and parsing folds such repeated names back into one entry.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LinkLib implements ILinkLib {	
	private String libName;
	private String srcPath;
	private String linkType;
	private boolean bUseDebugRelease;
	private IMakeInfo parent  = null;
    
    // labels[i] is the display text for linkTypes[i]
    private static final String STR_LINK_STATIC  = "LinkLib.link_static"; //$NON-NLS-1$
    private static final String STR_LINK_DYNAMIC = "LinkLib.link_dynamic"; //$NON-NLS-1$
    private static final String STR_LINK_S_D     = "LinkLib.link_s_d"; //$NON-NLS-1$
    private static final String STR_LINK_D_S     = "LinkLib.link_d_s"; //$NON-NLS-1$
    /**
     * Resolved through Messages once, when the class is initialised.
     */
    private static final String[] labels         =
	    	new String[] { Messages.getString(STR_LINK_STATIC),
	                       Messages.getString(STR_LINK_DYNAMIC),
	                       Messages.getString(STR_LINK_S_D),
	                       Messages.getString(STR_LINK_D_S)
	                     };
    private static final String[] linkTypes = 
	    	new String[] { "link_static", //$NON-NLS-1$
	                       "link_dynamic", //$NON-NLS-1$
	                       "link_s_d", //$NON-NLS-1$
	                       "link_d_s" //$NON-NLS-1$
	                     };
	
	public LinkLib() {
		libName = new String(); 
		srcPath = new String();
		linkType = new String("link_static"); //$NON-NLS-1$
		bUseDebugRelease = false;
	}
	
    /**
     * Copy constructor; unlike the other constructors it keeps the parent and does not validate
     * the link type, so any string from lib is taken as is.
     */
    public LinkLib(ILinkLib lib){
        libName = lib.getLibrary();
        srcPath = lib.getSourcePath();
        linkType  = lib.getLinkType();
        parent  = lib.getParent();
        bUseDebugRelease = lib.getUseDebugRelease();
    }
    
	/**
	 * An unknown link type, including null, falls back to link_static.
	 */
	public LinkLib(String libName, String srcPath, String linkType, boolean bUseDebugRelease) {
		this.libName = new String(libName);
		this.srcPath = new String(srcPath);
		if (validateLinkType(linkType)) {
			this.linkType = new String(linkType);
		}
		else {
			this.linkType = new String("link_static"); //$NON-NLS-1$
		}
		this.bUseDebugRelease = bUseDebugRelease;
	}

	public String getLibrary() {
		return libName;
	}

	public String getSourcePath() {
		return srcPath;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLibrary(String library) {
		libName = assignValue(libName, library);
	}

	public void setSourcePath(String sourcePath) {
		srcPath = assignValue(srcPath, sourcePath);
	}

	/**
	 * Unknown values are ignored, leaving the current type unchanged.
	 */
	public void setLinkType(String linkType) {
		if (validateLinkType(linkType)) 
			this.linkType = assignValue(this.linkType, linkType);
	}
	
	/**
	 * Compares library names only; this overload takes ILinkLib, so it is chosen only where the
	 * argument's static type is ILinkLib, not by callers of equals(Object).
	 */
	public boolean equals(ILinkLib l) {
		return libName.equals(l.getLibrary());
	}
	
	/**
	 * Copies this object's name, path, type and flag into l, not the other way round; the parent
	 * is not copied.
	 */
	public void copy(ILinkLib l) {
		l.setLibrary(libName);
		l.setSourcePath(srcPath);
		l.setLinkType(linkType);
		l.setUseDebugRelease(bUseDebugRelease);
	}
	
	/**
	 * Keeps the existing string when it is the same object or equal, else returns a new copy of
	 * from; a null to throws inside equals and falls through to the copy.
	 */
	private String assignValue(String to, String from) {
		try {
			if (to == from || to.equals(from)) {
				return to;
			}
		}
		catch (NullPointerException npe) {}
		return new String(from);
	}

	public IMakeInfo getParent() {
		return parent;
	}
	
	public void setParent(IMakeInfo parent) {
		this.parent = parent;
	}
	
	private boolean validateLinkType(String lt) {
		if ( "link_static".equals(lt)
			|| "link_dynamic".equals(lt)
			|| "link_s_d".equals(lt)
			|| "link_d_s".equals(lt) )
			{
			return true;
			}
		return false;
	}
	
	public Object clone() {
		LinkLib nObj = new LinkLib(this);
		return nObj;
	}

	/**
	 * Returns the label at the index whose linkTypes entry matches, or an empty string for a type
	 * outside the four.
	 */
	public String getLinkTypeText() {
		for (int i = 0; i < linkTypes.length; i++) {
			if (linkTypes[i].equals(linkType)) {
				return labels[i];
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	public static String[] getLinkTypes() {
		return linkTypes;
	}
	
	public static String[] getLinkTypeNames() {
		return labels;
	}
	
	/**
	 * Same lookup as getLinkTypeText but returns the index; an unmatched type gives 0, the
	 * link_static slot.
	 */
	public int getLinkTypeIndex() {
		for (int i = 0; i < labels.length; i++) {
			if (linkTypes[i].equals(linkType)) {
				return i;
			}
		}
		return 0;
	}
	
	public void setLinkType(int index) {
		if (index >= 0 && index < linkTypes.length) {
			linkType = new String(linkTypes[index]);
		}
	}
	
	public boolean getUseDebugRelease() {
		return bUseDebugRelease;
	}
	
	public void setUseDebugRelease(boolean bUseDebugRelease) {
		this.bUseDebugRelease = bUseDebugRelease;
	}
	
    public static String arrayToString(ILinkLib[] libs){
        return listToString(Arrays.asList(libs));
    }
    
    /**
     * Walks the list keeping state, the mode the linker is in, which starts at dynamic so a first
     * dynamic entry needs no switch. Example: a static, b dynamic, c link_s_d gives -Bstatic a
     * -Bdynamic b -Bstatic c -Bdynamic c, ending in dynamic mode.
     */
    public static String listToString(List libs) {
        String state = "link_dynamic"; //$NON-NLS-1$
        StringBuffer s = new StringBuffer("");
        if(libs != null){
            Iterator i = libs.iterator();
            while (i.hasNext()) {                
                ILinkLib lib = (ILinkLib)i.next();
                String linkType = lib.getLinkType();
                String library = lib.getLibrary();
                
                // Skip entries with empty library names.
                if (library.length() == 0)
                	continue;
                
                
                // The ^ is added before the name is written, so for the mixed types it appears on
                // both copies.
                if (lib.getUseDebugRelease()) {
                    library = new StringBuffer("^").append(library).toString(); //$NON-NLS-1$
                }
                // Entries written in the current mode already end in a space, so the result can
                // hold doubled spaces, which stringToList skips.
                if (s.length() > 0) {
                    s.append(" ");
                }
                
                // Same mode as the previous entry: only the name is written.
                if (linkType.equals(state)) {
                    s.append(new StringBuffer(library).append(" ").toString()); //$NON-NLS-1$
                } 
                else if (linkType.equals("link_static")) {
                    s.append(new StringBuffer("-Bstatic ").append(library).toString()); //$NON-NLS-1$
                    state = "link_static"; //$NON-NLS-1$
                } 
                else if (linkType.equals("link_dynamic")) {
                    s.append(new StringBuffer("-Bdynamic ").append(library).toString()); //$NON-NLS-1$
                    state = "link_dynamic"; //$NON-NLS-1$
                } 
                else if (linkType.equals("link_s_d")) {
                    // Mixed static-then-dynamic: switch to static first if needed, write the name,
                    // then write it again after -Bdynamic, leaving the mode dynamic.
                    if ("link_dynamic" == state) { //$NON-NLS-1$
                        s.append("-Bstatic ");
                    }
                    s.append(new StringBuffer(library)
                                .append(" ")
                                .append("-Bdynamic ")
                                .append(library).toString()); //$NON-NLS-1$
                    state = "link_dynamic"; //$NON-NLS-1$
                } 
                else {
                    // Remaining types, link_d_s and any other value, take the mirror path: dynamic
                    // copy first, then the static copy, leaving the mode static.
                    if ("link_static" == state) { //$NON-NLS-1$
                        s.append("-Bdynamic ");
                    }
                    
                    s.append(new StringBuffer(library)
                        .append(" ")
                        .append("-Bstatic ")
                        .append(library)
                        .append(" ").toString());
                    state = "link_static"; //$NON-NLS-1$
                }
            }
        }
        
        return s.toString();
    }
    
    public static ILinkLib[] stringToArray(String string){
        List libs = stringToList(string);
        ILinkLib[] iLibs = new ILinkLib[libs.size()];
        libs.toArray(iLibs);
        return iLibs;
    }
    
    /**
     * Reverses listToString: -B tokens update state, and every other token is a library added in
     * the current mode, with a leading ^ removed and turned into the debug/release flag. The new
     * entries have an empty source path and no parent.
     */
    public static List stringToList(String string) {
        String state = "link_dynamic"; //$NON-NLS-1$
        StringTokenizer st = new StringTokenizer(string, " "); //$NON-NLS-1$
        List libs = new ArrayList();
        
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.startsWith("-B")) { //$NON-NLS-1$
                // Accepts both the joined form -Bstatic and the split form -B static; other
                // suffixes leave state unchanged.
                if (s.length() > 2) {
                    if (s.substring(2).equals("static")) { //$NON-NLS-1$
                        state = "link_static"; //$NON-NLS-1$
                    } else if (s.substring(2).equals("dynamic")) { //$NON-NLS-1$
                        state = "link_dynamic"; //$NON-NLS-1$
                    }
                } else {
                    // A trailing -B with nothing after it ends parsing.
                    if (!st.hasMoreTokens()) {
                        break;
                    }
                    s = st.nextToken();
                    if (s.equals("static")) { //$NON-NLS-1$
                        state = "link_static"; //$NON-NLS-1$
                    } else if (s.equals("dynamic")) { //$NON-NLS-1$
                        state = "link_dynamic"; //$NON-NLS-1$
                    }
                }
            } else {
                boolean bDebugRelease = false;
                if (s.startsWith("^")) {
                    s = s.substring(1);
                    bDebugRelease = true;
                }
                
                // A name already listed under a different type is merged into a mixed type instead
                // of being added again. Example: -Bstatic c -Bdynamic c adds c as static, then
                // meets c in dynamic mode and turns it into link_s_d. The merged entry keeps the ^
                // flag from its first appearance, and a repeat in the same mode is added as a
                // second entry.
                boolean bMerged = false;
                Iterator i = libs.iterator();
                while (i.hasNext()) {
                    ILinkLib lib = (ILinkLib)i.next();
                    if (lib.getLibrary().equals(s) &&
                        !lib.getLinkType().equals(state)) {
                        lib.setLinkType((state.equals("link_dynamic"))? "link_s_d" : "link_d_s"); //$NON-NLS-1$
                        bMerged = true;
                    }
                }
                
                if (!bMerged)
                    libs.add(new LinkLib(s, "", state, bDebugRelease));  //$NON-NLS-1$
            }
        }
        
        return libs;
    }
}
