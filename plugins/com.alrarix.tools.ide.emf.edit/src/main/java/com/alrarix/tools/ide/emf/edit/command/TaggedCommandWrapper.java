package com.alrarix.tools.ide.emf.edit.command;

import com.alrarix.tools.ide.emf.edit.Tagged;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;

/**
 * A wrapper that makes a command be {@link Tagged}.
 */
public class TaggedCommandWrapper
	extends CommandWrapper
	implements Tagged {

	/**
	 * The tags live on the wrapper, not on the wrapped command.
	 */
	private final TagSupport tags = new TagSupport();
	
	public TaggedCommandWrapper(Command command) {
		super(command);
	}

	public <T> TaggedCommandWrapper addTaggedValue(Tag<T> tag, T value) {
		tags.add(tag, value);
		return this;
	}

	public <T> T getTaggedValue(Tag<T> tag) {
		return tags.get(tag);
	}

	@Override
	public void dispose() {
		// The tags are cleared first, then the superclass disposes the wrapped command.
		tags.dispose();
		
		super.dispose();
	}

	/**
	 * Wraps a command in the tagged wrapper, or just casts it if it is already
	 * tagged.
	 * 
	 * @param command the command to tag
	 * 
	 * @return the tagged command
	 */
	public static Tagged taggedCommand(Command command) {
		// An already tagged command is returned as it is, so tags set on the result land on that
		// command itself.
		if (command instanceof Tagged) {
			return (Tagged) command;
		} else {
			return new TaggedCommandWrapper(command);
		}
	}

}
