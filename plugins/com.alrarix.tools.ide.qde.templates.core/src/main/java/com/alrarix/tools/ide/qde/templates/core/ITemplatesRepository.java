package com.alrarix.tools.ide.qde.templates.core;

/**
 * A set of the repository interface allowing to access the
 * general repository resources.<br><br>
 * 
 * In fact, this interface is used to pass the template
 * information to IDE plug-ins, in order to allow them to
 * show the configured available templates to the users.
 *  
 * The organization of the templates repository implies
 * the collections of templates in the groups, corresponding
 * to the commonly shared codetemplates-extending plug-ins. 
 */
public interface ITemplatesRepository {

	/**
	 * A query service for obtaining a code template object with the
	 * specified unique ID string value.
	 * 
	 * @param 	id a unique address of the template
	 * @return	a reference to the template object stored in this
	 * 		repository, or a null value is returned if no required
	 * 		template object was found.
	 */
	public ICodeTemplate getCodeTemplate(String id);
	
	/**
	 * A query service for obtaining all the categories of the
	 * code templates known to this repository.
	 * 
	 * @return a string array of all the known system
	 *   categories for the repository.
	 */
	public String[] getTemplateCategories();
	
	/**
	 * A query service for obtaining all the user categories
	 * of the code templates known to this repository.
	 * 
	 * @return a string array of all the known
	 *   user categories for the repository.
	 */
	public String[] getTemplateUserCategories();

	/**
	 * A query service for obtaining user categories stored
	 * in this repository for only a specific system category.
	 * Name of the system category must be either a constant
	 * value or some valid name of one of the known categories
	 * requested by the user.
	 * 
	 * @param category a category name used for a potential search
	 *   of all the registered user-categories belonging to this system 
	 *   category in the scope of this repository resource.
	 * @return a string array with names of all known user categories
	 *   in this repository belonging to the corresponding template category.
	 */
	public String[] getTemplateUserCategories(String category);
	
	/**
	 * A query service to obtain an array of the code
	 * templates which occur to belong to a specific category among
	 * all the registered templates in this repository.
	 * 
	 * @param category	a code template category value taken from pre-defined
	 *    system category constants values
	 * @return an array of all the codetemplate objects associated
	 *   with the specified category folder. If there are no such objects,
	 *   an empty array is returned.
	 */
	public ICodeTemplate[] getTemplatesByCategory(String category);

	/**
	 * A query service to obtain an array of the code
	 * templates which occur to belong to a specific custom
	 * (i.e. user specified) category among all the registered
	 * templates in this repository.
	 * 
	 * @param userCategory	a user category by which the returned
	 *    code templates must be grouped, or a value equal to <tt>null</tt>
	 *    to return all the templates. If some templates are found that have
	 *    <tt>userCategory</tt> attributes not equal to <tt>null</tt> but not
	 *    equal to the specified search one, they are considered as the others
	 *    and are not added to the generated resulting array.
	 * @return an array of all the codetemplate objects found and associated
	 *   with the specified category folder or all categories, in the last case.
	 *   If there are no such objects, an empty array is returned.
	 */
	public ICodeTemplate[] getTemplatesByUserCategory(String userCategory);

	/**
	 * Obtains a user friendly string description of a
	 * code templates user category known to this repository, that
	 * corresponds to the common parts of user description of all the
	 * templates in this category.
	 * 
	 * @param category	a user category name specified for the
	 *   templates pointed, or a value that belongs to the list of the
	 *   system default user categories.
	 * @return	a string with user friendly category description,
	 *    all its words composed in the user-defined manner.
	 */
	public String getUserCategoryDescription(String category);
	
	/**
	 * A query service to obtain a list of the code templates
	 * collections that are registered in this installation
	 * of the repository.<br><br>
	 * 
	 * Each one of these collections contains references to the templates
	 * and defines their installation location; from each code template's
	 * reference it is possible to determine the collection that it belongs to.
	 * 
	 * @return 	a list of the collections
	 *    of all the templates installed as references
	 *    in this repository.
	 */
	public ITemplatesCollection[] getTemplateCollections();
	
}
