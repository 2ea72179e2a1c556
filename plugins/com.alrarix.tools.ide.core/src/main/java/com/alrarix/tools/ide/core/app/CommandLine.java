package com.alrarix.tools.ide.core.app;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.PutBackIterator;

import java.util.Arrays;
import java.util.Map;

/**
 * Type-safe command-line argument parser.
 *
 * @param <O> The type representing the set of options.
 */
public class CommandLine<O extends Enum<O> & CommandLine.Option<O>> {

	/** Base type for all {@link CommandLine} option types. */
	public static interface Option<O extends Option<O>> {
		/** Whether the option represents the special "help" option. */
		public boolean isHelp();
		/** Whether the option is required. */
		public boolean isRequired();
		/** Whether the given string value matches a specific option. */
		public boolean matches(String value);
		/** Whether the option was passed in the command line. */
		public boolean isSet(Map<? extends O, ?> options);
		/** Returns the option's key, shown in usage messages. */
		public String key();
		/** Parses a particular option from the command line. */
		public Object consume(String name, Map<O, ?> options, PutBackIterator<String> i) throws MissingValueException;
	}

	/*
	 * Factory method.
	 */

	/** Returns a new {@link CommandLine} object to parse options of the specified type. */
	public static <O extends Enum<O> & Option<O>> CommandLine<O> of(Class<O> optionType) {
		return new CommandLine<O>(optionType);
	}


	private final Class<O> optionType;

	private CommandLine(Class<O> optionType) {
		this.optionType = optionType;
	}

	/** Parses the command-line arguments and returns the result. */
	public Map<O, ?> parse(PutBackIterator<String> commandLine) throws UsageException {
		// EnumMap keys follow enum declaration order; a repeated option overwrites its earlier
		// value.
		Map<O, Object> options = Maps.newEnumMap(optionType);
		while (commandLine.hasNext()) {
			String arg = commandLine.next();
			// An argument matching no option stops parsing with UnrecognizedOptionException.
			O option = getOption(arg);
			// consume may take following arguments from the iterator as the option's value.
			options.put(option, option.consume(arg, options, commandLine));
		}
		O help = getHelpOption();
		// Required options are not enforced when help is requested.
		if (help == null || !help.isSet(options)) {
			// Checked in declaration order, so only the first missing required option is reported.
			for (O option : values()) {
				if (option.isRequired() && !option.isSet(options)) {
					throw new MissingOptionException(option.key());
				}
			}
		}
		return options;
	}

	private Iterable<O> values() {
		return Arrays.asList(optionType.getEnumConstants());
	}

	private O getHelpOption() {
		return Iterables2.any(values(), new Predicate<O>() {
			@Override
			public boolean apply(O input) {
				return input.isHelp();
			}
		});
	}

	public O getOption(String value) throws UnrecognizedOptionException {
		O ret = findOption(optionType, value);
		if (ret == null) {
			throw new UnrecognizedOptionException(value);
		} else {
			return ret;
		}
	}

	/**
	 * Returns the first constant, in declaration order, whose matches() accepts the value. When
	 * two options match the same string, the earlier wins. getOption treats a null result as
	 * unrecognized.
	 */
	public static <O extends Enum<O> & Option<O>> O findOption(Class<? extends O> optionType, final String value) {
		return Iterables2.any(Arrays.asList(optionType.getEnumConstants()), new Predicate<O>() {
			@Override
			public boolean apply(O input) {
				return input.matches(value);
			}
		});
	}

}
