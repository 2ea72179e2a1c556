/*
 * Finds the system builder files in a workspace project that relate to an open editor, leaving out
 * the edited file itself, and wraps each one as a descriptor that fetches its editor input and
 * content type on first use. One finder is built per instance; it maps each matching IFile to a
 * Descriptor and skips build files in the BSP output folder, and both findRelatedResources and
 * isRelatedResource go through it. The two project-wide lookups start instead from
 * SystemBuilderFileFinder.getInstance(), and one of them also drops files of the image makefile
 * content type.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.google.common.base.Function;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.core.util.SystemBuilderFileFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesFinder;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class SystemBuilderProjectResourcesFinder implements IRelatedResourcesFinder {
    
    /**
     * Shared by findRelatedResources and isRelatedResource, so both use the same matching rule;
     * only findRelatedResources adds the exclusion of the current file.
     */
    private SystemBuilderFileFinder<IRelatedResourcesFinder.IResourceDescriptor> finder = SystemBuilderFileFinder.newInstance(descriptorFunction())
            .notBuildFileInBSPOutputFolder();

    public Iterable<? extends IResourceDescriptor> findRelatedResources(IEditorInput resourceInput) {
        // An input that is not backed by a workspace file yields an empty iterable rather than
        // null.
        Iterable<IResourceDescriptor> result = Collections.emptyList();
        if (resourceInput instanceof IFileEditorInput) {
            IFile file = ((IFileEditorInput)resourceInput).getFile();
            IProject project = file.getProject();
            // The edited file is excluded so the editor never lists itself among its own related
            // resources.
            result = finder.excluding(file).find(project);
        }
        return result;
    }

    /**
     * Turns each IFile the finder matches into a Descriptor, so callers receive descriptors
     * instead of raw files.
     */
    private static Function<IFile, IRelatedResourcesFinder.IResourceDescriptor> descriptorFunction() {
        return new Function<IFile, IResourceDescriptor>() {
            public IResourceDescriptor apply(IFile from) {
                return new Descriptor(from);
            }
        };
    }
    
    public Iterable<? extends IFile> findSystemBuilderFiles(IProject project) {
        return SystemBuilderFileFinder.getInstance().notBuildFileInBSPOutputFolder().find(project);
    }

    public Iterable<? extends IFile> findBuildFiles(IProject project) {
         // Same search as findSystemBuilderFiles, except that files matching the image makefile
         // content type are also left out.
         return SystemBuilderFileFinder.getInstance().notMatching(SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE).notBuildFileInBSPOutputFolder().find(project);
    }

    public boolean isRelatedResource(Object resource) {
        boolean result = false;
        if (resource instanceof IFile) {
            // Objects that are not IFile instances are never related; for files, the answer is the
            // finder's own match test.
            result = finder.apply((IFile)resource);
        }
        return result;
    }

    /**
     * Wraps one file. Its editor input and content type are computed on first request and then
     * cached in the fields below.
     */
    private static class Descriptor implements IRelatedResourcesFinder.IResourceDescriptor {

        private IFile file;

        private IEditorInput input;

        private IContentType contentType;
        
        Descriptor(IFile file) {
            this.file = file;
        }
        
        public String getName() {
            return this.file.getName();
        }
        
        public String getDescription() {
            // Joins the file name and its folder's project-relative path; for example, a.mk in
            // folder conf gives "a.mk - conf".
            return String.format("%s - %s", this.file.getName(), this.file.getParent().getProjectRelativePath());
        }
        
        public IContentType getContentType() {
            // If there is no content description, or the lookup throws, the field stays null and
            // the next call tries again.
            if (this.contentType == null) {
                try {
                    IContentDescription cdesc = this.file.getContentDescription();
                    if (cdesc != null) {
                        this.contentType = cdesc.getContentType();
                    }
                } catch (CoreException e) {
                    UIPlugin.error("Could not get content type of file.", e);
                }
            }
            return this.contentType;
        }

        public boolean describes(Object resource) {
            // True only for an object equal to the wrapped IFile.
            return this.file.equals(resource);
        }

        public IEditorInput getResourceInput() {
            // Cached so that repeated calls return the same FileEditorInput instance.
            if (this.input == null) {
                this.input = new FileEditorInput(this.file);
            }
            return this.input;
        }
    }
}
