package com.alrarix.tools.ide.systembuilder.internal.core.contenttypes;

import com.google.common.base.Predicate;

/**
 * This content-describer attempts to recognize an {@code ETFSBuild} file.
 * The recognizer simply looks for lines that contain either
 * {@code cluster_size} or {@code num_blocks} followed by an open bracket
 * ('['). Files that match this predicate may be eTFSBuild files.
 */
public class ETFSBuildFileContentDescriber extends AbstractSystemBuilderContentDescriber {
	/**
	 * Either attribute suffices. Each must appear inside an open bracket, as in
	 * "[cluster_size=...]".
	 */
	private static final Predicate<String> LINE_RECOGNIZER = or(
			mkxfsAttribute("cluster_size"), //$NON-NLS-1$
			mkxfsAttribute("num_blocks")	//$NON-NLS-1$
	);
	
	public ETFSBuildFileContentDescriber() {
		super();
	}

	@Override
	protected Predicate<String> getLineRecognizer() {
		return LINE_RECOGNIZER;
	}
}
