package com.alrarix.tools.utils;

/**
 * Extends Runnable so an instance can be handed to a thread. The query itself is made through
 * run(String, String).
 */
public interface IMessageDisplayService extends Runnable {
	/**
	 * Display types for setType(int). Callers restore REQUEST after changing the type.
	 */
	public final static int INFORM = 1;
	public final static int SIMPLE_REQUEST = 2;
	public final static int REQUEST = 3;

	/**
	 * The main entry point for querying the user.
	 * @param parentClass The class querying the user
	 * @param query The query string
	 */
	public void run(String parentClass, String query);

	/**
	 * @return True the user choice of a previous question to always
	 * continue the operation passed, false otherwise. This will always
	 * be false if the previous question was a request for
	 * information (see setType(int)).
	 */
	public boolean isAlwaysContinueOperation();

	/**
	 * @return True the user choice of a previous question to cancel
	 * all passed operations, false otherwise. This will always
	 * be false if the previous question was a request for
	 * information (see setType(int)).
	 */
	public boolean isCancelOperation();

	/**
	 * Registers an error for the instance of question answer
	 */
	public void setError(Exception e);

	/**
	 * Registers an error, given by its type, for the instance of question answer
	 */
	public void setError(int type);

	/**
	 * Registers an error for the instance of question answer
	 * @param msg The error message to display
	 */
	public void setError(String msg);

	/**
	 * Sets the name of the object wrt. which the user will be queried.
	 * @param name The name of the object on which the user is being querried
	 */
	public void setObjectName(String name);

	/**
	 * Sets the question to query the user with
	 */
	public void setQuestion(String question);

	/**
	 * Sets the display type (INFORM, SIMPLE_REQUEST, REQUEST)
	 * Always set this back to REQUEST once you're done.
	 */
	public void setType(int type);
}
