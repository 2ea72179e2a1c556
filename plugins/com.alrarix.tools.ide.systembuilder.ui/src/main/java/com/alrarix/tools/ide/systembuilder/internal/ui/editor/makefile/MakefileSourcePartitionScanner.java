package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits an image makefile into comment partitions; all other text stays in the default content
 * type.
 */
public class MakefileSourcePartitionScanner extends RuleBasedPartitionScanner {
	// document partitions
	public static final String COMMENT = "__comment"; //$NON-NLS-1$

	public MakefileSourcePartitionScanner() {
		super();

		setPredicateRules(new IPredicateRule[] {
				new EndOfLineRule("#", new Token(COMMENT)), //$NON-NLS-1$
		});
	}
}
