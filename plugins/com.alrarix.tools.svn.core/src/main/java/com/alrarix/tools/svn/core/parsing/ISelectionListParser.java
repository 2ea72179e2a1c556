package com.alrarix.tools.svn.core.parsing;

import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Objects that parse the contents of multi-selected elements
 */
public interface ISelectionListParser {
	/**
	 * Determines if this object can parse the contents of the selected element.
	 * 
	 * The sequence of calls is:
	 * <br>
	 * 1) {@link #canParse(Object)}
	 * <br>
	 * 2) {@link #parse(Object, EnhancedRepositoryContainer, Map, IProgressMonitor)}
	 * <br>
	 * @param selectedObject
	 * @return true if this object can parse the contents, false otherwise
	 */
	public boolean canParse(Object selectedObject);

	/**
	 * Parses the contents of the selected element.
	 * This method should also add the parsed elements to the specified containingUrl
	 * @param selectedObject
	 * @param containingUrl
	 * @param selectedElements the selected elements
	 * @param monitor
	 * @return a collection of all containers found
	 * @throws SelectionListParserException
	 */
	public Collection<EnhancedRepositoryContainer> parse(Object selectedObject,
			EnhancedRepositoryContainer containingUrl,
			Map<String, Object> selectedElements, IProgressMonitor monitor)
			throws SelectionListParserException;
	
	/**
	 * @return the name of the parser
	 */
	public String getName();
}
