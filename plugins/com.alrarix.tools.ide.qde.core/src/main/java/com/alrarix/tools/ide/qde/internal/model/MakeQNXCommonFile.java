/*
 * Loads a common.mk makefile into an Eclipse document, turns its typed partitions into a tree of
 * make elements, and writes edited macros and the system include blocks back into it. Either
 * open() call sets the document model and runs extractData, which builds a root element over the
 * whole text and parses it; if and define blocks are re-parsed through projection slave documents.
 * getMacros fills the shared macros map from that tree and setMacros may replace it; save or close
 * then picks one of three commit strategies by irregularity level and project type, each rewriting
 * the document in place before saving it. Static helpers build a new common.mk, write the separate
 * internal makefile and keep one blank line around inserted text.
 */
package com.alrarix.tools.ide.qde.internal.model;

import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.AddVariant;
import com.alrarix.tools.ide.qde.core.internal.IQdeCoreConstants;
import com.alrarix.tools.ide.qde.core.internal.Messages;
import com.alrarix.tools.utils.EnvironmentReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.projection.ProjectionDocument;
import org.eclipse.jface.text.projection.ProjectionDocumentManager;

/**
 * Nearly every instance method needs open() to have set model and root first; the commit paths
 * also read the macros map, so getMacros or setMacros must have filled it before save or close.
 */
public class MakeQNXCommonFile {

	/**
	 * Document model given to or built by open(); while it is null, getFile returns null and
	 * extractData and internalCommit return at once.
	 */
	private MakeDocumentModel model;
	/**
	 * TreeMap keyed by macro name, so keys come out sorted and names sharing a leading part sit
	 * next to each other, which the grouping loop in commitMacroVars depends on.
	 */
	private Map<String, MakeMacro> macros;
	/**
	 * Root of the element tree; extractData builds a new one on each open, and close disposes it.
	 */
	private MakeComplexFileElement root;
    /**
     * close saves only while this is set; save clears it after a successful commit.
     */
    private boolean isDirty = false;
    /**
     * Set by parseDocument whenever a "make_internal" partition is found; internalCommitRegular
     * removes those partitions, and needUpgrade() reports the flag.
     */
    private boolean needUpgrade = false;
    /**
     * extractData sets this to true when the first line is not the generated-record marker, but
     * never resets it to false; setRawProject can override it, and internalCommitRawFile reads it
     * to choose the gentle commit.
     */
    private boolean fRawProject;

	/**
	 * Flag bit for replaceText: normalize line ends before the inserted text so that one blank
	 * line separates it from what precedes it.
	 */
	private static final int HAVE_SPACE_BEFORE = 0x01;
	/**
	 * Flag bit for replaceText: normalize line ends after the inserted text against what follows
	 * the replaced range.
	 */
	private static final int HAVE_SPACE_AFTER = 0x02;
	private static final int REMOVE_EXTRA_SPACES_FROM_BUFFER = 0x03;
	/**
	 * With both bits set, replaceText also deletes surplus line ends from the buffer instead of
	 * only adding missing ones.
	 */
	private static final int HAVE_SPACE_BOTH = HAVE_SPACE_BEFORE | HAVE_SPACE_AFTER;
	/**
	 * Platform line separator; all generated text uses it, whatever line ends the existing
	 * document already has.
	 */
	public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

	public MakeQNXCommonFile() {
	}
		
	/**
	 * If a model already exists, the file argument is ignored and the existing model is parsed
	 * again.
	 */
	public void open(IFile file) throws CoreException {
		if (model == null) {
			model = new MakeDocumentModel(file);
		}
		extractData();
	}
	
	public IFile getFile() {
		return model==null? null: model.getFile();
	}

	/**
	 * Replaces any earlier model with the given one and rebuilds the element tree from it.
	 */
	public void open(MakeDocumentModel docModel) throws CoreException {
		model = docModel;
		extractData();
	}

    /**
     * The level is passed on to save (0 regular, 1 raw, anything else very irregular); both
     * disposals run even when nothing was saved, so open must have been called first.
     */
    public void close(int projectIrregularityLevel) throws CoreException {
        if (isDirty) {
            save(projectIrregularityLevel);
        }
        model.dispose();
        root.dispose();
    }

    public boolean isRawProject() {
        return fRawProject;
    }

    public void setRawProject(boolean fRawProject) {
        this.fRawProject = fRawProject;
    }
    
    /**
     * Refuses with an error status when common.mk already exists at the project root and overwrite
     * is false; otherwise the variant object writes the file and open parses it.
     */
    public void create(IProject project, boolean overwrite) throws CoreException {
    	IFile makeFile = project.getFile(new Path("common.mk")); //$NON-NLS-1$
    	if (makeFile.exists() && !overwrite) {
    		throw new CoreException(new Status(
                    IStatus.ERROR, "com.alrarix.tools.ide.qde.core", 0, //$NON-NLS-1$
    				Messages.getString("MakeQNXCommonFile.Error_Message"), //$NON-NLS-1$
                    null));
    	}
    	// The variant is looked up with the project location as its directory, so createCommonMK
    	// writes into the project root.
    	IAddVariant addVariant = QdeCorePlugin.getAddVariant(project, project.getLocation(), null);
        addVariant.createCommonMK();
    	open(makeFile);
    }
    
	/**
	 * A BadLocationException from the commit is wrapped in a CoreException with code -1, and in
	 * that case isDirty stays set.
	 */
	public void save(int projectIrregularityLevel) throws CoreException {
		try {
			internalCommit(projectIrregularityLevel);
		} catch (BadLocationException e) {
			throw new CoreException(
					new Status(
					        IStatus.ERROR, 
					        "com.alrarix.tools.ide.qde.core", -1, //$NON-NLS-1$
					        "Failed to commit common.mk",  //$NON-NLS-1$
					        e
					)
			);			
		}
		isDirty = false;
	}

    /**
     * Collects DEFCOMPILER_TYPE and GCC_VERSION from external delegate makefiles named by include
     * lines. Only include elements among those returned by getEmbeddedElements(8) are read; each
     * include line is resolved by resolveFilePath, and the file is scanned line by line. Values
     * found through a later include line overwrite earlier ones in the map, and an unreadable file
     * is logged and contributes nothing.
     */
    public Map<String, String> getMacrosFromExtMakefile() {
        Map<String, String> extMacros = new HashMap<String, String>();
        IMakeFileElement[] elements = root.getEmbeddedElements(8);
        for (int i = 0; i < elements.length; i++) {
        	if (elements[i] instanceof MakeIncludeElement) {
        		String[] includes = null;
        		try {
        			includes = ((MakeIncludeElement)elements[i]).getLines();
        		} catch (BadLocationException e) {
        			QdeCorePlugin.log(e);
        		}
				if (includes != null && includes.length > 0) {

					for (int j = 0; j < includes.length; j++) {
						// Takes everything after the last "include" plus one separator character,
						// e.g. "include $(ROOT)/common_delegate.mk" gives
						// "$(ROOT)/common_delegate.mk".
						String includeFile = includes[j].substring(includes[j].lastIndexOf("include") + "include".length() + 1).trim(); //$NON-NLS-1$ //$NON-NLS-2$

						String resolvedIncludeFile = resolveFilePath(includeFile);

						String defcompilerType = ""; //$NON-NLS-1$
						String gccVersion = ""; //$NON-NLS-1$
						// A null result means the include does not name common_delegate.mk, so
						// both values stay empty and nothing is recorded for that line.
						if (resolvedIncludeFile != null && resolvedIncludeFile.length() > 0) {
							BufferedReader reader = null;

							try {
								String line;
								reader = new BufferedReader(new FileReader(resolvedIncludeFile));
								while (( line = reader.readLine()) != null) {
									// Matching is by prefix and the value is everything after the
									// first '=', trimmed: "GCC_VERSION = 4.2" gives "4.2"; when
									// several lines match, the last one wins.
									if (line.startsWith("DEFCOMPILER_TYPE")) {//$NON-NLS-1$
										defcompilerType = line.substring(line.indexOf("=") + 1).trim();//$NON-NLS-1$
									} else if (line.startsWith("GCC_VERSION")){//$NON-NLS-1$
										gccVersion = line.substring(line.indexOf("=") + 1).trim();//$NON-NLS-1$
									}
								}
							} catch (IOException e) {
								QdeCorePlugin.log(e);
							} finally {
								// The reader is closed in every case; a failure to close is
								// ignored because the values are already read.
								if (reader != null) {
									try {
										reader.close();
									} catch (IOException e) {
										// ignore
									}
								}
							}
						}
						// Empty values are not put, so a file without these lines leaves any
						// earlier value in the map untouched.
						if (defcompilerType.length() > 0)
							extMacros.put("DEFCOMPILER_TYPE",defcompilerType); //$NON-NLS-1$
						if (gccVersion.length() > 0)
							extMacros.put("GCC_VERSION",gccVersion); //$NON-NLS-1$
							
					}
				}			

        	}
        }
        return extMacros;
    }

