/*
 * Folder info for a project; it adds no methods to ICoverageFolderInfo.
 */
package com.alrarix.tools.ide.coverage.core.model;

public interface ICoverageProjectInfo extends ICoverageFolderInfo {

}
