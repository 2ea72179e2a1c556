package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Linked libraries data structure.
 * <p>
 * This class should not be subject to external reference unless data type
 * manipulation is required, e.g. converting a list of linked libraries into
 * a single {@link String} and back.<br>
 * By default a linked library's type is static.
 * 
 */
public class LinkLib implements ILinkLib {

	private final static String STR_LINK_STATIC = "LinkLib.link_static"; //$NON-NLS-1$
	private final static String STR_LINK_DYNAMIC = "LinkLib.link_dynamic"; //$NON-NLS-1$
	private final static String STR_LINK_S_D = "LinkLib.link_s_d"; //$NON-NLS-1$
	private final static String STR_LINK_D_S = "LinkLib.link_d_s"; //$NON-NLS-1$
	/**
	 * Index-aligned with linkTypes. Both arrays must keep the same order and length, or
	 * getLinkTypeText returns the wrong label.
	 */
	private final static String[] labels = { Messages.getString(STR_LINK_STATIC), // link_static
			Messages.getString(STR_LINK_DYNAMIC), // link_dynamic
			Messages.getString(STR_LINK_S_D), // link_s_d
			Messages.getString(STR_LINK_D_S) // link_d_s
	};

	/**
	 * This order defines the indexes used by getLinkTypeIndex and setLinkType(int).
	 */
	private final static String linkTypes[] = { "link_static", "link_dynamic", "link_s_d", "link_d_s" };

	private String libName;
	private String srcPath;
	private String linkType;
	private boolean bUseDebugRelease;

	private IMakeInfo parent = null;

	public LinkLib() {
		this.libName = new String();
		this.srcPath = new String();
		this.linkType = new String("link_static"); //$NON-NLS-1$
		this.bUseDebugRelease = false;
	}

	public LinkLib(ILinkLib l) {
		this.libName = l.getLibrary();
		this.srcPath = l.getSourcePath();
		this.linkType = l.getLinkType();
		this.parent = l.getParent();
		this.bUseDebugRelease = l.getUseDebugRelease();
	}

	public LinkLib(String libName, String srcPath, String linkType, boolean bUseDebugRelease) {
		this.libName = new String(libName);
		this.srcPath = new String(srcPath);
		// An unknown type falls back to link_static here. setLinkType(String) instead keeps the
		// old value, and the copy constructor copies without validating.
		if (validateLinkType(linkType)) {
			this.linkType = new String(linkType);
		} else {
			this.linkType = new String("link_static"); //$NON-NLS-1$
		}
		this.bUseDebugRelease = bUseDebugRelease;
	}

	/*****************************
	 * ILinkLib Interface Methods
	 ******************************/
	public String getLibrary() {
		return this.libName;
	}

	public String getSourcePath() {
		return this.srcPath;
	}

	public String getLinkType() {
		return this.linkType;
	}

	public void setLibrary(String library) {
		this.libName = assignValue(this.libName, library);
	}

	public void setSourcePath(String sourcePath) {
		this.srcPath = assignValue(this.srcPath, sourcePath);
	}

	public void setLinkType(String linkType) {
		if (validateLinkType(linkType)) {
			this.linkType = assignValue(this.linkType, linkType);
		}
	}

	/**
	 * Compares library names only. This overload does not override Object.equals, so collections
	 * still compare by identity.
	 */
	public boolean equals(ILinkLib l) {
		return this.libName.equals(l.getLibrary());
	}

	public void copy(ILinkLib l) {
		l.setLibrary(this.libName);
		l.setSourcePath(this.srcPath);
		l.setLinkType(this.linkType);
		l.setUseDebugRelease(this.bUseDebugRelease);
	}

	/**************************
	 * Private Helper Methods *
	 **************************/
	private String assignValue(String to, String from) {
		// A new copy is made only when the value differs. A null 'to' lands in the catch and is
		// replaced. 'from' must not be null.
		try {
			if (to != from && !to.equals(from)) {
				return new String(from);
			}
		} catch (NullPointerException e) {
			// guard case: to is null
			return new String(from);
		}
		return to;
	}

	public IMakeInfo getParent() {
		return this.parent;
	}

	public void setParent(IMakeInfo parent) {
		this.parent = parent;
	}

	private boolean validateLinkType(String lt) {
		if ("link_static".equals(lt) || "link_dynamic".equals(lt) || "link_s_d".equals(lt) || "link_d_s".equals(lt)) {
			return true;
		}
		return false;
	}

	/**
	 * Clones this object to a new instance. Internal use only.
	 */
	public Object clone() {
		return new LinkLib(this);
	}

