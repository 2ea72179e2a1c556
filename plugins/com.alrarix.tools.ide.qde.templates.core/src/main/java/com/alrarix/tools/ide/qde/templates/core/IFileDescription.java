package com.alrarix.tools.ide.qde.templates.core;

/**
 * An API interface that provides services to obtain values of different
 * significant attributes and properties of the particular file composing
 * a fileset. <br><br>
 * 
 * These properties are: the name pattern of the file, location where the
 * file (or set of files) must be installed, file's type and also some
 * validation condition that must be checked before applying this 
 * file as part of a fileset to the project.
 */
public interface IFileDescription {

	/**
	 * A member of the predefined system fileset file types
	 * constants: this is a type of the file which represents some
	 * human readable and human writable text file.<br><br>
	 *    
	 * These files are usually treated by a system and its IDE in a special way,
	 * operations like substituting the variables in their names and/or
	 * text contents are often applied automatically to this group of the
	 * file resources.
	 */
	public static final String TEXT_FILE = "text";

	/**
	 * A member of the predefined system fileset file types
	 * constants: this is a type of the binary files, which do not admit 
	 * a normal way of reading their internal representation using the
	 * well readable formats such as ASCII strings or some understanding
	 * structured text languages,
	 * such that can be used as a textual constants. <br><br>
	 * 
	 * These files are treated by a system and its IDE in a special way.
	 * Operations like substituting the variables in their names and/or
	 * their contents are often not performed, and they are treated as
	 * resources that must merely be installed to some projects location.
	 */
	public static final String BINARY_FILE = "binary";

	/**
	 * A query service for obtaining a fileset name pattern
	 * of this file description.
	 * @return the file set name pattern which is used to identify
	 *   the group of file resources or just a single file in the
	 *   template archive.
	 */
	public String getFileName();
	
	/**
	 * A query service for obtaining of the installation path
	 * of this fileset.
	 * @return String describing a path where to install the complete
	 * described fileset to, relatively to the base folder of
	 * the resulting project.
	 */
	public String getInstallationPath();
	
	/**
	 * A query service for obtaining of the type of this fileset.
	 * @return the value of one of the two possible string constants of <tt>TEXT_FILE</tt>
	 *   or binary.
	 */
	public String getFileType();


	/**
	 * A query service for obtaining the condition object
	 * which must be checked before processing this file description.
	 * @return reference to the object of the <tt>ITemplateCondition</tt>
	 * type, that implements the API to execute some collection of the
	 * logical instructions before potentially allowing the file, associated
	 * with this file decription to be installed to a project.
	 */
	public ITemplateCondition getCondition();

}
