/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.IConsoleStream: where operations
 * echo the svn commands they run.
 */
package org.eclipse.team.svn.core.operation;

public interface IConsoleStream {

	void write(String text);
}
