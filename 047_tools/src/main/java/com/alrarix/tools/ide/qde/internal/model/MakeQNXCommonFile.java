/*
 * Reads a common.mk makefile into a tree of elements and writes edited macro values back into it.
 * open builds or adopts a MakeDocumentModel, and extractData walks the document's partitions,
 * turning each partition type into an element under a root MakeComplexFileElement. If and define
 * blocks are reparsed through projection slave documents so their bodies become child elements.
 * getMacros flattens the tree into a key-sorted map of MakeMacro objects and setMacros replaces
 * that map. save strips and regenerates controlled regions, splices the macros back in and saves
 * the model, so it needs open and then getMacros or setMacros to have run first.
 */
package com.alrarix.tools.ide.qde.internal.model;

import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.IQdeCoreConstants;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.projection.ProjectionDocument;
import org.eclipse.jface.text.projection.ProjectionDocumentManager;

public class MakeQNXCommonFile {
	/**
	 * Document source for every parse and commit; null until one of the open methods sets it.
	 */
	private MakeDocumentModel model ;
	/**
	 * TreeMap from macro key to MakeMacro, filled by getMacros or setMacros and read by the commit
	 * step, so iteration is in key order.
	 */
	private Map macros;
	/**
	 * Root of the element tree built by extractData, spanning the whole document.
	 */
	private MakeComplexFileElement root;

	/**
	 * A model is built from the file only when none exists yet, so a later call reparses the model
	 * opened first rather than the given file.
	 */
	public void open(IFile file) throws CoreException {
		if( model == null)
			model = new MakeDocumentModel(file);
		extractData();
	}
	/**
	 * Adopts the given model and reparses it; with a null model extractData returns early and root
	 * is left as it was.
	 */
	public void open( MakeDocumentModel model ) throws CoreException {
		this.model = model;
		extractData();
	}
	/**
	 * Expects open to have run, since both the model and the element tree are dereferenced here.
	 */
	public void close() {
		model.dispose();
		root.dispose();
	}

	/**
	 * Refuses to touch an existing common.mk unless overwrite is set, lets the project's
	 * IAddVariant write the initial contents, then parses the result through open.
	 */
	public void create(IProject project, boolean overwrite) throws CoreException {
		IFile makeFile = project.getFile( new Path( "common.mk" ) );
		if(makeFile.exists() && !overwrite)
			throw new CoreException( new Status( IStatus.ERROR, "com.alrarix.tools.ide.qde.core",
					0, Messages.getString("MakeQNXCommonFile.Error_Message"), null ));
		
		// The variant is looked up with the project location; its createCommonMK is what puts
		// content on disk before open reads it.
		IAddVariant tool = QdeCorePlugin.getAddVariant(project, project.getLocation(), null);
		// initialize the contents
		tool.createCommonMK();
		// extract the data from the resource
		open(makeFile);
	}
	
	/**
	 * Whatever the macro map holds at this point, from getMacros edits or setMacros, is what gets
	 * written.
	 */
	public void save() throws CoreException {
		internalCommit();
	}

	/**
	 * Rebuilds the macro map from the current element tree on each call, reusing the existing map
	 * object.
	 */
	public MakeMacro[] getMacros() {
		if(macros == null)
			macros = new TreeMap();
		else
			macros.clear();
		// Each returned element is treated as either a macro element or a define element, whose
		// key decides the map entry.
		IMakeFileElement[] elements = root.getEmbeddedElements( 6 );
		for( int i = 0; i < elements.length; i++ ){
			String key = null;
			if( elements[i] instanceof MakeMacroElement )
				key = ((MakeMacroElement)elements[i]).getKey();
			else if( elements[i] instanceof MakeDefineElement )
				key = ((MakeDefineElement)elements[i]).getKey();
			// A new key, or a key whose entry is a definition, gets a fresh MakeMacro built from
			// this element, so a later definition replaces an earlier one; otherwise the entry is
			// a variable and the element is passed to it through setElement instead of adding a
			// second entry.
			MakeMacro macro = (MakeMacro)macros.get(key);
			if( macro == null || macro instanceof MakeMacroDefinition ) {
				try {
					macros.put(key,  MakeMacro.create(elements[i]) );
				}
				catch( BadLocationException ex ){
					ex.printStackTrace();
				}
			}
			else {
				try {
					((MakeMacroVariable)macro).setElement( (MakeMacroElement)elements[i] );
				} catch (BadLocationException e) {
					e.printStackTrace();
				}					
			}
		}
		// Values come out in TreeMap key order, so callers receive macros sorted by key.
		return (MakeMacro[])macros.values().toArray( new MakeMacro[ macros.size() ] );
	}
	/**
	 * Replaces the whole map; for duplicate keys the last array entry wins. The document is not
	 * changed until save.
	 */
	public void setMacros(MakeMacro[] newMacros) {
		if( macros != null )
			macros.clear();
		else
			macros = new TreeMap();
		for( int i = 0; i < newMacros.length; i++ )
			macros.put(newMacros[i].getKey(),  newMacros[i] );
	}

