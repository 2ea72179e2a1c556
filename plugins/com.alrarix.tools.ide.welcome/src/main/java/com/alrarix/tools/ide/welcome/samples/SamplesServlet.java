/*
 * Serves requests from the samples web page: doGet reads the query parameters and either answers
 * an initial request with the list of SDK baselines, or starts installing a baseline, or downloads
 * and imports a sample project. Install work is posted to the UI thread with asyncExec, so those
 * requests get an empty reply that returns before any dialog appears. A sample import runs as
 * stages that share a one-element IStatus array: confirm, download to a temporary zip, read the
 * project name from a .project in it, optionally delete the existing project, then create,
 * extract, build and reveal it.
 */
package com.alrarix.tools.ide.welcome.samples;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.alrarix.tools.ide.bbt.core.project.ProjectBuildMonitor;
import com.alrarix.tools.ide.bbt.core.project.RunFullBuildJob;
import com.alrarix.tools.ide.core.QnxIdeCorePreferences;
import com.alrarix.tools.ide.project.ui.AttributeMapConfigurationElement;
import com.alrarix.tools.ide.project.ui.SelectAndRevealJob;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.welcome.Activator;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SamplesServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
			throws ServletException, IOException {
		// The helpers below accept a parameter value that is either a String or a String[],
		// matching the array values of the parameter map.
		JSONObject jsonRequest = new JSONObject(req.getParameterMap());
		try {
			// If the action parameter is absent, json.get throws JSONException, which is only
			// logged; only the initial get writes a response body.
			if (isOrContainsString(jsonRequest, "action", "get")) {
				if (isOrContainsString(jsonRequest, "what", "initial")) {
					handleInitialRequest(jsonRequest, req, resp);
				}
			} else if (isOrContainsString(jsonRequest, "action", "installsample")) {
				// The value of what is handed to installSample as the sample's encoded download
				// URL.
				final String sampleId = getContainedString(jsonRequest, "what");
				if (sampleId != null) {
					installSample(sampleId);
				}
			} else if (isOrContainsString(jsonRequest, "action", "installbaseline")) {
				final String baselineId = getContainedString(jsonRequest, "what");
				if (baselineId != null) {
					installBaseline(baselineId);
				}
			}
		} catch (JSONException e) {
			Activator.error("An error occured parsing the request from the samples page", e); //$NON-NLS-1$
		}
	}

	/**
	 * Runs on the UI thread: parses the id into a version, schedules an SDK update job for the
	 * first baseline whose version matches, and shows an error dialog when none matches.
	 */
	private void installBaseline(final String baselineId) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				ExtendedVersion version = ExtendedVersion.parseString(baselineId);
				Collection<APIBaselineHelper.InstallableSDKWrapper> baselines = APIBaselineHelper.buildBaselines();
				for (APIBaselineHelper.InstallableSDKWrapper baseline : baselines) {
					if (baseline.matchesVersion(version)) {
						Job job = ISDKManager.INSTANCE.createUpdateJob(Collections.singleton(baseline.getSDKForInstall()),
								Collections.emptyList(), Collections.emptyList(), true);
						// A user job, so the workbench shows its progress to the user instead of
						// running it silently.
						job.setUser(true);
						job.schedule();
						return;
					}
				}
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", NLS.bind("Unable to install {0}", baselineId));
			}
		});
	}

	/**
	 * Runs the whole import on the UI thread; each stage runs only while result[0] is still OK,
	 * and the final check logs and shows whichever stage failed.
	 */
	private void installSample(final String sampleURL) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// An array, so the anonymous runnables can replace the status that this method
				// later reads.
				final IStatus[] result = new IStatus[] { Status.OK_STATUS };
				final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
				if (!MessageDialog.openConfirm(shell, "Sample Import", NLS.bind("Download and import the sample from {0}?", sampleURL))) {
					return;
				}
				File tmpFile = null;
				try {
					// The suffix has no dot, so the name ends in zip rather than .zip;
					// deleteOnExit removes the file only when the JVM exits, so the download stays
					// until then.
					tmpFile = File.createTempFile("project", "zip");
					tmpFile.deleteOnExit();
				} catch (IOException e) {
					result[0] = Activator.status(IStatus.ERROR, "Unable create temporary file for download", e);
				}
				final File localFile = tmpFile;
				// Filled in by the download runnable, then read by the import stage.
				final String[] projectName = new String[1];
				if (result[0].isOK()) { // download
					ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
					try {
						// Forked to a worker thread with no cancel button; failures set result[0]
						// and return rather than throw.
						dlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask("Import Project", 100);
								String decodedURL = null;
								try {
									try { 
										decodedURL = URIUtil.decode(sampleURL);
										Files.copy(Resources.newInputStreamSupplier(new URL(decodedURL)), localFile);
									} catch (MalformedURLException e) {
										result[0] = Activator.status(IStatus.ERROR, "Sample URL was invalid", e);
										return;
									} catch (IOException e) {
										result[0] = Activator.status(IStatus.ERROR, "Unable to download sample", e);
										return;
									}
									// 90 of the 100 units are counted for the download; done() in
									// the finally closes the task.
									monitor.worked(90);
	
									// take the project name from the first readable .project in the archive
									try {
										ZipFile zipFile = new ZipFile(localFile);
										try {
											Enumeration<? extends ZipEntry> entries = zipFile.entries();
											while (entries.hasMoreElements()) {
												ZipEntry current = entries.nextElement();
												// Any entry ending in .project is tried, at any
												// depth; one that cannot be read gives null and the
												// scan moves on to the next.
												if (current.getName().endsWith(".project")) {
													projectName[0] = determineProjectName(zipFile, current);
													if (projectName[0] != null) {
														break;
													}
												}
											}
										} finally {
											zipFile.close();
										}
									} catch (ZipException e) {
										result[0] = Activator.status(IStatus.ERROR, "Unable to determine project name", e);
									} catch (IOException e) {
										result[0] = Activator.status(IStatus.ERROR, "Unable to determine project name", e);
									}
									// Also covers an archive with no usable .project, so the
									// import stage never runs without a name.
									if (projectName[0] == null) {
										result[0] = Activator.status(IStatus.ERROR, "Unable to determine project name", null);
									}
								} finally {
									monitor.done();
								}
							}
	
							// Returns the text of the first name element inside the first
							// projectDescription element; any parse failure or missing element
							// ends in the catch and gives null.
							private String determineProjectName(ZipFile zipFile, ZipEntry entry) {
								DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
								try {
									// the archive is downloaded, so no DTDs or external entities
									factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
									factory.setExpandEntityReferences(false);
									DocumentBuilder builder = factory.newDocumentBuilder();
									Document document = builder.parse(zipFile.getInputStream(entry));
									NodeList projectDescriptions = document.getElementsByTagName("projectDescription");
									if (projectDescriptions == null) {
										return null;
									}
									NodeList names = ((Element) projectDescriptions.item(0)).getElementsByTagName("name");
									String name = ((Element) names.item(0)).getTextContent();
									if (name == null) {
										return null;
									}
									return name;
								} catch (Exception e) {
									return null;
								}
							}
						});
					} catch (InvocationTargetException e) {
						// An exception thrown from the runnable arrives wrapped in
						// InvocationTargetException.
						result[0] = Activator.status(IStatus.ERROR, "Error importing project", e);
					} catch (InterruptedException e) {}
				}
				
				if (result[0].isOK()) { // do the actual import
					boolean confirm = false;
					// getProject only makes a handle; exists() tells whether that name is already
					// taken, and declining to overwrite ends the import with no message.
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName[0]);
					if (project.exists()) {
						confirm = MessageDialog.openConfirm(shell, "Sample Import", NLS.bind("The sample project {0} already exists in your workspace. Would you like to proceed and overwrite this project?", projectName[0]));
						if (!confirm) {
							return;
						}
					}
					// True only when the user agreed to overwrite, so it also decides whether the
					// delete step runs.
					final boolean deleteExistingProject = confirm;
					ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
					try {
						dlg.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// The total gains 10 units when the old project is deleted,
								// matching the sub-monitor of 10 passed to delete.
								monitor.beginTask("Importing project", 160 + (deleteExistingProject ? 10 : 0));
								IWorkspace workspace = ResourcesPlugin.getWorkspace();
								if (deleteExistingProject) {
									try {
										workspace.getRoot().getProject(projectName[0]).delete(true, new SubProgressMonitor(monitor, 10));
									} catch (CoreException e) {
										result[0] = Activator.status(IStatus.ERROR, "Unable to delete existing project", e);
										return;
									}
								}
								IProjectDescription newProjectDescription = workspace.newProjectDescription(projectName[0]);
								IProject newProject = workspace.getRoot().getProject(projectName[0]);
								// Created before the project exists; it is either scheduled after
								// a good import or abandoned in the finally, so it is not left
								// pending.
								RunFullBuildJob fullBuildJob = ProjectBuildMonitor.createFullBuildJob(newProject);
								try {
									result[0] = createProject(newProjectDescription, newProject, localFile, monitor);
									if (result[0].isOK()) {
										// Runs on this worker thread, which is why
										// switchPerspective posts its perspective change to the UI
										// thread.
										switchPerspective(newProject);
										fullBuildJob.schedule();
										// Clearing the reference tells the finally block the job
										// was scheduled and must not be abandoned.
										fullBuildJob = null;
									}
								} finally {
									if (fullBuildJob != null) {
										fullBuildJob.abandon();
									}
								}
							}
						});
					} catch (InvocationTargetException e) {
						result[0] = Activator.status(IStatus.ERROR, "Error importing project", e);
					} catch (InterruptedException e) {}
				}
				
				// Reached after a failure in any stage; declining either confirmation returns
				// earlier and shows nothing.
				if (!result[0].isOK()) {
					Activator.log(result[0]);
					ErrorDialog.openError(shell, "Error", "There was a problem importing the sample", result[0]); //$NON-NLS-1$ $NON-NLS-2$
				}
			}
		});

	}

	/**
	 * Runs create, open and extract as one WorkspaceModifyOperation; a CoreException thrown inside
	 * comes back wrapped, and its status is returned to the caller.
	 */
	private static IStatus createProject(final IProjectDescription newProjectDescription, final IProject newProject, final File localFile, IProgressMonitor monitor) {
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
				// Null monitors are passed, so progress is counted by hand, 10 units each for
				// create and open.
				newProject.create(newProjectDescription, null);
				monitor.worked(10);
				newProject.open(null);
				monitor.worked(10);

				// Create import structure
				ZipLeveledStructureProvider structureProvider;
				final ZipFile zipFile;
				try {
					// The zip is opened again because the handle used to read the name was already
					// closed; the finally below closes this one.
					zipFile = new ZipFile(localFile);
					structureProvider = new ZipLeveledStructureProvider(zipFile);
				} catch (ZipException e) {
					throw new CoreException(Activator.status(IStatus.ERROR, "There was a problem importing the project", e));
				} catch (IOException e) {
					throw new CoreException(Activator.status(IStatus.ERROR, "There was a problem importing the project", e));
				}

				// Determine extraction root
				Object entry = structureProvider.getRoot();
				// When the archive's top level holds exactly one entry, it is treated as a
				// wrapping folder: its children become the import list and setStrip(1) drops that
				// first segment, so sample/src/a.c lands as src/a.c in the project. Otherwise
				// paths are kept whole.
				List<?> fileSystemObjects = structureProvider.getChildren(entry);
				if (fileSystemObjects.size() == 1) {
					fileSystemObjects = structureProvider.getChildren(fileSystemObjects.iterator().next());
					structureProvider.setStrip(1);
				} else {
					structureProvider.setStrip(0);
				}

				// Import .zip
				ImportOperation operation = new ImportOperation(newProject.getFullPath(), structureProvider.getRoot(), structureProvider,
						new IOverwriteQuery() {
							@Override
							public String queryOverwrite(String pathString) {
								// create() already wrote a .project, so the archive's copy must
								// replace it; the path is a full path such as /Name/.project,
								// hence two segments, and any other clash answers CANCEL, which
								// stops the import.
								IPath path = new Path(pathString);
								// only the project's own .project may be overwritten
								return ((path.segmentCount() == 2) && (".project".equals(path.lastSegment())))
										? "YES" : "CANCEL";
							}
						}, fileSystemObjects);
				try {
					// 80 units go to the extraction.
					operation.run(new SubProgressMonitor(monitor, 80));

					// make the imported project the active one
					QnxIdeCorePreferences.setActiveProject(newProject);
				} catch (InvocationTargetException e) {
					throw new CoreException(Activator.status(IStatus.ERROR, "There was a problem importing the project", e));
				} catch (InterruptedException e) {
				} finally {
					try {
						// Always closed, even if the import fails; an error while closing is
						// ignored.
						zipFile.close();
					} catch (IOException e) {}
				}
			}
		};
		try {
			op.run(monitor);
		} catch (InvocationTargetException e) {
			// WorkspaceModifyOperation wraps a CoreException from execute in
			// InvocationTargetException, so its status is unwrapped here.
			if (e.getTargetException() instanceof CoreException) {
				return ((CoreException) e.getTargetException()).getStatus();
			}
		} catch (InterruptedException e) {}
		return Status.OK_STATUS;
	}

	/**
	 * True when the key's value is exactly the string or a String[] that holds it, e.g.
	 * action=get&action=x counts as get; throws JSONException when the key is missing.
	 */
	private boolean isOrContainsString(JSONObject json, String key, String value) throws JSONException {
		Object contents = json.get(key);
		if (contents instanceof String) {
			return value.equals(contents);
		} else if (contents instanceof String[]) {
			for (String arrayValue : (String[]) contents) {
				if (value.equals(arrayValue)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the string itself or the first element of a String[], so what=a&what=b gives a; any
	 * other type gives null.
	 */
	private String getContainedString(JSONObject json, String key) throws JSONException {
		Object contents = json.get(key);
		if (contents instanceof String) {
			return (String) contents;
		} else if (contents instanceof String[]) {
			return ((String[]) contents)[0];
		} else {
			return null;
		}
	}

	/**
	 * Refreshes the SDK manager on the request thread, then replies with eport and a baselines
	 * array of version, name and installed objects. A ProvisionException drops only the baselines
	 * key, and the reply still goes out with status 200.
	 */
	private void handleInitialRequest(JSONObject jsonRequest, HttpServletRequest req,
			HttpServletResponse resp) {
		JSONObject jsonResponse = new JSONObject();
		try {
			jsonResponse.put("eport", "80");
			try {
				ISDKManager.INSTANCE.refresh(true, new NullProgressMonitor());
				Collection<APIBaselineHelper.InstallableSDKWrapper> baselines = APIBaselineHelper.buildBaselines();
				List<JSONObject> baselineJsonList = Lists.newArrayList();
				for (APIBaselineHelper.InstallableSDKWrapper baseline : baselines) {
					JSONObject baselineJson = new JSONObject();
					baselineJson.put("version", baseline.getVersion());
					baselineJson.put("name", baseline.getName());
					baselineJson.put("installed", baseline.isInstalled());
					baselineJsonList.add(baselineJson);
				}
				jsonResponse.put("baselines", new JSONArray(baselineJsonList));
			} catch (ProvisionException e) {
				e.printStackTrace();
			}
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.addHeader("Content-Type", "application/json");
			// Lets a page loaded from any origin read this JSON reply.
			resp.addHeader("Access-Control-Allow-Origin", "*");
			jsonResponse.write(resp.getWriter());
		} catch (JSONException e) {
			Activator.error("An error occured serializing the JSON response when handling initial request", e); //$NON-NLS-1$
		} catch (IOException e) {
			Activator.error("An error occured writing to the HTTP servlet response when handling initial request", e); //$NON-NLS-1$
		}
	}

	/**
	 * Acts only when the project holds assets/main.qml as a file: schedules a job to select and
	 * reveal it, then posts to the UI thread a switch to the perspective named in the
	 * finalPerspective attribute.
	 */
	private void switchPerspective(IProject newProject) {
		IResource mainQml = newProject.findMember("assets/main.qml", false);
		if ((mainQml != null) && (mainQml.exists())) {
			if (mainQml instanceof IFile) {
				SelectAndRevealJob reveal = new SelectAndRevealJob(newProject, (IFile) mainQml);
				reveal.schedule();

				AttributeMapConfigurationElement configElement = new AttributeMapConfigurationElement();
				configElement.setAttribute("finalPerspective", "com.brarovia.tad.tools.qml.core.perspective");
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						BasicNewProjectResourceWizard.updatePerspective(configElement);
					}
				});
			}
		}
	}

}
