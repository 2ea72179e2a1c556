/*
 * Discovers the compiler configurations installed under a host directory's etc/qcc tree and
 * answers queries about them. Construction walks the tree from that root, descending only into
 * directories that hold a "default" file. It collects every .conf file there, parses each file's
 * information block into a CompilerInfo, and records each directory's default choice in a tree
 * that getDefaultCompilerInfo later walks. Valid compilers form one list, in sorted file-path
 * order, that every query method filters, while include paths and defines are pooled per compiler
 * ID and version. Providers are cached per host directory and best-fit policy by
 * getCompInfoProvider, and the unfiltered OS, CPU, platform and ID lists are computed on first use
 * and then kept.
 */
package com.alrarix.tools.ide.utils.compilers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CompilerInfoProvider implements ICompilerInfoProvider {

    private static final String CONF_EXTENSION = ".conf";
    /**
     * A directory, the root included, is searched only when it contains a file with exactly this
     * name; without one neither its .conf files nor its subdirectories are collected.
     */
    private static final String DEF_FILE_NAME = "default";
    /**
     * Stripped from the end of a COMPILER value, so "gcc_qcc" is stored as the ID "gcc".
     */
    private static final String SUFFIX = "_qcc";
    /**
     * Both markers must match a whole line exactly, including the "# " prefix and the percent
     * signs; a line with extra spaces or different case is not recognised.
     */
    private static final String INFO_BLOCK_START = "# %START_INFORMATION_BLOCK%";
    private static final String INFO_BLOCK_END = "# %END_INFORMATION_BLOCK%";
    private static final String INFO_COMPILER = "COMPILER";
    private static final String INFO_COMPILER_TEXT = "COMPILER_TEXT";
    private static final String INFO_VENDOR = "COMPILER_VENDOR";
    private static final String INFO_VERSION = "COMPILER_VERSION";
    private static final String INFO_OS = "OS";
    private static final String INFO_OS_TEXT = "OS_TEXT";
    private static final String INFO_CPU = "CPU";
    private static final String INFO_CPU_TEXT = "CPU_TEXT";
    private static final String INFO_ENDIAN = "ENDIAN";
    private static final String INFO_ENDIAN_TEXT = "ENDIAN_TEXT";
    private static final String INFO_VARIANT = "VARIANT";
    private static final String INFO_VARIANT_TEXT = "VARIANT_TEXT";
    private static final String INFO_LANGUAGE = "LANGUAGE";
    private static final String INFO_LANGUAGE_TEXT = "LANGUAGE_TEXT";
    private static final String INFO_LIBRARY = "LIBRARY";
    private static final String INFO_LIBRARY_TEXT = "LIBRARY_TEXT";
    private static final String INFO_COMPILER_DEFINES = "COMPILER_DEFINES";
    private static final String INFO_COMPILER_INCLUDES = "COMPILER_INCLUDES";
    /**
     * Prefixes read from the start of a default file: DIR= names a subdirectory to follow, CONF=
     * names a .conf file in the same directory without its extension.
     */
    private static final String DIR = "DIR="; //$NON-NLS-1$
    private static final String CONF = "CONF="; //$NON-NLS-1$

    /**
     * Characters the information-block parser treats as separators around keys, '=' and values.
     */
    private static final String whiteSpaceChars = " \t\r\n\f"; //$NON-NLS-1$

    // Matches "ppcspe" when it is not directly preceded or followed by a letter
    private static final Pattern PPCSPE = Pattern.compile("(?<!\\p{Alpha})ppcspe(?!\\p{Alpha})");

    // Replacement for legacy "ppcspe" platform IDs
    private static final String PPCBE_SPE = "ppcbe-spe";

    /*
     *  Module init data: properties read in from compiler config files
     */
    private List<ICompilerInfo> compilers = new ArrayList<ICompilerInfo>();
    /**
     * Keyed by directory path relative to the conf root, "" for the root itself. A value is a
     * String (a DIR= subdirectory name), a File (a CONF= target not yet parsed, or one that failed
     * to parse) or the CompilerInfo that replaced that File.
     */
    private Map defCompilerTree;
    private String[] OSs; 				// cache: installed OS_s
    private String[] CPUs;  			// cache: installed CPU_s
    private String[] platforms; 		// cache: installed platforms
    private String[] IDs;  				// cache: combined available IDs

    /**
     * Keyed by getFullKey of a compiler's ID and version; values are Lists while the constructor
     * runs and String[] (defines) or IPath[] (includes) once it finishes, which is what the
     * getters cast to.
     */
    Map defaultDefines = new HashMap();
    Map defaultIncludes = new HashMap();

    /**
     * Host directory plus etc/qcc; its segment count is removed from absolute paths to build the
     * relative keys of the default tree.
     */
    private IPath compConfDir;
    /**
     * Chooses between the best-fit search and the plain filter in getCompilers.
     */
    private boolean fPolicyBestFit;

    /**
     * Throws CompInfoException when the tree yields no .conf file at all, for example when the
     * root has no default file; the exception leaves nothing cached in getCompInfoProvider.
     */
    protected CompilerInfoProvider(String hostDir) throws CompInfoException {
        defCompilerTree = new HashMap();
        compConfDir = new Path(hostDir).append("/etc/qcc"); //$NON-NLS-1$

        File dir = new File(compConfDir.toOSString());
        List lFiles = new ArrayList();
        collectConfigFiles(dir, lFiles);
        // File ordering compares path names, so the compilers list, every first-seen query result
        // and which of two equal configurations is kept all follow this sorted order.
        Collections.sort(lFiles);

        if (lFiles.size() == 0)
            throw new CompInfoException();

        for (Iterator i = lFiles.iterator(); i.hasNext();) {
            File file = (File) i.next();
            // Parsing must follow collection, because collection fills defCompilerTree with File
            // entries that this loop swaps for parsed results.
            CompilerInfo compInfo = addCompilerData(file);
            // check to see if this conf file is one of the defaults; if so, replace the file
            // with its compiler info
            if (compInfo != null) {
                // A file may be the default for more than one directory key, so every key is
                // checked. Putting a new value under an existing key is not a structural change to
                // a HashMap, so the key iterator stays valid. A default whose file is invalid
                // stays a File.
                Iterator keyIt = defCompilerTree.keySet().iterator();
                while (keyIt.hasNext()) {
                    String key = (String) keyIt.next();
                    Object existing = defCompilerTree.get(key);
                    if (file.equals(existing)) {
                        defCompilerTree.put(key, compInfo);
                    }
                }
            }
        }

        // change the defines & includes lists to an array
        Iterator definesIt = defaultDefines.keySet().iterator();
        while (definesIt.hasNext()) {
            String sCompType = (String) definesIt.next();
            List lstDefines = (List) defaultDefines.get(sCompType);
            if (lstDefines != null) {
                defaultDefines.put(sCompType, lstDefines.toArray(new String[lstDefines.size()]));
            }
        }
        Iterator includesIt = defaultIncludes.keySet().iterator();
        while (includesIt.hasNext()) {
            String sCompType = (String) includesIt.next();
            List lstIncludes = (List) defaultIncludes.get(sCompType);
            if (lstIncludes != null) {
                defaultIncludes.put(sCompType, lstIncludes.toArray(new IPath[lstIncludes.size()]));
            }
        }

        // getCompInfoProvider overwrites this right after construction with the requested policy.
        fPolicyBestFit = true;
    }

    private void collectConfigFiles(File directory, List lFiles) throws CompInfoException {
        IPath thisDir = new Path(directory.getAbsolutePath());
        File defFile = new File(thisDir.append(DEF_FILE_NAME).toString());
        if (!defFile.exists())
            return;
        // For a root of /opt/host/etc/qcc, the directory /opt/host/etc/qcc/gcc/4.8 gives "gcc/4.8"
        // and the root itself gives "".
        String dirKey = thisDir.removeFirstSegments(compConfDir.segmentCount()).toString();

        String deviceId = thisDir.getDevice();

        // On platforms with a device part, such as a drive letter, the relative path can still
        // begin with it, so it is removed to keep keys in the same form getFullKey produces.
        if (deviceId != null && dirKey.startsWith(deviceId))
            dirKey = dirKey.substring(deviceId.length());

        String confFileName = null;
        if (defFile.exists()) {
            try {
                // look at the some of the default file's data, which might contain a reference to the compiler .conf file to use
                FileReader defFileReader = new FileReader(defFile);
                // Only the first read fills this buffer, so a reference longer than 100 characters
                // is cut off.
                char[] cBuffer = new char[100]; // we should NOT read in more than this; no def value references should ever this long
                int readLen;
                try {
                    // read returns -1 for an empty file; clamping to 0 turns that into an empty
                    // string that matches neither prefix.
                    readLen = Math.max(defFileReader.read(cBuffer), 0);
                } finally {
                    defFileReader.close();
                }
                // Trailing whitespace and newlines are dropped, so "CONF=gcc_ntox86\n" becomes the
                // file name "gcc_ntox86.conf".
                while (readLen > 0 && Character.isWhitespace(cBuffer[readLen - 1]))
                    readLen--;
                String s = new String(cBuffer, 0, readLen);
                if (s.startsWith(DIR)) {
                    // The subdirectory name is stored as a String, which getDefaultCompilerInfo
                    // follows by appending it to this directory's key.
                    defCompilerTree.put(dirKey, s.substring(DIR.length()));
                } else if (s.startsWith(CONF)) {
                    confFileName = s.substring(CONF.length()) + CONF_EXTENSION;
                }
            } catch (FileNotFoundException fe) {
                // this should NOT happen since we checked that this file existed
                fe.printStackTrace();
                return;
            } catch (IOException ioe) {
                // this also should NOT happen; if it does, we have a problem with the compiler installation
                ioe.printStackTrace();
                return;
            }
        } else {
            // look for a file with prefix "default_"
            File[] defCompilerFiles = new File(thisDir.toString()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(DEF_FILE_NAME + "_");
                }
            });
            if (defCompilerFiles != null) { // possible there are no other items in this directory
                if (defCompilerFiles.length != 1)
                    // Error: there is no default compiler or more than one
                    throw new CompInfoException(Messages.getString("CompilerInfoProvider.errDefComp"));
                try {
                    FileReader defFileReader = new FileReader(defCompilerFiles[0]);
                    char[] cName = new char[100]; // we should NOT read in more than this; no compiler base name references should ever be this long
                    int readLen;
                    try {
                        readLen = Math.max(defFileReader.read(cName), 0);
                    } finally {
                        defFileReader.close();
                    }
                    while (readLen > 0 && Character.isWhitespace(cName[readLen - 1]))
                        readLen--;
                    confFileName = new String(cName, 0, readLen) + CONF_EXTENSION;
                } catch (FileNotFoundException fe) {
                    // this should NOT happen since we checked that File existed; if it does, we have a problem with the compiler installation
                } catch (IOException e) {
                    // this also should NOT happen; if it does, we have a problem with the compiler installation
                    throw new CompInfoException(Messages.getString("CompilerInfoProvider.errIO"));
                }
            }
        }

        // Every .conf file in the directory is collected for parsing, not only the one named by
        // CONF=.
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(CONF_EXTENSION);
            }
        });

        if (files != null) {
            lFiles.addAll(Arrays.asList(files));
            // The named file is matched by exact, case-sensitive name among the files just listed;
            // when none matches, this directory gets no default entry.
            if (confFileName != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equals(confFileName)) {
                        defCompilerTree.put(dirKey, files[i]);
                        break;
                    }
                }
            }
        }

        // look at subfolders
        File[] dirs = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        // Recursion shares lFiles and defCompilerTree; each subdirectory is again skipped unless
        // it holds its own default file.
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                collectConfigFiles(dirs[i], lFiles);
            }
        }
    }

    /**
     * Parses one .conf file and returns its info. It returns null when the file cannot be read, has
     * no information block or the info is invalid.
     */
    protected CompilerInfo addCompilerData(File file) {
        // The provider is passed in so the info can refer back to it.
        CompilerInfo compInfo = new CompilerInfo(this);
        IPath relFilePath = new Path(file.getAbsolutePath()).removeFirstSegments(compConfDir.segmentCount());
        // The name is the file's base name without extension, so ".../gcc/4.8/gcc_ntox86.conf"
        // yields "gcc_ntox86".
        compInfo.fName = relFilePath.removeFileExtension().lastSegment();
        relFilePath = relFilePath.removeLastSegments(1);

        BufferedReader inData = null;
        try {
            FileReader configFile = new FileReader(file);
            inData = new BufferedReader(configFile);
            String line;
            // Lines before the exact start marker are skipped; reaching the end of the file
            // without it means the file has no information block and yields null.
            while ((line = inData.readLine()) != null) {
                if (INFO_BLOCK_START.equals(line))
                    break;
            }
            if (line == null) {
                return null;
            }
            // Only lines starting with '#' between the markers are read, each in the form "# KEY =
            // value"; a missing end marker just reads to the end of the file.
            while ((line = inData.readLine()) != null && !INFO_BLOCK_END.equals(line)) {
                if (!line.startsWith("#"))
                    continue;

                int nLen = line.length();
                int nKeyStart;

                /* skip the comment character and white space */
                for (nKeyStart = 1; nKeyStart < nLen; nKeyStart++)
                    if (whiteSpaceChars.indexOf(line.charAt(nKeyStart)) == -1)
                        break;

                if (nKeyStart == nLen)
                    continue;

                // scan all the other chars until an equal sign or white space
                int nSeparatorIndex;
                // The key ends at the first '=' or whitespace; a line such as "# COMPILER" with
                // nothing after the key is skipped.
                for (nSeparatorIndex = nKeyStart; nSeparatorIndex < nLen; nSeparatorIndex++) {
                    char currentChar = line.charAt(nSeparatorIndex);
                    if ((currentChar == '=') || (whiteSpaceChars.indexOf(currentChar) != -1))
                        break;
                }

                if (nSeparatorIndex == nLen)
                    continue;

                String key = line.substring(nKeyStart, nSeparatorIndex);
                boolean bHasEqual = false;
                int nValueStart;

                // Consumes any mix of whitespace and '=' signs. "#   COMPILER_VERSION = 4.8" gives
                // key "COMPILER_VERSION" and value "4.8", "# A =x=y" gives value "x=y", and "#
                // COMPILER gcc" is skipped because no '=' was seen.
                for (nValueStart = nSeparatorIndex; nValueStart < nLen; nValueStart++) {
                    char currentChar = line.charAt(nValueStart);

                    if (currentChar == '=')
                        bHasEqual = true;
                    else if (whiteSpaceChars.indexOf(currentChar) == -1)
                        break;
                }

                // A key with '=' but nothing after it, as in "# OS=", is skipped, so the value
                // below is never empty.
                if (!bHasEqual || nValueStart == nLen)
                    continue;

                String value = line.substring(nValueStart).trim();
                // One pair of enclosing double quotes is removed, so "\"Big Endian\"" is stored as
                // Big Endian.
                if ((value.charAt(0) == '\"') && (value.charAt(value.length() - 1) == '\"')) {
                    value = value.substring(1, value.length() - 1);
                }

                // Keys are compared ignoring case and any unknown key is ignored; a repeated key
                // keeps its last value.
                if (key.equalsIgnoreCase(INFO_COMPILER)) {
                    if (value.endsWith(SUFFIX))
                        value = value.substring(0, value.length() - SUFFIX.length());
                    compInfo.compilerID = value;
                } else if (key.equalsIgnoreCase(INFO_COMPILER_TEXT)) {
                    compInfo.compilerIDText = value;
                } else if (key.equalsIgnoreCase(INFO_VENDOR)) {
                    compInfo.vendor = value;
                } else if (key.equalsIgnoreCase(INFO_VERSION)) {
                    compInfo.version = value;
                } else if (key.equalsIgnoreCase(INFO_OS)) {
                    compInfo.os = value;
                } else if (key.equalsIgnoreCase(INFO_OS_TEXT)) {
                    compInfo.osText = value;
                } else if (key.equalsIgnoreCase(INFO_CPU)) {
                    compInfo.cpu = value;
                } else if (key.equalsIgnoreCase(INFO_CPU_TEXT)) {
                    compInfo.cpuText = value;
                } else if (key.equalsIgnoreCase(INFO_ENDIAN)) {
                    // Legacy endian values set both endian and variant here, so a VARIANT line
                    // must come after ENDIAN in the block to override that variant, and one before
                    // it is overwritten.
                    if (!handleOldStlyeEndianVariant(compInfo, value)) {
                        compInfo.endian = value;
                    }
                } else if (key.equalsIgnoreCase(INFO_ENDIAN_TEXT)) {
                    if (!handleOldStlyeEndianVariantText(compInfo, value)) {
                        compInfo.endianText = value;
                    }
                } else if (key.equalsIgnoreCase(INFO_LIBRARY)) {
                    compInfo.library = value;
                } else if (key.equalsIgnoreCase(INFO_LIBRARY_TEXT)) {
                    compInfo.libraryText = value;
                } else if (key.equalsIgnoreCase(INFO_LANGUAGE)) {
                    compInfo.language = value;
                } else if (key.equalsIgnoreCase(INFO_LANGUAGE_TEXT)) {
                    compInfo.languageText = value;
                } else if (key.equalsIgnoreCase(INFO_COMPILER_DEFINES)) {
                    // Tokens are split on whitespace; a token starting with '-' loses its first
                    // two characters, so "-D__QNX__" is stored as "__QNX__".
                    StringTokenizer st = new StringTokenizer(value);
                    compInfo.compilerDefs = new String[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreTokens()) {
                        String define = st.nextToken();
                        if (define.charAt(0) == '-') // if contains compiler command prefix, strip it since UI just needs the def name
                        {
                            define = define.substring(2);
                        }
                        compInfo.compilerDefs[i] = define;
                        ++i;
                    }
                } else if (key.equalsIgnoreCase(INFO_COMPILER_INCLUDES)) {
                    // Include paths are split on both ';' and ':', so "a;b:c" gives three entries.
                    StringTokenizer st = new StringTokenizer(value, ";:"); //$NON-NLS-1$
                    compInfo.compilerIncludes = new String[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreTokens()) {
                        compInfo.compilerIncludes[i] = st.nextToken();
                        ++i;
                    }
                } else if (key.equalsIgnoreCase(INFO_VARIANT)) {
                    // Both VARIANT and VARIANT_TEXT are comma lists, trimmed with empty items
                    // dropped.
                    compInfo.variant = parseCommaList(value);
                } else if (key.equalsIgnoreCase(INFO_VARIANT_TEXT)) {
                    compInfo.variantText = parseCommaList(value);
                }
            }
        } catch (FileNotFoundException fe) {
            // this should NOT happen since we checked that File existed; if it does, we have a problem with the compiler installation
        } catch (IOException e) {
            // this also should NOT happen; if it does, we have a problem with the compiler installation
            return null;
        } finally {
            if (inData != null) {
                try {
                    inData.close();
                } catch (IOException e) {
                    // nothing more to release
                }
            }
        }

        // An equal info already in the list, as decided by CompilerInfo's equals, is returned but
        // neither added again nor merged into the defaults.
        if (compInfo.isValid()) {
            if (!compilers.contains(compInfo)) {
                compilers.add(compInfo);
                addDefaults(compInfo);
            }
            return compInfo;
        } else {
            // An invalid file is only reported on standard output and otherwise ignored.
            System.out.println("Bad conf file: " + compInfo.getName()); //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Maps the legacy endian values "spe" and "v7" to an endian plus a variant.
     */
    private boolean handleOldStlyeEndianVariant(CompilerInfo info, String endian) {
        boolean result = false;

        if ("spe".equals(endian)) {
            result = true;
            info.endian = "be";
            info.variant = new String[] {endian};
        } else if ("v7".equals(endian)) {
            result = true;
            info.endian = "le";
            info.variant = new String[] {endian};
        }
        return result;
    }

    /**
     * The text counterpart: "Big Endian (SPE)" becomes endian text "Big Endian" with variant text
     * {"SPE"}; 6 and 5 are the lengths of " (SPE)" and " (v7)".
     */
    private boolean handleOldStlyeEndianVariantText(CompilerInfo info, String text) {
        boolean result = false;

        if (text.endsWith(" (SPE)")) {
            result = true;
            info.endianText = text.substring(0, text.length() - 6);
            info.variantText = new String[] {"SPE"};
        } else if (text.endsWith(" (v7)")) {
            result = true;
            info.endianText = text.substring(0, text.length() - 5);
            info.variantText = new String[] {"v7"};
        }
        return result;
    }

    /**
     * Splits on commas, trims each item and drops empty ones, so "a, ,b " gives {"a", "b"}.
     */
    private String[] parseCommaList(final String list) {
        StringTokenizer tokens = new StringTokenizer(list, ","); //$NON-NLS-1$
        List<String> result = new ArrayList<String>(tokens.countTokens());
        while (tokens.hasMoreTokens()) {
            String next = tokens.nextToken().trim();
            if (next.length() > 0) {
                result.add(next);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /*********************************
     * Methods to access compiler data
     *********************************/

    static private Map compInfoProviders = new HashMap();
    private Object fRequestor;

    /**
     * A failed construction throws before anything is put in the cache, so a later call tries to
     * read the files again.
     */
    static public ICompilerInfoProvider getCompInfoProvider(String hostDir, boolean policyBestFit) throws CompInfoException {
        // One provider is kept per hostDir string and best-fit policy. Two spellings of the same
        // directory give two providers, each reading the files again.
        Object cacheKey = Arrays.asList(hostDir, Boolean.valueOf(policyBestFit));
        ICompilerInfoProvider compInfoProvider = (ICompilerInfoProvider) compInfoProviders.get(cacheKey);
        if (compInfoProvider == null) {
            CompilerInfoProvider provider = new CompilerInfoProvider(hostDir);
            provider.fPolicyBestFit = policyBestFit;
            compInfoProvider = provider;
            compInfoProviders.put(cacheKey, compInfoProvider);
        }
        return compInfoProvider;
    }

    static public ICompilerInfoProvider getCompInfoProvider(String hostDir) throws CompInfoException {
        return getCompInfoProvider(hostDir, true);
    }

    /**
     * Returns a list of processor operating systems
     *
     * @return a string array representing a list of operating systems
     */
    @Override
    public String[] getOSs() {
        // "*" for both ID and version means no filtering, which is the only call whose result is
        // cached.
        return getOSs("*", "*");
    }

    @Override
    public String[] getOSs(String compID, String compVersion) {
        // The unfiltered list is computed on first use and kept; a filtered call computes its own.
        String[] result = OSs;
        // The result comes from a HashSet, so its order is unspecified and may differ between
        // calls.
        if (result == null || !"*".equals(compID) || !"*".equals(compVersion)) {
            HashSet table = new HashSet();
            for (Iterator i = compilers.iterator(); i.hasNext();) {
                ICompilerInfo compInfo = (ICompilerInfo) i.next();
                if (!compValid(compInfo, compID, compVersion))
                    continue;

                String key = compInfo.getOS();
                if (table.contains(key))
                    continue;
                table.add(key);
            }
            result = (String[]) table.toArray(new String[table.size()]);
            if ("*".equals(compID) && "*".equals(compVersion))
                OSs = result;
        }
        return result;
    }

    /**
     * Returns a list of processor architectures
     *
     * @return a string array representing a list of processor architectures
     */
    @Override
    public String[] getCPUs() {
        // Same wildcard convention and caching as getOSs.
        return getCPUs("*", "*");
    }

    @Override
    public String[] getCPUs(String compID, String compVersion) {
        // The unfiltered list is computed on first use and kept; a filtered call computes its own.
        String[] result = CPUs;
        if (result == null || !"*".equals(compID) || !"*".equals(compVersion)) {
            HashSet table = new HashSet();
            for (Iterator i = compilers.iterator(); i.hasNext();) {
                ICompilerInfo compInfo = (ICompilerInfo) i.next();
                if (!compValid(compInfo, compID, compVersion))
                    continue;

                String key = compInfo.getCPU();
                if (table.contains(key))
                    continue;
                table.add(key);
            }
            result = (String[]) table.toArray(new String[table.size()]);
            if ("*".equals(compID) && "*".equals(compVersion))
                CPUs = result;
        }
        return result;
    }

	@Override
	public String[] getEndians(String cpu) {
        return getEndians("*", "*", cpu);
	}

	@Override
	public String[] getEndians(String compID, String compVersion, String cpu) {
        HashSet table = new HashSet();
        for (Iterator i = compilers.iterator(); i.hasNext();) {
            ICompilerInfo compInfo = (ICompilerInfo) i.next();
            if (!compValid(compInfo, compID, compVersion))
                continue;
            if (!compInfo.getCPU().equals(cpu))
				continue;

            String key = compInfo.getEndian();
            if (table.contains(key))
                continue;
            table.add(key);
        }
        return (String[]) table.toArray(new String[table.size()]);
	}

    @Override
    public String[][] getVariants(String cpu) {
        return getVariants("*", "*", cpu);
    }

    @Override
    public String[][] getVariants(String compID, String compVersion, String cpu) {
        Set<String[]> result = new HashSet<String[]>();
        // Arrays compare by identity, so list views are used to drop variants with equal contents;
        // each kept array is cloned before it goes into the result, whose order is unspecified.
        Set<List<String>> seen = new HashSet<List<String>>();
        for (ICompilerInfo next : compilers) {
            if (compValid(next, compID, compVersion) && next.getCPU().equals(cpu)
                    && seen.add(Arrays.asList(next.getCPUVariant()))) {
                result.add(next.getCPUVariant().clone());
            }
        }

        return result.toArray(new String[result.size()][]);
    }

    /**
     * Returns a list of platforms
     *
     * @return a string array representing a list of platforms
     */
    @Override
    public String[] getPlatforms() {
        return getPlatforms("*", "*");
    }

    /**
     * Unlike the OS and CPU lists, platforms are gathered in a List, so they keep the order of the
     * compilers list; only the unfiltered result is cached.
     */
    @Override
    public String[] getPlatforms(String compID, String compVersion) {
        String[] result = platforms;
        if (result == null || !"*".equals(compID) || !"*".equals(compVersion)) {
            List table = new ArrayList();

            for (Iterator i = compilers.iterator(); i.hasNext();) {
                ICompilerInfo compInfo = (ICompilerInfo) i.next();
                if (!compValid(compInfo, compID, compVersion))
                    continue;

                String key = compInfo.getPlatform();
                if (table.contains(key))
                    continue;
                table.add(key);
            }
            result = (String[]) table.toArray(new String[table.size()]);
            if ("*".equals(compID) && "*".equals(compVersion))
                platforms = result;
        }
        return result;
    }

    /**
     * Returns a list of compiler IDs
     *
     * @return a string array representing a list of compilers
     */
    @Override
    public String[] getIDs() {
        if (IDs == null) {
            List table = new ArrayList();
            for (Iterator i = compilers.iterator(); i.hasNext();) {
                ICompilerInfo compInfo = (ICompilerInfo) i.next();
                String key = compInfo.getId();
                String version = compInfo.getVersion();
                if (version.length() > 0)
                    key += '/' + version;
                if (table.contains(key))
                    continue;
                table.add(key);
            }
            IDs = (String[]) table.toArray(new String[table.size()]);
        }
        return IDs;
    }

    /*************************************************
     * Methods to access info about CPP libraries
     *************************************************/

    @Override
    public String[] getCPPLibraries() {
        return getCPPLibraries("*", "*");
    }

    @Override
    public String[] getCPPLibraries(String compID, String compVersion) {
        List libs = new ArrayList();
        for (Iterator i = compilers.iterator(); i.hasNext();) {
            ICompilerInfo compInfo = (ICompilerInfo) i.next();
            if (!compValid(compInfo, compID, compVersion))
                continue;

            if (!compInfo.getLanguage().equals("c++"))
                continue;

            String lib = compInfo.getLibrary();
            if (!libs.contains(lib))
                libs.add(lib);
        }
        return (String[]) libs.toArray(new String[libs.size()]);
    }

    /*************************************************
     * Methods to access compiler data file collection
     *************************************************/

    @Override
    public ICompilerInfo getDefaultCompilerInfo() {
        return getDefaultCompilerInfo(null, null);
    }

    @Override
    public ICompilerInfo getDefaultCompilerInfo(String compilerID, String compilerVer) {
        String key = getFullKey(compilerID, compilerVer);
        Object entry = null;
        // follow DIR= references until a compiler entry is reached
        while ((entry = defCompilerTree.get(key)) instanceof String) {
            if (key.length() > 0)
                key += '/';
            key += (String) entry;
        }
        // A default whose conf file did not parse is still a File here and counts as none.
        return (entry instanceof ICompilerInfo) ? (ICompilerInfo) entry : null;
    }

    @Override
    public ICompilerInfo[] getCompilers() {
        return getCompilers("*", "*", "*");
    }

    /**
     * A null variant, empty ID and version and "*" library match every compiler that passes the
     * OS, CPU and endian filters.
     */
    public ICompilerInfo[] getCompilers(String os, String cpu, String endian) {
        return getCompilers(os, cpu, endian, null, "", "", "*");
    }

    @Override
	public ICompilerInfo[] getCompilers(String os, String cpu, String endian, String[] variant) {
		return getCompilers(os, cpu, endian, variant, "", "", "*");
	}

    @Override
    public ICompilerInfo[] getCompilers(String os, String cpu, String endian, String[] variant, String compID, String compVersion, String libID) {
        if (fPolicyBestFit)
            return getBestFitCompilers(os, cpu, endian, variant, compID, compVersion, libID);
        else
            return getCompilersInternal(os, cpu, endian, variant, compID, compVersion, libID);
    }

    /**
     * The third parameter, named variant, carries the endian. An empty compID also clears
     * compVersion, so a version alone never filters. A null libID keeps only language "c", "" is
     * compared as "_cpp", and "*" accepts any library.
     */
    private ICompilerInfo[] getCompilersInternal(String os, String cpu, String variant, String[] aVariants, String compID, String compVersion, String libID) {
        if (compID.length() == 0)
            compVersion = "";
        if (libID != null && libID.length() == 0)
            libID = "_cpp";
        List aCompilers = new ArrayList();
        for (Iterator i = compilers.iterator(); i.hasNext();) {
            ICompilerInfo compInfo = (ICompilerInfo) i.next();
            // A null, empty or "*" OS matches any compiler; a null CPU matches none, because only
            // "*" is a wildcard for it.
            if ((os != null && os.length() > 0 && !"*".equals(os)) && !compInfo.getOS().equals(os))
                continue;
            if (!"*".equals(cpu) && !compInfo.getCPU().equals(cpu))
                continue;
            // A compiler with an empty endian matches any requested endian.
            if (!("*".equals(variant) || compInfo.getEndian().length() == 0 || (compInfo.getEndian().equals(variant))))
                continue;

            // Variants must be equal arrays element by element unless the request is a wildcard.
            if (!(isWildcard(aVariants) || (Arrays.equals(compInfo.getCPUVariant(), aVariants))))
                continue;

            if (!(compID.length() == 0 || (compID.equals(compInfo.getId()))))
                continue;

            if (!(compVersion.length() == 0 || (compVersion.equals(compInfo.getVersion()))))
                continue;

            if (libID == null) {
                if (!compInfo.getLanguage().equals("c"))
                    continue;
            } else if (!("*".equals(libID)) && !compInfo.getLibrary().equals(libID))
                continue;

            aCompilers.add(compInfo);
        }
        return (ICompilerInfo[]) aCompilers.toArray(new ICompilerInfo[aCompilers.size()]);
    }

    /**
     * Only null or exactly {"*"} counts as a wildcard; an empty array does not, and then only a
     * compiler with an empty variant array matches.
     */
    private static boolean isWildcard(String[] compilerDetail) {
        if (compilerDetail != null && (compilerDetail.length != 1 || !("*".equals(compilerDetail[0])))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the compilers matching all the given criteria. If there are none, the search is repeated with the
     * default compiler's version, and then with the default compiler's version and library.
     */
    @Override
    public ICompilerInfo[] getBestFitCompilers(String os, String cpu, String endian, String[] variant, String compId, String compVersion, String libId) {
    	 ICompilerInfo[] compilerInfos = getCompilersInternal(os, cpu, endian, variant, compId,
    			 compVersion, libId);
    	 if (compilerInfos.length > 0) {
    		 return compilerInfos;
    	 }

    	 // Try the default compiler's version
    	 ICompilerInfo defaultCompilerInfo = getDefaultCompilerInfo();
    	 // Without a default compiler there is nothing to fall back to, and the empty first result
    	 // is returned.
    	 if (defaultCompilerInfo == null)
    		 return compilerInfos;
    	 compilerInfos = getCompilersInternal(os, cpu, endian, variant, compId, defaultCompilerInfo.getVersion(), libId);
         if (compilerInfos.length > 0) {
        	 return compilerInfos;
         }

         // Try the default compiler's version and library
         compilerInfos = getCompilersInternal(os, cpu, endian, variant, compId, defaultCompilerInfo.getVersion(), defaultCompilerInfo.getLibrary());
         if (compilerInfos.length > 0) {
        	 return compilerInfos;
         }

         // OK, they asked for something we don't have.
    	 return compilerInfos;
    }

    @Override
    public ICompilerInfo[] getCPPCompilers(String lib) {
        return getCPPCompilers("*", "*", lib);
    }

    @Override
    public ICompilerInfo[] getCPPCompilers(String compID, String compVersion, String lib) {
        List cppComps = new ArrayList();

        for (Iterator i = compilers.iterator(); i.hasNext();) {
            ICompilerInfo compInfo = (ICompilerInfo) i.next();

            if (!compValid(compInfo, compID, compVersion))
                continue;

            if (!(compInfo.getLanguage().equals("c++")))
                continue;

            if (!(lib.length() == 0 || (compInfo.getLibrary().equals(lib))))
                continue;

            cppComps.add(compInfo);
        }
        return (ICompilerInfo[]) cppComps.toArray(new ICompilerInfo[cppComps.size()]);
    }

    public boolean doesCompilerExist(String os, String cpu, String endian) {
        // A null variant acts as a wildcard here.
        return doesCompilerExist(os, cpu, endian, null);
    }

    @Override
    public boolean doesCompilerExist(String os, String cpu, String endian, String[] variant) {
        boolean result = false;

        for (ICompilerInfo next : compilers) {
            if (!(isWildcard(os) || os.equals(next.getOS()))) {
                continue;
            }

            if (!(isWildcard(cpu) || cpu.equals(next.getCPU()))) {
                continue;
            }

            if (!(isWildcard(endian) || endian.equals(next.getEndian()))) {
                continue;
            }

            if (!(isWildcard(variant) || (Arrays.equals(variant, next.getCPUVariant())))) {
                continue;
            }

            result = true;
            break;
        }
        return result;
    }

    /**
     * Only null or "*" counts as a wildcard for a single value.
     */
    private static boolean isWildcard(String compilerDetail) {
        if (compilerDetail != null && (!"*".equals(compilerDetail))) {
            return false;
        }
        return true;
    }

    protected IPath getCompConfDir() {
        return compConfDir;
    }

    @Override
    public IPath[] getDefaultIncludePath(String compilerID, String compilerVer) {
        String key = getFullKey(compilerID, compilerVer);
        IPath[] aIncludes = (IPath[]) defaultIncludes.get(key);
        if (aIncludes == null) {
            aIncludes = new IPath[0];
        }
        return aIncludes;
    }

    @Override
    public String[] getDefaultInternalDefines(String compilerID, String compilerVer) {
        String key = getFullKey(compilerID, compilerVer);
        String[] asDefines = (String[]) defaultDefines.get(key);
        if (asDefines == null) {
            asDefines = new String[0];
        }
        return asDefines;
    }

    /**
     * ("gcc", "4.8") gives "gcc/4.8", ("gcc", "") gives "gcc", and (null, "4.8") gives "", so a
     * version is only used together with an ID.
     */
    private static String getFullKey(String compilerID, String compilerVer) {
        if (compilerID == null)
            compilerID = "";
        if (compilerVer == null)
            compilerVer = "";

        if (compilerVer.length() > 0 && compilerID.length() > 0) {
            return compilerID + '/' + compilerVer;
        } else
            return compilerID;
    }

    /**
     * Must run while the defaults maps still hold Lists, that is, during construction before they
     * are converted to arrays.
     */
    private void addDefaults(ICompilerInfo compInfo) {
        // Entries are grouped by the lookup key, "id/version" or "id" without a version, so
        // compilers sharing an ID and version pool their includes and defines. Each item is kept
        // once, in first-seen order.
        String sCompType = getFullKey(compInfo.getId(), compInfo.getVersion());
        List lstDefines = (List) defaultDefines.get(sCompType);
        if (lstDefines == null)
            defaultDefines.put(sCompType, lstDefines = new ArrayList());

        List lstIncludes = (List) defaultIncludes.get(sCompType);
        if (lstIncludes == null)
            defaultIncludes.put(sCompType, lstIncludes = new ArrayList());

        String[] saIncludes = compInfo.getIncludes();
        for (int i = 0; i < saIncludes.length; i++) {
            IPath path = new Path(saIncludes[i]);
            // Paths are compared as IPath values, so the same include listed by two compilers of
            // one ID and version is kept once.
            if (!lstIncludes.contains(path))
                lstIncludes.add(path);
        }
        String[] saDefines = compInfo.getDefines();
        for (int i = 0; i < saDefines.length; i++) {
            if (!lstDefines.contains(saDefines[i]))
                lstDefines.add(saDefines[i]);
        }
    }

    /**
     * Checks whether the compiler matches the given ID and version ("*" matches any)
     *
     * @return true if the compiler matches
     */
    private static boolean compValid(ICompilerInfo compInfo, String compID, String compVersion) {
        boolean bRC = true;
        if (!("*".equals(compID)) && !compInfo.getId().equals(compID)) {
            bRC = false;
        } else if (!("*".equals(compVersion)) && !compInfo.getVersion().equals(compVersion)) {
            bRC = false;
        }
        return bRC;
    }

    @Override
    public String[][] getAvailableCompilerTypes(String[] checkPlatforms) {
        // create and fill the structure that will be returned
        Map mCompTypes = new HashMap();
        // Work is done once per ID and version pair; a pair that fails the check is not stored, so
        // later compilers with the same pair repeat the same check with the same result.
        for (int i = 0; i < compilers.size(); i++) {
            ICompilerInfo compilerInfo = compilers.get(i);
            String sID = compilerInfo.getId();
            String sVersion = compilerInfo.getVersion();
            String sKey = sID + '/' + sVersion;
            if (!mCompTypes.containsKey(sKey)) {
                // create the key for this entry
                boolean bValid = false;

                // check for wild-cards first
                if (checkPlatforms.length == 1 && "*".equals(checkPlatforms[0])) {
                    bValid = true;
                } else {
                    // go through each platform to see if there is a match
                    bValid = true;
                    // A pair is kept only if every requested platform is offered by some compiler
                    // with that ID and version. With compilers of one pair on platforms p1 and p2,
                    // {"p1", "p2"} keeps the pair and {"p1", "p3"} drops it.
                    for (int j = 0; j < checkPlatforms.length && bValid; j++) {
                        bValid = false;
                        for (int k = 0; k < compilers.size(); k++) {
                            ICompilerInfo otherCompilerInfo = compilers.get(k);
                            if (sID.equals(otherCompilerInfo.getId()) && sVersion.equals(otherCompilerInfo.getVersion())) {
                                // if both key entries match and the platform matches, go to the next platform
                                if (checkPlatforms[j].equals(otherCompilerInfo.getPlatform())) {
                                    bValid = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // if there is a valid combination, add this ID and version to the structure to be returned
                if (bValid) {
                    mCompTypes.put(sKey, compilerInfo.getIdText() + " (" + compilerInfo.getVersion() + ')');
                }
            }
        }

        String[][] aCompTypes = new String[mCompTypes.size()][2];
        int i = 0;
        for (Iterator iterator = mCompTypes.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            aCompTypes[i][0] = key;
            aCompTypes[i][1] = (String) mCompTypes.get(key);
            ++i;
        }

        return aCompTypes;
    }

	/**
	 * Replaces "ppcspe" by "ppcbe-spe" in the given String, wherever "ppcspe" is not directly preceded or followed
	 * by a letter (e.g. "ppcspeToi" is unchanged).
	 */
    public static String handleLegacyPlatformIDs(final String s) {
		// An underscore, digit or hyphen does not block the match, so "ppcspe_g" becomes
		// "ppcbe-spe_g", while "xppcspe" stays unchanged.
		return PPCSPE.matcher(s).replaceAll(PPCBE_SPE);
	}
}
