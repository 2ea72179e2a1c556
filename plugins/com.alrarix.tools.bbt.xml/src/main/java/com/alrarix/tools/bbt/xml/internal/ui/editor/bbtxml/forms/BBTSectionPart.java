package com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.forms;

import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.ProblemManager;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.ProblemManager.ProblemKey;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A section of the descriptor editor's form: it is given the descriptor as its input and shows the
 * problems of the features it edits.
 */
public abstract class BBTSectionPart extends SectionPart {

	public BBTSectionPart(Section section) {
		super(section);
	}

	@Override
	public boolean setFormInput(Object input) {
		doSetFormInput(input);
		return true;
	}

	protected abstract void doSetFormInput(Object input);

	/**
	 * @return which problems this part presents; none by default
	 */
	public Predicate<? super ProblemKey> getProblemFilter() {
		return Predicates.alwaysFalse();
	}

	/**
	 * Presents the problems that passed this part's filter.
	 */
	public void presentProblems(ProblemManager manager, Iterable<? extends ProblemKey> problems) {
	}

	/**
	 * @return a filter of the problems on any of these features
	 */
	protected static Predicate<ProblemKey> select(EStructuralFeature... features) {
		final List<EStructuralFeature> selected = Arrays.asList(features);
		return new Predicate<ProblemKey>() {
			@Override
			public boolean apply(ProblemKey input) {
				return selected.contains(input.getFeature());
			}
		};
	}

	protected void addMessages(ProblemManager manager, ProblemKey problem, Control control) {
		manager.addMessages(problem, control);
	}
}