	/**
	 * This routine will generate the 'stock' common.mk from the given blocks.
	 * 
	 * @return			IFile - the common.mk file that was created.
	 * 
	 * @throws CoreException
	 */
	public static IFile createCommonMK( IProject project, IFile makeFile, String description, String useFile, String installTo, String blockIncQtarget, String[] internalBlock) throws CoreException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("# This is an automatically generated record.\n");
		sb.append("# The area between QNX Internal Start and QNX Internal End is controlled by\n");
		sb.append("# the QNX IDE properties.\n\n\n");

		// Fixed leading block taken from the constants, one line each.
		for (int x=0; x<IQdeCoreConstants.qconfMakeBlock.length; x++) {
			sb.append(IQdeCoreConstants.qconfMakeBlock[x] + "\n");
		}
		
		sb.append('\n');
				
		sb.append("#===== USEFILE - ");
		sb.append(Messages.getString("MakeMacroVariable.usefile_comment"));
		sb.append('\n');
		
		// An absent use file still produces an empty USEFILE= line, whereas INSTALLDIR is written
		// only when a value is given.
		if (useFile == null || useFile.length() == 0) {
			sb.append("USEFILE=" + '\n');					
		} else {
			sb.append("USEFILE=" + useFile + '\n');			
		}

		if (installTo != null && installTo.length() != 0) {
			sb.append("#===== INSTALLDIR - ");
			sb.append(Messages.getString("MakeMacroVariable.installdir_comment"));
			sb.append('\n');
			sb.append("INSTALLDIR=" + installTo + '\n');
		}
		sb.append("\n");

		// The C++ block is added only for projects carrying the CDT C++ nature; getNature returns
		// null otherwise.
		if (project.getNature("org.eclipse.cdt.core.ccnature") != null) {
			for (int x=0; x<IQdeCoreConstants.internalCPPBlock.length; x++) {
				sb.append(IQdeCoreConstants.internalCPPBlock[x] + "\n");
			}
		}

		sb.append('\n');
		sb.append('\n');
		
		// The qmacros.mk include precedes the internal block, which is the include that
		// internalCommit later looks for when choosing where to insert.
		sb.append("include $(MKFILES_ROOT)/qmacros.mk");
		sb.append('\n');

		for (int x=0; x<internalBlock.length; x++) {
			sb.append(internalBlock[x] + "\n");
		}
		
		// blockIncQtarget is appended as given, without its own newline, so the following newlines
		// end its last line and add spacing.
		sb.append(blockIncQtarget);
		
		sb.append('\n');		
		sb.append('\n');
		sb.append('\n');

		for (int x=0; x<IQdeCoreConstants.optMakeBlock.length; x++) {
			sb.append(IQdeCoreConstants.optMakeBlock[x] + "\n");
		}

		// need to write the data out to the common.mk file
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
	 
		// IFile.create fails when the resource already exists, so the caller must pass a file that
		// is not there yet.
		makeFile.create(stream, true , null);

