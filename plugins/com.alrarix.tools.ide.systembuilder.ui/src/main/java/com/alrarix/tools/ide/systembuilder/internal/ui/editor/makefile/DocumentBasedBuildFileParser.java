package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IBuildDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.SynchronizationMode;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileDocumentProvider;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Adapter that parses the system model from a build file (makefile or JAM
 * file).
 */
public class DocumentBasedBuildFileParser extends AdapterImpl implements
		BuildFileParser.Saveable {

	private final BuildFileDocumentProvider  docProvider = new BuildFileDocumentProvider();
	private IEditorInput input;
	private IDocument document;
	private Path override;

	/**
	 * Initializes me.
	 */
	public DocumentBasedBuildFileParser() {
		super();
	}

	/**
	 * @see org.eclipse.emf.common.notify.impl.AdapterImpl#isAdapterForType(java.lang.Object)
	 */
	@Override
	public boolean isAdapterForType(Object type) {
		if (type == BuildFileParser.class || type == BuildFileParser.Saveable.class) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void overrideBuildFilePath(Path override) {
		this.override = override;
	}

	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser#parse(com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path,
	 *      com.alrarix.tools.ide.systembuilder.model.system.Element)
	 */
	public SystemModel parse(Path buildFile, Element context) {
		// A path set through overrideBuildFilePath replaces the requested build file for this
		// parse and every later one.
		Path path = this.override != null ? this.override : buildFile;

		SystemModel result = null;
		IFile file = null;

		// First, try as an absolute path
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(path.toFile().toURI());
		// The location lookup can return no files, for example when the path lies outside the
		// workspace. Only the first match is used, and only if it exists.
		if ((files.length > 0) && files[0].exists()) {
			file = files[0];
		} else {
			// Try as a relative path with respect to the context element
			URI contextURI = context.eResource().getURI();
			IFile contextFile = PathUtil.toIFile(contextURI);
			if (contextFile != null) {
				Path contextPath = Path.newHostPath(contextFile.getFullPath());
				// path is replaced by the resolved form, so the workspace lookup below uses the
				// location relative to the context resource.
				path = contextPath.resolve(path);
				file = ResourcesPlugin.getWorkspace().getRoot().getFile(path.toHostPath());
			}
		}

		// A build file inside a BSP output folder gives a null result rather than a parsed model.
		if ((file != null) && BSPProjectRegistry.getInstance().isInBSPOutputFolder(file)) {
			// Don't parse the BSP content
			file = null;
		}

		if ((file != null) && file.exists()) {
			// Release the document held from an earlier parse before taking the new one. Only
			// then is the target the image; else it is the build file that registered me.
			final Notifier previous = getTarget();
			if ((input != null) && (previous != null)) {
				previous.eAdapters().remove(this);
			}

			// Input for the Makefile or JAM file
			input = new FileEditorInput(file);

			try {
                // Build document (common for both Makefile and JAM)
				docProvider.connect(input);
                document = docProvider.getDocument(input);

                // Connect the annotation model, if any, to the document
                final IAnnotationModel annotations = docProvider.getAnnotationModel(input);
                // The instanceof test also rejects a null annotation model.
                if (annotations instanceof IAnnotationModel) {
                    annotations.connect(document);
                }

                ((IBuildDocument) document).setSynchronizationMode(SynchronizationMode.AST_TO_CST);  

                // Fetch the component model of the document
				result = ((IComponentModelDocument) document).getComponentModel();

				boolean attached = false;
				if (result != null) {
					final Image image = result.getImage();
					if (image != null) {
					    // Tell the system model to release me when the image is unloaded
					    image.eAdapters().add(this);
					    attached = true;
					}
				}

				if (!attached) {
					// Nothing will release the document later, so release it now
					if (annotations instanceof IAnnotationModel) {
						annotations.disconnect(document);
					}
					docProvider.disconnect(input);
					input = null;
					document = null;
				}
			} catch (CoreException e) {
                // With input cleared, unsetTarget and save treat this parser as holding no
                // document.
                input = null;

                UIPlugin.log(e.getStatus());
			}
		}

		// Null when no existing file was found, when the file is BSP output, or when loading
		// failed.
		return result;
	}

	/**
	 * @see org.eclipse.emf.common.notify.impl.AdapterImpl#unsetTarget(org.eclipse.emf.common.notify.Notifier)
	 */
	@Override
    public void unsetTarget(Notifier oldTarget) {
		super.unsetTarget(oldTarget);

		// When the image drops this adapter, the document provider connection made in parse is
		// released.
		if (input != null) {
			docProvider.disconnect(input);
			input = null;
			document = null;
		}
	}

	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser.Saveable#save()
	 */
	@Override
	public Diagnostic save() {
		// A parser that never loaded a document has nothing to save and reports OK.
		Diagnostic result = Diagnostic.OK_INSTANCE;

		if (input != null) {
			try {
			    ((IBuildDocument) document).synchronize(); 

			    // Synchronizing first writes abstract-model edits into the text, so the save below
			    // includes them.
			    docProvider.saveDocument(new NullProgressMonitor(), input, document, true);
			} catch (CoreException e) {
				result = BasicDiagnostic.toDiagnostic(e.getStatus());
			}
		}

		return result;
	}
}
