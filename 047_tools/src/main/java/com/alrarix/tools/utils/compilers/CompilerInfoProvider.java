/*
 * Loads compiler descriptions from the .conf files under a host directory's etc/qcc tree and
 * answers queries about them. The constructor first walks the tree depth-first. It gathers every
 * .conf file and records each directory's default choice. It then parses each file's information
 * block into a CompilerInfo, keeps the distinct valid ones in load order, and merges their defines
 * and include paths per "id/version" key. Per-directory defaults form chains of directory keys
 * that end in a CompilerInfo, and getDefaultCompilerInfo follows them. Query methods filter the
 * loaded list by ID, version, OS, CPU, endian, language or library, mostly with "*" as the
 * wildcard.
 */
package com.alrarix.tools.utils.compilers;

import com.alrarix.tools.utils.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.internal.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CompilerInfoProvider implements ICompilerInfoProvider {
	private static final String CONF_EXTENSION = ".conf"; //$NON-NLS-1$
	private static final String DEF_FILE_NAME = "default"; //$NON-NLS-1$
	
	/**
	 * Stripped from the end of a COMPILER value, so an ID ending in it is stored without it.
	 */
	private static final String SUFFIX = "_qcc"; //$NON-NLS-1$
	
	/**
	 * Both markers must equal a whole line exactly; only '#' lines between them are parsed as
	 * KEY=value pairs.
	 */
	private static final String INFO_BLOCK_START = "# %START_INFORMATION_BLOCK%"; //$NON-NLS-1$
	private static final String INFO_BLOCK_END = "# %END_INFORMATION_BLOCK%"; //$NON-NLS-1$
	private static final String INFO_COMPILER = "COMPILER"; //$NON-NLS-1$
	private static final String INFO_COMPILER_DRIVER = "COMPILER_DRIVER"; //$NON-NLS-1$
	private static final String INFO_COMPILER_TEXT = "COMPILER_TEXT"; //$NON-NLS-1$
	private static final String INFO_VENDOR = "COMPILER_VENDOR"; //$NON-NLS-1$
	private static final String INFO_VERSION = "COMPILER_VERSION"; //$NON-NLS-1$
	private static final String INFO_OS = "OS"; //$NON-NLS-1$
	private static final String INFO_OS_TEXT = "OS_TEXT"; //$NON-NLS-1$
	private static final String INFO_CPU = "CPU"; //$NON-NLS-1$
	private static final String INFO_CPU_TEXT = "CPU_TEXT"; //$NON-NLS-1$
	private static final String INFO_ENDIAN = "ENDIAN"; //$NON-NLS-1$
	private static final String INFO_ENDIAN_TEXT = "ENDIAN_TEXT"; //$NON-NLS-1$
	private static final String INFO_LANGUAGE = "LANGUAGE"; //$NON-NLS-1$
	private static final String INFO_LANGUAGE_TEXT = "LANGUAGE_TEXT"; //$NON-NLS-1$
	private static final String INFO_LIBRARY = "LIBRARY"; //$NON-NLS-1$
	private static final String INFO_LIBRARY_TEXT = "LIBRARY_TEXT"; //$NON-NLS-1$
	private static final String INFO_COMPILER_DEFINES = "COMPILER_DEFINES"; //$NON-NLS-1$
	private static final String INFO_COMPILER_INCLUDES = "COMPILER_INCLUDES"; //$NON-NLS-1$

    /**
     * Prefixes recognised at the start of a directory's "default" file: DIR= links to a
     * subdirectory key, CONF= names a .conf file in the same directory.
     */
    private static final String DIR = "DIR="; //$NON-NLS-1$
	private static final String CONF = "CONF="; //$NON-NLS-1$
    /**
     * Characters treated as blanks around keys, '=' and values in an information line.
     */
    private static final String whiteSpaceChars = " \t\r\n\f"; //$NON-NLS-1$
	
    /**
     * CompilerInfo objects in the order their files were parsed; every query scans this list.
     */
    private Vector compilers = new Vector();
	
    /**
     * Maps a directory key relative to compConfDir to a String (a DIR= link), to a File (only
     * during construction), or to the CompilerInfo chosen as that directory's default.
     */
    private Map defCompilerTree;
	
	private String[] OSs;
	private String[] CPUs;
    private String[] platforms;
	private String[] IDs;
    
	/**
	 * Keyed by getFullKey of id and version; it holds Lists while files are parsed and String[]
	 * after the constructor converts them.
	 */
	Map defaultDefines = new HashMap();
	/**
	 * Same keys as defaultDefines; it holds Lists of IPath while parsing and IPath[] after
	 * construction.
	 */
	Map defaultIncludes = new HashMap();
	
	/**
	 * The hostDir/etc/qcc path; its segment count is removed from file paths to form relative
	 * directory keys.
	 */
	private IPath compConfDir;
    
	/**
	 * Builds the whole model eagerly. For example, hostDir "/opt/h" reads /opt/h/etc/qcc and
	 * below. It throws CompInfoException when no .conf file is found there, and it passes on the
	 * one thrown by collectConfigFiles.
	 */
	protected CompilerInfoProvider(String hostDir) throws CompInfoException {
		defCompilerTree = new HashMap();
		compConfDir = new Path(hostDir).append("/etc/qcc"); //$NON-NLS-1$
		File dir = new File(compConfDir.toOSString());
		
		List confFiles = new ArrayList();
		
		collectConfigFiles(dir, confFiles);
		
		if (confFiles.size() == 0) {
			throw new CompInfoException();
		}
		
		for (Iterator fileIter = confFiles.iterator(); fileIter.hasNext();) {
			File file = (File)fileIter.next();
			// addCompilerData appends at most one compiler, at the end of the Vector, so a larger
			// size means the last element came from this file.
			int countBefore = compilers.size();
			addCompilerData(file);
			
			// while parsing a configuration file above 
			// in addCompilerData() we may define a 
			// DEFAULT compiler for a specific directory
			// in that case we create a mapping like
			// dir -> file but want it to be dir -> compilerInfo
			// so we need to convert every mapping that uses
			// .conf file as value to a mapping containing the 
			// compilerInfo object corresponding to that .conf file
			for (Iterator keyIter = defCompilerTree.keySet().iterator(); keyIter.hasNext();) {
				String key = (String)keyIter.next();
				Object node = defCompilerTree.get(key);
				// Only File values can match. String links from DIR= lines stay as they are, and a
				// default file that produced no compiler loses its mapping, so the chain ends in
				// null.
				if (file.equals(node)) {
					if (compilers.size() > countBefore)
						defCompilerTree.put(key, compilers.get(compilers.size() - 1));
					else
						keyIter.remove();
				}
			}
		}
		
		// Replacing values under existing keys is not a structural change, so the key iterator
		// stays usable. The getDefault... lookups cast to arrays, so this conversion has to finish
		// before they are called.
		for (Iterator definesIter = defaultDefines.keySet().iterator(); definesIter.hasNext();) {
			String compType = (String)definesIter.next();
			List defines = (List)defaultDefines.get(compType);
			if (defines != null) {
				defaultDefines.put(compType, defines.toArray(new String[defines.size()]));
			} 
		}
		
		// Same conversion for include paths, into IPath[] this time.
		for (Iterator includesIter = defaultIncludes.keySet().iterator(); includesIter.hasNext();) {
			String compType = (String)includesIter.next();
			List includes = (List)defaultIncludes.get(compType);
			if (includes != null) {
				defaultIncludes.put(compType, includes.toArray(new IPath[includes.size()]));
			} 
		}
	}

	/**
	 * Recursively collects configuration files into confFiles
	 * also populates defCompilerTree map with values of DIR
	 */
	private void collectConfigFiles(File directory, final List confFiles) throws CompInfoException {
		
		IPath thisDir = new Path(directory.getAbsolutePath());
		File defFile = new File(thisDir.append(DEF_FILE_NAME).toString());
		// For compConfDir /h/etc/qcc and directory /h/etc/qcc/x/y, the key is "x/y", and the root
		// itself gives "". Eclipse paths keep the device after removeFirstSegments, so a leading
		// device such as "C:" is cut off to match the keys built elsewhere.
		String dirKey = thisDir.removeFirstSegments(compConfDir.segmentCount()).toString();
		String deviceId = thisDir.getDevice();
		if (deviceId != null && dirKey.startsWith(deviceId))
			dirKey = dirKey.substring(deviceId.length());

		String confFileName = null;
		
		if (defFile.exists()) {
			try {
				FileReader defFileReader = new FileReader(defFile);
				char[] buffer = new char[100];
				int readLen;
				try {
					// A single read of at most 100 characters; end of file (-1) becomes 0, which
					// yields an empty string that matches neither prefix.
					readLen = Math.max(defFileReader.read(buffer), 0);
				} finally {
					defFileReader.close();
				}
				while(readLen > 0 && Character.isWhitespace(buffer[readLen - 1])) {
					readLen--;
				}
				
				String firstLine = new String(buffer, 0, readLen);
				
				// Example: "CONF=abc" makes confFileName "abc.conf", and "DIR=abc" links this key
				// to the child key "abc". Any other content is ignored.
				if (firstLine.startsWith(DIR)) {
					defCompilerTree.put(dirKey, firstLine.substring(DIR.length()));
				} else if (firstLine.startsWith(CONF)) {
					confFileName = firstLine.substring(CONF.length()) + CONF_EXTENSION;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File dir = new File(thisDir.toString());
			// Without a "default" file the directory must hold exactly one file whose name starts
			// with "default_". Zero or several such files throw. A null listing, which happens
			// when the directory cannot be listed, skips the check.
			File[] defCompilerFiles = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					String defStr = new StringBuffer(DEF_FILE_NAME).append('_').toString(); 
					return name.startsWith(defStr);
				}
			});
			
			if (defCompilerFiles != null) {
				if (defCompilerFiles.length != 1)
					throw new CompInfoException(Messages.getString("CompilerInfoProvider.errDefComp")); //$NON-NLS-1$
				
				try {
					FileReader defFileReader = new FileReader(defCompilerFiles[0]);
					char[] nameBuffer = new char[100];
					int readLen;
					try {
						readLen = Math.max(defFileReader.read(nameBuffer), 0);
					} finally {
						defFileReader.close();
					}
					while(readLen > 0 && Character.isWhitespace(nameBuffer[readLen - 1])) {
						readLen--;
					}
								
					// The trimmed contents of that file are the .conf base name, as with CONF=
					// above.
					confFileName = new String(nameBuffer, 0, readLen) + CONF_EXTENSION;
				} catch (FileNotFoundException e) {
					// File doesn't exist
				} catch (IOException e1) {
					throw new CompInfoException(new StringBuffer(Messages.getString("CompilerInfoProvider.errIO")) //$NON-NLS-1$
							.append(e1.getMessage()).toString());
				}
			}
		}
		
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(CONF_EXTENSION);
			}
		});
		
		if (files != null) {
			// This directory's .conf files are added before recursing, so parsing runs depth-first
			// with parents first; the order inside one directory follows File.listFiles, which is
			// unspecified.
			confFiles.addAll(Arrays.asList(files));
			if (confFileName != null) {
				for (int i = 0; i < files.length; i++) {
					// A default name with no matching .conf file here records no mapping.
					if (files[i].getName().equals(confFileName)) {
						defCompilerTree.put(dirKey, files[i]);
						break;
					}
				}
			}
		}
		
		File[] subDirs = directory.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});

		if (subDirs != null) {
			for (int i=0; i < subDirs.length; i++) {
				collectConfigFiles(subDirs[i], confFiles);
			}
		}
	}

	/**
	 * Parses one .conf file. The CompilerInfo is appended and its defaults are merged only if it
	 * is valid, was read without IOException and is not already present. Because addDefaults casts
	 * map values to List, this must run before the constructor turns them into arrays.
	 */
	protected void addCompilerData(File file) {
		CompilerInfo compInfo = new CompilerInfo(this);
		IPath relFilePath = new Path(file.getAbsolutePath()).removeFirstSegments(compConfDir.segmentCount());
		// fName is the file's base name, e.g. ".../qcc/x/abc.conf" gives "abc".
		compInfo.fName = relFilePath.removeFileExtension().lastSegment();
		relFilePath = relFilePath.removeLastSegments(1);

		BufferedReader inData = null;
		boolean readFailed = false;
		try {
			FileReader configFile = new FileReader(file);
			inData = new BufferedReader(configFile);
			String line;
			
			// skip all lines up to INFO_BLOCK_START
			while ((line = inData.readLine()) != null){
				if (INFO_BLOCK_START.equals(line)){
					break;
				}
			}

			// Returning here still runs the finally block, so a file without the start marker is
			// judged by isValid on an empty CompilerInfo.
			if (line == null) {
				return;
			}

			// Stops at the end marker or at end of file; lines not starting with '#' inside the
			// block are ignored.
			while ((line = (String) inData.readLine()) != null &&
					!INFO_BLOCK_END.equals(line)) {
				if (line.startsWith("#")) //$NON-NLS-1$
				{
					int startKey, endKey, startValue, pos, lineLength;
					
					// Position 1 skips the '#'. For "# CPU = x" the key spans "CPU", the scan
					// passes " = ", and the value starts at "x".
					pos = 1;
					lineLength = line.length();

					// skip leading whitespace characters
					for (; pos < lineLength; pos++) {
						char currentChar = line.charAt(pos);
						if (whiteSpaceChars.indexOf(currentChar) == -1)
							break;
					}
					if (pos == lineLength) {
						continue;
					}
					startKey = pos;
					
					// looking for trailing whitespace characters or equal sign
					for (; pos < lineLength; pos++) {
						char currentChar = line.charAt(pos);
						if (currentChar == '=' ||
								whiteSpaceChars.indexOf(currentChar) != -1) {
							break;
						}
					}
					// A key running to the end of the line has no '=' or value and is skipped.
					if (pos == lineLength) {
						continue;
					}
					endKey = pos;

					// looking for leading whitespace characters and equal sign after key name
					boolean foundEqual = false;
					for (; pos < lineLength; pos++) {
						char currentChar = line.charAt(pos);
						if (currentChar == '=') {
							foundEqual = true;
						} else if(whiteSpaceChars.indexOf(currentChar)==-1) {
							break;
						}
					}
					// Lines with no '=' after the key, or with nothing after it, are skipped, so
					// startValue always points at a non-blank character.
					if (!foundEqual  || pos == lineLength) {
						continue;
					}
					startValue = pos;
					
					String key, value;
					key = line.substring(startKey, endKey);
					
					value = line.substring(startValue).trim();
					// One pair of surrounding double quotes is removed, e.g. "\"A B\"" becomes "A
					// B"; a lone quote is kept.
					if (value.charAt(0) == '\"' && value.charAt(value.length() - 1) == '\"')
						value = value.substring(1, value.length() - 1);
					
					// Keys match case-insensitively and unknown keys are ignored; a key repeated
					// in the block overwrites the earlier value.
					if (key.equalsIgnoreCase(INFO_COMPILER)) {
						// Example: "abc_qcc" is stored as ID "abc".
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
						compInfo.endian = value;
					} else if (key.equalsIgnoreCase(INFO_ENDIAN_TEXT)) {
						compInfo.endianText = value;
					} else if (key.equalsIgnoreCase(INFO_LIBRARY)) {
						compInfo.library = value;
					} else if (key.equalsIgnoreCase(INFO_LIBRARY_TEXT)) {
						compInfo.libraryText = value;
					} else if (key.equalsIgnoreCase(INFO_LANGUAGE)) {
						compInfo.language = value;
					} else if (key.equalsIgnoreCase(INFO_LANGUAGE_TEXT)) {
						compInfo.languageText = value;
					} else if (key.equalsIgnoreCase(INFO_COMPILER_DEFINES)) {
						// Whitespace-separated tokens; one starting with '-' loses its first two
						// characters, so "-DFOO" becomes "FOO", while "BAR" is kept whole.
						StringTokenizer st = new StringTokenizer(value);
						compInfo.compilerDefs = new String[st.countTokens()];
						int index = 0;
						while (st.hasMoreTokens()) {
							String define = st.nextToken();
							if (define.charAt(0) == '-')
								define = define.substring(2);
							compInfo.compilerDefs[index] = define;
							index++;
						}
					} else if (key.equalsIgnoreCase(INFO_COMPILER_INCLUDES)) {
						// Include paths are split on both ';' and ':', so "/a:/b;/c" gives three
						// entries.
						StringTokenizer st = new StringTokenizer(value, ";:"); //$NON-NLS-1$
						compInfo.compilerIncludes = new String[st.countTokens()];
						int index = 0;
						while (st.hasMoreTokens()) {
							compInfo.compilerIncludes[index] = st.nextToken();
							index++;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// whatever was read so far is still checked below
		} catch (IOException e) {
			// a file whose reading failed is not added below
			readFailed = true;
		} finally {
			if (inData != null) {
				try {
					inData.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
			// The finally block also runs after an IOException, but a file whose reading failed
			// is not added. Duplicates are judged by CompilerInfo.equals, and only new entries
			// contribute defaults.
			if (!readFailed && compInfo.isValid()) {
				if (!compilers.contains(compInfo)) {
					compilers.add(compInfo);
					addDefaults(compInfo);
				}
			} else {
				System.out.println(new StringBuffer("Bad conf file: ").append(compInfo.getName()).toString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * One provider per distinct hostDir string, kept for the life of the class.
	 */
	private static Map compInfoProviders = new HashMap();
	
	/**
	 * A constructor that throws caches nothing, so a later call with the same hostDir tries to
	 * load again.
	 */
	public static ICompilerInfoProvider getCompInfoProvider(String hostDir) throws CompInfoException {
		ICompilerInfoProvider compInfoProvider = (ICompilerInfoProvider) compInfoProviders.get(hostDir);
		if (compInfoProvider == null) {
			compInfoProvider = new CompilerInfoProvider(hostDir);
			compInfoProviders.put(hostDir, compInfoProvider);
		}
		return compInfoProvider;
	}

	public String[] getOSs() {
		return getOSs("*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String[] getOSs(String compID, String compVersion) {
		// The unfiltered array is computed once and kept, while a filtered call computes its own
		// array. CPUs and platforms behave the same way, and IDs is computed once.
		String[] result = OSs;
		// The scan runs when nothing is cached yet or when either filter is not "*". Only a
		// "*","*" result is stored in OSs.
		if (result == null || !"*".equals(compID) || !"*".equals(compVersion)) { //$NON-NLS-1$ //$NON-NLS-2$
			HashSet table = new HashSet();
			for (Iterator i = compilers.iterator(); i.hasNext();) {
				ICompilerInfo compInfo = (ICompilerInfo) i.next();
				if (!compValid(compInfo, compID, compVersion))
					continue;
				if (!table.contains(compInfo.getOS()))
					table.add(compInfo.getOS());
			}
			// Built from a HashSet, so the order of the returned names is unspecified.
			result = (String[]) table.toArray(new String[table.size()]);
			if ("*".equals(compID) && "*".equals(compVersion)) //$NON-NLS-1$ //$NON-NLS-2$
				OSs = result;
		}
		return result;
	}

	public String[] getCPUs() {
		return getCPUs("*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String[] getCPUs(String compID, String compVersion) {
		String[] result = CPUs;
		if (result == null || !"*".equals(compID) || !"*".equals(compVersion)) { //$NON-NLS-1$ //$NON-NLS-2$
			HashSet table = new HashSet();
			for (Iterator i = compilers.iterator(); i.hasNext();) {
				ICompilerInfo compInfo = (ICompilerInfo) i.next();
				if (!compValid(compInfo, compID, compVersion))
					continue;
				if (!table.contains(compInfo.getCPU()))
					table.add(compInfo.getCPU());
			}
			result = (String[]) table.toArray(new String[table.size()]);
			if ("*".equals(compID) && "*".equals(compVersion)) //$NON-NLS-1$ //$NON-NLS-2$
				CPUs = result;
		}
		return result;
	}

	public String[] getEndians(String cpu) {
		return getEndians("*", "*", cpu); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Not cached; it collects the distinct endian values of the compilers whose CPU equals cpu
	 * exactly and that pass the ID and version filters.
	 */
	public String[] getEndians(String compID, String compVersion, String cpu) {
		HashSet table = new HashSet();
		for (Iterator i = compilers.iterator(); i.hasNext();) {
			ICompilerInfo compInfo = (ICompilerInfo) i.next();
			if (!compValid(compInfo, compID, compVersion))
				continue;
			if (compInfo.getCPU().equals(cpu)
					&& !table.contains(compInfo.getEndian()))
				table.add(compInfo.getEndian());
		}
		return (String[]) table.toArray(new String[table.size()]);
	}

    public String[] getPlatforms() {
        return getPlatforms("*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Uses a List instead of a set, so platforms keep the order in which compilers first list
     * them.
     */
    public String[] getPlatforms(String compID, String compVersion) {
		String[] result = platforms;
		if (result == null || !"*".equals(compID) || !"*".equals(compVersion)) { //$NON-NLS-1$ //$NON-NLS-2$
			List table = new ArrayList();
			for (Iterator i = compilers.iterator(); i.hasNext();) {
	            ICompilerInfo compInfo = (ICompilerInfo) i.next();
	            if (!compValid(compInfo, compID, compVersion))
	            	continue;
                
	            String key = compInfo.getPlatform();
                if (!table.contains(key)) {
                    table.add(key);
                }
            }
            result = (String[])table.toArray(new String[table.size()]);
            if ("*".equals(compID) && "*".equals(compVersion)) //$NON-NLS-1$ //$NON-NLS-2$
                platforms = result;
        }
		return result;
	}
    
	/**
	 * Computed once from all compilers, ignoring any filter. Each entry is "id/version", or just
	 * "id" when the version is empty, without duplicates and in load order.
	 */
	public String[] getIDs() {
        if (IDs == null) {
            List table = new ArrayList();
            for (Iterator i = compilers.iterator(); i.hasNext();) {
                ICompilerInfo compInfo = (ICompilerInfo) i.next();
                String key = compInfo.getId();
                String version = compInfo.getVersion();
                if (version.length() > 0)
                    key = new StringBuffer(key).append('/').append(version).toString();
                if (!table.contains(key)) {
                    table.add(key);
                }
            }
            IDs = (String[])table.toArray(new String[table.size()]);
        }	    
		return IDs;
	}

    public String[] getCPPLibraries() {
        return getCPPLibraries("*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Only compilers whose language is exactly "c++" count; their libraries are listed once each,
     * in load order.
     */
    public String[] getCPPLibraries(String compID, String compVersion) {
	    List libs = new ArrayList();
        for (Iterator i = compilers.iterator(); i.hasNext();) {
            ICompilerInfo compInfo = (ICompilerInfo) i.next();
            if (!compValid(compInfo, compID, compVersion))
            	continue;
            if (compInfo.getLanguage().equals("c++")) {//$NON-NLS-1$
                String lib = compInfo.getLibrary();
                if (!libs.contains(lib))
                    libs.add(lib);
            }
        }
	    return (String[])libs.toArray(new String[libs.size()]);		
	}

	public ICompilerInfo getDefaultCompilerInfo() {
		return getDefaultCompilerInfo(null, null);
    }
    
    /**
     * Follows the chain of String links. With defCompilerTree {"" -> "a", "a" -> "b", "a/b" ->
     * info}, null arguments give key "", then "a", then "a/b", and info is returned. A missing key
     * yields null.
     */
    public ICompilerInfo getDefaultCompilerInfo(String compilerID, String compilerVer) {
        String key = getFullKey(compilerID, compilerVer);
        Object node = null;
        while (( node = defCompilerTree.get(key)) instanceof String) {
            // No slash is added after the empty root key, so the root's link becomes a top-level
            // key.
            if (key.length() > 0)
                key = new StringBuffer(key).append('/').toString();
            key = key + (String)node;
        }

        return (ICompilerInfo)node;
    }

	public ICompilerInfo[] getCompilers() {
		return getCompilers("*", "*", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public ICompilerInfo[] getCompilers(String os, String cpu, String endian) {
        // Empty ID and version mean no filter there, and "*" as library accepts any library.
        return getCompilers(os, cpu, endian, "", "", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }
        
	public ICompilerInfo[] getCompilers(String os, String cpu, String endian, String compID, String compVersion, String libID) {
		Assert.isNotNull(compID);
		Assert.isNotNull(compVersion);
        // An empty ID disables the version filter as well.
        if (compID.length() == 0)
            compVersion = ""; //$NON-NLS-1$
        // An empty library ID is read as "_cpp". A null library ID instead selects only compilers
        // whose language is exactly "c".
        if (libID != null && libID.length() == 0)
            libID = "_cpp"; //$NON-NLS-1$
        
		List aCompilers = new ArrayList();
		for (Iterator i = compilers.iterator(); i.hasNext();) {
			ICompilerInfo compInfo = (ICompilerInfo) i.next();
			// A null, empty or "*" os matches any OS. A compiler with an empty endian matches any
			// requested endian.
			if ((os == null || os.length() <= 0 || "*".equals(os) || compInfo.getOS().equals(os)) //$NON-NLS-1$
					&& ("*".equals(cpu) || compInfo.getCPU().equals(cpu)) //$NON-NLS-1$
					&& ("*".equals(endian) //$NON-NLS-1$
							|| compInfo.getEndian().length() == 0 || compInfo
							.getEndian().equals(endian))
                    && (compID.length() == 0 || compID.equals(compInfo.getId()))
                    && (compVersion.length() == 0 || compVersion.equals(compInfo.getVersion()))
                    && ((libID == null && compInfo.getLanguage().equals("c")) //$NON-NLS-1$
                     || (libID != null && ("*".equals(libID) || compInfo.getLibrary().equals(libID))))) { //$NON-NLS-1$
				aCompilers.add(compInfo);
			}
		}
		return (ICompilerInfo[])aCompilers.toArray(new ICompilerInfo[aCompilers.size()]);
	}

	public ICompilerInfo[] getCPPCompilers(String lib) {
		return getCPPCompilers("*", "*", lib); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ICompilerInfo[] getCPPCompilers(String compID, String compVersion, String lib) {
		List cppComps = new ArrayList();
		for (Iterator i = compilers.iterator(); i.hasNext();) {
			ICompilerInfo compInfo = (ICompilerInfo) i.next();
			if (!compValid(compInfo, compID, compVersion))
				continue;
			if (compInfo.getLanguage().equals("c++")) { //$NON-NLS-1$
				// An empty lib accepts every C++ compiler that passes the ID and version filters.
				if (lib.length() == 0 || compInfo.getLibrary().equals(lib)) {
					cppComps.add(compInfo);
				}
			}
		}
		return (ICompilerInfo[]) cppComps.toArray(new ICompilerInfo[cppComps.size()]);
	}

	public boolean doesCompilerExist(String os, String cpu, String endian) {
		for (Iterator i = compilers.iterator(); i.hasNext();) {
		    ICompilerInfo compInfo= (ICompilerInfo) i.next();
		    // Matching is stricter than in getCompilers. An empty os is not a wildcard, and a
		    // compiler's empty endian matches only an empty requested endian.
		    if ((os == null || "*".equals(os) || compInfo.getOS().equals(os)) //$NON-NLS-1$
		            && ("*".equals(cpu) || compInfo.getCPU().equals(cpu)) //$NON-NLS-1$
		            && ("*".equals(endian) //$NON-NLS-1$
		                    || compInfo.getEndian().equals(endian))) {
		        return true;
		    }
		}
		return false;
	}

	protected IPath getCompConfDir() {
		return compConfDir;
	}
	
	public IPath[] getDefaultIncludePath(String compilerID, String compilerVer) {
		String key = getFullKey(compilerID, compilerVer);
		// Returns the array stored at construction rather than a copy, so writes into it change
		// later results; unknown keys give a new empty array.
		IPath[] aIncludes = (IPath[])defaultIncludes.get(key);
		if (aIncludes == null)
			aIncludes = new IPath[0];
		return aIncludes;
	}
	
	public String[] getDefaultInternalDefines(String compilerID, String compilerVer) {
		String key = getFullKey(compilerID, compilerVer);
		String[] asDefines = (String[])defaultDefines.get(key);
		if (asDefines == null)
			asDefines = new String[0];
		return asDefines;
	}
	
	/**
	 * Examples: ("a","1") gives "a/1", ("a","") or ("a",null) gives "a", and ("","1") gives "", so
	 * a version without an ID is dropped.
	 */
	private static String getFullKey(String compilerID, String compilerVer) {
		if (compilerID == null)
			compilerID = ""; //$NON-NLS-1$
		if (compilerVer == null)
			compilerVer = ""; //$NON-NLS-1$
		if (compilerVer.length() > 0 && compilerID.length() > 0)
			return new StringBuffer(compilerID).append('/').append(compilerVer).toString();
		return compilerID;
	}
	/**
	 * Merges this compiler's include paths and defines into the lists for its key without
	 * duplicates, so several files with the same ID and version share one set.
	 */
	private void addDefaults(ICompilerInfo compInfo) {
		// The key is the one the lookups build: "id/version", or "id" when the version is empty.
		String compType = getFullKey(compInfo.getId(), compInfo.getVersion());
		
		List defines = (List)defaultDefines.get(compType);
		if (defines == null) {
			defaultDefines.put(compType, defines = new ArrayList());
		}
		
		List includes = (List)defaultIncludes.get(compType);
		if (includes == null) {
			defaultIncludes.put(compType, includes = new ArrayList());
		}
		
		String[] includeArray = compInfo.getIncludes();
		for (int i = 0; i < includeArray.length; i++) {
			// Paths are compared as IPath objects, so textual variants that Path normalises to the
			// same path count as one.
			IPath path = new Path(includeArray[i]);
			if (!includes.contains(path))
				includes.add(path);
		}
		
		String[] defineArray = compInfo.getDefines();
		for (int i = 0; i < defineArray.length; i++) {
			if (!defines.contains(defineArray[i]))
				defines.add(defineArray[i]);
		}
	}

	/**
	 * Each filter accepts "*" or an exact match; both must pass.
	 */
	private static boolean compValid(ICompilerInfo compInfo, String compID, String compVersion) {
		boolean valid = true;
		if (!"*".equals(compID) && !compInfo.getId().equals(compID)) //$NON-NLS-1$
			valid = false;
		else if (!"*".equals(compVersion) && !compInfo.getVersion().equals(compVersion)) //$NON-NLS-1$
			valid = false;
		return valid;
	}

    /**
     * gets 2-element arrays where the first element holds the compiler type key (ID/Version)
     * and the second element holds the display text of that compiler type
     * 
     * @param checkPlatforms platforms every returned compiler type must support, or a single "*" for all
     * @return array of key/text pairs
     */
	public String[][] getAvailableCompilerTypes(String[] checkPlatforms) {
        Map compTypes = new HashMap();

        for (int i = 0; i < compilers.size(); i ++) {
            ICompilerInfo compilerInfo = (ICompilerInfo)compilers.get(i);
            String id = compilerInfo.getId();
            String version = compilerInfo.getVersion();
            // The key always contains the slash, e.g. ID "a" with empty version gives "a/".
            // getFullKey would give "a" for the same pair.
            String key = new StringBuffer(id).append('/').append(version).toString();
            if (!compTypes.containsKey(key)) {
                boolean valid = false;
                // A single "*" skips the platform check. An empty array also passes, because the
                // loop below never runs.
                if (checkPlatforms.length == 1 && "*".equals(checkPlatforms[0]))
                    valid = true;
                else {
                    valid = true;
                    for (int j = 0; j < checkPlatforms.length && valid; j ++) {
                        // For each requested platform, scans all compilers for one with the same
                        // ID and version on that platform. Reaching the last index without a match
                        // marks the type invalid and ends the outer loop.
                        for (int k = 0; k < compilers.size(); k ++) {
                            ICompilerInfo otherCompilerInfo = (ICompilerInfo)compilers.get(k);
                            if (id.equals(otherCompilerInfo.getId())
                                    && version.equals(otherCompilerInfo.getVersion())
                                    && checkPlatforms[j].equals(otherCompilerInfo.getPlatform()))
                                break;
                            if (k == compilers.size() - 1) 
                                valid = false;
                        }
                    }
                }
                
                if (valid) {
                    // Display text is the ID text followed by the version in parentheses, e.g.
                    // "Text (1.0)".
                    compTypes.put(key, new StringBuffer(compilerInfo.getIdText()).append(" (") //$NON-NLS-1$
						.append(compilerInfo.getVersion()).append(')').toString());
                }
            }
        }
        
        String[][] result = new String[compTypes.size()][2];
        int i = 0;
        // Pairs come out in HashMap order, which is unspecified.
        for (Iterator iterator = compTypes.keySet().iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();
            result[i][0] = key;
            result[i][1] = (String)compTypes.get(key);
            i++;
        }
        return result;
    }
}
