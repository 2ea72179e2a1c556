/*
 * Turns a build file into a SystemModel held in an EMF resource, reusing a model that is already
 * loaded when possible. parse finds the source as a workspace file, or else by resolving the path
 * against the context element's resource URI. It then derives a model URI through PathUtil and
 * drops it if it falls inside a BSP output folder; in that case null is returned. parseBuildFile
 * reads the source, records parser diagnostics on the resource, transforms the BuildModel into a
 * SystemModel and adds the result to the resource.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.transforms.Transform;
import com.alrarix.tools.ide.systembuilder.core.transforms.Transforms;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.parser.BuildParsingFacade;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class BasicBuildFileParser extends AdapterImpl implements BuildFileParser {

	private static class ResourceDiagnostic implements Resource.Diagnostic {

		private final String location;
		private final String message;

		public ResourceDiagnostic(String location, Diagnostic diagnostic) {
			this.location = location;
			this.message = diagnostic.getMessage();
		}

		public ResourceDiagnostic(String location, Throwable exception) {
			this.location = location;
			this.message = exception.getLocalizedMessage();
		}

		public String getMessage() {
			return message;
		}

		public String getLocation() {
			return location;
		}

		/**
		 * Neither the Diagnostic nor the exception wrapped here carries a position, so line and
		 * column are reported as 0.
		 */
		public int getLine() {
			return 0;
		}

		public int getColumn() {
			return 0;
		}

	}

	public SystemModel parse(Path buildFile, Element context) {
		SystemModel result = null;
		ResourceSet rset = EcoreUtil2.getResourceSet(context);
		// Maps the file-system location to workspace files. Only the first match is used, and only
		// when it exists.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot()
				.findFilesForLocationURI(buildFile.toFile().toURI());
		URI sourceURI;
		URI modelURI;
		if (files.length > 0 && files[0].exists()) {
			sourceURI = URI.createPlatformResourceURI(files[0].getFullPath()
					.toString(), true);
			modelURI = PathUtil.getBuildModelURI(files[0]);
		} else {
			// Outside the workspace, a relative path is resolved against the URI of the context's
			// resource.
			URI contextURI = context.eResource().getURI();
			sourceURI = URI.createFileURI(buildFile.toString()).resolve(
					contextURI);
			modelURI = PathUtil.getBuildModelURI(sourceURI);
		}

		// can't allow model URIs to be in BSP output folders, translate to null
		// to indicate we shouldn't save it
		if (modelURI != null) {
			IFile file = PathUtil.toIFile(modelURI);
			if (file != null
					&& BSPProjectRegistry.getInstance().isInBSPOutputFolder(
							file)) {
				modelURI = null;
			}
		}

		if (modelURI != null) {
			// loadOnDemand is false, so the resource is only looked up here. An unloaded resource
			// is filled by parsing instead of loading.
			Resource res = rset.getResource(modelURI, false);
			boolean parse = false;
			if (res == null) {
				parse = true;
				res = rset.createResource(modelURI);
			} else if (!res.isLoaded()) {
				parse = true;
			} else {
				result = (SystemModel) EcoreUtil.getObjectByType(
						res.getContents(), SystemPackage.Literals.SYSTEM_MODEL);
				if (result == null) { // something has overwritten the resource,
										// reparse
					res.unload();
					parse = true;
				}
			}
			if (parse) {
				result = parseBuildFile(sourceURI, modelURI, res);
			}
		}
		return result;
	}

	/**
	 * Parse a model from the given source file into the given resource.
	 * 
	 * @param sourceURI
	 * @param uri
	 * @param res
	 * @return the parsed model, or null if an error occurred while parsing, in
	 *         which case the error is recorded on the resource.
	 */
	private SystemModel parseBuildFile(URI sourceURI, URI uri, Resource res) {
		SystemModel result = null;
		InputStream input = null;
		try {
			input = res.getResourceSet().getURIConverter().createInputStream(
					sourceURI);
			ParseResult<BuildModel> buildModel = BuildParsingFacade
					.parse(input);
			Diagnostic problems = buildModel.getDiagnostic();
			// Only severities above INFO are recorded. WARNING goes to the resource's warnings,
			// and anything higher, such as ERROR or CANCEL, goes to its errors.
			if (problems != null
					&& problems.getSeverity() > Diagnostic.INFO) {
				switch (problems.getSeverity()) {
				case Diagnostic.WARNING:
					res.getWarnings().add(
							new ResourceDiagnostic(uri.toString(), problems));
					break;
				default:
					res.getErrors().add(
							new ResourceDiagnostic(uri.toString(), problems));
					break;
				}
			}
			Transform<BuildModel, SystemModel> xform = Transforms.create(
					BuildModel.class, SystemModel.class);
			// The transform runs even after an error diagnostic. Any exception in this block,
			// including one from the transform, is recorded as a resource error.
			result = xform.apply(buildModel.getResult());
			res.getContents().add(result);

			// if we have an image make sure its name is set
			Image image = result.getImage();
			if (image != null
					&& (image.getName() == null || "".equals(image.getName() //$NON-NLS-1$
							.trim()))) {
				// For a sourceURI ending in boards/foo.build, trimming the extension and taking
				// the last segment gives "foo".
				image.setName(sourceURI.trimFileExtension().lastSegment());
			}
		} catch (Exception e) {
			res.getErrors().add(new ResourceDiagnostic(uri.toString(), e));
		} finally {
			// The source stream is closed whether parsing succeeds or throws.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				// nothing we can do
			}
		}
		return result;
	}
}
