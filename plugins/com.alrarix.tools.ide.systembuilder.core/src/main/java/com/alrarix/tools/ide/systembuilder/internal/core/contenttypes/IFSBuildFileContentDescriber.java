package com.alrarix.tools.ide.systembuilder.internal.core.contenttypes;

import com.google.common.base.Predicate;

/**
 * This content-describer attempts to recognize an {@code IFSBuild} file.
 * The recognizer simply looks for lines that contain an occurrence of
 * the {@code image} or {@code virtual} keyword followed by an open
 * bracket ('['). Files that match this predicate may be IFSBuild files.
 */
public class IFSBuildFileContentDescriber extends AbstractSystemBuilderContentDescriber {
	/**
	 * Either attribute suffices if it appears inside an open bracket, as in "[virtual=...]" or
	 * "[image=...]".
	 */
	private static final Predicate<String> LINE_RECOGNIZER = or(
			mkxfsAttribute("image"), //$NON-NLS-1$
			mkxfsAttribute("virtual")	//$NON-NLS-1$
	);
	
	
	public IFSBuildFileContentDescriber() {
		super();
	}

	@Override
	protected Predicate<String> getLineRecognizer() {
		return LINE_RECOGNIZER;
	}
}
