/*
 * Parses a gcov .bb file, a stream of 32-bit records, into per-function maps from source lines to
 * basic blocks. A -2 record carries a function name and a -1 record a source file name, each
 * closed by a repeat of its marker; 0 ends a block and any other value is a line number in the
 * current source file. Each function, in file order, takes the next flow graph from the companion
 * .bbg data built in the constructor, so the block numbers recorded here are positions in that
 * graph. getFunctionInfo parses once and caches the result for later calls.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Represents a .bb file generated for gcov.
 * It doesn't go to all of the trouble of a real parser, but still checks
 * that the file that you give it is reasonable.
 *
 *   Parses the file into a list of functions, with the blocks associated to each line
 * */
public class BBInfo  {

    public final static String FILE_EXT = "bb"; //$NON-NLS-1$

    /**
     * Function entry tied to the flow graph it was paired with during parsing; getBlock and
     * getBlocks both read from that graph.
     */
    public static class BBFunctionInfo extends CoverageFunctionInfo {
        private final BBGInfo.FlowGraph graph;

        public BBFunctionInfo (String name, BBGInfo.FlowGraph _graph, String fileInfo) {
            super (name, fileInfo);
            graph = _graph;
        }

        public BasicBlock getBlock (int index) {
            return graph.getBlock(index);
        }

        public BasicBlock [] getBlocksForLine (int lineNum) {
            // A line with no associated block has no map entry and yields the shared EMPTY_BLOCKS
            // array instead of null.
            List blockList = (List) fLineMap.get (new Integer (lineNum));
            if (blockList == null)
                return EMPTY_BLOCKS;
            return (BasicBlock []) blockList.toArray (new BasicBlock[blockList.size()]);
        }

        public BBGInfo.FlowGraph getFlowGraph () {
            return graph;
        }

        public BasicBlock[] getBlocks(){
        	return getFlowGraph ().getBlocks();
        }
    }

    // constants in bytes
    private static final int BB_NUM_SIZE    = 4;   // 32bit

    private final IFileStore    bbFile;
    private final IPath         srcFile;         // source path supplied to session
    private final BBGInfo       bbgFile;
    /**
     * Filled on the first successful getFunctionInfo call and returned as-is afterwards; nothing
     * in this class clears it.
     */
    private     BBFunctionInfo [] infos;


    public BBInfo (IPath _bbFile, IPath _srcFile, LocalDAInfo _daFile) throws CoreException{
        super();
        bbFile = EFS.getStore( URIUtil.toURI( _bbFile ) );
        // The .bbg path is the .bb path with its extension swapped, e.g. /out/foo.bb becomes
        // /out/foo.bbg, so the flow graph data is loaded before any .bb parsing.
        bbgFile = BBGInfo.createBBGInfo (_bbFile.removeFileExtension().addFileExtension("bbg"), _daFile); //$NON-NLS-1$
        srcFile = _srcFile;
    }

    public IPath getPath(){
    	return URIUtil.toPath( bbFile.toURI() );
    }

    public BBGInfo getBBGInfo () {
        return bbgFile;
    }

    /**
     * Change is judged from the data file reached through the .bbg info; this check does not
     * rebuild the cached function array.
     */
    public boolean hasChanged () {
        return bbgFile.daFile.hasChanged();
    }