    /**
     * Returns null unless the last path segment is common_delegate.mk; otherwise each segment
     * starting with '$' is replaced by the value of the named environment variable, and the result
     * is made absolute and returned in OS form. For example "$(ROOT)/common_delegate.mk" with ROOT
     * set to /opt/r becomes /opt/r/common_delegate.mk on a Unix-like host.
     */
    private String resolveFilePath(String includeFile) {
    	IPath p = new Path(includeFile);
		if (!p.lastSegment().equals("common_delegate.mk")){ //$NON-NLS-1$
			return null;
		}
		IPath newPath = new Path(""); //$NON-NLS-1$
		for (int i = 0; i < p.segmentCount(); i++) {
			String segment = p.segment(i);
			if (segment.startsWith("$")) { //$NON-NLS-1$
				// Drops the leading '$'; "$(ROOT)" becomes "(ROOT)" and "$ROOT" becomes "ROOT".
				segment = segment.substring(segment.indexOf("$")+1); //$NON-NLS-1$
				if (segment.startsWith("(")) { //$NON-NLS-1$
					// Keeps the text between the first '(' and the first ')', so "(ROOT)" becomes
					// "ROOT".
					segment = segment.substring(segment.indexOf("(")+1,segment.indexOf(")")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try {
					// A SecurityException is logged and the segment keeps the bare variable name.
					segment = EnvironmentReader.getEnvVar(segment);
				} catch (SecurityException e) {
					QdeCorePlugin.log(e);
				}
			}
			// A null segment, as for an unset variable, is skipped, so that part of the path
			// disappears.
			if (segment != null) newPath = newPath.append(segment);
		}
		if (!newPath.isAbsolute())
			newPath = newPath.makeAbsolute();
		return newPath.toOSString();
    }

	/**
	 * Rebuilds the macros map from the elements returned by getEmbeddedElements(6), so changes
	 * made through setMacros are discarded. Each element yields its key from a macro or define
	 * element; the returned array is in key order.
	 */
	public MakeMacro[] getMacros() {
		if (macros == null) {
			macros = new TreeMap<String, MakeMacro>();
		} else {
			macros.clear();
		}

		IMakeFileElement elements[] = root.getEmbeddedElements(6);
		for (int i = 0; i < elements.length; i++) {
			String key = null;
			if (elements[i] instanceof MakeMacroElement) {
				key = ((MakeMacroElement)elements[i]).getKey();
			} else if (elements[i] instanceof MakeDefineElement) {
				key = ((MakeDefineElement)elements[i]).getKey();
			}
			MakeMacro m = macros.get(key);
			// A new or definition entry is replaced by a fresh MakeMacro built from this element,
			// so a later definition replaces an earlier one; any other existing entry is taken as
			// a MakeMacroVariable and the element is attached to it instead.
			if (m == null || m instanceof MakeMacroDefinition) {
				try {
					macros.put(key, MakeMacro.create(elements[i]));
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			} else {
				try {
					((MakeMacroVariable)m).setElement((MakeMacroElement)elements[i]);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		}
		
		// TreeMap values are in key order, so callers get the macros sorted by name.
		return macros.values().toArray(new MakeMacro[macros.size()]);
	}
	
	/**
	 * Replaces the map contents; the commit methods read this map, so it decides what save writes.
	 * When two macros share a key, the later one in the array wins.
	 */
	public void setMacros(MakeMacro macros[]) {
		if (this.macros != null) {
			this.macros.clear();
		} else {
			this.macros = new TreeMap<String, MakeMacro>();
		}
		
		for (int i = 0; i < macros.length; i++) {
			this.macros.put(macros[i].getKey(), macros[i]);
		}
	}

	/**
	 * Builds the text of a new common.mk and creates the file. The order is the marker header, the
	 * qconf block, USEFILE, an optional INSTALLDIR, a C++ block for projects with the CDT C++
	 * nature, the qmacros include, the internal definition block, the internalBlock stream,
	 * includeBlock and the opt block. This order puts qmacros before the QNX_INTERNAL include,
	 * which validateSystemContentOrdering checks on later commits; the internal makefile is
	 * written afterwards.
	 */
	public static IFile createCommonMK(IProject project, IFile makeFile,  
			String description, 
			String useFile, 
			String installDir,
			String includeBlock,
			Reader internalBlock) throws CoreException {
		StringBuilder sb = new StringBuilder();
		// This first line must match exactly the string checkRowFile compares, or the file is
		// later treated as a raw project.
		sb.append("# This is an automatically generated record.").append(NEWLINE); //$NON-NLS-1$
		sb.append("# The area between QNX Internal Start and QNX Internal End is controlled by").append(NEWLINE); //$NON-NLS-1$ 
		sb.append("# the QNX IDE properties.").append(NEWLINE).append(NEWLINE); //$NON-NLS-1$

        appendStringArray(sb, IQdeCoreConstants.qconfMakeBlock);
		sb.append(NEWLINE);
		
		sb.append("#===== ").append("USEFILE - "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(Messages.getString("MakeMacroVariable.usefile_comment")).append(NEWLINE); //$NON-NLS-1$
		sb.append("USEFILE="); //$NON-NLS-1$
		// The USEFILE= line is always written; a null or empty useFile leaves its value empty.
		if (useFile != null && useFile.length() != 0) {
			sb.append(useFile);
		}
		sb.append(NEWLINE).append(NEWLINE);


		// INSTALLDIR and its comment header are written only when a non-empty directory is given.
		if (installDir != null && installDir.length() != 0) {
			sb.append("#===== ").append("INSTALLDIR - "); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(Messages.getString("MakeMacroVariable.installdir_comment")).append(NEWLINE); //$NON-NLS-1$
			sb.append("INSTALLDIR=").append(installDir).append(NEWLINE); //$NON-NLS-1$
			sb.append(NEWLINE);
		}
        if (project.getNature("org.eclipse.cdt.core.ccnature") != null) { //$NON-NLS-1$
            for (int i = 0; i < IQdeCoreConstants.internalCPPBlock.length; i++) {
                sb.append(IQdeCoreConstants.internalCPPBlock[i]).append(NEWLINE);
            }
            sb.append(NEWLINE);
        }
  		sb.append("include $(MKFILES_ROOT)/qmacros.mk").append(NEWLINE); //$NON-NLS-1$
        appendStringArray(sb, IQdeCoreConstants.qnxInternalDefinitionBlock);
        // appendStream reads the whole reader line by line and closes it.
        appendStream(sb, internalBlock);
		sb.append(NEWLINE);

			sb.append(includeBlock);
			sb.append(NEWLINE);
				
        appendStringArray(sb, IQdeCoreConstants.optMakeBlock);

		// getBytes() encodes with the platform default charset.
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
		// The force flag is true, so the file is created even if the workspace is out of sync with
		// the file system.
		makeFile.create(stream, true, null);
		// Writes the internal makefile that the generated text includes through QNX_INTERNAL.
		prepareInternalBlock(project);		
		return makeFile;
	}

    public static File prepareInternalBlock(IProject project) throws CoreException {
        IAddVariant addVariant = QdeCorePlugin.getAddVariant(project, null, null);
        // Uses the variant's getInternalBlock2 content as the text for the internal makefile.
        return prepareInternalBlock(project, addVariant.getInternalBlock2());
    }
    /**
     * Picks the target by the QNX_INTERNAL environment variable: when it is unset,
     * .qnx_internal.mk in the project location; when it is set to empty, a new temp file;
     * otherwise the path it names. AddVariant.validateFile is given the file and the first input
     * line; when it accepts them the file is returned untouched, otherwise the whole input is
     * written over it.
     */
    public static File prepareInternalBlock(IProject project, Reader input) throws CoreException {
        String qnxInternal = null;
        try {
            qnxInternal = EnvironmentReader.getEnvVar("QNX_INTERNAL"); //$NON-NLS-1$
        } catch (SecurityException e1) {
            // abort always throws, so execution never continues past a refused environment read.
            abort("Error access enviroment", e1); //$NON-NLS-1$
        }
        File f = null;
        if (qnxInternal == null) {
            assert project != null;
            f = project.getLocation().append(".qnx_internal.mk").toFile(); //$NON-NLS-1$
        } else if (qnxInternal.length() == 0) {
            try {
                // A null suffix makes createTempFile use ".tmp", giving a name like
                // QMakefile123.tmp in the default temp directory.
                f = File.createTempFile("QMakefile", null); //$NON-NLS-1$
            } catch (IOException e) {
                abort("Cannot create temporary file", e); //$NON-NLS-1$
            }
        } else {
            f = new File(qnxInternal);
        }
        
        if (f == null) {
            abort("Cannot create .qnx_internal.mk file"); //$NON-NLS-1$
        } else {
            BufferedReader reader = new BufferedReader(input);
            Writer fout = null;
            try {
                // The first line is read before validation and kept in line, so it is also the
                // first line written when the file is rewritten.
                String line = reader.readLine();                
                if (AddVariant.validateFile(f, line)) {
                    // nothing needs to be done
                    return f; 
                } else {
                    // create the new file
                    if (!f.exists()) {
                    	f.createNewFile();
                    }
                    // FileWriter truncates any existing content and writes with the platform
                    // default encoding; every line, including the last, ends with NEWLINE.
                    fout = new FileWriter(f);
                    // With make-builder debugging on, the written block is echoed to standard
                    // output line by line.
                    if (QdeCorePlugin.DEBUG_MAKE_BUILDER) {
                        System.out.println("QNX internal block:"); //$NON-NLS-1$
                    }
                    while (line != null) {
                        fout.write(line);
                        fout.write(NEWLINE);
                        if (QdeCorePlugin.DEBUG_MAKE_BUILDER) {
                            System.out.println(line);
                        }
                        line = reader.readLine();
                    }
                }
            } catch (IOException e) {
                abort("Cannot create .qnx_internal.mk file", e); //$NON-NLS-1$
            } finally {
                // Both the writer and the input reader are closed whichever path was taken; close
                // failures are ignored.
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return f;
    }

	private void extractData() throws CoreException {
		if (model == null) {
			return;
		}
		IDocument document = model.getDocument();

		// The root spans the whole document, from offset 0 to its length, so every partition
		// becomes one of its sub-elements.
		root = new MakeComplexFileElement(null, document, 0, document.getLength());
		
        // a common.mk without the line
        // "# This is an automatically generated record."
        // is treated as a raw project
        if (checkRowFile(document)) {
            // Only sets the flag; a file that has the marker keeps whatever raw state was set
            // earlier.
            fRawProject = true;
        }
        
		parseDocument(document, root); //root document element
	}
	
	/**
	 * Walks the document partition by partition and adds one element per recognized type to
	 * rootElement; partitions of other types are skipped. If and define blocks get their inner
	 * lines parsed again through parseSubDocument, so nested constructs become sub-elements. A
	 * BadLocationException is turned into a CoreException carrying its message.
	 */
	private void parseDocument(IDocument document, MakeComplexFileElement rootElement )throws CoreException {
		try {
			int offset = 0;
			
			while (offset < document.getLength()) { 
				ITypedRegion partition = document.getPartition(offset);
				int nOffset = partition.getOffset();
				int nLength = partition.getLength();
				
				int nElseOffset = -1;
				if (partition.getType().equals("make_if_block")) { //$NON-NLS-1$
					// Starts on the line after the opening if line.
					int nStartLine = document.getLineOfOffset(nOffset) + 1;
					int nEndLine = nStartLine;
					for (int i = nStartLine; document.getLineOffset(i) < nOffset + nLength; i++) {
						IRegion lineRegion = document.getLineInformation(i);
						String line = document.get(lineRegion.getOffset(), lineRegion.getLength()).trim();
						if (line.startsWith("else")) { //$NON-NLS-1$
							nElseOffset = lineRegion.getOffset();
							break;
						} else if (line.startsWith("endif")) { //$NON-NLS-1$
						    break;
						} else {
							nEndLine++;
						}
					}
					// Without an else the element covers the whole partition; otherwise it stops
					// where the else line begins.
					MakeComplexFileElement newElement = new MakeIfElement(rootElement, document, nOffset, nElseOffset < 0 ? nLength : nElseOffset - nOffset);
					rootElement.addSubElement(newElement);

					if (nElseOffset < 0) {
						nEndLine--;
					}
                    parseSubDocument(document, document.getLineOffset(nStartLine), document.getLineOffset(nEndLine+1) - document.getLineOffset(nStartLine), newElement);
					if (nElseOffset > 0) {
						// The else part becomes a second sibling element running from the else
						// line to the end of the partition.
						newElement = new MakeIfElement(rootElement, document, nElseOffset, nLength - nElseOffset + nOffset);
						rootElement.addSubElement(newElement);

						nStartLine = document.getLineOfOffset(nElseOffset) + 1;
						// The else body runs from the line after else to the line before the
						// partition's last line.
						nEndLine = document.getLineOfOffset(nOffset + nLength - 1) - 1;
                        parseSubDocument(document, document.getLineOffset(nStartLine), document.getLineOffset(nEndLine+1) - document.getLineOffset(nStartLine), newElement);
					}
				} else if (partition.getType().equals("make_def_block") || //$NON-NLS-1$
						partition.getType().equals("make_override_def_block")) { //$NON-NLS-1$
					MakeComplexFileElement newElement = new MakeDefineElement(rootElement, document, nOffset, nLength);
					rootElement.addSubElement(newElement);

					int nStart = document.getLineOffset(document.getLineOfOffset(nOffset) + 1);
					int nEnd = document.getLineOffset(document.getLineOfOffset(nOffset + nLength - 1)) - 1;
                    parseSubDocument(document, nStart, nEnd-nStart + 1, newElement);
				} else if (partition.getType().equals("make_macro_assig") ||  //$NON-NLS-1$
				           partition.getType().equals("make_override_macro_assig")) { //$NON-NLS-1$
					IMakeFileElement lastElement = rootElement.getLastElement();
					MakeMacroElement element = new MakeMacroElement(document,nOffset, nLength);

					//append to previous
					if (lastElement != null && lastElement.getElementType() == 4 && ((MakeMacroElement)lastElement).getKey().equals(element.getKey())) {
						lastElement.combineWith(element);
					} else {
						rootElement.addSubElement(element);
					}
				} else if (partition.getType().equals("make_comment")) { //$NON-NLS-1$
					rootElement.addSubElement(new MakeCommentElement(document,nOffset, nLength));
				} else if (partition.getType().equals("make_include_block")) { //$NON-NLS-1$
					rootElement.addSubElement(new MakeIncludeElement(document,nOffset, nLength));
				} else if (partition.getType().equals("make_rule")) { //$NON-NLS-1$
					rootElement.addSubElement(new MakeRuleElement(document,nOffset, nLength));
				} else if (partition.getType().equals("make_internal")) { //$NON-NLS-1$
				    // An old-style internal block marks the file as needing an upgrade; it is
				    // still kept as a plain element.
				    needUpgrade = true;                
	                rootElement.addSubElement(new MakeFileElement(document,nOffset, nLength));
		        } else if (partition.getType().equals("new_make_internal")) { //$NON-NLS-1$
                    rootElement.addSubElement(new MakeFileElement(document,nOffset, nLength));
                }
								
				// Advances by at least one character, so a zero-length partition cannot stall the
				// loop.
				offset += Math.max(nLength, 1);
			}
		} catch (BadLocationException e) {
			throw new CoreException( 
			new Status(
	                IStatus.ERROR, 
	                "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
	                0,
					e.getMessage(), 
					null));
		}
	}

	/**
	 * Parses only the range [nOffset, nOffset + nLength) of parentDoc by exposing it through a
	 * projection slave document with its own partitioner, so partition offsets are recomputed for
	 * that range. Elements found there are added to parentElement, and the slave document is freed
	 * even when parsing fails.
	 */
	private void parseSubDocument(IDocument parentDoc, int nOffset, int nLength, MakeComplexFileElement parentElement)
		throws BadLocationException, CoreException
	{
		// An empty range, as for an if block with no body, adds nothing.
		if (nLength == 0) {
			return;
		}
		
		ProjectionDocumentManager documentManager = new ProjectionDocumentManager();
		ProjectionDocument childDocument = (ProjectionDocument) documentManager.createSlaveDocument(parentDoc);
		try {
			childDocument.addMasterDocumentRange(nOffset, nLength);

			IDocumentPartitioner partitioner = MakeDocumentModel.createDocumentPartitioner();
			// The partitioner must be connected before parseDocument asks for partitions, or the
			// slave document would report none.
			partitioner.connect(childDocument);
			childDocument.setDocumentPartitioner(partitioner);

			parseDocument(childDocument, parentElement);
		} finally {
			documentManager.freeSlaveDocument(childDocument);
		}
	}
	
	/**
	 * Rewrites the document according to the project's irregularity level and type, then saves it.
	 * Level 0 for a standard or Photon-builder project takes the regular path, level 1 the raw
	 * path, and every other case, including level 0 with another project type, the very irregular
	 * path.
	 */
	private void internalCommit(int projectIrregularityLevel) throws CoreException, BadLocationException {
		if (model == null) {
			return;
		}

		IProject project = model.getProject();
		IAddVariant addVariant = QdeCorePlugin.getAddVariant(project, null, null);

		IDocument document = model.getDocument();
		
		IAddVariant.QNX_PROJECT_TYPE ptype = addVariant.getQNXProjectType();
		if (( projectIrregularityLevel == 0) && 
				(IAddVariant.QNX_PROJECT_TYPE.STANDARD_QNX_PROJECT == ptype
				|| IAddVariant.QNX_PROJECT_TYPE.PHAB_QNX_PROJECT == ptype)) {
		    internalCommitRegular(document, project, addVariant);
        } else if ( projectIrregularityLevel == 1) {
            internalCommitRawFile(document, addVariant);
        } else {
            internalCommitVeryIrregularFile(document, projectIrregularityLevel, addVariant);
		}
		try {
			// Saving happens only after the chosen commit has changed the document in memory; an
			// interruption returns normally, and an InvocationTargetException is rethrown with its
			// cause.
			model.saveDocument(null);
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {		
			throw new CoreException(
					new Status(
					        IStatus.ERROR, 
					        "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
					        0,
							e.getTargetException().getMessage(), 
							e.getTargetException()
					)
			);
		}
	}
	
    /**
     * Returns true when the trimmed first line differs from the generated-record marker; an empty
     * document yields an empty first line and so counts as raw. A BadLocationException aborts with
     * "broken" and does not return.
     */
    private boolean checkRowFile(IDocument document) throws CoreException {
        try {
            IRegion region = document.getLineInformation(0);
            String startLine = document.get(0, region.getLength()).trim();
            return !"# This is an automatically generated record.".equals(startLine); //$NON-NLS-1$
        } catch (BadLocationException e) {
            abort("File common.mk is broken.", e); //$NON-NLS-1$
        }
        return false;
    }
    /**
     * Ancilliary predicate to check whether the document content has ordering of
     * important entries adequate for standard QNX project.<br>
     * If it's is, for some reason, broken, the regeneration of the document
     * in the right order is necessary.
     * @param document
     * @return <b>_true_</b> if document content ordering is okay, <b>_false_</b> otherwise
     * @throws BadLocationException
     */
    private boolean validateSystemContentOrdering(IDocument document) throws BadLocationException {
        // Works as a small state machine over partitions. A qmacros.mk include opens a window in
        // which special macros are allowed; a QNX_INTERNAL include after it closes that window and
        // opens one for the postbuild rule; a qtargets.mk include after that closes the postbuild
        // window. A step out of this order, a special macro outside its window or a postbuild rule
        // outside its window stops the scan with false.
        boolean result = true;
        Set<String> macroAssignmentTypes = new HashSet<String>(Arrays.asList(
                new String[] { "make_override_macro_assig", //$NON-NLS-1$
                               "make_macro_assig"})); //$NON-NLS-1$
        Set<String> includeTypes = new HashSet<String>(Arrays.asList(
                new String[] { "make_include_block", //$NON-NLS-1$
                               "new_make_internal"})); //$NON-NLS-1$
        ITypedRegion region;
        int offset = 0;
        // The saw* flags record which anchors have passed; the accept* flags record what may
        // appear at the current point.
        boolean sawQMacros = false, sawQNXInternal = false, sawQTargets = false;
        boolean acceptSpecialMacros = false, acceptPostBuildTarget = false;
        while (offset < document.getLength()) {
            region = document.getPartition(offset);
            String regionType = region.getType();
            if (includeTypes.contains(regionType)) {
                String reg = getRegionContent(document, region);
                // The checks run in this order, so a region naming both qmacros.mk and
                // QNX_INTERNAL counts only as the qmacros include.
                if (reg.contains("qmacros.mk")) {//$NON-NLS-1$
                    sawQMacros = true;
                    acceptSpecialMacros = true;
                } else if (reg.contains("QNX_INTERNAL")) {//$NON-NLS-1$
                    if (sawQMacros) {
                        sawQNXInternal = true;
                        acceptSpecialMacros = false;
                        acceptPostBuildTarget = true;
                    } else {
                        // qmacros not seen - that means content ordering will have to be corrected
                        result = false;
                        break;
                    }
                } else if (reg.contains("qtargets.mk")) {//$NON-NLS-1$
                    if (sawQNXInternal) {
                        sawQTargets = true;
                        acceptPostBuildTarget = false;
                    } else {
                        // qnx_internal not seen - that means content ordering will have to be corrected
                        result = false;
                        break;
                    }
                }
            } else if (macroAssignmentTypes.contains(regionType)) {
                String reg = getRegionContent(document, region);
                String[] ss = MakeMacro.extractKeyAndValue(reg);
                // Example: a special macro assigned before the qmacros include is found while
                // acceptSpecialMacros is still false, so the result is false.
                if (!acceptSpecialMacros && ss != null && ss.length > 0 && MakeMacro.isSpecial(ss[0])) {
                    // special macro at the wrong place
                    result = false;
                    break;
                }
            } else if ("make_rule".equals(regionType)) { //$NON-NLS-1$
                String reg = getRegionContent(document, region);
                int nPos = reg.indexOf(':');
                // The rule name is the trimmed text before the first ':', so "postbuild: all"
                // matches; a postbuild rule before the QNX_INTERNAL include makes the result
                // false.
                if (nPos >= 0 && !acceptPostBuildTarget && "postbuild".equals(reg.substring(0, nPos).trim())) {//$NON-NLS-1$
                    // postbuild target at the wrong place
                    result = false;
                    break;
                }
            }
            offset += Math.max(region.getLength(), 1);
        }
        // Even with every step in order, a document without the qtargets include is reported as
        // not ordered.
        result = result && sawQTargets; // no qtargets - no regular project 
        return result;
    }
    /**
     * Logic to generate a 'regular' part of common.mk
     * @param document
     * @param project
     * @param addVariant
     * @throws CoreException
     * @throws BadLocationException
     */
    private void internalCommitRegular(IDocument document, IProject project, IAddVariant addVariant) throws CoreException, BadLocationException {
	    int offset;
        boolean bQMacrosIncludeInserted = false;
        boolean qnxInternalAlreadyDefined = false;
        boolean[] isSpecialMacros = null;
        boolean bRemoveQnxSystemBlock = false;

        // 1st step - remove unused things from the document
        boolean needToRewriteSystemContent = !validateSystemContentOrdering(document);
        Position postbuildTargetPosition;
        Position depFilesIncludePosition;
        Position qnxInternalPosition;
        // These Position objects are registered with the document, so later removals and
        // replacements keep their offsets up to date; plain region offsets would go stale once
        // text before them changes.
        postbuildTargetPosition = depFilesIncludePosition = qnxInternalPosition = null;
        // The offset is not advanced after a removal, because the following text moves up to the
        // same offset.
        for (offset = 0; offset < document.getLength();) {
            ITypedRegion region = document.getPartition(offset);
            String s = getRegionContent(document, region);
            
            if (region.getType().equals("make_comment")) { //$NON-NLS-1$
                // Comment lines starting with "#===== " are deleted; every other comment is kept.
                if (s.startsWith("#===== ")) { //$NON-NLS-1$
                    removeRegion(document, region);
                    continue;
                } else {
                    offset += region.getLength();
                    continue;
                }
            } else if (region.getType().equals("make_include_block")) { //$NON-NLS-1$
                // indexOf(...) > 0 means the name appears after the first character, as in
                // "include $(MKFILES_ROOT)/qmacros.mk".
                if (s.indexOf("qmacros.mk") > 0) { //$NON-NLS-1$
                    if (!needToRewriteSystemContent) {
                        bQMacrosIncludeInserted = true;
                    } else {
                        // The array is created only when the qmacros include was removed;
                        // commitMacroVars then puts the include back in front of the first special
                        // macro block and sets its single cell.
                        isSpecialMacros = new boolean[1];
                        removeRegion(document, region);
                        bRemoveQnxSystemBlock = true;
                        continue;
                    }
                } else if (s.indexOf("*.d") > 0) {//$NON-NLS-1$
                    if (!needToRewriteSystemContent) {
                        depFilesIncludePosition = new Position(region.getOffset(), region.getLength());
                        document.addPosition(depFilesIncludePosition);
                    } else {
                        removeRegion(document, region);
                        continue;
                    }
                }
            } else if (region.getType().equals("make_macro_assig") || //$NON-NLS-1$
                       region.getType().equals("make_override_macro_assig")) { //$NON-NLS-1$
                String[] ss = MakeMacro.extractKeyAndValue(s);
                if (needToRewriteSystemContent && (MakeMacro.isSpecial(ss[0]))) {
                    removeRegion(document, region);
                    continue;
                }
            } else if (region.getType().equals("make_rule")) { //$NON-NLS-1$
                int nPos = s.indexOf(':');
                if (nPos > 0) {
                    s = s.substring(0, nPos).trim();
                    if ("postbuild".equals(s)) {//$NON-NLS-1$
                        if (!needToRewriteSystemContent) {
                            postbuildTargetPosition = new Position(region.getOffset(), region.getLength());
                            document.addPosition(postbuildTargetPosition);
                        } else {
                            removeRegion(document, region);
                            continue;
                        }
                    }
                }
            } else if (region.getType().equals("make_if_block")) { //$NON-NLS-1$
                // An if block mentioning QNX_INTERNAL is kept as the existing definition block
                // unless the qmacros include was already removed earlier in this pass.
                if (s.indexOf("QNX_INTERNAL") > 0) {//$NON-NLS-1$
                    if (!bRemoveQnxSystemBlock) {
                        qnxInternalAlreadyDefined = true;
                    } else {
                        removeRegion(document, region);
                        continue;
                    }
                }
            } else if (region.getType().equals("make_internal")) { //$NON-NLS-1$
                // The old internal block is always removed, together with every line end directly
                // after it.
                int rOffset = region.getOffset();
                int rLength = region.getLength();
                while (lookingAtEOL(document, rOffset + rLength)) {
                    rLength += skipEOL(document, rOffset + rLength);
                }
                document.replace(rOffset, rLength, ""); //$NON-NLS-1$
                continue;
            } else if (region.getType().equals("new_make_internal")) { //$NON-NLS-1$
                // A valid new internal block is only tracked, so step three skips generating
                // another one.
                if (!needToRewriteSystemContent) {
                    qnxInternalPosition = new Position(region.getOffset(), region.getLength());
                    document.addPosition(qnxInternalPosition);
                } else {
                    int rOffset = region.getOffset();
                    int rLength = region.getLength();
                    
                    // remove remaining EOLs after the removed construct.
                    while (lookingAtEOL(document, rOffset + rLength)) {
                        rLength += skipEOL(document, rOffset + rLength);
                    }
                    // remove the new internal block
                    document.replace(rOffset, rLength, ""); //$NON-NLS-1$
                    continue;
                }
            }
            offset += Math.max(region.getLength(), 1);
        }
        // 2nd step. Deal with system macros
        Set<String> keys = macros.keySet();
        List<String> macroKeys = new ArrayList<String>();
        for (Iterator<String> i = keys.iterator(); i.hasNext();) {
            String key = i.next();
            if (MakeMacro.isSpecial(key)) {
                macroKeys.add(key);                        
            }
        }
        if (macroKeys.size() > 0) {
            commitMacroVars(document, macroKeys, isSpecialMacros);
            // When commitMacroVars re-inserted the qmacros include, step three must not add a
            // second one.
            if (isSpecialMacros != null && isSpecialMacros[0]) {
                bQMacrosIncludeInserted = true;
            }
        }
        boolean bHasPostBuild = false;
        boolean hasDepChecking = false;
        macroKeys.clear();
        // This pass gathers the non-special keys and at the same time decides whether a postbuild
        // rule and a dependency include are needed.
        for (Iterator<String> i = keys.iterator(); i.hasNext();) {
            String key = i.next();
            if (!MakeMacro.isSpecial(key)) {
                macroKeys.add(key);
            }
            if (!bHasPostBuild && key.startsWith("POST_BUILD")) {//$NON-NLS-1$
                MakeMacro  postBuildMacro = macros.get(key);
                // A POST_BUILD macro only counts when it is not deleted and has at least one
                // value.
                if (!postBuildMacro.isDeleted() && postBuildMacro.getValues().length != 0) {
                    bHasPostBuild = true;
                }
            }
            if (!hasDepChecking && key.startsWith("CCFLAGS")) { //$NON-NLS-1$
                // The CCFLAGS entry is read as a MakeMacroVariable and joined into one line; a
                // flag such as "-Wp,-MMD,$(basename $@).d" turns dependency checking on.
                MakeMacroVariable ccflagsMacro = (MakeMacroVariable) macros.get(key);
                if (!ccflagsMacro.isDeleted()) {
                    String ccflagsValue = ccflagsMacro.getAsLine(true);
                    hasDepChecking = ccflagsValue.contains(
                                        "-Wp,-MMD,") //$NON-NLS-1$
                                     || ccflagsValue.contains(
                                        "-Wp,-MD," //$NON-NLS-1$
                                     );
                }
            }
        }
        if (macroKeys.size() > 0) {        
            commitMacroVars(document, macroKeys, null);
        }
        // 3rd step - insert things where they should be positioned
        int rOffset = -1;
        String s;
        // Step three builds one buffer of missing system text and inserts it at a single point.
        ITypedRegion[] regions = getRegions(document, "make_include_block", false); //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
        if (!bQMacrosIncludeInserted) {
            sb.append("include $(MKFILES_ROOT)/qmacros.mk"); //$NON-NLS-1$
            bQMacrosIncludeInserted = true;
        }
        // Regions are visited in document order, so the last include naming "targ" or qmacros.mk
        // decides the point: the start of a targets include or the end of the qmacros include.
        for (int i = 0; i < regions.length; i++) {
            s = getRegionContent(document, regions[i]);
            if (s.indexOf("targ") > 0) { //$NON-NLS-1$
                rOffset = regions[i].getOffset();
            } else if (s.indexOf("qmacros.mk") > 0) {//$NON-NLS-1$
                rOffset = regions[i].getOffset() + regions[i].getLength();
            }
        }
        if (!qnxInternalAlreadyDefined) {
            appendEOL(sb);
            appendStringArray(sb, IQdeCoreConstants.qnxInternalDefinitionBlock);
        }
        appendEOL(sb);
        if (qnxInternalPosition == null) {
            // Only when no valid new internal block remains is the variant's internal block text
            // added.
            sb.append(getReplacementInternalBlock(addVariant));
        }
        if (bHasPostBuild) {
            if (postbuildTargetPosition == null) {
                appendEOL(sb);
                appendStringArray(sb, IQdeCoreConstants.postBuildRule);
            }
            // The build target list of the project follows the macro: it is added while POST_BUILD
            // has values and removed otherwise.
            QdeCorePlugin.addTargetToProject(project, "postbuild", "postbuild");//$NON-NLS-1$ //$NON-NLS-2$
        } else {
            if (postbuildTargetPosition != null) {
                // A tracked postbuild rule is removed when no POST_BUILD value exists.
                removeRegion(document, postbuildTargetPosition);
            }
            QdeCorePlugin.removeTargetFromProject(project, "postbuild");//$NON-NLS-1$
        }
        
        if (hasDepChecking) {
            // ensure that the "include *.d" block is present
            if (depFilesIncludePosition == null) {
                appendEOL(sb);
                appendStringArray(sb, IQdeCoreConstants.dependencyCheckingInclude);
            }
        } else {
            if (depFilesIncludePosition != null) {
                removeRegion(document, depFilesIncludePosition);
            }
        }
        // With no anchor include found, rOffset is still -1 and the buffer goes to offset 0;
        // HAVE_SPACE_BOTH keeps exactly one blank line on each side.
        if (sb.length() > 0) {
            replaceText(document, Math.max(0, rOffset), 0, sb, HAVE_SPACE_BOTH);
        }
	}
    
    /**
     * Recreates the file as a 'raw' project
     * @param document
     * @param addVariant
     * @throws CoreException
     * @throws BadLocationException
     */
    private void internalCommitRawFile(IDocument document, IAddVariant addVariant) throws CoreException, BadLocationException{
        // Brings a raw file into the expected order: qmacros include, definition block, internal
        // block, then the targets include. The first pass only records where each of these anchors
        // starts.
        int offset;
        boolean[] isSpecialMacros = new boolean[1];
        int nQMacrosOffset = -1, nQTargetsOffset = -1, nQnxInternalOffset = -1, nQnxIntDefOffset = -1;
        // 1st step. Convert include block
        for (offset = 0; offset < document.getLength();) {
            ITypedRegion region = document.getPartition(offset);
            String s = getRegionContent(document, region);
            if (region.getType().equals("make_comment")) { //$NON-NLS-1$
                if (s.startsWith("#===== ")) { //$NON-NLS-1$
                    removeRegion(document, region);
                    continue;
                } else {
                    offset += region.getLength();
                    continue;
                }
            } else if (region.getType().equals("make_include_block")) { //$NON-NLS-1$
                if (s.indexOf("qmacros.mk") > 0) { //$NON-NLS-1$
                    nQMacrosOffset = region.getOffset();
                }  else if (s.indexOf("qtargets.mk") > 0 || s.indexOf("qphabtarg.mk") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
               	 nQTargetsOffset = region.getOffset();
                }
            } else if (region.getType().equals("make_if_block")) { //$NON-NLS-1$
                if (s.indexOf("QNX_INTERNAL") > 0) {//$NON-NLS-1$
                    nQnxIntDefOffset = region.getOffset();
                }
            } else if (region.getType().equals("make_internal") || //$NON-NLS-1$
                       region.getType().equals("new_make_internal")) { //$NON-NLS-1$
                nQnxInternalOffset = region.getOffset();
            }
            offset += Math.max(region.getLength(), 1);
        }                
        // abort throws, so the code below can rely on nQTargetsOffset being a real offset.
        if (nQTargetsOffset < 0) {
            // something is completely broken, give up
            abort("Invalid common.mk file. Cannot be converted to QNX project format");    //$NON-NLS-1$
        }
        String qStr = null;
        // A qmacros include found after the targets include is cut out and moved in front of it; a
        // missing one is created; one already in front stays where it is.
        if (nQMacrosOffset > nQTargetsOffset) {
            ITypedRegion region = document.getPartition(nQMacrosOffset);
            qStr = getRegionContent(document, region);
            removeRegion(document, region);
        } else if (nQMacrosOffset < 0) {
            qStr = new StringBuilder("include $(MKFILES_ROOT)/qmacros.mk").append(NEWLINE).toString(); //$NON-NLS-1$
        }
        if (qStr != null) {
            // insertText uses no spacing flags, so the text goes in exactly as built.
            insertText(document, nQTargetsOffset, qStr);
            int length = qStr.length();
            // If defines or QNX_INTERNAL location has been detected,
            // we must correct its location
            nQnxIntDefOffset = correctLocation(nQnxIntDefOffset, nQMacrosOffset, nQTargetsOffset, length);
            nQnxInternalOffset = correctLocation(nQnxInternalOffset, nQMacrosOffset, nQTargetsOffset, length);
            nQMacrosOffset = nQTargetsOffset;
            nQTargetsOffset += length;
        } 
        // Find/create the new internal block
        qStr = null;
        // The internal block goes just in front of the targets include.
        int nInsertOffset = nQTargetsOffset;
        if (nQnxInternalOffset < 0) {
            qStr = getReplacementInternalBlock(addVariant);
        } else if (nQnxInternalOffset < nQMacrosOffset) {
            ITypedRegion region = document.getPartition(nQnxInternalOffset);
            qStr = getRegionContent(document, region);
            int docLength = document.getLength();
            removeRegion(document, region);
            // The removal shifts the targets include back by the removed amount, line end included.
            nInsertOffset -= docLength - document.getLength();
            if (!endsWithEOL(qStr)) {
                // A moved block gets a line end added so the targets include still starts on its
                // own line.
                qStr += NEWLINE;
            }
        }        
        if (qStr != null) {
            insertText(document, nInsertOffset, qStr);
            int length = qStr.length();
            // As the internal block creation/moving has affected some of the offsets,
            // we may need to correct their locations
            nQnxIntDefOffset    = correctLocation(nQnxIntDefOffset, nQnxInternalOffset, nQTargetsOffset, length);
            nQMacrosOffset      = correctLocation(nQMacrosOffset, nQnxInternalOffset, nQTargetsOffset, length);
            nQnxInternalOffset  = nInsertOffset;
            if (nQnxInternalOffset < 0) {
                nQTargetsOffset += length;
            }
        }
        //Ensure that the definitions block is present and it is before QNX_INTERNAL
        qStr = null;
        // A missing definition block is built from the constant lines; one found after the
        // internal block is moved; both go in front of the internal block.
        if (nQnxIntDefOffset < 0) {
            StringBuilder sb = new StringBuilder();
            appendStringArray(sb, IQdeCoreConstants.qnxInternalDefinitionBlock);
            qStr = sb.toString();
        } else if (nQnxIntDefOffset > nQnxInternalOffset) {
            ITypedRegion region = document.getPartition(nQnxIntDefOffset);
            qStr = getRegionContent(document, region);
            removeRegion(document, region);
        }
        if (qStr != null) {
            insertText(document, nQnxInternalOffset, qStr);
        }
        // Part with special macros
        Set<String> keys = macros.keySet();
        List<String> macroKeys = new ArrayList<String>(keys);
        
        // A raw file whose project is not a standard project keeps its layout: macros are
        // rewritten in place and the internal makefile is written from the raw-project block.
        if (isRawProject() && IAddVariant.QNX_PROJECT_TYPE.STANDARD_QNX_PROJECT != addVariant.getQNXProjectType()) {
        	IProject project = model.getProject();
	        commitMacroVarsGently(document, macroKeys, isSpecialMacros);
	        prepareInternalBlock(project, AddVariant.getInternalBlockForRawProject(project));
        } else {
        	commitMacroVars(document, macroKeys, isSpecialMacros);
        }
        
	}
    /**
     * Makes only one structural change: the qmacros include is moved in front of the targets
     * include or created there. After that, commitMacroVarsVeryGently leaves most macros as they
     * stand.
     */
    private void internalCommitVeryIrregularFile(IDocument document, int projectIrregularityLevel, IAddVariant addVariant) throws CoreException, BadLocationException{
        int offset;
        boolean[] isSpecialMacros = new boolean[1];
        int nQMacrosOffset = -1, nQTargetsOffset = -1;
        // 1st step. Convert include block
        for (offset = 0; offset < document.getLength();) {
            ITypedRegion region = document.getPartition(offset);
            String s = getRegionContent(document, region);
            if (region.getType().equals("make_comment")) { //$NON-NLS-1$
                if (s.startsWith("#===== ")) { //$NON-NLS-1$
                    removeRegion(document, region);
                    continue;
                } else {
                    offset += region.getLength();
                    continue;
                }
            } else if (region.getType().equals("make_include_block")) { //$NON-NLS-1$
                if (s.indexOf("qmacros.mk") > 0) { //$NON-NLS-1$
                    nQMacrosOffset = region.getOffset();
                }  else if (s.indexOf("qtargets.mk") > 0 || s.indexOf("qphabtarg.mk") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
                 nQTargetsOffset = region.getOffset();
                }
            } 
            offset += Math.max(region.getLength(), 1);
        }                
        if (nQTargetsOffset < 0) {
            // something is completely broken, give up
            abort("Invalid common.mk file. Cannot be converted to QNX project format");    //$NON-NLS-1$
        }
        String qStr = null;
        // Same handling as in the raw path: a qmacros include after the targets include is moved,
        // a missing one is created, and the targets offset grows by the inserted length.
        if (nQMacrosOffset > nQTargetsOffset) {
            ITypedRegion region = document.getPartition(nQMacrosOffset);
            qStr = getRegionContent(document, region);
            removeRegion(document, region);
        } else if (nQMacrosOffset < 0) {
            qStr = new StringBuilder("include $(MKFILES_ROOT)/qmacros.mk").append(NEWLINE).toString(); //$NON-NLS-1$
        }
        if (qStr != null) {
            insertText(document, nQTargetsOffset, qStr);
            int length = qStr.length();
            nQMacrosOffset = nQTargetsOffset;
            nQTargetsOffset += length;
        } 
        // Part with special macros
        Set<String> keys = macros.keySet();
        List<String> macroKeys = new ArrayList<String>(keys);
        
        commitMacroVarsVeryGently(document, macroKeys, isSpecialMacros);
        
	}
	/**
	 * Writes macros group by group. Keys are consumed in order, and each following key that starts
	 * with the group's major name joins the group, so if getMajorName gives CCFLAGS, CCFLAGS_x86
	 * joins it and LDFLAGS starts the next group. The first matching assignment or define in the
	 * document becomes the group's block and later ones are merged into it and deleted. Macros
	 * never found in the document are appended after it, or at an insertion point before the
	 * targets include when there is no block. The collection's iteration order therefore decides
	 * the grouping.
	 */
	private void commitMacroVars(IDocument document, Collection<String> c, boolean[] bIncludeInserted) throws BadLocationException {
		String newKey = null;
		Iterator<String> iterator = c.iterator();
		if (iterator.hasNext()) {
			newKey = iterator.next();
		}
		while (newKey != null) {
			//gather the macros for the document
			List<MakeMacro> lMacros = new ArrayList<MakeMacro>();
			String currentKey = null;
			do {
				if (currentKey == null) {
					currentKey = MakeMacro.getMajorName(newKey);
				}
				MakeMacro m = macros.get(newKey);
				// Deleted macros are left out of the list of text to write; fixUpdates runs on
				// each kept macro before its lines are used.
				if (!m.isDeleted()) {
                    m.fixUpdates();
					lMacros.add(m);
				}
				if (iterator.hasNext()) {
					newKey = iterator.next();
				} else {
					newKey = null;
					break;
				}
			} while (newKey.startsWith(currentKey));
			boolean isCurrentSpecial = MakeMacro.isSpecial(currentKey);
			// find first occurance of the macro either
			// as an assignment or as definition
			StringBuilder sb = new StringBuilder();
        	int insOffset = -1, blockOffset = -1, blockLength = -1;

			for (int offset = 0; offset < document.getLength();) {
				ITypedRegion region = document.getPartition(offset);
				if (region.getType().equals("make_macro_assig") || //$NON-NLS-1$
					region.getType().equals("make_override_macro_assig")) { //$NON-NLS-1$
				    String[] ss = MakeMacro.extractKeyAndValue(getRegionContent(document, region));
					// Prefix matching means any assignment whose key starts with the major name is
					// pulled into this group's block.
					if (ss[0].startsWith(currentKey)) {
						MakeMacro m = macros.get(ss[0]);
						lMacros.remove(m);
						String[] lines;
						if (blockOffset >= 0) {
							lines = m.getLines(false);
							appendStringArray(sb, lines);
                            // Later occurrences are deleted with their text appended to the block;
                            // the offset stays put because the next region moves up.
                            document.replace(region.getOffset(), region.getLength(), ""); //$NON-NLS-1$
							continue;
						}
						lines = m.getLines(true);
						appendStringArray(sb, lines);
						blockOffset = region.getOffset();
						blockLength = region.getLength();
					}
				} else  if (region.getType().equals("make_def_block") || //$NON-NLS-1$
						region.getType().equals("make_override_def_block")) { //$NON-NLS-1$
					//grab the define from a file as it is(!)
					int nOffset = region.getOffset();

					// Reads the define's first line and drops a leading "override" and the first
					// word, so "override define MY_DEF" yields "MY_DEF" as the name.
					String line = document.get(nOffset, document.getLineLength(document.getLineOfOffset(nOffset))).trim();
					if (line.startsWith("override")) { //$NON-NLS-1$
						line = line.substring("override".length()).trim(); //$NON-NLS-1$
					}
					int nSpaceIndex = line.indexOf(' ');
					if (nSpaceIndex > 0) {
						line = line.substring(nSpaceIndex + 1);
					} 

					if (line.startsWith(currentKey)) {
						MakeMacro m = macros.get(line);
						lMacros.remove(m);
						String[] lines;
						if (blockOffset >= 0) {
							lines = m.getLines(false);
							appendStringArray(sb, lines);
                            document.replace(region.getOffset(), region.getLength(), ""); //$NON-NLS-1$
							continue;
						}

						lines = m.getLines(true);
						appendStringArray(sb, lines);
						blockOffset = region.getOffset();
						blockLength = region.getLength();
					} 
				} else if (insOffset < 0) {
                    if (region.getType().equals("make_include_block")) { //$NON-NLS-1$
                        String s = getRegionContent(document, region);
                        if (s.indexOf("targ") > 0) { //$NON-NLS-1$
                            insOffset = region.getOffset();
                        } else if (!isCurrentSpecial && s.indexOf("qmacros.mk") > 0) {//$NON-NLS-1$
                            insOffset = region.getOffset();
                        }
                    } else if (region.getType().equals("make_internal") || //$NON-NLS-1$
                               region.getType().equals("new_make_internal")) { //$NON-NLS-1$
                        if (!isCurrentSpecial) {
                            insOffset = region.getOffset();
                        }
                    }
                }
				offset += Math.max(region.getLength(), 1);
			}
			
			// Only the first macro written without an existing block gets getLines(true); every
			// other appended macro uses getLines(false).
			boolean blockNotStarted = blockOffset < 0;			
			for (Iterator<MakeMacro> i = lMacros.iterator(); i.hasNext();) {
			    MakeMacro m = i.next();
				String[] lines = m.getLines(blockNotStarted);
				appendStringArray(sb, lines);
				blockNotStarted = false;
			}
			
			// not found an appropriate slot for insert:
			// insert at the found insertion point or at the end
			if (blockOffset < 0) {
				if (insOffset < 0) {
					insOffset = document.getLength();
				}
				blockOffset = insOffset;
				blockLength = 0;
			} 

			// Nothing is written when the group has no block and produced no text.
			if (blockLength > 0 || sb.length()!= 0) {
			    // The qmacros include goes directly in front of the first special group written,
			    // and the shared flag stops it being added again.
			    if (bIncludeInserted != null && !bIncludeInserted[0] && isCurrentSpecial) {
			        if (!lookingAtEOL(sb, 0)) {
			            sb.insert(0, NEWLINE);
			        }
			        sb.insert(0, "include $(MKFILES_ROOT)/qmacros.mk"); //$NON-NLS-1$
			        bIncludeInserted[0] = true;
			    }
                replaceText(document, blockOffset, blockLength, sb, HAVE_SPACE_BOTH);
            }
			blockOffset = blockLength = -1;
		}
	}

    /** 
     * This methods tries to perform the safe document update possible
     * @param document
     * @param c
     * @param bIncludeInserted
     * @throws BadLocationException
     */
    private void commitMacroVarsGently(IDocument document, Collection<String> c, boolean[] bIncludeInserted) throws BadLocationException {
        // Rewrites each macro that already appears in the document at its own place and deletes
        // its key from c, so the caller's collection is changed. Keys still in c afterwards belong
        // to macros with no place in the document and go through commitMacroVars.
        for (int offset = 0; offset < document.getLength();) {
            MakeMacro macro = null;    
            ITypedRegion region = document.getPartition(offset);
            int length = region.getLength();
            if (region.getType().equals("make_macro_assig") || //$NON-NLS-1$
                region.getType().equals("make_override_macro_assig") //$NON-NLS-1$
                ) {
                String[] ss = MakeMacro.extractKeyAndValue(getRegionContent(document, region));
                macro = macros.get(ss[0]);
            } else  if (region.getType().equals("make_def_block") || //$NON-NLS-1$
                        region.getType().equals("make_override_def_block")) { //$NON-NLS-1$
                int nOffset = region.getOffset();
                String line = document.get(nOffset, document.getLineLength(document.getLineOfOffset(nOffset))).trim();
                if (line.startsWith("override")) { //$NON-NLS-1$
                    line = line.substring("override".length()).trim(); //$NON-NLS-1$
                }
                int nSpaceIndex = line.indexOf(' ');
                if (nSpaceIndex > 0) {
                    line = line.substring(nSpaceIndex + 1).trim();
                } 
                macro = macros.get(line);
            }
            if (macro != null) {
                String macroKey = macro.getKey();
                for (Iterator<String> i = c.iterator(); i.hasNext();) {
                    if (macroKey.equals(i.next())) {
                        i.remove();
                        break;
                    }
                }
                
                StringBuilder sb = new StringBuilder();
                // getLines(false) is used for every macro here, and the lines are joined without a
                // trailing line end; replaceText then adds the spacing.
                String[] lines = macro.getLines(false);
                for (String line: lines) {
                    if (sb.length() > 0) {
                        sb.append(NEWLINE);
                    }
                    sb.append(line);
                }
                replaceText(document, region.getOffset(), length, sb, HAVE_SPACE_BOTH);
                // replaceText edits sb in place while adjusting line ends, so sb.length()
                // afterwards is the length actually written and the scan resumes right after it.
                length = sb.length();
                
            }
            offset = region.getOffset() + length;
        }
        // Fallback for the macros not found in the document
        if (c.size() > 0) {
            commitMacroVars(document, c, bIncludeInserted); 
        }
    }
    /** 
     * Even more gentle version of document update
     * @param document
     * @param c
     * @param bIncludeInserted
     * @throws BadLocationException
     */
    private void commitMacroVarsVeryGently(IDocument document, Collection<String> c, boolean[] bIncludeInserted) throws BadLocationException {
        // Like commitMacroVarsGently, but only macros for which isSystemVar is true are rewritten,
        // using getLines(true). Every other macro keeps its text and is removed from c, so the
        // fallback commitMacroVars does not insert it again.
        for (int offset = 0; offset < document.getLength();) {
            MakeMacro macro = null;
            ITypedRegion region = document.getPartition(offset);
            int length = region.getLength();
            if (region.getType().equals("make_macro_assig") || //$NON-NLS-1$
                region.getType().equals("make_override_macro_assig") //$NON-NLS-1$
                ) {
                String[] ss = MakeMacro.extractKeyAndValue(getRegionContent(document, region));
                macro = macros.get(ss[0]);
            } else  if (region.getType().equals("make_def_block") || //$NON-NLS-1$
                        region.getType().equals("make_override_def_block")) { //$NON-NLS-1$
                int nOffset = region.getOffset();
                String line = document.get(nOffset, document.getLineLength(document.getLineOfOffset(nOffset))).trim();
                if (line.startsWith("override")) { //$NON-NLS-1$
                    line = line.substring("override".length()).trim(); //$NON-NLS-1$
                }
                int nSpaceIndex = line.indexOf(' ');
                if (nSpaceIndex > 0) {
                    line = line.substring(nSpaceIndex + 1).trim();
                } 
                macro = macros.get(line);
            }
            if (macro != null) {
                String macroKey = macro.getKey();
                if (MakeMacro.isSystemVar(macroKey)) {
                    // degrade to the 'soft' mode
                    for (Iterator<String> i = c.iterator(); i.hasNext();) {
                        if (macroKey.equals(i.next())) {
                            i.remove();
                            break;
                        }
                    }
                    
                    StringBuilder sb = new StringBuilder();
                    String[] lines = macro.getLines(true);
                    for (String line: lines) {
                        if (sb.length() > 0) {
                            sb.append(NEWLINE);
                        }
                        sb.append(line);
                    }
                    replaceText(document, region.getOffset(), length, sb, HAVE_SPACE_BOTH);
                    length = sb.length();
                } else {
                    // stay 'as it is' otherwise
                    length = region.getLength();
                    // On a List, remove(Object) drops the first equal key.
                    c.remove(macroKey);
                }
            }
            offset = region.getOffset() + length;
        }
        // Fallback for the macros not found in the document
        if (c.size() > 0) {
            commitMacroVars(document, c, bIncludeInserted); 
        }
    }

	/**
	 * A null variant is looked up for the model's project; the whole internal block is read line
	 * by line and the reader is closed.
	 */
	private String getReplacementInternalBlock(IAddVariant addVariant) {
	    if (addVariant == null) {
	    	addVariant = QdeCorePlugin.getAddVariant(model.getProject(), null, null);
	    }
	    Reader input = addVariant.getInternalBlock();
        StringBuilder sb = new StringBuilder();
        appendStream(sb, input);
        return sb.toString();
    }

    public boolean needUpgrade(){
        return needUpgrade;
    }
    
    /**
     * Removes specified region with surrounding EOL character(s)
     * @param document
     * @param region
     * @throws BadLocationException
     */
	private static void removeRegion(IDocument document, IRegion region) throws BadLocationException {
	    int more = 0;
	    int regEnd = region.getOffset() + region.getLength();
	    if (regEnd < document.getLength() - 1 && lookingAtEOL(document, regEnd)) {
	        more = skipEOL(document, regEnd);
	    }
        document.replace(region.getOffset(), region.getLength() + more, ""); //$NON-NLS-1$
	}
	
    /**
     * Removes specified Position with surrounding EOL character(s)
     * @param document
     * @param position
     * @throws BadLocationException
     */
    private static void removeRegion(IDocument document, Position position) throws BadLocationException {
        int more = 0;
        int posEnd = position.getOffset() + position.getLength();
        if (posEnd < document.getLength() - 1 && lookingAtEOL(document, posEnd)) {
            more = skipEOL(document, posEnd);
        }
        document.replace(position.getOffset(), position.getLength() + more, ""); //$NON-NLS-1$
    }

    /**
     * Returns the array of regions of the specified type from the specified document.<br>
     * Method could return as result one (<B>_takeFirstOccurance_=true_</B>) or multiple
     * (<B>_takeFirstOccurance_=false_</B>) regions.
     * @param document
     * @param regionType
     * @param takeFirstOccurance
     * @return array of regions of the type in question or empty zero-length array
     * @throws BadLocationException
     */
    private static ITypedRegion[] getRegions(
            IDocument document, 
            String  regionType,
            boolean takeFirstOccurance
            ) throws BadLocationException {
        return getRegions(document, new String[] {regionType}, takeFirstOccurance);
    }

    /**
     * Returns the array of regions of the specified set of types from the specified 
     * document.<br>
     * Method could return as result one (<B>_takeFirstOccurance_=true_</B>) or multiple
     * (<B>_takeFirstOccurance_=false_</B>) regions.
     * @param document
     * @param regionTypes
     * @param takeFirstOccurance
     * @return array of regions of the type in question or empty zero-length array
     * @throws BadLocationException
     */
    private static ITypedRegion[] getRegions(
            IDocument document, 
            String [] regionTypes,
            boolean takeFirstOccurance
            ) throws BadLocationException {
        // The list is created only on the first match; without one, an empty array is returned,
        // and with takeFirstOccurance the first match returns at once.
        List<ITypedRegion> regions = null;
        ITypedRegion region;
        int offset = 0;
        while (offset < document.getLength()) {
            region = document.getPartition(offset);
            for (int i = 0; i < regionTypes.length; i++) {
                if (region.getType().equals(regionTypes[i])) {
                    if (takeFirstOccurance) {
                        return new ITypedRegion[] {region};
                    } else {
                        if (regions == null) {
                            regions = new ArrayList<ITypedRegion>();
                        }
                        regions.add(region);
                    }
                }
            }
            offset += Math.max(region.getLength(), 1);
        }
        if (regions == null) {
            return new ITypedRegion[0];
        } 
        return regions.toArray(new ITypedRegion[regions.size()]);
    }

    /**
     * Returns the region contents as a String
     * @param document
     * @param region
     * @return string representation of the region
     * @throws BadLocationException
     */
    private static String getRegionContent(
            IDocument document,
            IRegion region
    ) throws BadLocationException{
        return document.get(region.getOffset(), region.getLength());
    }
	
    /**
     * An empty buffer stays empty, so appending never starts text with a blank line.
     */
    private static void appendEOL(StringBuilder sb) {
        if (sb.length() > 0 && !endsWithEOL(sb)) {
            sb.append(NEWLINE);
        }
    }
    /**
     * Makes the text to be inserted at offset start after one blank line. It counts up to two line
     * ends directly before the offset, skipping other whitespace, and keeps counting across the
     * buffer's leading line ends. Example: "foo\n" before the offset and a buffer starting
     * "include" give one line end, so a NEWLINE is prepended. At offset 0 the count stays 0 and a
     * NEWLINE is always prepended.
     */
    private static void insertExtraEOL(
    		IDocument document,
            int offset, 
            StringBuilder sb,
            boolean removeExtraSpaces) throws BadLocationException {
        int nEOL = 0;
        if (offset > 0) {
            for (int i = offset - 1; i >= 0; i--) {
                if (lookingAtEOL(document, i)) {
                    nEOL++;
                    if (nEOL > 1) { // checking for 2nd EOL
                        break;
                    }
                } else if (! Character.isWhitespace(document.getChar(i))) {
                    break;
                }
            }
            int delStart = -1, delEnd = sb.length() - 1;
            for (int i = 0; i < sb.length(); i++) {
                if (lookingAtEOL(sb, i)) {
                    // The deletion span only starts when the document already supplies two line
                    // ends, so only the buffer's surplus leading line ends are marked.
                    if (delStart < 0 && nEOL > 1) {// checking for the 1st EOL again
                        delStart = i;
                    }
                    nEOL++;
                    if (nEOL > 1) { // checking for the 2nd EOL again
                        delEnd = i;
                    }
                } else if (! Character.isWhitespace(sb.charAt(i))) {
                    break;
                }
            }
            // Example: "foo\n\n" before the offset and a buffer "\ninclude" mark position 0, and
            // that line end is deleted.
            if (removeExtraSpaces && delStart >= 0) {
                sb.delete(delStart, delEnd + 1);
            }
        }
        if (nEOL < 2) {
            sb.insert(0, NEWLINE); 
        }
    }
   
    /**
     * Counts up to two line ends at and after offset, skipping other whitespace, then walks the
     * buffer backwards through its trailing line ends. Fewer than two in total appends a NEWLINE;
     * otherwise, with removeExtraSpaces, the buffer is cut back. Example: one line end after the
     * offset and a buffer "X\n\n" set newLen to 1, so the buffer becomes "X".
     */
    private static void appendExtraEOL(
    		IDocument document,
    		int offset, 
            StringBuilder sb,
            boolean removeExtraSpaces) throws BadLocationException {
        assert offset >= 0;
        int nEOL = 0;
        if (document.getLength() > offset) {
            for (int i = offset; i < document.getLength(); i++) {
                if (lookingAtEOL(document, i)) {
                    nEOL++;
                    if (nEOL > 1) {// checking for 2nd EOL
                        break;
                    }
                } else if (! Character.isWhitespace(document.getChar(i))) {
                    break;
                }
            }
        }
        int newLen = sb.length();
        for (int i = sb.length() - 1; i >= 0; i--) {            
            if (lookingAtEOL(sb, i)) {
                // Post-increment: newLen moves only while the running count before this line end
                // is already above one.
                if (nEOL++> 1) {// checking for 2nd EOL
                    // will in reality delete the 1st set of EOLs
                    newLen = i;
                } 
            } else if (! Character.isWhitespace(sb.charAt(i))) {
                break;
            }
        }
        if (nEOL < 2) {
            sb.append(NEWLINE); 
        } else if (removeExtraSpaces) {
            sb.setLength(newLen);
        }
    }
    // Append `array' content into the `sb' buffer, separating each by one `NEWLINE'
    private static void appendStringArray(StringBuilder sb, String[] array) {
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            sb.append(NEWLINE);
        }
    }
    // Append `stream' content into the `sb' buffer, separating each line by one `NEWLINE'
    public static void appendStream(StringBuilder sb, Reader input) {
        BufferedReader reader = new BufferedReader(input);
        try {
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                sb.append(NEWLINE);
                line = reader.readLine();
            }
        } catch (IOException e) {
            QdeCorePlugin.log(e, "Failed to template for file creation."); //$NON-NLS-1$
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Replaces length characters at offset with the buffer after normalizing blank lines: the
     * before and after checks run for their own flag bits, and surplus line ends are removed only
     * when both bits are set. The after check looks at the text following the replaced range.
     */
    private static void replaceText(
    		IDocument document,
            int offset, 
            int length, 
            StringBuilder sb,
            int flags) throws BadLocationException {
        boolean removeExtraSpaces = HAVE_SPACE_BOTH == (flags & HAVE_SPACE_BOTH);
        if (HAVE_SPACE_BEFORE == (flags & HAVE_SPACE_BEFORE)) {
            insertExtraEOL(document, offset, sb, removeExtraSpaces);
        }
        if (HAVE_SPACE_AFTER == (flags & HAVE_SPACE_AFTER)) {
            appendExtraEOL(document, offset + length, sb, removeExtraSpaces);
        }
        document.replace(offset, length, sb.toString());
    }
    
    /**
     * Flags 0 skips all spacing adjustments, so the text goes in verbatim.
     */
    private static void insertText(IDocument document, int offset, String text) throws BadLocationException {
        replaceText(document, offset, 0, new StringBuilder(text), 0);
    }


	/**
	 * Shifts a recorded offset after a block of the given length was inserted at movedTo
	 * (movedFrom < 0) or moved from movedFrom to movedTo; a negative offset means "not found" and
	 * is returned as is. Example insert: 40 characters at 100 move 150 to 190 and leave 80 alone.
	 * Example move backwards from 300 to 100: offset 200 becomes 240; moving forwards from 100 to
	 * 300 turns 200 into 160.
	 */
	private static int correctLocation(int oldLocation, int movedFrom, final int movedTo, int length) {
	    if (oldLocation < 0) {
	        return oldLocation;
	    } else if (movedFrom < 0) {
	        // Block inserted
	        if (movedTo < oldLocation) {
	            return oldLocation + length;
	        }
	        return oldLocation;
	    } else {
	    	// Block moved
	    	if (oldLocation < movedFrom && oldLocation > movedTo) {
	    		return oldLocation + length;
	    	} else if (oldLocation > movedFrom && oldLocation < movedTo){
	    		return oldLocation - length;
	    	} else {
	    		return oldLocation;
	    	}        
	    }
	}	
    /**
     * Always throws; the status carries the plugin id and the message, with the cause when given.
     */
    private static void abort(String message, Throwable e) throws CoreException {
        IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", message, e); //$NON-NLS-1$
        throw new CoreException(status);
    }
    
    private static void abort(String message) throws CoreException {
        abort(message, null);
    }
    
    /**
     * True at a '\n' not preceded by '\r', or at a '\r' directly followed by '\n', so a CR LF pair
     * counts once, at its '\r'. A lone '\r' or an offset at or past the end gives false.
     */
    private static boolean lookingAtEOL(IDocument doc, int offset) throws BadLocationException {
        boolean result;
        int len = doc.getLength();
        result = len > offset;
        if (result) {
            char ch = doc.getChar(offset);
            result = (ch == '\n');
            if (result && offset > 0) {
                result = doc.getChar(offset - 1) != '\r';
            } else if (ch == '\r' && len > offset + 1) {
                result = (doc.getChar(offset + 1) == '\n');
            }
        }
        return result;
    }
    /**
     * Returns how many characters the line end at offset takes: 1 for '\n' and 2 for '\r'. Callers
     * check lookingAtEOL first, so a '\r' here is always followed by '\n'; any other character
     * gives 0.
     */
    private static int skipEOL(IDocument doc, int offset) throws BadLocationException {
        int result;
        switch (doc.getChar(offset)) {
            case '\n' : result = 1;
                        break;
            case '\r' : result = 2;
                        break;
            default : result = 0;
                      break;
        }
        return result;
    }
    
    /**
     * Same rule as the document version, applied to a character sequence such as a StringBuilder
     * being built.
     */
    private static boolean lookingAtEOL(CharSequence seq, int offset) {
        boolean result;
        int len = seq.length();
        result = len > offset;
        if (result) {
            char ch = seq.charAt(offset);
            result = (ch == '\n');
            if (result && offset > 0) {
                result = seq.charAt(offset - 1) != '\r';
            } else if (ch == '\r' && len > offset + 1) {
                result = (seq.charAt(offset + 1) == '\n');
            }
        }
        return result;
    }
    /**
     * True when the last character is '\n', which also covers "\r\n". Because the second test
     * needs a length above one, a sequence that is only "\n" gives false.
     */
    private static boolean endsWithEOL(CharSequence seq) {
        int len = seq.length();
        if (  (len > 2 && seq.charAt(len - 2) == '\r' && seq.charAt(len - 1) == '\n')
           || (len > 1 && seq.charAt(len - 1) == '\n')) {
            return true;
        }
        return false;
    }
}
