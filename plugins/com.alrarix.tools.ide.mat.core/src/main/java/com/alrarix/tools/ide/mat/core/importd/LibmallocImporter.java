/*
 * Imports a recorded allocation event file into the session's data collection. run connects the
 * session if it is not already connected, passes the source folders to it and calls
 * importFromFile. importFromFile reads the file's first line to choose a parser and feeds the
 * parsed events into the collection's collector through an EventProcessor. Before parsing it
 * attaches a backtrace resolver built from the collection's project, architecture, PID and library
 * paths. A finally block flushes and closes out the collector whether parsing succeeds or fails,
 * and failures reach run's caller as InvocationTargetException.
 */
package com.alrarix.tools.ide.mat.core.importd;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollector;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;
import com.alrarix.tools.ide.mat.internal.core.neutrino.AbstractMatProtocolParser;
import com.alrarix.tools.ide.mat.internal.core.neutrino.EventParser13;
import com.alrarix.tools.ide.mat.internal.core.neutrino.EventParserException;
import com.alrarix.tools.ide.mat.internal.core.neutrino.EventProcessor;
import com.alrarix.tools.ide.mat.internal.core.neutrino.FileEventParser12;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.mapping.ObjectMappingResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class LibmallocImporter implements IImportRunnable {
	final private String fileName;
	final private IMSession session;
	private File binary;
	private ISearchFolder[] sourceFolders;
	private IPath[] libFolders;
	/**
	 * Both lists are copied into arrays here, so later changes to the caller's lists have no
	 * effect; a null list throws NullPointerException.
	 */
	public LibmallocImporter(IMSession session, String fileName, File binary, List<ISearchFolder> sourceFolders, List<IPath> libFolders) {
		this.fileName = fileName;
		this.session = session;
		this.binary = binary;
		this.sourceFolders = sourceFolders.toArray(new ISearchFolder[sourceFolders.size()]);
		this.libFolders = libFolders.toArray(new IPath[libFolders.size()]);
	}

	public void importFromFile(IDataCollection dataCollection, File file) throws DataCollectionException {
       // The casts require the collection to be an NTODataCollection and its collector to be both
       // a DataCollector and an INTODataCollector; any other implementation fails with
       // ClassCastException.
       IDataCollectionControls controls = ((NTODataCollection)dataCollection).getDataCollectionControls();
       controls.setActive(true);
       DataCollector collector = (DataCollector) dataCollection.getDataCollector();
       dataCollection.fireStateChangeEvent(dataCollection, 8);
       INTODataCollector col = (INTODataCollector) collector;
       String version = getFileType(file);
       AbstractMatProtocolParser eventParser;
       // Only an APPSTREAM header yields "2"; "1", an empty file, an unreadable file and an
       // unknown header all fall back to FileEventParser12.
       if (version.startsWith("2")) { //$NON-NLS-1$
          eventParser = new EventParser13();
       } else {
          eventParser = new FileEventParser12();
       }
       eventParser.addEventListener(new EventProcessor(col));
       try {
	       INTODataCollection dc = (INTODataCollection) dataCollection;
	       String projectName = dc.getProjectName();
	       String programName = binary.getPath();
	       String arch = dc.getArch();
	       IPath[] extraPaths = dc.getExtraLibraryPaths();
	       // Library paths set on the collection take precedence; the importer's own libFolders
	       // are used only when the collection gives null or an empty array, and the resolver
	       // always receives a non-null array.
	       if (extraPaths == null || extraPaths.length == 0) {
	    	   extraPaths = libFolders;
	       }
	       if (extraPaths == null) {
	    	   extraPaths = new IPath[0];
	       }
	       ObjectMappingResolver fObjectMappingResolver = new ObjectMappingResolver(projectName, arch, extraPaths, sourceFolders, null, dc.getPID(), new Path(programName));
	       eventParser.setBacktraceResolver(fObjectMappingResolver);
       } catch (CoreException e) {
    	   MATCorePlugin.log(e);
       } catch (IOException e) {
    	   MATCorePlugin.log(e);
       }
       try {
          eventParser.processFile(file.getPath());
       } catch (IOException e) {
          throw new DataCollectionException(e);
       } catch (EventParserException e) {
          throw new DataCollectionException(e);
       } finally {
          collector.flushEvents();
          controls.setActive(false);
          dataCollection.fireStateChangeEvent(dataCollection, 4);
          collector.epilogue();
       }
		
	}

   /** Returns "2" for an APPSTREAM file, "1" for a "= START" file, otherwise "". */
   private String getFileType(File file) {
      // Only the first line is read, and an IOException also yields "". The reader is closed in
      // finally, and errors from close are ignored.
      BufferedReader br = null;
      try {
         br = new BufferedReader(new FileReader(file));
         String line = br.readLine();
         if (line == null) {
            return ""; //$NON-NLS-1$
         }
         if (line.startsWith("APPSTREAM")) { //$NON-NLS-1$
            return "2"; //$NON-NLS-1$
         }
         if (!line.startsWith("= START")) { //$NON-NLS-1$
            return ""; //$NON-NLS-1$
         }
         return "1"; //$NON-NLS-1$
      } catch (IOException ex) {
      } finally {
         if (br != null) {
            try {
               br.close();
            } catch (IOException ex) {
            }
         }
      }
      return ""; //$NON-NLS-1$
   }

	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			monitor.beginTask("Importing events", 10); //$NON-NLS-1$
			IDataCollection dataCollection = session.getDataCollection();
			// An already connected session is reused; the method does not disconnect the session
			// afterwards.
			boolean wasConnected = session.isConnected();
			if (!wasConnected) {
				monitor.setTaskName("Opening currentSession"); //$NON-NLS-1$
				session.connect();
			}
			// The task has 10 units: 1 for connecting and 9 for the import itself.
			monitor.worked(1);
			session.setSourceFolders(sourceFolders);
			importFromFile(dataCollection, new File(fileName));
			monitor.worked(9);
		} catch (DataCollectionException e) {
			throw new InvocationTargetException(e);
		} catch (MException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}

}
