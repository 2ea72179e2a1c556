package com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IMessageManager;

/**
 * The problems found in the descriptor, by the element and feature they are on, and their
 * presentation as form messages on the controls that edit them.
 */
public class ProblemManager {

	private final IMessageManager messages;

	private final ListMultimap<ProblemKey, Problem> problems = ArrayListMultimap.create();

	public ProblemManager(IMessageManager messages) {
		this.messages = messages;
	}

	/**
	 * @param severity
	 *            an {@link IMessageProvider} message type
	 */
	public void addProblem(ProblemKey key, String message, int severity) {
		problems.put(key, new Problem(message, severity));
	}

	public Iterable<ProblemKey> getProblemKeys() {
		return problems.keySet();
	}

	/**
	 * Shows the problems of the key on the control.
	 */
	public void addMessages(ProblemKey key, Control control) {
		for (Problem next : problems.get(key)) {
			messages.addMessage(next, next.message, null, next.severity, control);
		}
	}

	private static final class Problem {
		final String message;
		final int severity;

		Problem(String message, int severity) {
			this.message = message;
			this.severity = severity;
		}
	}

	/**
	 * What a problem is on: an element of the descriptor and one of its features.
	 */
	public static final class ProblemKey {
		private final EObject element;
		private final EStructuralFeature feature;

		public ProblemKey(EObject element, EStructuralFeature feature) {
			this.element = element;
			this.feature = feature;
		}

		public EObject getElement() {
			return element;
		}

		public EStructuralFeature getFeature() {
			return feature;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ProblemKey && ((ProblemKey) obj).element == element && ((ProblemKey) obj).feature == feature;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(element) * 31 + System.identityHashCode(feature);
		}
	}
}