    /**
     * Reads the .bb records to end of file and returns the functions whose source record matches
     * the session source path, leaving out names starting with _GLOBAL_ or ending with GCOV. When
     * cppFilt is not null, each name is demangled before filtering. A malformed record raises a
     * CoreException after the stream is closed.
     */
    public BBFunctionInfo [] getFunctionInfo (CPPFilt cppFilt) throws CoreException {
        if (infos != null)
            return infos;

        BBFunctionInfo currentFunction = null;
        String  currentFunctionName   = null;
        String  currentSourceFile     = null;
        boolean thisFile              = false;
        int     lineNum               = 0;
        int     blockNum              = 0;
        int     lastLine              = -1;
        ArrayList functions           = new ArrayList ();
        //stream that will do the conversion from the native file format
        GcovInput finput               = null;
        int       graphIndx            = 0;

        // Graphs are consumed in file order, one per function record, whether or not that function
        // is kept.
        BBGInfo.FlowGraph[] flowGraphs      = bbgFile.getFlowGraphs ();
        finput  = new GcovInput( bbFile.openInputStream(0, null) );
        try {
            while (true) {
                    // A function entry is created on the pass after its -2 record, once a source
                    // file record has also been seen; clearing the name afterwards makes this
                    // happen once per function, and blockNum and lastLine restart for it.
                    if (currentFunctionName != null && currentSourceFile != null) {
                        // graphIndx advances even for functions that are filtered out or belong to
                        // other files, which keeps the .bb functions aligned with the .bbg graphs.
                        currentFunction = new BBFunctionInfo (currentFunctionName, flowGraphs [graphIndx++], currentSourceFile);
                        blockNum = 0;
                        if (thisFile && !currentFunction.getName().startsWith("_GLOBAL_") //$NON-NLS-1$
                            && !currentFunction.getName().endsWith("GCOV")) //$NON-NLS-1$
                            functions.add (currentFunction);
                        currentFunctionName = null;
                        lastLine = -1;
                    }

                    // prevLine keeps the previous record so the 0 case can tell two block ends in
                    // a row apart from a single one.
                    int prevLine = lineNum;
                    lineNum = finput.readNum (BB_NUM_SIZE);

                    switch (lineNum) {
                        case -2:
                            // read the function name
                            currentFunctionName = finput.readString ();
                            if (finput.readNum (BB_NUM_SIZE) != -2) {
                                abort (bbFile.toString() + " (Missing function terminator)");	 //$NON-NLS-1$
                            }
                            if (cppFilt != null)
                                currentFunctionName = cppFilt.getFunction (currentFunctionName);
                            // Clearing the entry means a line record read before the new
                            // function's entry exists aborts instead of being attached to the
                            // previous function.
                            currentFunction = null;
                            break;

                        case -1:
                            currentSourceFile   = finput.readString();
                            // thisFile decides whether later line records and the function about
                            // to be created are kept at all.
                            thisFile            = checkFileName (currentSourceFile, srcFile);
                            if (finput.readNum( BB_NUM_SIZE ) != -1) {
                                abort(bbFile.toString() + " (Missing sourcefile terminator)"); //$NON-NLS-1$
                            }
                            break;

                        case 0:

                            if (prevLine == 0 &&
                                lastLine != -1 &&
                                thisFile) {

                                if (currentFunction != null)
                                    currentFunction.associate (lastLine, blockNum);
                                else
                                    abort (bbFile.toString() + " (Corrupt bbg file)"); //$NON-NLS-1$
                            }

                            // Block numbers advance for every source file, so they stay in step
                            // with the flow graph even while lines of other files are skipped.
                            blockNum ++;
                            break;

                        // Any value other than -2, -1 or 0 is taken as a line number; lines of
                        // other source files are ignored.
                        default:
                            if (!thisFile)
                                break;

                            if (currentFunction != null) {
                                currentFunction.associate (lineNum, blockNum);
                                lastLine = lineNum;
                            } else
                                abort (bbFile.toString() + " (Corrupt bb file)"); //$NON-NLS-1$
                            break;
                    }
            }
        } catch( EOFException eof) {
            // simple exception indicates the end of the file
        } catch( IOException iox ) {
           // Any other read failure becomes a CoreException with the cause attached; EOFException,
           // a subclass of IOException, is caught first so it never reaches here.
           abort( iox );
        } finally {
            // The stream is closed on every exit, including a CoreException thrown by abort inside
            // the loop; failures while closing are ignored.
            try{ finput.close(); } catch (IOException e){}
        }
        // Reached only when parsing ended at end of file, so a failed parse leaves infos null and
        // the next call parses again.
        infos = (BBFunctionInfo[]) functions.toArray (new BBFunctionInfo [functions.size()]);
        return infos;
    }

