package com.alrarix.tools.ide.qde.templates.core;

import org.eclipse.core.runtime.IPath;

/**
 * A set of the interface methods allowing handling
 * the template collection object.<br><br>
 * 
 * These elements of the collections are defined by their location
 * in the file system hierarchy of files installed in the
 * plug-ins folders structures.
 */
public interface ITemplatesCollection {

	/**
	 * A query service for obtaining a unique collection ID
	 * of the set of templates extending a base platform with this platform
	 * type and (or) its installation location (folder).
	 * 
	 * @return	a string-type unique ID for this collection of the templates.
	 */
	public String getTemplateCollectionID();
	
	/**
	 * A query service for obtaining a path to the folder of a plug-in installation
	 * or platform's component (feature).
	 * 
	 * @return	the actual reference to the root folder containing the base location
	 *    and the logical structure of all the platform extending resources contribution
	 *    called by the templates in the collection.
	 */
	public IPath getTemplateCollectionLocation();
	
	/**
	 * A query service to obtain an array of the code
	 * templates which are kept for this collection.
	 * 
	 * @return 	an array of all codetemplate object that are registered
	 *   in this code templates collection.
	 */
	public ICodeTemplate[] getTemplates();
	
	/**
	 * Searches and returns a code template with the specified unique id value
	 * among all the templates kept in this collection.
	 * 
	 * @param id	a string unique ID value of this template.
	 * @return 	a codetemplate object found in this collection,
	 *    if present, otherwise returns a <tt>null</tt> value.
	 */
	public ICodeTemplate getTemplate(String id);
	
	/**
	 * Returns an array of the code templates having the predefined system
	 * category which is equal to the specified category type name value,
	 * or all the templates if the value was not specified and is <tt>null</tt>.
	 * 
	 * @param category	the category name - one of the predefined constant system
	 *   category fields values, or <tt>null</tt> to return all the templates.
	 * @return	an array of the matching code templates.
	 */
	public ICodeTemplate[] getTemplatesByCategory(String category);

	/**
	 * Returns an array of the code templates having the custom (user category)
	 * which equals to the specified user category name value.
	 * 
	 * @param userCategory	an actual user category name, demanded to be
	 *   stored in the returned templates collection set, or a value =
	 *   <tt>null</tt> to return all the known templates in this collection.
	 * @return	an array of the matching code templates.
	 */
	public ICodeTemplate[] getTemplatesByUserCategory(String userCategory);

}