		return makeFile;
	}

    private void extractData() throws CoreException {
		if( model == null )
			return;
		IDocument document = model.getDocument();
		// Root covers offsets 0 to the document length; parseDocument then fills it with the
		// top-level elements.
		root = new MakeComplexFileElement(null, document, 0, document.getLength());
       	parseDocument(document, root);
	}
	/**
	 * Steps through partitions from offset 0, mapping each recognised partition type to an element
	 * under root and skipping any other type; if and define bodies recurse through
	 * parseSubDocument.
	 */
	private void parseDocument(IDocument document, MakeComplexFileElement root) throws CoreException {
        int offset = 0;
        while( offset < document.getLength() ) {
            try {
				ITypedRegion partition = document.getPartition(offset);
				int nOffset = partition.getOffset();
				int nLength = partition.getLength();
				IMakeFileElement element = null;
				if( partition.getType().equals("make_if_block") ){//$NON-NLS-1$
					// Scanning starts on the line after the if header and stops at the first line
					// beginning with else or endif, or when a line starts past the partition;
					// nEndCount advances once per line passed.
					int nStartCount = document.getLineOfOffset(nOffset) + 1;
					int nEndCount = nStartCount;
					int nElseOffset = -1;					
					for( int i = nStartCount; document.getLineOffset(i) < nOffset + nLength; i++ )
					{
						IRegion info = document.getLineInformation( i );
						String line = document.get( info.getOffset(), info.getLength() ).trim();
						if( line.startsWith("else" ) ) {//$NON-NLS-1$
							nElseOffset = info.getOffset();
							break;
						}
						if( line.startsWith( "endif" ) )//$NON-NLS-1$
							break;
						nEndCount++;
					}
					// Without an else the if element covers the whole partition; with one it ends
					// where the else line begins.
					element = new MakeIfElement( root, document, nOffset, 
						nElseOffset < 0 ? nLength : nElseOffset - nOffset);
					root.addSubElement(element);
					if( nElseOffset < 0 )
						nEndCount--;
					parseSubDocument( document, document.getLineOffset( nStartCount), 
						document.getLineOffset( nEndCount + 1 ) - document.getLineOffset( nStartCount), 
						(MakeComplexFileElement)element );
					// The else branch becomes a second sibling from the else line to the partition
					// end; its body runs from the line after else to the start of the partition's
					// last line.
					if( nElseOffset > 0 ){
						element = new MakeIfElement( root, document, nElseOffset, 
								nLength - nElseOffset + nOffset );
						root.addSubElement(element);
						nStartCount = document.getLineOfOffset( nElseOffset ) + 1; 
						nEndCount = document.getLineOfOffset( nOffset + nLength - 1 ) - 1;
						parseSubDocument( document, document.getLineOffset( nStartCount), 
								document.getLineOffset( nEndCount + 1 ) - document.getLineOffset( nStartCount), 
								(MakeComplexFileElement)element );
					}
				}
				else if( partition.getType().equals("make_def_block") 
						|| partition.getType().equals("make_override_def_block") ){//$NON-NLS-1$//$NON-NLS-2$
					// Define blocks: the body is every line between the header line and the
					// partition's final line, both excluded.
					element = new MakeDefineElement(root, document, nOffset, 
							nLength );
					root.addSubElement(element);
					int nStart = document.getLineOffset( document.getLineOfOffset( nOffset ) + 1 );
					int nEnd = document.getLineOffset( document.getLineOfOffset( nOffset + nLength - 1 ));
					parseSubDocument( document, nStart, nEnd - nStart, 
						(MakeComplexFileElement)element );
				}
				else if( partition.getType().equals("make_macro_assig") ||//$NON-NLS-1$
						 partition.getType().equals("make_override_macro_assig")){//$NON-NLS-1$
					// An assignment directly after one with the same key, when the previous
					// element reports type 4, is combined into that element instead of added, so
					// consecutive lines for one key end up as a single element.
					IMakeFileElement neighbor = root.getLastElement();
					element = new MakeMacroElement( document, nOffset, nLength );
					if( neighbor != null && neighbor.getElementType() == 4 &&
							((MakeMacroElement)neighbor).getKey().equals(((MakeMacroElement)element).getKey()))
						neighbor.combineWith(element);
					else
						root.addSubElement(element);
				}
				else if( partition.getType().equals("make_comment") )//$NON-NLS-1$
					root.addSubElement( new MakeCommentElement( document, nOffset, nLength ));
				else if( partition.getType().equals("make_include_block") )
					root.addSubElement( new MakeIncludeElement( document, nOffset, nLength ));
				else if( partition.getType().equals("make_rule") )
					root.addSubElement( new MakeRuleElement(  document, nOffset, nLength ));
				else if( partition.getType().equals("make_internal") )
					root.addSubElement( new MakeFileElement(  document, nOffset, nLength ));
				// A zero-length partition would stall the loop, so the step is at least one
				// character.
				nLength = Math.max( nLength, 1 );
				offset += nLength;
			} catch (BadLocationException e) {
				// Offset errors surface as a CoreException carrying only the message.
				throw new CoreException(new Status( IStatus.ERROR, 
	        			"com.alrarix.tools.ide.qde.core", 0, e.getMessage(), null));
			}
        }
    }
	/**
	 * Exposes a sub-range of the parent as a projection slave document with its own partitioner,
	 * so the same parseDocument logic treats that range as a standalone document starting at
	 * offset 0.
	 */
	private void parseSubDocument( IDocument parent, int nOffset, int nLength, MakeComplexFileElement parentElement )
	throws BadLocationException, CoreException {
		ProjectionDocumentManager manager = new ProjectionDocumentManager();
		ProjectionDocument child = (ProjectionDocument)manager.createSlaveDocument(parent);
		try {
			child.addMasterDocumentRange( nOffset , nLength );
			IDocumentPartitioner partitioner = MakeDocumentModel.createDocumentPartitioner();
			partitioner.connect(child);
			child.setDocumentPartitioner(partitioner);
			parseDocument(child, parentElement);
		} finally {
			// Freed in finally, so the slave is released on failure as well.
			manager.freeSlaveDocument(child);
		}
	}
	/**
	 * Strips generated and controlled content from the document, reinserts macros and blocks along
	 * one of two paths chosen by whether the variant reports a standard project, then saves. Reads
	 * the macro map, so getMacros or setMacros must have filled it.
	 */
	private void internalCommit()  throws CoreException {
		if( model == null )
			return;		
		IProject project = model.getProject();
        
		// get the correct IAddVariant so we can create into the file
		IAddVariant addVariant = QdeCorePlugin.getAddVariant( project, null, null);
				
		IDocument document = model.getDocument();
		String[] block = null;
		ITypedRegion internalFileElement = null;		

		boolean isStdProj = addVariant.isStandardQNXProject();
		String includeBlock = null;

		// One-element array so commitMacroVars can report back that it inserted the qmacros.mk
		// include.
		boolean wasQMacroIncludeAdded[] = new boolean[1];
		
		wasQMacroIncludeAdded[0] = false;
        int offset = 0;
        while( offset < document.getLength() ) {
            try {
				ITypedRegion partition = document.getPartition(offset);
				
				// Comments starting with '#===== ' are generated headers and are removed; the loop
				// continues without advancing because the next partition now starts at the same
				// offset.
				if( partition.getType().equals("make_comment") ) {//$NON-NLS-1$
					String str = document.get(partition.getOffset(), partition.getLength());
					if (str.startsWith("#===== ")) {
						document.replace(partition.getOffset(), partition.getLength(), "");//$NON-NLS-1$						
						continue;
					}
				}

				// Standard projects: include lines mentioning qmacros.mk or targ are removed,
				// keeping the last targ line for reinsertion, as are assignments whose key
				// isSpecial accepts, since all of these are written back later. indexOf > 0 means
				// a match at the very first character does not count.
				if (isStdProj) {
					if( partition.getType().equals("make_include_block") ) {
						String str = document.get(partition.getOffset(), partition.getLength());
						if (str.indexOf("targ")>0) {
							includeBlock = str;
						}
						if (str.indexOf("qmacros.mk")>0 || str.indexOf("targ")>0) {
							document.replace(partition.getOffset(), partition.getLength(), "");						
							continue;
						}
					} else if (partition.getType().equals("make_macro_assig") ||//$NON-NLS-1$
							partition.getType().equals("make_override_macro_assig") ){//$NON-NLS-1$						
						String[] data = MakeMacro.extractKeyAndValue(document.get(partition.getOffset(), partition.getLength()));
						if (MakeMacro.isSpecial(data[0])) {
							document.replace(partition.getOffset(), partition.getLength(), "");
							continue;
						}	
					}				
				} else {
					// Other projects: the internal partition and every newline directly after it
					// are removed, to be regenerated below.
					if (partition.getType().equals("make_internal")) {
						int start = partition.getOffset();
						int length = partition.getLength();
						
						while (start + length < document.getLength()) {
							if ('\n' == document.getChar(start + length)) {
								length++;
								continue;
							}
							break;
						}
						document.replace(start, length, "");  //$NON-NLS-1$
						continue;
					}
				}

				// Same minimum step of one character as in parseDocument.
				int length = Math.max( partition.getLength(), 1 );
				offset += length;
			} catch (BadLocationException e) {
				throw new CoreException(new Status( IStatus.ERROR, 
	        			"com.alrarix.tools.ide.qde.core", 0, e.getMessage(), null));
			}
        }
        
        Set keys = macros.keySet();
        // Non-standard path: the variant's internal block is joined into one string and placed
        // relative to the first qtargets.mk or qphabtarg.mk include.
        if (!isStdProj) {
			int qtargetpos = -1;
			int qtargetlength = 0;
			
        	block = addVariant.getInternalBlock();
			// HACK to be able to insert the list of items in a single shot
			StringBuffer tmp = new StringBuffer();
        	for (int loop = 0; loop < block.length; loop++) {
				tmp.append(block[loop]);
				tmp.append('\n');
			}
				
	        try {
				ITypedRegion partition;			
				int offset2 = 0;
				
				while (offset2 < document.getLength()) {
					partition = document.getPartition(offset2);
					if( partition.getType().equals("make_include_block") ) {
						String str = document.get(partition.getOffset(), partition.getLength());
						// check if we should insert here or not
						if (str.indexOf("qmacros.mk") > 0) {
							// If a target include was already seen, the block replaces this
							// qmacros.mk include and the search ends; otherwise the include is
							// only recorded as present.
							if (qtargetpos >= 0) {
								document.replace(partition.getOffset(), partition.getLength(), tmp.toString());
								qtargetpos = -1;
								break;
							} else {
								wasQMacroIncludeAdded[0] = true;
							}
						// check if we need to insert in this position or not
						} else if (qtargetpos < 0 && ((str.indexOf("qtargets.mk") > 0) || (str.indexOf("qphabtarg.mk")>0))) {
							// need to insert
							qtargetpos = partition.getOffset();
							qtargetlength = 0;
							
							// A target include found before any qmacros.mk include gets that
							// include prepended to the block, so a later qmacros.mk include is
							// replaced by a block that still contains it.
							if (wasQMacroIncludeAdded[0] == false) {
								tmp.insert(0, '\n');
								tmp.insert(0, "include $(MKFILES_ROOT)/qmacros.mk");
								wasQMacroIncludeAdded[0] = true;
							}															
						}
					}

					int length = Math.max( partition.getLength(), 1 );
					offset2 += length;
				}
				
				// When no later qmacros.mk include took the block, it is inserted with length 0 in
				// front of the target include.
				if (qtargetpos > 0) {
					document.replace(qtargetpos, qtargetlength, tmp.toString());					
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
				throw new CoreException(new Status( IStatus.ERROR,
						"com.alrarix.tools.ide.qde.core", -1 , e.getMessage(), e ));				
			}

			// add in all the macros
			List commitKeys = new ArrayList(keys);
			// All keys, in sorted order, go through commitMacroVars, which may put the qmacros.mk
			// include in front of the first special group.
			commitMacroVars(document, commitKeys, wasQMacroIncludeAdded);			
        } else {
			// Standard path: special keys are committed first, then the qmacros.mk include is
			// ensured, then the remaining keys, then the internal block is rebuilt.
			List commitKeys = new ArrayList();
        	Iterator itr = keys.iterator();
        	while (itr.hasNext()) {
				String key = (String) itr.next();
				if (MakeMacro.isSpecial(key)) {
					commitKeys.add(key);
				}				
			}
        	
        	// let's add in the qmacros.mk related entries.  The list is organized going into this method.
        	if (commitKeys.size() > 0) {
				commitMacroVars(document, commitKeys, wasQMacroIncludeAdded);
        	}

        	// need to check if 'qmacros.mk' has been added once or not.  If not, need to do it here
        	if (!wasQMacroIncludeAdded[0]) {
				// need to find 'make_internal' and add 'include' there if not already done
				try {
					int offset2 = 0;
					ITypedRegion partition;			
					
					while (offset2 < document.getLength()) {
						partition = document.getPartition(offset2);
						if( partition.getType().equals("make_internal") ) {
							// Inserted at the start of the first internal partition with length 0,
							// so nothing is overwritten.
							document.replace(partition.getOffset(), 0, "include $(MKFILES_ROOT)/qmacros.mk\n");
							wasQMacroIncludeAdded[0] = true;
							break;
						}						
						
						int length = Math.max( partition.getLength(), 1 );
						offset2 += length;		
					}					
				} catch (BadLocationException e) {
					e.printStackTrace();
					throw new CoreException(new Status( IStatus.ERROR,
							"com.alrarix.tools.ide.qde.core", -1, e.getMessage(), e) );			
				}        		        		
        	}
        	
        	// update the POST_BUILD code block if necessary
        	boolean bHavePostBuildCode = false;
			commitKeys.clear(); 
        	Iterator itr2 = keys.iterator();
        	while (itr2.hasNext()) {
				String key = (String) itr2.next();
				if (!MakeMacro.isSpecial(key)) {
					commitKeys.add(key);
				}

				// Post-build code counts only if some POST_BUILD-prefixed key is not deleted and
				// has at least one value.
				if (bHavePostBuildCode == false) {
					// see if this key starts with 'POST_BUILD'
					if (key.startsWith("POST_BUILD")) {
						MakeMacro macro = (MakeMacro)macros.get(key);
						if (!macro.isDeleted()) {							
							String[] contents = macro.getValues();
							if (contents.length != 0) {
								bHavePostBuildCode = true;
							}
						}						
					}
				}
			}

        	// let's add in the non-qmacros.mk related entries.  The list is organized going into this method.
        	if (commitKeys.size() > 0) {
				commitMacroVars(document, commitKeys, wasQMacroIncludeAdded);
        	}
        	
        	try {
				ITypedRegion partition;			
				int offset2 = 0;
				internalFileElement = null;
				// Records whether the qmacros.mk include was present before the rebuild; this
				// decides whether the target include goes before or after the internal block.
				boolean hadText = wasQMacroIncludeAdded[0];
				
				while (offset2 < document.getLength()) {
					partition = document.getPartition(offset2);
					// Keeps the last internal partition in the document.
					if( partition.getType().equals("make_internal") ) {
						internalFileElement = partition;
					}

					int length = Math.max( partition.getLength(), 1 );
					offset2 += length;
				}
				
				if (internalFileElement != null) {
					int start = internalFileElement.getOffset();
					int length = internalFileElement.getLength();

					// get the ending block
					while (start + length < document.getLength()) {
						if ('\n' == document.getChar(start + length)) {
							length++;
							continue;
						}
						break;
					}

					// HACK to be able to insert the list of items in a single shot
					StringBuffer tmp = new StringBuffer();
					
					// The targ include removed in the first pass is reused; otherwise the variant
					// supplies one.
					if (includeBlock == null) {
						includeBlock = addVariant.getIncludeQTarget();
					}

					if (!hadText) {
						// check if we are on a new line or not
						if ('\n' != document.getChar(start - 1)) {
							tmp.append('\n');
						}
						
						tmp.append(includeBlock);
						// check if we need to add in a newline or not
						if ('\n' != includeBlock.charAt(includeBlock.length()-1)) {
							tmp.append('\n');						
						}
					}
					
			    	block = addVariant.getInternalBlock();
					// Every internal block line but the last is written, then the optional
					// post-build rule, then the last line, so the rule sits just before the
					// block's final line.
					for (int loop = 0; loop < block.length - 1; loop++) {
						tmp.append(block[loop]);
						tmp.append('\n');
					}

					if (bHavePostBuildCode) {	// update the postbuild code block in the internal section 
						for (int loop=0; loop<IQdeCoreConstants.postBuildRule.length; loop++) {
							tmp.append(IQdeCoreConstants.postBuildRule[loop] + '\n');
						}

						// add the postbuild target to the project
						QdeCorePlugin.addTargetToProject( project, "postbuild", "postbuild");
					} else {	// make sure 'postbuild' is not part of the list of targets
						QdeCorePlugin.removeTargetFromProject( project, "postbuild" );
					}

					tmp.append(block[block.length-1]);
					tmp.append('\n');
					
					// add the includeBlock into this code block too
					if (hadText) {
						tmp.append(includeBlock);
						if ('\n' != tmp.charAt(tmp.length()-1)) {
							tmp.append('\n');						
						}						
					}
					
					document.replace(start, length, tmp.toString());
				} else {
					// With no internal partition the target include is appended at document end,
					// after a newline when the document does not already end in one.
					if (includeBlock == null) {
						includeBlock = addVariant.getIncludeQTarget();
					}
					// a  newline is required if the last tag is not a newline
					if ('\n' != document.getChar(document.getLength()-1)) {
						includeBlock = '\n' + includeBlock; 
					}
					document.replace(document.getLength(), 0, includeBlock);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
				throw new CoreException(new Status( IStatus.ERROR,
						"com.alrarix.tools.ide.qde.core", -1, e.getMessage(), e) );
			}
        }

        try{
        	// Writes the edited document through the model; an InvocationTargetException is
        	// rethrown as CoreException with its cause, while an interruption ends the method
        	// without error.
        	model.saveDocument( null );
        }
        catch( InterruptedException ex ){
        	
        }
        catch( InvocationTargetException ex ){
        	throw new CoreException(new Status( IStatus.ERROR, 
        			"com.alrarix.tools.ide.qde.core", 0, ex.getTargetException().getMessage(), 
        			ex.getTargetException() ) );        	
        }		
	}
	/**
	 * Groups adjacent keys sharing a major name, renders their lines, and puts them where the
	 * first existing assignment or define block for that name sits, blanking later matches. With
	 * no match they go to the first internal partition, to a qmacros.mk include for non-special
	 * names, or to the document end. Keys must arrive sorted so a group's members are adjacent.
	 */
	private void commitMacroVars( IDocument document, Collection commitKeys, boolean wasQMacroIncludeAdded[] ) throws CoreException {

    	String major = null;
		Iterator vars = commitKeys.iterator();
		// make sure there is at least one item to deal with
		if (vars.hasNext()) {
			major = (String)vars.next();
		}
				
    	while (major != null) {
	        MakeMacro var;
	        String lines = "";
	        
	        String mn = null;
	        
	        boolean replaced = false;
	    	int mStartLoc = -1;
	        int position = 0;	    	

	        // collect the lines of all keys sharing the same major name
	    	do {
				if (mn == null) {
					mn = MakeMacro.getMajorName(major);
				}
	        	var = (MakeMacro) macros.get(major);
				if( !var.isDeleted() ) {
					var.fixUpdates();
					
					// The argument is true only while nothing has yet been collected for this
					// group.
					String[] list = var.getLines(lines.length() == 0);
					for( int i = 0; i < list.length; i++ ) {
						lines += list[i] + "\n";
					}
				}
				
				if (vars.hasNext()) {
					major = (String)vars.next();
				} else {
					major = null;
					break;
				}
	        } while (major.startsWith(mn));
	        	        
			if( lines.startsWith("#") && !lines.endsWith("\n"))//$NON-NLS-1$
				lines += "\n";
			
			// The first special group written while no qmacros.mk include exists gets that include
			// prepended.
			if (wasQMacroIncludeAdded[0] == false && lines.length() > 0) {
				if (MakeMacro.isSpecial(mn)) {
					// HACK to add in the necessary "include" to qmacros.mk
					lines = "include $(MKFILES_ROOT)/qmacros.mk\n" + lines;
					wasQMacroIncludeAdded[0] = true;
				}			
			}
			
			mStartLoc = -1;
			position = 0;
			// The document is rescanned from the start for each group; a replacement advances past
			// the new text, while a blanking keeps the position so the following partition is read
			// next.
			while( position < document.getLength() ) {
		        try {
					ITypedRegion partition = document.getPartition(position);
					if (!partition.getType().equals("make_macro_assig") &&//$NON-NLS-1$
							!partition.getType().equals("make_override_macro_assig")) {//$NON-NLS-1$
						if( partition.getType().equals("make_def_block") ||//$NON-NLS-1$
								partition.getType().equals("make_override_def_block") ) {//$NON-NLS-1$
							int nOffset = partition.getOffset();
							// figure out what variable is in this definition/override block
							String text = document.get(nOffset, document.getLineLength( 
									document.getLineOfOffset( nOffset ) ));
							// Reads the define header line, drops an override prefix and then the
							// first word, leaving the variable name to compare with mn; 'override
							// define FOO' becomes 'define FOO' and then 'FOO'.
							if(text.startsWith("override"))
								text = text.substring("override".length()).trim();
							int nSpaceIndex = text.indexOf(' ');
							if(nSpaceIndex > 0)
								text = text.substring(nSpaceIndex + 1);
							if(text.startsWith(mn)) {
								if(!replaced) {
									// For a define block the trailing newline of the rendered
									// lines is dropped before replacing.
									if( lines.endsWith("\n"))//$NON-NLS-1$
										lines = lines.substring( 0, lines.length() - 1 );
									document.replace( partition.getOffset(), partition.getLength(), lines);
									position += lines.length();
									replaced = true;
									continue;
								}
								else {
									document.replace( partition.getOffset(), partition.getLength(), "");//$NON-NLS-1$
									continue;
								}
							}
						}
					}
					else {
						String[] split = MakeMacro.extractKeyAndValue( 
								document.get( partition.getOffset(), partition.getLength()) );
						if( split[0].startsWith(mn) ) {
							if(!replaced) {
								document.replace( partition.getOffset(), partition.getLength(), lines);
								position += lines.length();
								replaced = true;
								continue;
							}
							else{
								document.replace( partition.getOffset(), partition.getLength(), "");//$NON-NLS-1$
								continue;
							}
						}
					}
					// Fallback insertion point, recorded only before any replacement: the first
					// internal partition, or for non-special names an include mentioning
					// qmacros.mk, whichever comes first.
					if(!replaced && mStartLoc < 0 && partition.getType().equals("make_internal"))
						mStartLoc = partition.getOffset();
					else if(!replaced && mStartLoc < 0 && !MakeMacro.isSpecial(mn) && 
							partition.getType().equals("make_include_block")){
						String tmp = document.get(partition.getOffset(), partition.getLength());
						if(tmp.indexOf("qmacros.mk") > 0 )
							mStartLoc = partition.getOffset();
					}
					int length = Math.max( partition.getLength(), 1 );
					position += length;
				} catch (BadLocationException e) {
					throw new CoreException(new Status( IStatus.ERROR, 
		        			"com.alrarix.tools.ide.qde.core", 0, e.getMessage(), null));
				}
			}
	        if(!replaced){
				// Nothing matched and no fallback was found, so the lines are appended at the end.
				if( mStartLoc < 0 )
					mStartLoc = document.getLength();
	    		try {
					document.replace(mStartLoc, 0, lines);
				} catch (BadLocationException e) {
					throw new CoreException(new Status( IStatus.ERROR, 
		        			"com.alrarix.tools.ide.qde.core", 0, e.getMessage(), null));
				}
	        }
    	}
	}
}
