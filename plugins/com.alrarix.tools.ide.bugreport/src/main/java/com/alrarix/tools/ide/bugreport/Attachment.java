package com.alrarix.tools.ide.bugreport;

import org.eclipse.emf.ecore.EObject;

/**
 * An attachment to a bug report.  Attachments have a source path, a friendly
 * description, and a target path.
 */
public interface Attachment extends EObject {

	/**
	 * Also the fallback target path.
	 */
	String getSourcePath();

	void setSourcePath(String sourcePath);

	String getDescription();

	void setDescription(String description);

	/**
	 * May be unset; read getEffectiveTargetPath where a path must always be present.
	 */
	String getTargetPath();

	void setTargetPath(String targetPath);

	/**
	 * @return This attachment's target path, substituting this attachment's
	 * source path if it has no target path.
	 */
	String getEffectiveTargetPath();

	String getAbsoluteSourcePath();
}
