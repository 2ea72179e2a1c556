package com.alrarix.tools.ide.systembuilder.internal.core.contenttypes;

import com.google.common.base.Predicate;

/**
 * This content-describer attempts to recognize an {@code EFSBuild} file.
 * The recognizer simply looks for lines that contain the
 * {@code block_size} attribute inside an open bracket
 * ('['). Files that match this predicate may be eFSBuild files.
 */
public class EFSBuildFileContentDescriber extends AbstractSystemBuilderContentDescriber {
	/**
	 * Recognizes a line such as "[block_size=...]". The attribute must appear inside an open
	 * bracket.
	 */
	private static final Predicate<String> LINE_RECOGNIZER = mkxfsAttribute("block_size"); //$NON-NLS-1$

	public EFSBuildFileContentDescriber() {
		super();
	}
	
	@Override
	protected Predicate<String> getLineRecognizer() {
		return LINE_RECOGNIZER;
	}
}
