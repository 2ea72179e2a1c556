package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.ImageMakefileDocumentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileDocumentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Static helpers that pick editor support from a file's content type; not instantiable.
 */
public class EditorUtil {

	private EditorUtil() {
		//prevent instantiation
	}
	
	/**
	 * @return an {@link IDocumentProvider} of the component model for the
	 *         {@link IEditorInput}
	 */

	public static IDocumentProvider getComponentModelDocumentProvider(
			IEditorInput editorInput) {

		// Stays null for inputs that are not workspace files or whose content type is neither
		// kind, so callers must handle null.
		FileDocumentProvider documentProvider = null;

		if (editorInput instanceof IFileEditorInput) {

			IContentType contentType = IDE.getContentType(((IFileEditorInput) editorInput)
					.getFile());
			// Image makefiles are tested first, so a content type that is a kind of both types
			// gets the makefile provider.
			if (contentType != null && contentType.isKindOf(SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE)) {
				documentProvider = new ImageMakefileDocumentProvider();

			} else if (contentType != null && contentType.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE)) {
				documentProvider = new BuildFileDocumentProvider();
			}
		}

		return documentProvider;
	}
	
	/**
	 * Answer whether the specified {@code editorInput} represents a System Builder document.
	 * 
	 * @param editorInput - the editor input to test
	 * 
	 * @return {@code true} if the {@code editorInput} is a System Builder document; {@code false}, otherwise
	 */
	public static boolean isSystemBuilderDocument(IEditorInput editorInput) {
		// Inputs that are not backed by a workspace file are never System Builder documents.
		return ((editorInput instanceof IFileEditorInput) && isSystemBuilderDocument(((IFileEditorInput) editorInput).getFile()));
	}

	/**
	 * Answer whether the specified {@code file} represents a System Builder document.
	 * 
	 * @param file - the file to test
	 * 
	 * @return {@code true} if the {@code file} is a System Builder document; {@code false}, otherwise
	 */
	public static boolean isSystemBuilderDocument(IFile file) {
		// A null content type, as for an unrecognized file, answers false.
		IContentType contentType = IDE.getContentType(file);
		
		if (contentType != null && (contentType.isKindOf(SystemBuilderNature.BUILDFILE_CONTENT_TYPE) || contentType.isKindOf(SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE))) {
			return true;
		}
		
		return false;
	}
}
