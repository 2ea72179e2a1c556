/*
 * Runs the file transfers stored in a launch configuration. The FILE_TRANSFER_LIST attribute holds
 * a CSV list in which each item is itself a CSV record of six fields; parseList decodes it and
 * createVar builds it. launch parses the list, wraps the transfer loop in a ThreadProcess, adds
 * that process to the launch and starts it, so the transfers run in the background after launch
 * returns. Each enabled entry opens a file service on its named target, uploads or downloads the
 * file, and then disposes the service.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.CsvDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class FileTransferLaunchDelegate extends LaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

   public static String FILE_TRANSFER_LIST = "com.alrarix.tools.ide.qde.launch.transfer.list";
   /**
    * Holds the process from the most recent launch call.
    */
   ThreadProcess process;

   public FileTransferLaunchDelegate() {
      super();
   }

   
   @Override
   public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
      // A configuration without the attribute is parsed from the empty string.
      final List<FileTransferObject> list = parseList(configuration.getAttribute(FILE_TRANSFER_LIST, ""));
     
      // The one-element array lets the anonymous Runnable reach the process that is built in the
      // same expression, since the Runnable cannot refer to that process directly.
      final ThreadProcess[] holder = new ThreadProcess[1];
      process = holder[0] = new ThreadProcess("File Transfer", launch, new Runnable() {

         public void run() {
            final ThreadProcess process = holder[0];
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
               
               // Each entry has its own try, so a failure prints its message, sets exit value 1
               // and moves on to the next entry. The entry's file service is closed either way.
               TargetServiceFile targetServiceFile = null;
               try {
                  FileTransferObject fileTransferObject = (FileTransferObject) iterator.next();
                  // Unchecked entries are skipped without contacting their target.
                  if (!fileTransferObject.isEnabled()) {
                     continue;
                  }
                  
                  targetServiceFile = createTargetFileService(fileTransferObject.getTargetName());
                  if (targetServiceFile == null) {
                     // Only a message is printed here and the exit value is not changed; the
                     // finally block still runs, and with a null service it does nothing.
                     process.errprintln("Target is not connected: " + fileTransferObject.getTargetName());
                     continue;
                  }
                  
                  IPath hostFilePath = fileTransferObject.getResolvedHostPath();
                  String targetFile = fileTransferObject.getTargetPath();
                  
                  // Every mode other than UPLOAD, sync included, takes the download branch.
                  if (fileTransferObject.getMode() == FileTransferObject.Mode.UPLOAD) {
                     process.println("Uploading " + hostFilePath + " to " + fileTransferObject.getTargetName() + ":" + targetFile);
                     String targetFileName = fileTransferObject.getTargetFileName();
                     if (targetFileName == null) {
                        // With no file name, appending the empty string leaves just the target
                        // directory as the destination.
                        targetFileName = "";
                     }
                     IPath targetPath = fileTransferObject.getTargetDir().append(targetFileName);
                     TargetFileSystemUtil.copyFromLocalFileSystem(targetServiceFile, hostFilePath, targetPath.toPortableString(), null);
                  } else {
                     process.println("Downloading " + fileTransferObject.getTargetName() + ":" + targetFile + " to " + hostFilePath);
                     String hostFileName = fileTransferObject.getHostFileName();
                     TargetFileSystemUtil.copyToLocalFileSystem(fileTransferObject.getHostDir(), targetFile, hostFileName, targetServiceFile, new NullProgressMonitor());
                     // After a download, the first workspace container mapped to the host
                     // directory is refreshed one level deep so the new file shows up in the
                     // workspace.
                     IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                     IContainer con[] = root.findContainersForLocation(fileTransferObject.getHostDir());
                     if (con != null && con.length > 0) {
                        con[0].refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                     }
                  }
               } catch (Exception e) {
                  // A failed entry marks the whole process with exit value 1, but the remaining
                  // entries are still transferred.
                  process.errprintln(e.getMessage());
                  process.setExitValue(1);
               } finally {
                  if (targetServiceFile != null) {
                     targetServiceFile.dispose();
                  }
               }
               
            }
         }

         @SuppressWarnings("restriction")
         public TargetServiceFile createTargetFileService(String targetName) throws IOException {
            ITargetConnection targetConnection = QConnCorePlugin.getDefault().findTargetConnectionByName(targetName);
            
            final ITargetConnectionType tt = targetConnection.getTargetConfiguration().getType();
            
            boolean isTargetConnected = targetConnection.isConnected();
            
            // A target that is not connected gets one more check after one second; an interrupt
            // only cuts that wait short.
            if (!isTargetConnected) {
               try {
                  Thread.sleep(1000);
               } catch (InterruptedException e) {
               }
               
               isTargetConnected = targetConnection.isConnected();
            }
            
            if (isTargetConnected) {
               
               try {
                  TargetServiceFile targetServiceFile = new TargetServiceFile((IQConnDescriptor) tt.getDelegate().createConnectionObject(targetConnection));
                  // Socket reads on the target connection time out after ten seconds instead of
                  // blocking the transfer thread for good.
                  targetServiceFile.getQConnSocket().setSoTimeout(10000);
                  return targetServiceFile;
               } catch (CoreException e) {
                  FsysPlugin.log(e);
                  // A creation failure is logged and returns null, which the caller reports as a
                  // target that is not connected.
                  return null;
               }
               
            } else {
               return null;
            }
         }

      });
      
      // The process is added to the launch before it starts, so its output is attached from the
      // first line.
      launch.addProcess(holder[0]);
      
      holder[0].start();
      // The monitor is finished at once, while the transfers keep running in the process thread.
      monitor.done();
   }

   @Override
   public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) {
      // Returning false means no workspace build runs before this launch.
      return false;
   }
   
   
   /**
    * Fields are read by position: host path, target name, target path, mode name, options and
    * enabled flag, which is the order createVar writes them in.
    */
   static List<FileTransferObject> parseList(String value) {
      List<FileTransferObject> res = new ArrayList<FileTransferObject>();
      Collection<String> fileList = CsvDecoder.getInstance().decodeList(value);
      for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
         String ftos = (String) iterator.next();

         try {
            Collection<String> v = CsvDecoder.getInstance().decodeList(ftos);
            ArrayList<String> values = new ArrayList<String>(v);

            FileTransferObject fto = new FileTransferObject();
            if (values.size() < 6) {
               // Records with fewer than six fields are dropped without any message.
               continue;
            }
            
            fto.setHostPath(values.get(0));
            fto.setTargetName(values.get(1));
            fto.setTargetPath(values.get(2));
            // An unknown mode name makes valueOf throw, so the catch below prints the stack trace
            // and drops only that record.
            fto.setMode(FileTransferObject.Mode.valueOf(values.get(3)));
            // Boolean.valueOf gives true only for "true", ignoring case, so any other text leaves
            // the entry disabled.
            fto.setEnabled(Boolean.valueOf(values.get(5)));
            
            String options = values.get(4);

            // Only the exact text "-r", as written by createVar for recursive entries, sets option
            // 1.
            if (options.equals("-r")) {
               // recursive option
               fto.addOption(1);
            }

            res.add(fto);
            
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
      return res;
   }

   /**
    * Builds the attribute value that parseList reads, one six-field record per entry, disabled
    * entries included.
    */
   static String createVar(List<FileTransferObject> list) {
      ArrayList<String> res = new ArrayList<String>();
      for (Iterator iterator = list.iterator(); iterator.hasNext();) {

         FileTransferObject fto = (FileTransferObject) iterator.next();
         ArrayList<String> values = new ArrayList<String>();
         values.add(fto.getHostPath());
         values.add(fto.getTargetName());
         values.add(fto.getTargetPath());
         values.add(fto.getMode().name());
         values.add(fto.isRecursive() ? "-r" : "");
         // The flag is written as "true" or "false", which parseList reads back with
         // Boolean.valueOf.
         values.add("" + fto.isEnabled());

         String encoded = CsvDecoder.getInstance().encodeList(values);
         res.add(encoded);
      }

      // The records, already CSV-encoded, are encoded once more as a list, which gives the nested
      // format that parseList decodes in two steps.
      return CsvDecoder.getInstance().encodeList(res);
   }

}
