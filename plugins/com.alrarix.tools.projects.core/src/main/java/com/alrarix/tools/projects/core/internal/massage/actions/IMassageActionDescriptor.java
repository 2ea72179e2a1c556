package com.alrarix.tools.projects.core.internal.massage.actions;

import com.alrarix.tools.projects.core.massage.actions.IMassageActionCategory;

/**
 * Describes one massage action declared in the extension registry: its display name, id, UI
 * category, and the project natures it needs and adds.
 */
public interface IMassageActionDescriptor {
	/**
	 * @return the name of the action.
	 */
	public String getName();

	/**
	 * @return the id of the action.
	 */
	public String getId();

	/**
	 * @return the category of this action. This allows for the action to be
	 *         grouped in the UI.
	 */
	public IMassageActionCategory getCategory();

	/**
	 * @return the list of natures this action requires in order to perform its
	 *         duties.
	 */
	public Iterable<String> getRequiresNatures();

	/**
	 * @return the list of natures this action adds to the project as a result
	 *         of the action.
	 */
	public Iterable<String> getAddsNatures();
}
