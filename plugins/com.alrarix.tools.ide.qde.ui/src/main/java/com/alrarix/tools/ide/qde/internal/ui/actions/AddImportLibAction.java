/*
 * Adds link libraries to a C/C++ project's build settings based on the headers its source files
 * include. On the first structured selection, libref.xml from the plugin bundle is parsed once
 * into includeMap (header to library) and functionSet (header, library, function triples). When
 * run, the selected item is adapted to a project and its include paths are collected. A cancelable
 * progress operation then walks the project's top-level files, follows their includes recursively
 * through headers found on those paths, and gathers library names. Libraries not already in the
 * project's link list are appended, and the make info is saved.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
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
import java.util.HashSet;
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
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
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

	private IStructuredSelection currentSelection;
	/**
	 * Guards init so libref.xml is read only once per delegate, even when that read fails.
	 */
	private boolean bIsInit = false;
	private Shell activeShell;

	/**
	 * One function entry from libref.xml: the library, the header name and the function name, all
	 * taken from XML attributes.
	 */
	private static class Element {
		public Element(String lib, String incl, String func) {
			this.lib = lib;
			this.incl = incl;
			this.func = func;
		}

		public String lib;
		public String incl;
		public String func;
	}

	/**
	 * Orders Elements by header, then library, then function, so the TreeSet treats entries with
	 * equal triples as one and keeps entries for the same header next to each other.
	 */
	private static class ElementComparator implements Comparator {
        public int compare(Object o1, Object o2) {
        	Element e1 = (Element)o1;
        	Element e2 = (Element)o2;
            int rc = e1.incl.compareTo(e2.incl);
            if (rc==0) {
                rc = e1.lib.compareTo(e2.lib);
                if (rc==0) {
                    rc = e1.func.compareTo(e2.func);
                }
            }
            return rc;
        }

        /**
         * Any two ElementComparator instances count as equal, since the ordering has no state.
         */
        public boolean equals(Object obj) {
            return obj instanceof ElementComparator;
        }
    }

	/**
	 * Stripped from library names before they are compared with or added to the link list, e.g.
	 * "libsocket" becomes "socket".
	 */
	private static final String LIB_PREFIX = "lib";//$NON-NLS-1$
	/**
	 * Include paths of the selected project as strings, refilled by buildIncludePathList on each
	 * run; entries may be absolute file-system paths or workspace paths.
	 */
	protected List incvPaths = new ArrayList();
	/**
	 * Set from an adapter on each run; when it is null, no libraries are written.
	 */
	protected IMakeInfo mkInfo;

	/**
	 * Header name to library, filled only from include entries in libref.xml that have no child
	 * nodes.
	 */
	protected final Map includeMap = new HashMap();
	protected final Set functionSet = new TreeSet(new ElementComparator());


	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// This shell parents the progress dialog that run opens.
		activeShell = targetPart.getSite().getShell();
	}

	public void run(IAction action) {
		final IAdapterManager manager = Platform.getAdapterManager();
		if (manager == null)
			return;

		// Only the first selected element is used; it must be a project or adapt to one, otherwise
		// run does nothing.
		Object element = currentSelection.getFirstElement();
		if (!(element instanceof IProject)) {
			element = manager.getAdapter(element, IProject.class);
		}
		if (!(element instanceof IProject))
			return;

		final IProject currentProject = (IProject) element;
		final CoreModel model = CCorePlugin.getDefault().getCoreModel();
		mkInfo = manager.getAdapter(currentProject, IMakeInfo.class);

		// Must run before the operation starts, since header lookup reads incvPaths.
		buildIncludePathList(currentProject);

		IRunnableWithProgress op = new IRunnableWithProgress() {

			// Header names already handled in this run; it stops recursion between headers that
			// include each other and skips repeats.
			private final Set visitedHeaders = new HashSet();

			public void run(final IProgressMonitor monitor) throws InvocationTargetException {
				IResource[] members = null;
				try {
					// members returns only the project's top-level resources, so files in
					// subfolders are not scanned from here.
					members = currentProject.members();
				} catch (CoreException e) {
					QdeUiPlugin.log(e);
					return;
				}

				monitor.beginTask(Messages.getString("AddImportLibAction.monitorMsg"), members.length); //$NON-NLS-1$

				List libs = new ArrayList();
				if (model != null) {
	            	for (int i = 0; i < members.length; i++) {
	                	// On cancel the method returns before addLibs, so nothing is written to
	                	// the project.
	                	if (monitor.isCanceled()) {
	                		monitor.done();
	                		return;
	                	}
	                	if (members[i] instanceof IFile) {
	                		addLibFromTranslationUnit(members[i], libs);
	                	}
	                	monitor.worked(1);
					}
				}

				addLibs(libs);

				monitor.done();

			}

			private void addLibs(List libs) {
				BuildConfig cfg = new BuildConfig();
				if (mkInfo != null) {
					//get the list of existing link libs
					List linkLibs = new ArrayList(Arrays.asList(mkInfo.getLinkLibs(cfg)));
					for (Iterator i=libs.iterator(); i.hasNext();) {
						String libName = (String)i.next();
						if (libName.startsWith(LIB_PREFIX)) {
							libName = libName.substring(LIB_PREFIX.length());
						}
						boolean found = false;
						// A library already in the link list, matched by its name after the prefix
						// is stripped, is not added again.
						for (Iterator j=linkLibs.iterator(); j.hasNext();) {
							ILinkLib l = (ILinkLib)j.next();
							if (l.getLibrary().equals(libName)) {
								found = true;
								break;
							}
						}
						if (!found) {
							//add the library to the list
							linkLibs.add(new LinkLib(libName, "", "link_dynamic", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
					}
					//write the new list
					mkInfo.setLinkLibs(cfg, (ILinkLib[])linkLibs.toArray(new ILinkLib[linkLibs.size()]));
					// The full list, existing entries plus new ones, replaced the old one above
					// and is now saved; a save failure is only logged.
					try {
						mkInfo.save();
					} catch (CoreException e) {
						QdeUiPlugin.log(e);
					}
				}
			}

			private void addLibFromHeaderFile(String includeName, List libs) {
				// Set.add returns false for a header seen before, which ends the recursion for it.
				if (!visitedHeaders.add(includeName)) {
					return;
				}
				for (Iterator i=incvPaths.iterator(); i.hasNext();) {
					Path searchPath = new Path((String)i.next());
					// Absolute entries are read as files on disk; other entries are treated as
					// workspace paths and handed to the CDT model.
					if (searchPath.isAbsolute()) {
						File file = new File(searchPath.toString(), includeName);
						// The first absolute path holding the header is read and the method
						// returns, so later paths are not searched for it.
						if (file.exists()) {

							BufferedReader bfReader = null;
							try {
								bfReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
								String line;
								while((line = bfReader.readLine()) != null) {
									line = line.trim();
									if (line.startsWith("#include")) { //$NON-NLS-1$
										int startIncludeName = -1;
										int endIncludeName = -1;
										// For "#include <stdio.h>" the '<' is at index 9, so the
										// name starts at 10 and ends at the '>' at 17, giving
										// "stdio.h". The test is > 0 because index 0 is always the
										// '#'.
										if ((startIncludeName = line.indexOf('<')) > 0) {
											startIncludeName++;
											endIncludeName = line.indexOf('>', startIncludeName);
										}
										int startIncludeName1;
										// A quoted name wins when no '<' was found or the quote
										// comes first; if the closing delimiter is missing, the
										// end index is -1 and the line is skipped.
										if (((startIncludeName1 = line.indexOf('\"')) > 0) &&
												(startIncludeName < 0 || startIncludeName > startIncludeName1))	{
											startIncludeName = startIncludeName1 + 1;
											endIncludeName = line.indexOf('\"', startIncludeName);
										}

										if (startIncludeName < endIncludeName) {
											String otherIncludeName = line.substring(startIncludeName, endIncludeName);
											// Each nested header both contributes its own library
											// and is then scanned for further includes.
											addLibForInclude(otherIncludeName, libs);
											addLibFromHeaderFile(otherIncludeName, libs);
										}
									}
								}

								bfReader.close();
								break;

							} catch (IOException e) {
								if (bfReader != null)
									try {
										bfReader.close();
									} catch (IOException e1) {
										//ignore
									}
							}
							return;

						}
					} else {
						//check if it is workspace path
						try {
							IPath path = searchPath.append(includeName);
							// A path that does not yield a translation unit is skipped inside
							// addLibFromTranslationUnit, and any exception here is swallowed.
							IFile file = QdeUiPlugin.getWorkspace().getRoot().getFile(path);
							if (file != null) {
								addLibFromTranslationUnit(file, libs);
							}
						} catch (Exception e) {}

					}
				}
			}

			private void addLibFromTranslationUnit(IResource resource, List libs)  {

				ICElement cfile = model.create(resource);
				// Resources the CDT model does not turn into a translation unit, such as
				// non-source files, add nothing.
				if (!(cfile instanceof ITranslationUnit)) {
					return;
				}

				ITranslationUnit unit = (ITranslationUnit)cfile;
				if (unit != null) {
			    	IInclude[] headers = null;
				    try {
						headers = unit.getIncludes();
					} catch (CModelException e) {
						QdeUiPlugin.log(e);
						return;
					}

				    // Each include name is first mapped to libraries and then followed into the
				    // header itself.
				    for (int j=0; j < headers.length; j++) {
				    	String includeName = headers[j].getElementName();
				    	addLibForInclude(includeName, libs);
				    	addLibFromHeaderFile(includeName, libs);
				    }
				}
			}

			private void addLibForInclude(String includeName, List libs) {
				// A direct header-to-library entry takes priority; function entries for the header
				// are consulted only when includeMap has none. Each library is added once, in
				// first-seen order.
				String lib = (String)includeMap.get(includeName);
				if (lib != null) {
					if (!libs.contains(lib)) {
						libs.add(lib);
					}
				} else {
					for (Iterator k=functionSet.iterator(); k.hasNext();) {
						Element e = (Element)k.next();
						if (e.incl.equals(includeName) && !libs.contains(e.lib))
							libs.add(e.lib);
					}
				}
			}


		};

		try {
			// fork=true runs the operation off the UI thread, and the dialog is cancelable.
			// Failures are logged, and cancellation ends silently.
			new ProgressMonitorDialog(activeShell).run(true, true, op);
		} catch (InvocationTargetException e1) {
			QdeCorePlugin.log(e1);
		} catch (InterruptedException e2) {
		}


	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			currentSelection = (IStructuredSelection) selection;
			if (bIsInit == false) {
				init();
				bIsInit = true;
			}
		}
	}

	private void init() {
		try {
			// libref.xml is read from the plugin bundle; any failure opening or parsing it is
			// logged and leaves the maps empty or partly filled.
			InputStream in = FileLocator.openStream(QdeUiPlugin.getDefault().getBundle(), new Path("libref.xml"), false); //$NON-NLS-1$
			try {
				addReferencesFile(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
	    	QdeCorePlugin.log(e);
		}
	}

	private void addReferencesFile(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(in));

			// Expected shape: a root lib-references element whose include children carry name and
			// lib attributes and may hold function children with a name attribute.
			for (Node child = doc.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeName().equals("lib-references")) { //$NON-NLS-1$
					for (Node ichild = child.getFirstChild(); ichild != null; ichild = ichild.getNextSibling()) {
						if (ichild.getNodeName().equals("include")) { //$NON-NLS-1$
							NamedNodeMap nodeMap = ichild.getAttributes();
							// Any child node, whitespace text included, sends the include to the
							// function branch; only an empty include element goes into includeMap.
							if (ichild.hasChildNodes()) {
								for (Node fchild = ichild.getFirstChild(); fchild != null; fchild = fchild.getNextSibling()) {
									if (fchild.getNodeName().equals("function")) { //$NON-NLS-1$
										NamedNodeMap funcNodeMap = fchild.getAttributes();
										// A missing attribute throws here, which is caught below
										// and stops parsing of the remaining entries.
										functionSet.add(
												new Element(
														nodeMap.getNamedItem("lib").getNodeValue(), //$NON-NLS-1$
														nodeMap.getNamedItem("name").getNodeValue(), //$NON-NLS-1$
														funcNodeMap.getNamedItem("name").getNodeValue() //$NON-NLS-1$
														)
											);
									}
								}
							} else {
								includeMap.put(nodeMap.getNamedItem("name").getNodeValue(), nodeMap.getNamedItem("lib").getNodeValue()); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				}
			}

		} catch (Exception e) {
			QdeCorePlugin.log(e);
		}
	}

	/**
	 * Build a list of all the project's include paths.
	 */
	protected void buildIncludePathList(IProject project) {
		ICProject cProject = CCorePlugin.getDefault().getCoreModel().create(project);
		IIncludeReference  references[] = null;
		incvPaths.clear();
		try {
			// An error reading include references is printed, leaving whatever paths were added
			// before it.
			references = cProject.getIncludeReferences();
			for (int i = 0; i < references.length; ++i) {
				IIncludeReference reference = references[i];
				incvPaths.add(reference.getPath().toString());
			}
		} catch (CModelException e) {
			e.printStackTrace();
		}
	}

}
