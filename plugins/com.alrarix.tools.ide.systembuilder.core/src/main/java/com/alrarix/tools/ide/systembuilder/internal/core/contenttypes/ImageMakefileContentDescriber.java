package com.alrarix.tools.ide.systembuilder.internal.core.contenttypes;

import com.google.common.base.Predicate;

/**
 * This content-describer attempts to recognize an <b>Image Makefile</b> file.
 * The recognizer simply looks for a line containing the
 * "{@code mkifs}" or "{@code HOST_MKIFS}" string. Files that match this
 * predicate may be image Makefiles.
 */
public class ImageMakefileContentDescriber extends AbstractSystemBuilderContentDescriber {
	/**
	 * Matching is case-sensitive, so "HOST_MKIFS" and "mkifs" are tested separately. A ".SUFFIXES:
	 * .build" line also qualifies. Lines starting with '#' are never tested.
	 */
	private static final Predicate<String> LINE_RECOGNIZER = or(
			contains("HOST_MKIFS"), //$NON-NLS-1$
			contains("mkifs"), //$NON-NLS-1$
			and(contains("SUFFIXES"), //$NON-NLS-1$
					or(contains(".build"), contains(".ifs")))); //$NON-NLS-1$ //$NON-NLS-2$
	
	public ImageMakefileContentDescriber() {
		super();
	}

	@Override
	protected Predicate<String> getLineRecognizer() {
		return LINE_RECOGNIZER;
	}
}
