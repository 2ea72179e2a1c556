package com.alrarix.tools.ide.qde.templates.core;

/**
 * A set of pre-defined constants that are used in the
 * templates package.
 * 
 */
public interface ITemplateConstants {

	/** A constant (error code) describing the situation when
	 *  one of the templates conditions could not be parsed. */
	public static final int ERR_WRONG_CONDITION = -109;
	
	/** A constant (error code) describing the situation when
	 *  one of the template or wizard elements that is expected to
	 *  be a static file could not be casted to a file object,
	 *  being some system unexpected problem that interrupted it
	 *  from opening and reading this file. */
	public static final int ERR_SHOULD_BE_FILE = -108;
	
	/** A constant (error code) describing the situation when
	 *  one of the template elements is read-only file or it is 
	 *  considered to be not writable at the moment of
	 *  writing the files there. */
	public static final int ERR_FILE_READ_ONLY = -107;
	
	/** A constant (error code) describing the situation when
	 *  one of the template file elements already exists in
	 *  a target installed place, thus making necessary to
	 *  ask the user about overwriting it.  */
	public static final int ERR_FILE_ALREADY_EXISTS = -106;

	/** A constant (error code) describing the situation when
	 *  some required attribute of a template has not been
	 *  specified in a file template description file.  */
	public static final int ERR_ATTR_NOT_SPECIFIED = -105;
		
	/** A constant (error code) describing the situation when
	 *  the template has a category attribute that could not
	 *  be a known value - a file, application, library or
	 *  a text template category. */
	public static final int ERR_WRONG_CATEGORY = -104;
	
	/** A constant (error code) describing the situation when
	 *  an element of a template DOM model does not confers to
	 *  the model structure or user's format specified by DTD
	 *  used for the templates description. */
	public static final int ERR_WRONG_ELEMENT = -103;

	/** A constant (error code) describing the situation when
	 *  the DOM builder had an error parsing the XML template
	 *  description file.  */
	public static final int ERR_SAX_ERROR = -102;
	
	/** A constant (error code) describing the situation when
	 *  an IO error took place while reading or writing a DOM
	 *  structure from (or to) a template file.  */
	public static final int ERR_IO_ERROR = -101;
	
	/** A constant (error code) describing the situation when
	 *  one of the elements of a template DOM model could
	 *  not be found in the DOM structure. */
	public static final int ERR_ELEMENT_NOT_FOUND = -100;
	
	
}
