package com.alrarix.tools.ide.qde.templates.core;

import java.io.File;

/**
 * An API interface that provides services to obtain values of different
 * significant attributes and properties of the code templates:
 * a unique template's id, information about template's name, description,
 * category, filesets description; and also to access the complete
 * text description stored in template documentation file.<br><br>
 * 
 * Also, it obtains main API reference to the particular collection
 * that stores information about this concrete unique template.
 */
public interface ICodeTemplate {

	/**
	 * A constant member of all the predefined system
	 * template categories names: it is the category name of the templates
	 * which are the text fragments or constants. They are intended to
	 * be incorporated inside of the existent implementation files,
	 * or are intended to save some values that are needed often
	 * to be stored as a components of the user defined categories
	 * relations-groups-styles set, some user defined docbook format
	 * descriptions like paragraphs or constants, or other text fragments
	 * that can be regarded to be external by their nature.
	 */
	public static final String CATEGORY_TEXT_FRAGMENT = "fragment";

	/**
	 * A member of all the predefined system
	 * template categories names: it is the category name of the text or
	 * binary files, which are not an applications nor libraries, but are
	 * intended to be parts of those others, or just a re-used files of
	 * various types that are not immediately related to the applications
	 * or libraries and intend to give some additional content to them. 
	 */
	public static final String CATEGORY_FILE = "file";

	/**
	 * A member of all the predefined system
	 * template categories names: it is the category name of the applications,
	 * text- or hello-worlds, and any custom project sample templates 
	 * that can be passed to the IDE and be shown in an application
	 * building wizard to provide some customizable application boilerplate
	 * to ease the programmer's job.
	 */
	public static final String CATEGORY_APPLICATION = "application";

	/**
	 * A member of all the predefined system
	 * template categories names: it is the category name of the libraries,
	 * i.e. code collections which perform some common tasks for different
	 * applications, quite often do not contain a <code>main</code>-function
	 * such they intend not to create complete applications and to provide
	 * some functionality for the whole classes of the applications.
	 */
	public static final String CATEGORY_LIBRARY = "library";

	/**
	 * A member of the predefined system source fileset
	 * type constants: it corresponds to the file description which is
	 * a text file containing some code in some programming language,
	 * some configuration or just a text source information, that later
	 * can be used inside of the resulting application, sample installation
	 * files, or even in the building system.
	 */
	public static final String SOURCE_TYPE = "source";

	/**
	 * A member of the predefined system source fileset
	 * type constants: it corresponds to the file description which is not
	 * a text file, but a binary (file) of any type.
	 */
	public static final String BINARY_TYPE = "binary";

	/**
	 * A prefix and postfix symbol marking a variable used in macro substitution.
	 */
	public static final char MACRO_SYMBOL = '$';

	/**
	 * A query service method for obtaining a unique ID string
	 * of this particular code template.
	 * 
	 * @return	a unique string identifier of this template.
	 */
	public String getTemplateId();
	
	/**
	 * A query service for obtaining a name attribute value associated
	 * with this template.<br><br>
	 * 
	 * Template name can be the same for different templates.
	 * 
	 * @return	a name of this template.
	 */
	public String getTemplateName();
	
	/**
	 * Returns a reference to the collection of templates, which the current
	 * code template belongs to.
	 * 
	 * @return the reference to the collection of templates.
	 */
	public ITemplatesCollection getTemplateCollection();
	
	/**
	 * A query service for obtaining a category name that
	 * the current template belongs to.
	 * 
	 * @return	the well formed category name, do not null.
	 */
	public String getCategory();

	/**
	 * A query service for obtaining the name of a custom (user) category
	 * that the current template belongs to.
	 * 
	 * @return	the well formed user category name, not null
	 */
	public String getUserCategory();

	/**
	 * A query service for obtaining the user category description
	 * provided to this template in addition to its basic category name,
	 * to describe the set of user category groups, such to place
	 * the concrete user category in the requested place of hierarchy.
	 *  
	 * @return	a user category description in user friendly format.
	 */
	public String getUserCategoryDescription();

	/**
	 * A query service for obtaining a textual description
	 * of this template.
	 * 
	 * @return	a string representing template's description in user
	 *    friendly nlanguage.
	 */
	public String getDescription();

	/**
	 * A query service for obtaining a path to the project icon, which can be optionally
	 * used by this template, if present.
	 * 
	 * @return	a textual descritpion of the icon file location, if provided
	 * 	  in the template description file.
	 *    May be <tt>null</tt>.
	 */
	public String getIconFile();

	/**
	 * A query service for obtaining an array of the main template
	 * wizard page descriptions.
	 * 
	 * @return	structured description of the main wizard pages,
	 *    including contents of the textual attributes and groups
	 *    of attributes.
	 */
	public IWizardPageDescription[] getWizardPageDescriptions();

	/**
	 * A query service for obtaining an array of this template's fileset
	 * descriptions.
	 * 
	 * @return an array of file descriptions stored for this template.
	 */
	public IFileDescription[] getFileDescriptions();
	
	/**
	 * A query service for obtaining a reference to the template archive,
	 * containing all the essential template's resources, such as the
	 * template description file that defines the template contents
	 * and properties.
	 * 
	 * @return a reference to the <tt>File</tt> object of the template archive.
	 */
	public File getTemplateArchive();

}
