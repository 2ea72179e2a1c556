/*
 * Builds a three-page import wizard that turns GCC coverage files stored locally into a coverage
 * session. addPages creates the main, location and reference/comment pages in that order, and
 * probes the installed compilers to pick a default coverage protocol and to decide whether the
 * location page offers a protocol choice. performFinish reads all three pages, builds a
 * LocalFileCollectionSession and runs its import as a forked, cancelable operation. A session that
 * found no files is discarded. The location page calls back into the package-level helpers here
 * for the platform, the data location and a guessed default location.
 */
package com.alrarix.tools.ide.coverage.internal.ui.gcc;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.coverage.core.gcc.LocalFileCollectionSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.BBInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.GcovNoteInfo;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard that creates a coverage session from GCC coverage data found locally
 */
public class CoverageImportWizard extends Wizard                implements IImportWizard {
	/**
	 * Selection handed over by init; addPages passes it to the main page, so init has to run
	 * before addPages.
	 */
	private IStructuredSelection selection;
    private CoverageImportMainPage mainPage;
    private CoverageImportRefCommentPage refCommentPage;
    private CoverageImportLocationPage locationPage;
    /**
     * Protocol fixed by provideProtocolSelection; performFinish uses it only when the location
     * page returns no protocol of its own.
     */
    private String fCoverageProtocolID;
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		
        mainPage = new CoverageImportMainPage(selection);
        addPage(mainPage);
               
        // The boolean decides whether the location page offers a protocol choice; it is true only
        // when discovery found GCC versions for all three data formats.
        locationPage = new CoverageImportLocationPage(mainPage, provideProtocolSelection());
        addPage(locationPage);
        