	/**
	 * Returns the text label associated with this link library type.
	 * 
	 * @see #getLinkTypeIndex()
	 * 
	 * @return textual representation of the link library type.
	 */
	public String getLinkTypeText() {
		for (int i = 0; i < linkTypes.length; i++) {
			if (linkTypes[i].equals(linkType)) {
				return labels[i];
			}
		}
		// An unknown type yields an empty label, while getLinkTypeIndex yields 0.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns a list of valid link types.
	 * 
	 * @return the valid link types
	 */
	public static String[] getLinkTypes() {
		// Returns the shared array itself, not a copy.
		return linkTypes;
	}

	/**
	 * Returns a list of the names of the valid link types.
	 * 
	 * @return the link type names
	 */
	public static String[] getLinkTypeNames() {
		return labels;
	}

	/**
	 * Returns an index for the link library type that is associated with the
	 * link type labels so as to allow text labels to be used in tables or other
	 * GUI display elements.
	 * 
	 * @return Link type index.
	 */
	public int getLinkTypeIndex() {
		for (int i = 0; i < labels.length; i++) {
			if (linkTypes[i].equals(linkType)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Sets the linkType with the linkType index value. The index values are the
	 * same as are returned by {@link #getLinkTypeIndex()}.
	 * 
	 * @param index
	 *            Link type index
	 */
	public void setLinkType(int index) {
		if (index >= 0 && index < linkTypes.length) {
			linkType = new String(linkTypes[index]);
		}
	}

	public boolean getUseDebugRelease() {
		return this.bUseDebugRelease;
	}

	public void setUseDebugRelease(boolean bUseDebugRelease) {
		this.bUseDebugRelease = bUseDebugRelease;
	}

	/*************************
	 * Helper Static Methods *
	 *************************/

	/**
	 * Converts a list of {@link ILinkLib} objects into a single {@link String}
	 * that can be fed to <code>make</code>.
	 * 
	 * @param libs
	 *            Set of linked libraries to be converted into a single string
	 * @return A single String containing a valid declaration of all linked
	 *         libraries and their type.
	 */
	public static String arrayToString(final ILinkLib[] libs) {
		return listToString(Arrays.asList(libs));
	}

	public static String listToString(List libs) {
		// Starts in link_dynamic, like stringToList, so the round trip agrees. For example,
		// a(static), b(static), c(dynamic) gives "-Bstatic a b  -Bdynamic c". The double space is
		// dropped by the tokenizer.
		String state = "link_dynamic";
		StringBuffer s = new StringBuffer("");
		if (libs != null) {
			for (Iterator i = libs.iterator(); i.hasNext();) {
				ILinkLib lib = (ILinkLib) i.next();
				String linkType = lib.getLinkType();
				String library = lib.getLibrary();
				// Libraries with empty names are omitted from the output.
				if (library.length() == 0)
					continue;
				if (lib.getUseDebugRelease()) {
					// '^' marks use-debug-release. stringToList strips it.
					library = "^" + library;
				}
				if (s.length() > 0) {
					s.append(" ");
				}
				if (linkType.equals(state)) {
					s.append(library + " ");
				} else if (linkType.equals("link_static")) {
					s.append("-Bstatic " + library);
					state = "link_static";
				} else if (linkType.equals("link_dynamic")) {
					s.append("-Bdynamic " + library);
					state = "link_dynamic";
				} else if (linkType.equals("link_s_d")) {
					// Identity comparison works because state only ever holds the literals
					// assigned in this method. For example, x as link_s_d in dynamic state gives
					// "-Bstatic x -Bdynamic x".
					if ("link_dynamic" == state)
						s.append("-Bstatic ");
					s.append(library + " " + "-Bdynamic " + library);
					state = "link_dynamic";
				} else {
					if ("link_static" == state)
						s.append("-Bdynamic ");
					s.append(library + " " + "-Bstatic " + library + " ");
					state = "link_static";
				}
			}
		}
		return s.toString();
	}

	/**
	 * Converts a {@link String} generated by {@link #arrayToString(ILinkLib[])}
	 * to an array of {@link ILinkLib} objects.
	 * 
	 * @param string
	 *            Set of linked libraries represented by a single
	 *            {@link java.lang.String String} instance; the format of the
	 *            string is similar to the LDFLAGS for a <code>make</code>
	 *            tool-chain.
	 * @return An array of {@link ILinkLib} descriptors; if no library is
	 *         declared in <tt>string</tt>, it would be returned an empty array.
	 */
	public static ILinkLib[] stringToArray(final String string) {
		List libs = stringToList(string);
		return (ILinkLib[]) libs.toArray(new ILinkLib[libs.size()]);
	}

	public static List stringToList(final String string) {
		String state = "link_dynamic";
		StringTokenizer st = new StringTokenizer(string, " ");
		List libs = new ArrayList();
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.startsWith("-B")) {
				// Accepts both "-Bstatic" and "-B static". Other -B values are ignored, and a
				// trailing bare "-B" ends parsing.
				if (s.length() > 2) {
					if (s.substring(2).equals("static")) {
						state = "link_static";
					} else if (s.substring(2).equals("dynamic")) {
						state = "link_dynamic";
					}
				} else if (st.hasMoreTokens()) {
					s = st.nextToken();
					if (s.equals("static")) {
						state = "link_static";
					} else if (s.equals("dynamic")) {
						state = "link_dynamic";
					}
				} else
					break;
			} else {
				boolean bDebugRelease = false;
				if (s.startsWith("^")) {
					s = s.substring(1);
					bDebugRelease = true;
				}
				// A name seen again under a different state turns the earlier entries into
				// link_s_d (static then dynamic) or link_d_s. No new entry is appended then, so
				// "-Bstatic x -Bdynamic x" yields one entry: x link_s_d.
				boolean bMerged = false;
				for (Iterator i = libs.iterator(); i.hasNext();) {
					ILinkLib lib = (ILinkLib) i.next();
					if (lib.getLibrary().equals(s)) {
						if (!lib.getLinkType().equals(state)) {
							lib.setLinkType((state.equals("link_dynamic")) ? "link_s_d" : "link_d_s");
							bMerged = true;
						}
					}
				}
				if (!bMerged)
					libs.add(new LinkLib(s, "", state, bDebugRelease));
			}
		}
		return libs;
	}
}
