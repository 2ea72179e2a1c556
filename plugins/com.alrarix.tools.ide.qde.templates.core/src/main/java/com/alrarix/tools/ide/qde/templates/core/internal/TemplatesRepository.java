/*
 * Gathers the template collections contributed through the templateCollection extension point of
 * the templates core plugin and answers queries that span all of them. The constructor calls
 * populate, which creates one TemplatesCollection per extension through createTemplateCollection.
 * The directory named by each extension is located inside the contributing bundle, so every
 * collection gets an absolute path on disk. A collection that fails to load is logged and left as
 * a null slot, and every query skips null slots. Queries visit collections in extension order and
 * merge their results without removing templates found in several collections; only category names
 * are deduplicated.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.ITemplatesCollection;
import com.alrarix.tools.ide.qde.templates.core.ITemplatesRepository;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * A class attempting to encapsulate all templates collections
 * provided by the templatesCollection extension point.
 *
 */
public class TemplatesRepository implements ITemplatesRepository {

	/**
	 * Identifier for the templatesCollection extension point.
	 */
	private static final String TEMPLATES_COLLECTION_EXTENSION_POINT_ID = "templateCollection"; //$NON-NLS-1$

	/**
	 * Object collection attempting to store the
	 * extensions to the provided templatesCollection
	 * extension point.
	 */
	private ITemplatesCollection[] templatesCollections;