        refCommentPage = new CoverageImportRefCommentPage(mainPage);
        addPage(refCommentPage);        
	}

	/**
	 * Sorts each compiler ID of the form gcc/MAJOR.MINOR into a data format. Major below 3 means
	 * 2.95. Major 3, and 4.0 through 4.6, mean 3.4. Version 4.7 and later 4.x mean 4.7. Majors
	 * above 4 set no flag.
	 */
	private boolean provideProtocolSelection(){
		// decide on protocol
        try {
			ICompilerInfoProvider compProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
			String[] IDs = compProvider.getIDs();
			boolean covFormat295 = false;
			boolean covFormat34 = false;
			boolean covFormat47 = false;
			for (int i=0;i<IDs.length;i++) {
				// An ID such as gcc/4.6.3 splits into gcc and 4.6.3, then into 4, 6 and 3, giving
				// major 4 and minor 6 and so the 3.4 format.
				String[] ss = IDs[i].split("/"); //$NON-NLS-1$
				if (ss[0].compareToIgnoreCase("gcc") == 0) { //$NON-NLS-1$
					String[] vnumbers = ss[1].split("\\."); //$NON-NLS-1$
					int major = Integer.parseInt(vnumbers[0]);
					int minor = Integer.parseInt(vnumbers[1]);
					if (major < 3)
						covFormat295 = true;
					else if (major == 3)
						covFormat34 = true;
					else if (major == 4) {
						if (minor <= 6)
							covFormat34 = true;
						else
							covFormat47 = true;
					}
				}
			}
			// Bitwise and of the three flags. If any format is missing, one protocol is fixed
			// here, preferring 3.4, then 2.95, then the 4.7 default. For example, with only
			// gcc/4.8 installed the 4.7 ID is kept.
			if (!(covFormat295 & covFormat47 & covFormat34)) {
				//re-set
				fCoverageProtocolID = "com.alrarix.tools.ide.coverage.core.gcc.47";   //$NON-NLS-1$
				if (covFormat34) {
					fCoverageProtocolID = "com.alrarix.tools.ide.coverage.core.gcc.34"; //$NON-NLS-1$
					return false;
				} else if (covFormat295) {
					fCoverageProtocolID = "com.alrarix.tools.ide.coverage.core.gcc.295"; //$NON-NLS-1$
				}
				return false;
			}
		} catch (CompInfoException e) {
			CoverageUIPlugin.log(e);
			// When discovery fails, the user is told and the 4.7 protocol is fixed, again with no
			// protocol choice on the page.
			ErrorDialog.openError(getShell(), "Configuration problem", //$NON-NLS-1$
					"Cannot perform compilers discovery.\nDefault protocol (GCC 4.7 or above) will apply.",//$NON-NLS-1$
					new Status(IStatus.ERROR,
							CoverageUIPlugin.getUniqueIdentifier(), e.getMessage()));
			fCoverageProtocolID = "com.alrarix.tools.ide.coverage.core.gcc.47";   //$NON-NLS-1$
			return false;
		}
		// All three formats are present: fCoverageProtocolID stays unset, so the location page
		// must supply the protocol.
		return true;
	}
	   
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {		
		
		try {			
			URI dataLocation = null;
			if (!locationPage.isGetFromProject()) {
				String location = getDataLocation();
				try {
					// Text that parses as a URI is used as is; anything else is treated as a
					// filesystem path and converted.
					dataLocation = new URI(location);
				} catch (URISyntaxException e) {
					dataLocation = URIUtil.toURI(new Path(location));
				}
			}
			// A protocol chosen on the location page overrides the one fixed by
			// provideProtocolSelection.
			String covProtocol = (locationPage.getCoverageProtocol() == null ? fCoverageProtocolID : locationPage.getCoverageProtocol());
			LocalFileCollectionSession session = 
				new LocalFileCollectionSession(covProtocol, mainPage.getProject().getLocationURI(),
						mainPage.getSessionName(), mainPage.getPlatform(),
						dataLocation);
			// The main project is added first, then each project picked on the reference page, as
			// roots of the session.
			session.addProjectRoot(mainPage.getProject());
			IProject [] refs = refCommentPage.getReferencedProject();
			for (int i=0;i < refs.length;i++){
				session.addProjectRoot(refs[i]);
			}
			
			session.getCoverageSession().setComment(refCommentPage.getComment());
            // Forked and cancelable; failures come back as InvocationTargetException and
            // cancellation as InterruptedException.
            getContainer().run(true, true, new LocalGCCImportRunnable(session));
			
            //delete empty imports
            if (session.getNumFiles() == 0){
            	MessageDialog.openInformation(getShell(), "GCC Coverage Import", //$NON-NLS-1$
            			"No coverage file and/or coverage notes file found");//$NON-NLS-1$
            	// A session that collected no files is deleted, so the import leaves no empty
            	// entry behind.
            	session.getCoverageSession().delete(null);
            }
            
		} catch (InvocationTargetException e) {
			// CoreExceptions arrive wrapped by LocalGCCImportRunnable and their status is shown;
			// any other throwable is logged and reported by its toString.
			Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				CoverageUIPlugin.errorDialog(getShell(), "GCC Coverage Import Error",  //$NON-NLS-1$
						"Error importing gcc coverage data", //$NON-NLS-1$
						((CoreException) t).getStatus());
			} else {
				CoverageUIPlugin.log(t);
				MessageDialog.openError(getShell(), "", //$NON-NLS-1$
						MessageFormat.format(
								"Internal Error ({0})", //$NON-NLS-1$
								new Object[] { t.toString() }));
			}
		} catch (CoreException c){
			CoverageUIPlugin.errorDialog(getShell(), "GCC Coverage Import Error",  //$NON-NLS-1$
					null,
					c.getStatus());
		} catch (InterruptedException e) {			
		}

		// Reached after success and after each handled failure or cancellation, so the location
		// page state is stored and the wizard closes by returning true.
		saveState();
		return true;
	}

	/**
	 * Adapts the session start to IRunnableWithProgress, wrapping CoreException so that
	 * performFinish can unwrap it.
	 */
	class LocalGCCImportRunnable implements IRunnableWithProgress{
		LocalFileCollectionSession lSession;
		
		public LocalGCCImportRunnable(LocalFileCollectionSession session){
			lSession = session;
		}
		
		public void run(IProgressMonitor monitor)
			throws InvocationTargetException {

			try {
				lSession.start(monitor);
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		selection = currentSelection;
		setNeedsProgressMonitor(true);		
	}
	
	private void saveState(){
		locationPage.storeCurrentState();
	}
	
//**********************************************************************************
//	Methods for internal use by pages
//**********************************************************************************	
	
	/**
	 * Get target platform for coverage session 
	 */
	String getPlatform(){
		return mainPage.getPlatform();
	}
	
	public String getCoverageProtocol(){
		return locationPage.getCoverageProtocol();
	}
	
		
    /**
     * Get data location (provided by the user) 
     */
    public String getDataLocation(){
		return locationPage.getExpandedLocation();
    }
    
    /**
     * Compute the default location to show by default in the page.
     */
    IPath getDefaultDataLocation() {
    	// Only 2.95, 3.3 and 3.4 are recognised here; any other ID goes to findDataLocation and
    	// yields null.
    	String selectedCompilerID = locationPage.getCompilerID();
    	// GCC 2.95 - data is always in project root
    	if (selectedCompilerID.equals("2.95")) //$NON-NLS-1$
    		return mainPage.getProject().getLocation();
		return findDataLocation(selectedCompilerID, mainPage.getProject().getLocation());
    }
    
    /**
     * Find a data location (that is beginning with parmLocation) based on guessing the directory
     * containing the coverage files, according to the selected compiler
     * @param selectedProtocol : selected compiler version ID
     * @param parmLocation : project IPath
     * @return the first matching coverage file found, or null
     */
    private IPath findDataLocation(String selectedProtocol, IPath parmLocation){
    	IPath result = null;
    	File dir = parmLocation.toFile();
    	File[] members = dir.listFiles();
  	// Depth-first walk of the project tree: the first match found in a subdirectory ends the
  	// search at once. For 3.3 a file qualifies when BBInfo accepts it, and for 3.4 when
  	// GcovNoteInfo accepts it; other IDs never match.
  	for (int i=0;i<members.length;i++) {
  		IPath mPath = new Path(members[i].getAbsolutePath());
  		if (members[i].isDirectory())
  			result = findDataLocation(selectedProtocol, mPath);
  		else {
  			if (selectedProtocol.equals("3.3") && //$NON-NLS-1$
  					BBInfo.isBBFile(mPath))
  				result = mPath;
  			else if (selectedProtocol.equals("3.4") && //$NON-NLS-1$
  					GcovNoteInfo.isGCNOFile(mPath))
  				result = mPath;
  		}
  		if (result != null)
  			return result;
  	}
    	return null;
    }
}
