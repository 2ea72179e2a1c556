/*
 * Maps gcov note (.gcno) and data (.gcda) files between build locations and a coverage session
 * area, on top of the generic CoverageLocator caches. getCoverageInfo checks the not-found and
 * info caches, and otherwise calls createInfo. createInfo reads the source location recorded in
 * the note file, turns it into an absolute path under the session root, and maps it through
 * correctDestPath to a data file. It then creates that file's folders, optionally copies the note
 * file beside it, and caches the result. cacheInfo also fills a reverse map from data path to note
 * path. mergeFiles walks another CoverageLocator34's resources and merges each data file into this
 * session's copy.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.net.URI;
import java.util.HashMap;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class CoverageLocator34 extends CoverageLocator {

        
    /**
     * Keyed by the GcovDataInfo path without its extension, holding the path that cacheInfo was
     * given, which is the absolute .gcno path when called from createInfo. It is filled only in
     * cacheInfo and cleared in deleteAll.
     */
    private final HashMap /*<IPath,IPath>*/ fReverseCache = new HashMap();
    
    public CoverageLocator34(URI rootFolder) throws CoreException {
        super(rootFolder);
        
    }
    
    static CoverageLocator34 get34Locator(URI sessionRoot) throws CoreException{
        
        return new CoverageLocator34(sessionRoot);
        
    }

    /**
     * The reverse cache is cleared as well, because its entries are only ever added alongside
     * base-cache entries in cacheInfo.
     */
    public void deleteAll(IProgressMonitor monitor) throws CoreException{
        super.deleteAll(monitor);
        fReverseCache.clear();
    }
    
    
    /**
     * Any input path is first turned into a .gcda path. Paths outside the session area are mapped
     * for the project through correctDestPath, while session-area paths are used as they are. The
     * note path is the resolved data path with a .gcno extension. For example, /ws/p/src/a.c
     * becomes /ws/p/src/a.gcda, and the note is the mapped store's path ending in a.gcno.
     */
    public GcovNoteInfo getNoteInfo(IPath filePath, String projectName) throws CoreException{
        filePath = filePath.removeFileExtension().addFileExtension("gcda");
        IFileStore gcdaFile;
        if (!isSessionAreaPath(filePath))
            gcdaFile = correctDestPath(filePath.removeFileExtension().addFileExtension("gcda"),projectName);
        else
            gcdaFile =  EFS.getStore(URIUtil.toURI(filePath));
        GcovDataInfo gcdaInfo = new GcovDataInfo(gcdaFile);
        IPath gcnoPath = gcdaInfo.getPath().removeFileExtension().addFileExtension("gcno");
        return new GcovNoteInfo(gcnoPath,gcdaInfo,filePath);
    }
    
    /**
     * Returns null if the path is already recorded as not found, or if createInfo fails. A failed
     * creation is recorded, so later calls for the same path skip the file work.
     */
    public GcovDataInfo getCoverageInfo(IPath gcnoPath,String projectName, boolean copyGcno) throws CoreException{
        GcovDataInfo result = null;
        if (!notFoundCacheLookup(gcnoPath)){
            result = (GcovDataInfo) cacheLookup(gcnoPath);
            if (result == null){
                result = createInfo(gcnoPath,projectName, copyGcno);
                if (result == null)
                    cacheNotFound(gcnoPath);
            }
        }    
        return result;
    }

     /**
      * The lookup strips the extension, so a.gcda, a.gcno or a.c in the same folder all find the
      * same entry.
      */
     public Object reverseCacheLookup(IPath anyPath){
        return fReverseCache.get(anyPath.removeFileExtension());
     }
     
     void cacheInfo(IPath anyPath, Object info){
        super.cacheInfo(anyPath,info);
        // info must be a GcovDataInfo; anything else throws ClassCastException after the base
        // cache already holds it.
        GcovDataInfo daInfo = (GcovDataInfo) info;
        IPath key = daInfo.getPath().removeFileExtension();
        fReverseCache.put(key,anyPath);
     }
     
    private GcovDataInfo createInfo(IPath gcnoPath,String projectName, boolean copyGcno) throws CoreException{
        GcovDataInfo info = null;
        // The path is made absolute before any cache access, so relative and absolute forms of one
        // note share entries and not-found marks.
        if(!gcnoPath.isAbsolute())
            gcnoPath = gcnoPath.makeAbsolute();
        if (!notFoundCacheLookup(gcnoPath)){
            info = (GcovDataInfo) cacheLookup(gcnoPath);
            if (info == null){
                IPath srcPath = GcovNoteInfo.getSourceFileLocation(EFS.getStore(URIUtil.toURI(gcnoPath)));
                // A note without a recorded source location yields null, which getCoverageInfo
                // then records as not found.
                if (srcPath == null) return null;
                if (!srcPath.isAbsolute()){
                    while(srcPath.segment(0).equals("..")){
                        srcPath = srcPath.removeFirstSegments(1);
                    }
                    // Leading ".." segments are dropped and the rest is appended to the session
                    // root minus two segments. For example, a root of /s/sessions/abc and a source
                    // of ../../src/a.c give /s/src/a.c.
                    srcPath = URIUtil.toPath(rootFolder.toURI()).removeLastSegments(2).append(srcPath);
                }
                IPath srcBasedDAPath = srcPath.removeFileExtension().addFileExtension("gcda");
                IFileStore gcdaFile = correctDestPath(srcBasedDAPath, projectName);
                // Folders must exist before the note file can be copied into the data file's
                // parent.
                createContainers(gcdaFile);
                info = new GcovDataInfo(gcdaFile);
                if (copyGcno) {                    
                	moveGcovFile(gcnoPath, gcdaFile.getParent());
                }
                // The entry is cached under the absolute note path, which also fills the reverse
                // cache through the override above.
                cacheInfo(gcnoPath,info);
            }
        }
        return info;
    }
    
    /**
     * Copies the note file into destFolder under the same name and leaves the source in place. An
     * existing destination is kept unchanged, and a missing source raises a CoreException.
     */
    public static void moveGcovFile(IPath gcnoPath, IFileStore destFolder) throws CoreException {
        IFileStore destFile = destFolder.getChild(gcnoPath.lastSegment());
        if (!destFile.fetchInfo().exists()){
            IFileStore sourceFile = EFS.getStore(URIUtil.toURI(gcnoPath));
            if (sourceFile.fetchInfo().exists()){
                sourceFile.copy(destFile,EFS.NONE,null);    
            }
            else{
                throw new CoreException(new Status(
                        IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1,
                        gcnoPath + " not found", null));
            }
        }
    }
    
    
    protected String checkFile(IFileStore parent, IFileInfo fileInfo)
            throws CoreException {
        // Returns the source file name recorded in a note file, or null for files that are not
        // notes and for notes with no source location.
        if (GcovNoteInfo.isNoteFile(new Path(fileInfo.getName()))){
            IPath location = GcovNoteInfo.getSourceFileLocation(parent.getChild(fileInfo.getName()));
            if (location != null){
                return location.lastSegment();
            }
        }
        return null;
    }
    
    
    private GcovDataInfo getGcovDataInfo(IPath filePath, String projectName){
        // Returns null when no data file exists yet at the mapped location, which tells mergeFiles
        // to create one.
        IFileStore daFile = correctDestPath(filePath.removeFileExtension().addFileExtension("gcda"),projectName);
        if (daFile.fetchInfo().exists())
            return new GcovDataInfo(daFile);
        return null;
    }
    
    private GcovDataInfo createInfoFrom(GcovNoteInfo info, IPath filePath, String projectName) throws CoreException{
        // Unlike createInfo, the destination comes from the given file path rather than from the
        // note's recorded source location.
        IFileStore destFileStore = correctDestPath(filePath.removeFileExtension().addFileExtension("gcda"),projectName);
        createContainers(destFileStore);
        moveGcovFile(info.getPath(), destFileStore.getParent());
        return new GcovDataInfo(destFileStore);
    }
    
    public void mergeFiles(CoverageLocator src, IPath srcRootPath, IPath srcPaths, IPath destRootPath,String projectName, IProgressMonitor monitor) throws CoreException{
        // Only another CoverageLocator34 can be merged; any other locator type raises a
        // CoreException.
        if (src instanceof CoverageLocator34){
            CoverageLocator34 srcLocator = (CoverageLocator34)src;
            String[] children = srcLocator.getCoverageResources(srcPaths,3);
            for (int j = 0 ; j < children.length ; j ++){
                IPath filePath = srcPaths.append(children[j]);
                GcovNoteInfo info = srcLocator.getNoteInfo(filePath, projectName);
                // p is srcPaths relative to srcRootPath. For example, a root of /a/b and srcPaths
                // of /a/b/c/src give c/src.
                IPath p = srcPaths.removeFirstSegments(srcRootPath.segmentCount());
                
                // On Windows one more leading segment is dropped before the path is rebuilt as
                // absolute.
                if (Platform.getOS().equals(Platform.OS_WIN32)) {
                    p = p.removeFirstSegments(1);
                }                
                
                IPath destFilePath = p.append(children[j]).makeAbsolute();
                                
                // If the source data path contains a segment equal to its own drive letter in
                // lower case, the destination device is lower-cased too. For example, source
                // device C: with a segment c turns device D: into d:.
                if (Platform.getOS().equals(Platform.OS_WIN32)) {
                    IPath srcPath = info.getDataInfo().getPath();
                    String srcPathDrive = srcPath.getDevice();
                    if (srcPathDrive != null) {
                        srcPathDrive = srcPathDrive.substring(0, srcPath.getDevice().length()-1).toLowerCase();                    
                        for (int i = 0; i < srcPath.segments().length; i++) {
                            if (srcPath.segment(i).equals(srcPathDrive)) {
                                String device = destFilePath.getDevice();
                                device = device.substring(0,device.length()).toLowerCase()+device.substring(device.length(),device.length());
                                destFilePath = destFilePath.setDevice(device);
                                break;
                            }
                        }
                    }
                }
                
                GcovDataInfo destInfo = getGcovDataInfo(destFilePath,projectName);
                if (destInfo == null){
                    destInfo = createInfoFrom(info,destFilePath,projectName);
                }
                // The destination data file gets the source data merged in, whether it was found
                // or just created.
                destInfo.merge(info.getDataInfo().getStore());
            }
        }
        else
            throw new CoreException(new Status(IStatus.ERROR,CoverageCorePlugin.getUniqueIdentifier(),-1,"Source Coverage Session is not compatible",null));

    }
}
