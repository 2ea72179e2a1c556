/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryFile.
 */
package org.eclipse.team.svn.core.resource;

public interface IRepositoryFile extends IRepositoryResource {
}
