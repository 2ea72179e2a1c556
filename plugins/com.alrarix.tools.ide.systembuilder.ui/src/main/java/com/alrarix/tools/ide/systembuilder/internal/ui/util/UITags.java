package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.alrarix.tools.ide.emf.edit.BasicTag;
import com.alrarix.tools.ide.emf.edit.Tagged;

import java.util.Iterator;

import org.eclipse.emf.common.command.Command;

/**
 * Tags for {@link Command}s that are {@link Tagged} for later UI action
 * after command execution.
 */
public class UITags {
	/**
	 * The tag used to pass the set of elements to highlight to the editor.
	 */
	public static final Tagged.Tag<Iterable<?>> ELEMENTS_TO_HIGHLIGHT = new BasicTag<Iterable<?>>("elementsToHighlight");
	
	/**
	 * Private; only the static tag and helpers are meant to be used.
	 */
	private UITags() {
		// not used
	}
	
	/**
	 * Highlights the affected objects in the specified {@code command}.
	 * This operation is dynamic in that the objects to highlight are tagged by a dynamic live
	 * list of objects.
	 * 
	 * @param command a command
	 * @return the same {@code command}
	 */
	public static <T extends Tagged & Command> T highlightAffected(T command) {
		// The tagged value calls getAffectedObjects() each time it is iterated, so it reflects the
		// command's state at highlight time, after execution, rather than at tagging.
		command.addTaggedValue(ELEMENTS_TO_HIGHLIGHT, dynamicAffectedObjects(command));
		return command;
	}
	
	/**
	 * Highlight the specified objects in the specified {@code tagged} object
	 * upon command execution. The specified {@code objects} may be dynamic live lists.
	 * This operation is "dynamic" in that the objects to highlight are tagged on demand.
	 * 
	 * @param tagged a tagged object
	 * @param objects the objects to highlight
	 * @return the same {@code tagged}
	 */
	public static <T extends Tagged> T highlight(T tagged, Iterable<?> objects) {
		tagged.addTaggedValue(ELEMENTS_TO_HIGHLIGHT, dynamicObjects(objects));
		return tagged;
	}
	
	/**
	 * The wrapper exposes only iteration, so the stored value cannot be cast back to the caller's
	 * collection. Each iteration still reads the live source.
	 */
	private static Iterable<?> dynamicObjects(final Iterable<?> objects) {
		return new Iterable<Object>() {
			public Iterator<Object> iterator() {
				// Unchecked cast; it is harmless because the iterator is only read from.
				return (Iterator<Object>) objects.iterator();
			}
		};
	}
	
	private static Iterable<?> dynamicAffectedObjects(final Command command) {
		return new Iterable<Object>() {
			public Iterator<Object> iterator() {
				return (Iterator<Object>) command.getAffectedObjects().iterator();
			}
		};
	}
}
