/*
 * Builds, once at construction, one code template for each .zip or .gz file found directly in a
 * directory, and answers lookups over that fixed array. A relative location is resolved against
 * the workspace root location before the directory is listed, while an absolute one is used as
 * given. Lookups scan the array in listing order: getTemplate returns the first template whose id
 * matches, and the category queries collect every match into a new array.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A class attempting to encapsulate all code templates
 * extracted from a known location.
 *
 */
public class TemplatesCollection implements ITemplatesCollection {

	/**
	 * The template collection ID.
	 */
	private String templatesCollectionID;

	/**
	 * The template collection location.
	 */
	private IPath templatesCollectionLocation;

	/**
	 * The collection of code templates.
	 */
	private ICodeTemplate[] codeTemplates;

	/*
	 * Constructor.
	 */
	public TemplatesCollection( String templatesCollectionID, String location ) throws CoreException {
		this.templatesCollectionID = templatesCollectionID;
		this.templatesCollectionLocation = new Path( location );
		// Templates are loaded here, so a CoreException from building any template aborts
		// construction and nothing is reloaded later.
		populate();
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection#getTemplateCollectionID()
	 */
	public String getTemplateCollectionID() {
		return templatesCollectionID;
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection#getTemplateCollectionLocation()
	 */
	public IPath getTemplateCollectionLocation() {
		return templatesCollectionLocation;
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection#getTemplates()
	 */
	public ICodeTemplate[] getTemplates() {
		// Returns the internal array itself; writing into it changes what the other lookups see.
		return this.codeTemplates;
	}

	/*
	 * Populate the code templates.
	 */
	private void populate() throws CoreException {

		// Get the absolute path
		IPath absolutePath = null;
		if(!templatesCollectionLocation.isAbsolute()){
			// For example, a location "templates/c" becomes the workspace root location with
			// "templates/c" appended.
			absolutePath = TemplatesCorePlugin.getWorkspace().getRoot().getLocation().append( templatesCollectionLocation );
		}
		else{
			absolutePath = templatesCollectionLocation;
		}

		File templatesCollectionDir = new File( absolutePath.toOSString() );

		// .zip and .gz extension filter
		FilenameFilter filter = new FilenameFilter(){

			public boolean accept( File dir, String name ) {
				// The match is case sensitive, so "t.ZIP" is skipped, and no other file types are
				// loaded.
				if( name.endsWith( ".zip" ) || name.endsWith( ".gz" ) ) return true;
				return false;
			}
		};

		File[] templates = templatesCollectionDir.listFiles( filter );
		// listFiles returns null when the path is not a readable directory, so a missing directory
		// yields an empty collection instead of a failure.
		if( templates == null ) templates = new File[0];
		this.codeTemplates = new ICodeTemplate[templates.length];
		for( int i = 0; i < templates.length; i++ ) {
			// Array order follows listFiles, which gives no guaranteed order.
			this.codeTemplates[i] = new com.alrarix.tools.ide.qde.templates.core.internal.CodeTemplate( templates[i] );
		}
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection#getTemplate(java.lang.String)
	 */
	public ICodeTemplate getTemplate( String id ) {
		ICodeTemplate codeTemplate = null;
		for( int i = 0; i < this.codeTemplates.length; i++ ) {
			// Stops at the first match; returns null when no template has this id.
			if( codeTemplates[i].getTemplateId().equals( id ) ) {
				codeTemplate = codeTemplates[i];
				break;
			}
		}
		return codeTemplate;
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection#getTemplatesByCategory(java.lang.String)
	 */
	public ICodeTemplate[] getTemplatesByCategory( String category ) {
		List templates = new ArrayList();
		for( int i = 0; i < this.codeTemplates.length; i++ ) {
			// Exact, case-sensitive comparison; no matches gives an empty array, never null.
			if( codeTemplates[i].getCategory().equals( category ) ) {
				templates.add( codeTemplates[i] );
			}
		}
		return (ICodeTemplate[]) templates.toArray( new ICodeTemplate[templates.size()] ); 
	}

	public ICodeTemplate[] getTemplatesByUserCategory( String userCategory ) {
		List templates = new ArrayList();
		for( int i = 0; i < this.codeTemplates.length; i++ ) {
			// Same filtering as the category lookup, but on the user category.
			if( codeTemplates[i].getUserCategory().equals( userCategory ) ) {
				templates.add( codeTemplates[i] );
			}
		}
		return (ICodeTemplate[]) templates.toArray( new ICodeTemplate[templates.size()] ); 
	}

}