	/**
	 * Constructor
	 */
	public TemplatesRepository(){
		// Collections are built eagerly, so every query reads a fixed snapshot of the extensions
		// present at construction.
		populate();
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesRepository#getCodeTemplate(java.lang.String)
	 */
	public ICodeTemplate getCodeTemplate( String id ) {
		ICodeTemplate codeTemplate = null;
		for( int i = 0; i < templatesCollections.length ; i++ ) {
			// Slots are null for extensions whose collection failed to load in populate.
			if( templatesCollections[i] == null ) continue;
			codeTemplate = templatesCollections[i].getTemplate( id );
			// First hit wins: if an id exists in collections 0 and 2, the template from collection
			// 0 is returned; null if no collection has it.
			if( codeTemplate != null ) {
				break;
			}
		}
		return codeTemplate;
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesRepository#getCodeTemplates(java.lang.String)
	 */
	public ICodeTemplate[] getCodeTemplates(String category){
		List templates = new ArrayList();
		for( int i = 0; i < templatesCollections.length ; i++ ) {
			if( templatesCollections[i] == null ) continue;
			ICodeTemplate[] collectionTemplates = templatesCollections[i].getTemplatesByCategory( category );
			for( int j = 0; j < collectionTemplates.length; j++ ) {
				// Matches from all collections are appended in order, so a template present in two
				// collections appears twice.
				templates.add( collectionTemplates[j] );
			}
		}
		return (ICodeTemplate[]) templates.toArray( new ICodeTemplate[templates.size()] ); 
	}

	/*
	 * Collects the templates collections of all extensions.
	 */
	protected void populate(){

		// Obtain the templatesCollection extension point.
		String tempColExtPoint =  new StringBuffer( String.valueOf( TemplatesCorePlugin.getUniqueIdentifier() ) ).append( '.' ).append( TEMPLATES_COLLECTION_EXTENSION_POINT_ID ).toString();
		// The full point id is the plugin's unique identifier, a dot and "templateCollection"; for
		// a plugin id "a.b" it is "a.b.templateCollection".
		IExtensionPoint xftextPlugin = Platform.getExtensionRegistry().getExtensionPoint( tempColExtPoint );
		if( xftextPlugin != null ) {

			// Get the 'templatesCollection' plugin extensions
			IExtension[] extensions = xftextPlugin.getExtensions();
			// One slot per extension, so index i of the array always belongs to extension i.
			templatesCollections = new ITemplatesCollection[extensions.length];

			// Create a templates collection for each extension
			for( int i = 0; i < extensions.length; i++ ) {
				try {
					templatesCollections[i] = createTemplateCollection( extensions[i] );
				} catch (CoreException e){
					// Logging and storing null lets the remaining extensions still load when one
					// fails.
					TemplatesCorePlugin.getDefault().getLog().log( e.getStatus() );
					templatesCollections[i] = null;
				}
			}
		}
	}

	/*
	 * Nothing to release.
	 */
	protected void dispose(){
	}

	/*
	 * Creates a TemplateCollection object for supplied Extensions.
	 */
	private static ITemplatesCollection createTemplateCollection( IExtension extension ) throws CoreException {

		// Obtain the values for the extension.
		IConfigurationElement[] properties = extension.getConfigurationElements();
		// Only the first configuration element of the extension is read; its "dir" and "id"
		// attributes give the folder and the collection id.
		String templateCollectionDir = properties[0].getAttribute( "dir" ); //$NON-NLS-1$
		String templateCollectionID = properties[0].getAttribute( "id" ); //$NON-NLS-1$

		// Compute the location of the templates directory inside the plugin
		Bundle bundle = Platform.getBundle( extension.getNamespace() );
		URL pluginURL = null;
		try {
			// FileLocator.toFileURL turns the bundle's internal entry URL into a local URL (a bundle
			// installed as a jar is extracted first), so its file part can be used as a path on disk.
			pluginURL = FileLocator.toFileURL( bundle.getEntry( "/" ) ); //$NON-NLS-1$
		} catch (IOException ioe){
			// Wraps the I/O failure in an error status under the bundle's symbolic name;
			// String.valueOf turns a null message into the text "null".
			throw new CoreException( new Status( IStatus.ERROR, bundle.getSymbolicName(), 0, String.valueOf( ioe.getMessage() ), ioe ) );
		}
		IPath path = new Path( pluginURL.getFile() );
		// For a file part "/opt/plugin/" and dir "templates" this gives "/opt/plugin/templates",
		// an absolute path that TemplatesCollection uses without workspace resolution.
		path = path.append(  templateCollectionDir );

		return new TemplatesCollection( templateCollectionID, path.toString() );
	}

	/*
	 * @see com.alrarix.tools.ide.qde.templates.core.ITemplatesRepository#getTemplateCollections()
	 */
	public ITemplatesCollection[] getTemplateCollections() {
		// Returns the internal array, including null slots for collections that failed to load.
		return this.templatesCollections;
	}

	public ICodeTemplate[] getTemplatesByUserCategory( String userCategory ) {
		List templates = new ArrayList();
		// Same merge as getCodeTemplates, but filtered on user category.
		for( int i=0; i<this.templatesCollections.length; i++ ) {
			if( this.templatesCollections[i] == null ) continue;
			ICodeTemplate[] collectionTemplates = this.templatesCollections[i].getTemplatesByUserCategory( userCategory );
			for( int j=0; j<collectionTemplates.length; j++ ) {
				templates.add( collectionTemplates[j] );
			}
		}
		return (ICodeTemplate[]) templates.toArray( new ICodeTemplate[templates.size()] ); 
	}

	public ICodeTemplate[] getTemplatesByCategory( String category ) {
		// Gives the same result as getCodeTemplates for the same category.
		List templates = new ArrayList();
		for( int i=0; i<this.templatesCollections.length; i++ ) {
			if( this.templatesCollections[i] == null ) continue;
			ICodeTemplate[] collectionTemplates = this.templatesCollections[i].getTemplatesByCategory( category );
			for( int j=0; j<collectionTemplates.length; j++ ) {
				templates.add( collectionTemplates[j] );
			}
		}
		return (ICodeTemplate[]) templates.toArray( new ICodeTemplate[templates.size()] ); 
	}

	public String[] getTemplateCategories() {
		List templates = new ArrayList();
		for( int i=0; i<this.templatesCollections.length; i++ ) {
			if( this.templatesCollections[i] == null ) continue;
			ICodeTemplate[] collectionTemplates = this.templatesCollections[i].getTemplates();
			for( int j=0; j<collectionTemplates.length; j++ ) {
				String category = collectionTemplates[j].getCategory();
				// List.contains keeps each category once, in the order first met across
				// collections; categories A, B, A give A, B.
				if( !templates.contains( category ) ) {
					templates.add( category );
				}
			}
		}
		return (String[]) templates.toArray( new String[templates.size()] );
	}

	public String[] getTemplateUserCategories() {
		List templates = new ArrayList();
		for( int i=0; i<this.templatesCollections.length; i++ ) {
			if( this.templatesCollections[i] == null ) continue;
			ICodeTemplate[] collectionTemplates = this.templatesCollections[i].getTemplates();
			for( int j=0; j<collectionTemplates.length; j++ ) {
				String userCategory = collectionTemplates[j].getUserCategory();
				if( !templates.contains( userCategory ) ) {
					templates.add( userCategory );
				}
			}
		}
		return (String[]) templates.toArray( new String[templates.size()] );
	}

	public String[] getTemplateUserCategories( String category ) {
		List templates = new ArrayList();
		for( int i=0; i<this.templatesCollections.length; i++ ) {
			if( this.templatesCollections[i] == null ) continue;
			ICodeTemplate[] collectionTemplates = this.templatesCollections[i].getTemplates();
			for( int j=0; j<collectionTemplates.length; j++ ) {
				// Only user categories of templates in the given category are collected,
				// deduplicated in first-seen order like the other category lists.
				if( category.equals( collectionTemplates[j].getCategory() ) ) {
					String userCategory = collectionTemplates[j].getUserCategory();
					if( !templates.contains( userCategory ) ) {
						templates.add( userCategory );
					}
				}
			}
		}
		return (String[]) templates.toArray( new String[templates.size()] );
	}

	public String getUserCategoryDescription( String sUserCategory ) {
		ICodeTemplate[] templates = getTemplatesByUserCategory( sUserCategory );
		for( int i=0; i<templates.length; i++ ) {
			String sTemplateDescription = templates[i].getUserCategoryDescription();
			// Returns the first non-empty description among templates of this user category,
			// scanning in collection order.
			if( sTemplateDescription != null &&  sTemplateDescription.length() > 0 ) {
				return sTemplateDescription;
			}
		}
		// With no description found, the user category name itself is returned, so "Demos" with no
		// descriptions yields "Demos".
		return sUserCategory;
	}
}
