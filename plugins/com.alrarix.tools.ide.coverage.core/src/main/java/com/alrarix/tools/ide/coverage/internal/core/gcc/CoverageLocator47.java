/*
 * Maps gcov note (.gcno) files to data (.gcda) files inside a coverage session area and merges
 * data from one session into another. createInfo reads each note file's source location, places
 * the data file under the project's destination path, can copy the note beside it, and writes a
 * JSON .metadata sidecar holding the note's original path. fReverseCache maps each data path
 * without its extension back to that original note path. It is filled by cacheInfo when info is
 * created and by loadMetadata from the sidecar when getNoteInfo is called, so reverse lookups also
 * work for sessions read back from disk.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverageLocator47 extends CoverageLocator {
   /**
    * Key is a data file path with its extension removed, and the value is the original .gcno path.
    * Only cacheInfo writes it, and deleteAll empties it.
    */
   private final Map<IPath,IPath> fReverseCache = new HashMap<IPath,IPath>();
   
   public CoverageLocator47(URI rootFolder) throws CoreException {
      super(rootFolder);
   }

   //Assumes caller checked validity
   static CoverageLocator47 get47Locator(URI sessionRoot) throws CoreException {
      return new CoverageLocator47(sessionRoot);
   }

   public void deleteAll(IProgressMonitor monitor) throws CoreException {
      super.deleteAll(monitor);
      // Without this the reverse map would still point at files that super.deleteAll just removed.
      fReverseCache.clear();
   }
   
   public GcovNoteInfo getNoteInfo(IPath filePath, String projectName) throws CoreException {
               
      // Any extension becomes gcda, so both foo.gcno and foo.c give foo.gcda.
      filePath = filePath.removeFileExtension().addFileExtension("gcda");
      
      IFileStore gcdaFile;
      // Paths outside the session area are moved into the project's destination area by
      // correctDestPath; session paths are used as given.
      if(!isSessionAreaPath(filePath)) {
         gcdaFile = correctDestPath(filePath.removeFileExtension().addFileExtension("gcda"), projectName);
      }
      else {
         gcdaFile = EFS.getStore(URIUtil.toURI(filePath));
      }
      
      GcovDataInfo gcdaInfo = new GcovDataInfo(gcdaFile);
      IPath gcnoPath = gcdaInfo.getPath().removeFileExtension().addFileExtension("gcno");

      // Reading the sidecar here lets reverseCacheLookup work for data files that were not created
      // in this run.
      loadMetadata(gcdaInfo);
      return new GcovNoteInfo(gcnoPath, gcdaInfo, filePath);
   }
   
   private void loadMetadata(GcovDataInfo info) {
      IPath metadataKey = info.getPath().removeFileExtension();
      // A present key means the metadata was already read or written, so the file is not parsed
      // again.
      if(fReverseCache.containsKey(metadataKey)) {
         return;
      }
      IPath metadataFile = metadataKey.addFileExtension("metadata");
      if(metadataFile.toFile().exists()) {
         try {
            String jsonString = Files.toString(metadataFile.toFile(), Charsets.UTF_8);
            if(jsonString != null) {
               try {
                  JSONObject json = new JSONObject(jsonString);
                  String originalPath = json.getString("gcno.original.path");
                  // cacheInfo also stores the info in the superclass cache under the original note
                  // path.
                  cacheInfo(Path.fromOSString(originalPath), info);
               }
               catch (JSONException e) {
                  // A sidecar without the key, or with malformed JSON, is logged and leaves no
                  // cache entry.
                  CoverageCorePlugin.log(e);
               }
            }            
         }
         catch (IOException e) {
            CoverageCorePlugin.log(e);
         }
      }
   }

   public GcovDataInfo getCoverageInfo(IPath gcnoPath, String projectName, boolean copyGcno) throws CoreException {
      GcovDataInfo result = null;

      // A path already recorded as not found returns null at once, without touching the file
      // system.
      if (!notFoundCacheLookup(gcnoPath)) {
         result = (GcovDataInfo) cacheLookup(gcnoPath);
         if (result == null) {

            result = createInfo(gcnoPath, projectName, copyGcno);
            if (result == null) {
               // createInfo returns null only when no source location can be read from the note
               // file, so that miss is remembered.
               cacheNotFound(gcnoPath);
            }
         }
      }

      return result;
   }

   public IPath reverseCacheLookup(IPath anyPath) {
      // The extension is stripped, so foo.gcda and foo.metadata find the same entry.
      return fReverseCache.get(anyPath.removeFileExtension());
   }
   
   @Override
   void cacheInfo(IPath anyPath, Object info) {
      super.cacheInfo(anyPath, info);
      // Every info passed here must be a GcovDataInfo, because the cast fails for any other type.
      GcovDataInfo daInfo = (GcovDataInfo) info;
      IPath key = daInfo.getPath().removeFileExtension();
      fReverseCache.put(key, anyPath);
   }

   private GcovDataInfo createInfo(IPath gcnoPath, String projectName, boolean copyGcno) throws CoreException {
      GcovDataInfo info = null;
      if(!gcnoPath.isAbsolute()) {
         gcnoPath = gcnoPath.makeAbsolute();
      }
      
      if (!notFoundCacheLookup(gcnoPath)) {
         info = (GcovDataInfo) cacheLookup(gcnoPath);
         if (info == null) {

            IPath srcPath = GcovNoteInfo.getSourceFileLocation(EFS.getStore(URIUtil.toURI(gcnoPath)));

            if (srcPath == null) {
               return null;
            }

            if (!srcPath.isAbsolute()) {
               
               // Leading ".." segments are dropped before the path is resolved under the project
               // location, so ../src/a.c becomes <project>/src/a.c.
               while(srcPath.segment(0).equals("..")) {
                  srcPath = srcPath.removeFirstSegments(1);
               }
               srcPath = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getLocation().append(srcPath);
            }

            IPath srcBasedDAPath = srcPath.removeFileExtension().addFileExtension("gcda");

            IFileStore gcdaFile = correctDestPath(srcBasedDAPath, projectName);
            // The parent folders must exist before the note copy and the metadata write below.
            createContainers(gcdaFile);

            info = new GcovDataInfo(gcdaFile);
            
            if(copyGcno) {
               moveGcovFile(gcnoPath, gcdaFile.getParent());
            }

            // The sidecar is written before caching, so the reverse entry exists both in memory
            // and on disk.
            createGcovMetadata(gcnoPath, info);
            cacheInfo(gcnoPath, info);
         }
      }

      return info;
   }

   private void createGcovMetadata(IPath gcnoPath, GcovDataInfo info) {      
      IPath metadataFile = info.getPath().removeFileExtension().addFileExtension("metadata");
      JSONObject metadata = new JSONObject();
      try {
         metadata.put("gcno.original.path", gcnoPath.toOSString());
         Files.write(metadata.toString(), metadataFile.toFile(),Charsets.UTF_8);
      }
      catch (JSONException e) {
         CoverageCorePlugin.log(e);
      }
      catch (IOException e) {
         CoverageCorePlugin.log(e);
      }      
   }
   
   /**
    * Copies the file and does not move it. If destFolder already holds a file of that name it is
    * left alone; a missing source raises a CoreException.
    */
   public static void moveGcovFile(IPath gcnoPath, IFileStore destFolder) throws CoreException {
      IFileStore destFile = destFolder.getChild(gcnoPath.lastSegment());
      if (!destFile.fetchInfo().exists()) {
         IFileStore sourceFile = EFS.getStore(URIUtil.toURI(gcnoPath));
         if (!sourceFile.fetchInfo().exists()) {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, gcnoPath + " not found", null));
         }
         sourceFile.copy(destFile, EFS.NONE, null);
      }
   }
   
   /**
    * For a note file, returns the last segment of its recorded source location, e.g. a.gcno whose
    * source is /x/a.c gives "a.c". Returns null for any other file, or when no location is
    * recorded.
    */
   protected String checkFile(IFileStore parent, IFileInfo fileInfo) throws CoreException {
      if (GcovNoteInfo.isNoteFile(new Path(fileInfo.getName()))) {
         IPath location = GcovNoteInfo.getSourceFileLocation(parent.getChild(fileInfo.getName()));
         if (location != null) {
            return location.lastSegment();
         }
      }
      return null;
   }
   
   /**
    * Returns null when the destination has no data file yet, which tells mergeFiles to create one.
    */
   private GcovDataInfo getGcovDataInfo(IPath filePath, String projectName) {
      IFileStore daFile = correctDestPath(filePath.removeFileExtension().addFileExtension("gcda"), projectName);

      if(daFile.fetchInfo().exists()) {
         return new GcovDataInfo(daFile);
      }
      
      return null;
   }
   
   /**
    * Creates the destination folders and copies the note file there. The data file itself is not
    * written here; merge fills it later.
    */
   private GcovDataInfo createInfoFrom(GcovNoteInfo info, IPath filePath, String projectName) throws CoreException {
      IFileStore destFileStore = correctDestPath(filePath.removeFileExtension().addFileExtension("gcda"), projectName);

      createContainers(destFileStore);
      moveGcovFile(info.getPath(), destFileStore.getParent());
      return new GcovDataInfo(destFileStore);
   }
   
   public void mergeFiles(CoverageLocator src, IPath srcRootPath, IPath srcPaths, IPath destRootPath, String projectName, IProgressMonitor monitor)
            throws CoreException {
      if (src instanceof CoverageLocator47) {
         CoverageLocator47 srcLocator = (CoverageLocator47) src;

         String[] children = srcLocator.getCoverageResources(srcPaths, 3);
         for (int j = 0; j < children.length; j++) {
            
            IPath filePath = srcPaths.append(children[j]);
            GcovNoteInfo info = srcLocator.getNoteInfo(filePath, projectName);
            
            // Removes the source root's segments, e.g. root /s/sess with srcPaths /s/sess/C/proj
            // leaves C/proj.
            IPath p = srcPaths.removeFirstSegments(srcRootPath.segmentCount());
            //On Windows the session path has one extra leading segment
            if (Platform.getOS().equals(Platform.OS_WIN32))
               p = p.removeFirstSegments(1);
            IPath destFilePath = p.append(children[j]).makeAbsolute();
            
            // If the source path contains its own drive letter as a segment, lower-case the destination device
            if(Platform.getOS().equals(Platform.OS_WIN32)) {
               IPath srcPath = info.getDataInfo().getPath();
               // Strips the last character of the device and lower-cases it, so "C:" becomes "c".
               // If any segment of the source data path equals that string, the whole destination
               // device is lower-cased, e.g. "D:" to "d:".
               String srcPathDrive = srcPath.getDevice();
               if(srcPathDrive != null) {
                  srcPathDrive = srcPathDrive.substring(0,srcPath.getDevice().length()-1).toLowerCase();
                  for(int i = 0; i < srcPath.segments().length; i++) {
                     if(srcPath.segment(i).equals(srcPathDrive)) {
                        String device = destFilePath.getDevice();                        
                        destFilePath = destFilePath.setDevice(device.substring(0,device.length()).toLowerCase()
                              + device.substring(device.length(), device.length()));
                        break;
                     }
                  }
               }
            }
            
            // An existing destination data file is reused, so counts from several sessions build
            // up in one file.
            GcovDataInfo destInfo = getGcovDataInfo(destFilePath, projectName);
            if(destInfo == null) {
               destInfo = createInfoFrom(info, destFilePath, projectName);
            }
            
            // The sidecar is copied before merging so that reverse lookups resolve for the
            // destination after a reload.
            copyMetadata(info, destInfo);
            // Adds the source session's counters into the destination data file.
            destInfo.merge(info.getDataInfo().getStore());
         }

      } else {
         // Only sessions held by this same locator type can be merged.
         throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, "Source Coverage Session is not compatible", null));
      }
   }
   
   private void copyMetadata(GcovNoteInfo srcInfo, GcovDataInfo destInfo) {
      // The note and data files share a folder, so this is the sidecar that createGcovMetadata
      // wrote next to the source data file.
      IPath srcMetadataPath = srcInfo.getPath().removeFileExtension().addFileExtension("metadata");
      
      if(srcMetadataPath.toFile().exists()) {
         try {
            Files.copy(srcMetadataPath.toFile(), 
                  destInfo.getPath().removeFileExtension().addFileExtension("metadata").toFile());
         }
         catch (IOException e) {
            CoverageCorePlugin.log(e);
         }             
      }
   }
}
