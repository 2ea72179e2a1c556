/*
 * Finds link libraries that a project needs from its #include directives and adds any missing ones
 * to the project's make info. The first structured selection loads a bundled libref.xml into two
 * lookups. includeMap maps a header straight to a library, and functionSet holds per-function
 * header/library entries. run resolves the project and loads its include search paths. It then
 * runs a cancellable progress operation that reads the includes of each top-level file and follows
 * headers recursively through the search paths. Finally it appends each unknown library to the
 * default build config as a dynamic link and saves. run uses the selection and reference data set
 * up by selectionChanged.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQdeBuildInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.LinkLib;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class AddImportLibAction implements IObjectActionDelegate {
	
	private IStructuredSelection 	currentSelection;
	/**
	 * Ensures libref.xml is parsed only once for each action instance.
	 */
	private boolean 				bIsInit = false;
	private Shell 					activeShell;

    /**
     * Stripped before comparing against existing link libraries; for example, "libfoo" is compared
     * as "foo".
     */
    private static final String LIB_PREFIX      = "lib";
    
    /**
     * Include search paths, replaced on every run. Absolute entries are read from disk, and
     * relative entries are resolved as workspace paths.
     */
    protected List incvPaths    = new ArrayList();
    protected IMakeInfo mkInfo;
	/**
	 * Header name to library, filled from include elements that have no child nodes.
	 */
	protected final Map includeMap = new HashMap();
	/**
	 * Sorted by header, then library, then function; entries equal in all three are stored once.
	 */
	protected final Set functionSet = new TreeSet(new ElementComparator());

	
	/**
	 * One function entry from libref.xml: the library, the header that declares it and the
	 * function name.
	 */
	private static class Element {
		public String 		lib;
		public String 		incl;
		public String 		func;
		
		public Element(String lib, String incl, String func) {
			this.lib 	= lib;
			this.incl 	= incl;
			this.func 	= func;
		}
	}

	private static class ElementComparator implements Comparator {
		ElementComparator() {};
		/*
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object o1, Object o2) {
			Element e1 = ((Element) o1);
			Element e2 = ((Element) o2);
			// Orders by header first. For example, ("b", "x.h", "f") sorts before ("a", "y.h",
			// "f") because "x.h" < "y.h".
			int rc = e1.incl.compareTo(e2.incl);
			if (rc == 0) {
				rc = e1.lib.compareTo(e2.lib);
				if (rc == 0) {
					rc = e1.func.compareTo(e2.func);
				}
			}
			return rc;
		}
	
		/*
		 * @see Comparator#equals(Object)
		 */
		public boolean equals(Object obj) {
			// All ElementComparator instances compare equal, since they carry no state.
			return obj instanceof ElementComparator;
		}
	}


	/*
	 * @see IObjectActionDelegate#setActivePart
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The shell becomes the parent of the progress dialog in run.
		this.activeShell= targetPart.getSite().getShell();
	}

	/*
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		IAdapterManager manager = Platform.getAdapterManager();
		if (manager == null) return;

		Object element = currentSelection.getFirstElement();

		if (!(element instanceof IProject)) {
		    Object o = element;
			// Non-project selections, such as C elements, are adapted to their project; anything
			// that fails to adapt ends the action.
			element = manager.getAdapter(o, IProject.class);
		}

		if (!(element instanceof IProject)) return;

		final IProject currentProject = (IProject) element;
		final CoreModel model = CCorePlugin.getDefault().getCoreModel();

		// Can be null. In that case addLibs skips the update and nothing is saved.
		mkInfo = (IMakeInfo)manager.getAdapter(currentProject, IMakeInfo.class);
		buildIncludePathList(currentProject);
		  
		IRunnableWithProgress op= new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				IResource [] members;
				try {
					// members() returns only direct children. Folders are skipped, and nested
					// files are reached only as headers found through the search paths.
					members = currentProject.members();
				}
				catch (CoreException e) {
					QdeUiPlugin.log(e);
					return;
				}
				// One unit of work per top-level member, counted whether or not the member is a
				// file.
				monitor.beginTask(Messages.getString("AddImportLibAction.monitorMsg"), members.length);
				List libs = new ArrayList();
				if (model != null) {
					for (int i = 0; i < members.length; i++) {
						if (members[i] instanceof IFile)
							addLibFromTranslationUnit(members[i], libs);
						monitor.worked(1);
					}
				}
				addLibs(libs);
				monitor.done();
			}

			// Records every header already processed during this run, which also stops include
			// cycles from recursing forever.
			private final Set visitedHeaders = new TreeSet();

			private void addLibs(List libs) {
			    BuildConfig cfg = new BuildConfig();
				if (mkInfo != null) {
					// Copied into an ArrayList because the list returned by Arrays.asList has a
					// fixed size and cannot grow.
					List linkLibs = new ArrayList(Arrays.asList(mkInfo.getLinkLibs(cfg)));
					for (Iterator i = libs.iterator(); i.hasNext(); ) {
						String libName = (String)i.next();
						if (libName.startsWith(LIB_PREFIX))
							libName = libName.substring(LIB_PREFIX.length());
						boolean bFound = false;
						for (Iterator j = linkLibs.iterator(); j.hasNext(); ) {
							ILinkLib l = (ILinkLib)j.next();
							if (l.getLibrary().equals(libName)) {
								bFound = true;
								break;
							}
						}
						// Only libraries not already linked are appended, as link_dynamic entries;
						// existing entries are kept as they are.
						if (!bFound)
							linkLibs.add(new LinkLib(libName,"", "link_dynamic", false)); 
					}
					// The full list is written back to the default config and then saved; a save
					// failure is only logged.
					mkInfo.setLinkLibs(cfg, (ILinkLib[])linkLibs.toArray(new ILinkLib[linkLibs.size()]));
					try {
						mkInfo.save();
					}
					catch (CoreException e) {
						QdeUiPlugin.log(e);
					}
				}	
			}

			private void addLibFromHeaderFile(String includeName, List libs) { 		    
				// Set.add returns false for a header already seen, so each header is scanned at
				// most once.
				if (!visitedHeaders.add(includeName))
					return;
				for (Iterator i = incvPaths.iterator(); i.hasNext();) {
					Path searchPath = new Path((String)i.next());
					// Absolute search paths are scanned on disk as text, line by line.
					if (searchPath.isAbsolute()) {
						File file = new File(searchPath.toString(), includeName);
						if (file.exists()) {
							BufferedReader bfReader = null;
							try {
								bfReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
								String line;
								while ((line = bfReader.readLine()) != null) {
									line = line.trim();
									if (line.startsWith("#include")) {
										int n1 = -1;
										int n2 = -1;
										// For "#include <sys/a.h>", n1 points just past '<' and n2
										// at '>', giving "sys/a.h". The quote form applies when
										// there is no '<' or the quote comes first. A missing
										// closing delimiter leaves n2 at -1, and the line is
										// skipped.
										if ((n1 = line.indexOf('<')) > 0) {
										    n1++;
										    n2 = line.indexOf('>',n1);
										}
										int n3;
										if ((n3 = line.indexOf('\"')) > 0 && (n1 < 0 || n1 > n3)) {
											n1 = n3+1;
											n2 = line.indexOf('\"', n1);
										}
										if (n1 < n2) {
											String otherIncludeName = line.substring(n1,n2);
											addLibForInclude(otherIncludeName, libs);
											// Recursion follows nested includes through the same
											// search paths.
											addLibFromHeaderFile(otherIncludeName, libs);
										}
									}
								}
								bfReader.close();
								// Stops at the first absolute path where the header exists, and
								// also stops after a read error, so later paths are not tried.
								break;
							}
							catch (IOException e) {
								if (bfReader != null) {
									try {
										bfReader.close();
									}
									catch (IOException e1) {
									}
								}
								break;
							}
						}
					}
					else {
					    try {
							// Relative paths are looked up as workspace files and parsed through
							// the C model; any exception is ignored and the loop goes on to the
							// next path.
							IPath path = searchPath.append(includeName);
							IFile file = QdeUiPlugin.getWorkspace().getRoot().getFile(path);
					        if (file != null)
					    		addLibFromTranslationUnit(file, libs);
					    }
					    catch (Exception e) {
					        
					    }
					}
				}
			}

			private void addLibFromTranslationUnit(IResource resource, List libs) {
				// Resources that the C model does not treat as translation units add nothing.
				ICElement cfile = model.create(resource);
				if (!(cfile instanceof ITranslationUnit))
					return;

				ITranslationUnit unit = (ITranslationUnit)cfile;
				if (unit != null) {
					IInclude [] headers;
					try {	
						headers = unit.getIncludes();
					}
					catch (CModelException e) {
						QdeUiPlugin.log(e);
						return;
					}
				
					for (int j = 0; j < headers.length; j++) {
						// The header name exactly as written in the directive, which is used both
						// as the lookup key and as the file name to search for.
						String includeName = headers[j].getElementName();
						addLibForInclude(includeName, libs);
						addLibFromHeaderFile(includeName, libs);
					}
				}
			}

			private void addLibForInclude(String includeName, List libs) {
				// A direct header mapping takes priority. Otherwise every function entry whose
				// header matches adds its library, found by a linear scan.
				String lib = (String)includeMap.get(includeName);
				if (lib != null) { 
					if (!libs.contains(lib))
						libs.add(lib);
				}
				else {
					for (Iterator k = functionSet.iterator(); k.hasNext();) {
						Element e = (Element)k.next();
						if (e.incl.equals(includeName)) {
							if (!libs.contains(e.lib))
								libs.add(e.lib);
						}
					}
				} 
			}
		};

		try {
			// Runs in a forked thread and can be cancelled; failures are logged and
			// interruptions are ignored.
			new ProgressMonitorDialog(activeShell).run(true, true, op);
		} catch (InvocationTargetException e) {
			QdeCorePlugin.log(e);
		} catch (InterruptedException e) {
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			currentSelection= (IStructuredSelection)selection;
		// Reference data is loaded on the first structured selection, before run can be invoked.
		if (!bIsInit) {
			init();
				bIsInit = true;
			}
		}
	}


	private void init() {
		InputStream in = null;
		try {
			in = QdeUiPlugin.getDefault().openStream(new Path("libref.xml"));
			// Any failure to open or parse the file is logged, which can leave the lookups empty
			// or partly filled.
			addReferencesFile(in);
		}
		catch (Exception e) {
			QdeCorePlugin.log(e);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	private void addReferencesFile(InputStream in) {
		try {
  			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  			// Turns off external entity loading, so the parser does not fetch content referenced
  			// from the XML.
  			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  			DocumentBuilder builder = factory.newDocumentBuilder();
  			Document doc = builder.parse(new InputSource(in));
			// Expected shape: a lib-references root containing include elements with name and lib
			// attributes, each with optional function children that have a name attribute.
			for (Node child = doc.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeName().equals("lib-references")) {
					for (Node ichild = child.getFirstChild(); ichild != null; ichild = ichild.getNextSibling()) {
						if (ichild.getNodeName().equals("include")) {
							NamedNodeMap nodeMap = ichild.getAttributes();
							// Any child node, including whitespace text, sends the include element
							// down this branch; only function children add entries.
							if (ichild.hasChildNodes()) {
								for (Node fchild = ichild.getFirstChild(); fchild != null; fchild = fchild.getNextSibling()) {
									if (fchild.getNodeName().equals("function")) {
										NamedNodeMap funcNodeMap = fchild.getAttributes();
										functionSet.add(new Element(
											nodeMap.getNamedItem("lib").getNodeValue(),
											nodeMap.getNamedItem("name").getNodeValue(),
											funcNodeMap.getNamedItem("name").getNodeValue()));
									}
								}
							}
							else {	
								// A header listed twice keeps the library from its last entry.
								includeMap.put(nodeMap.getNamedItem("name").getNodeValue(),
									nodeMap.getNamedItem("lib").getNodeValue());
							}
						}
					}
				}
			}   
		}
		catch (Exception e) {
			QdeCorePlugin.log(e);
		}
	}

    protected void buildIncludePathList( IProject project ) {
        incvPaths.clear();
        IQdeBuildInfo projectInfo = QdeCorePlugin.getDefault().getBuildInfo(project);
        BuildConfig  cfg = new BuildConfig(); 
        // The list is rebuilt from the project's build info for the default config.
        incvPaths = new ArrayList(Arrays.asList(projectInfo.getIncludePaths(cfg)));
    }
}