    /**
     * Wraps the message in an ERROR status with code 100 under the plugin's identifier; it never
     * returns normally.
     */
    private static void abort (String msg) throws CoreException {
        throw new CoreException (new Status (IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100, "BBParser Error:" + msg, null)); //$NON-NLS-1$
    }

    private static void abort (Exception ex) throws CoreException {
        throw new CoreException (new Status (IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), 100, "BBParser Error:" + ex.toString(), ex)); //$NON-NLS-1$
    }

    /**
     * Decides whether a source file record names the session's source file. Equal last segments
     * are enough; otherwise, for a relative name with fewer segments, one leading . or .. is
     * dropped and the name is compared with the same number of trailing segments of coveragePath.
     */
    private static boolean checkFileName (String filename, IPath coveragePath) {

        IPath file = new Path (filename);
        if (file.lastSegment().equals (coveragePath.lastSegment())) {
            return true;
        } else if (!file.isAbsolute() && coveragePath.segmentCount() > file.segmentCount()) {
            //the path may be relative so we attempt to remove one level of leading '.' or '..'
            // and match the remaining segments
            if (file.segment(0).equals("..") || file.segment(0).equals(".")) //$NON-NLS-1$ //$NON-NLS-2$
                file = file.removeFirstSegments (1);
            // The device is cleared so a drive letter on the session path does not block equality
            // with the relative name.
            coveragePath =coveragePath.removeFirstSegments (coveragePath.segmentCount() - file.segmentCount()).setDevice (null);
            if (coveragePath.equals (file) == true)
                return true;
        }
        return false;
    }

    /**
     * Finds the source file recorded in a .bb store by base name: for a store ending in foo.bb the
     * match is "foo", so a record src/foo.c is returned as the path src/foo.c. Function records
     * are skipped, other records are read and ignored, and null is returned if end of file comes
     * first.
     */
    public static IPath getSourceFileLocation (IFileStore fileStore) throws CoreException {
        //an attempt will be made to locate the source file associated with
        //an instrumented obj file without taking into account the
        //file extension
        String  fileToMatch   = new Path(fileStore.toURI().getPath()).removeFileExtension().lastSegment();

        Path    cfile           = null;

        int     lineNum         = 0;

        //stream that will do the conversion from the native file format
        GcovInput fInput           = new GcovInput( fileStore.openInputStream(0, null) );
        try {
            for (;;) {
                lineNum = fInput.readNum (BB_NUM_SIZE);
                switch (lineNum) {
                    case -2:
                        // skip the function name
                        fInput.readString ();
                        if (fInput.readNum( BB_NUM_SIZE ) != -2) {
                            abort( fileStore.toString() + " (Missing function terminator)" ); //$NON-NLS-1$
                        }
                        break;
                    case -1:
                        String filename  = fInput.readString();
                        if (fInput.readNum( BB_NUM_SIZE ) != -1) {
                            abort (fileStore.toString() + " (Missing sourcefile terminator)"); //$NON-NLS-1$
                        }
                        cfile = new Path (filename);

                        // Only the extension-less last segment is compared, so the directory part
                        // of the recorded name does not matter.
                        if (cfile.removeFileExtension().lastSegment().equals (fileToMatch))
                            return cfile;
                        break;
                }
            }
        } catch ( EOFException eof) {
            // simple exception indicates the end of the file
        } catch (IOException iox) {
           abort (iox);
        } finally {
            try{ fInput.close(); } catch( IOException e ){}
        }
        return null;
    }

    /**
     * Only the exact lower-case extension bb qualifies; a path with no extension returns false.
     */
    public static boolean isBBFile (IPath file) {
        String ext = file.getFileExtension();
        return (ext != null)?ext.equals ("bb") : false; //$NON-NLS-1$
    }

    public IPath getSrcPath () {
        return srcFile;
    }
}
