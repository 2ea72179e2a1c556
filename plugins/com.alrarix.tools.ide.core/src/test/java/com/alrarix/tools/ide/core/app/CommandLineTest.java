/*
 * Tests CommandLine.parse with a three-option enum. The tests check stored values and flags, that
 * help parses without the required option, and which UsageException subclass and key each bad
 * command line produces.
 */
package com.alrarix.tools.ide.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.utils.collect.BasicPutBackIterator;
import com.alrarix.tools.utils.collect.PutBackIterator;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class CommandLineTest {

	/** The options of a headless application: -project <name> (required), -clean, -help. */
	enum Opt implements CommandLine.Option<Opt> {
		/**
		 * PROJECT is required and takes a value. CLEAN is a plain flag. HELP is the help option,
		 * and a command line of "-help" alone parses even though -project is required.
		 */
		PROJECT("-project", true, false), CLEAN("-clean", false, false), HELP("-help", false, true);

		private final String key;
		private final boolean required;
		private final boolean help;

		Opt(String key, boolean required, boolean help) {
			this.key = key;
			this.required = required;
			this.help = help;
		}

		@Override
		public boolean isHelp() {
			return help;
		}

		@Override
		public boolean isRequired() {
			return required;
		}

		@Override
		public boolean matches(String value) {
			// Only an exact string matches, so "-Project" or "--project" is reported as
			// unrecognized.
			return key.equals(value);
		}

		@Override
		public boolean isSet(Map<? extends Opt, ?> options) {
			// An option counts as set when its key is present in the map, whatever value it holds.
			return options.containsKey(this);
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public Object consume(String name, Map<Opt, ?> options, PutBackIterator<String> i) throws MissingValueException {
			// Flags store Boolean.TRUE and take no argument. Only PROJECT reads the next argument.
			if (this != PROJECT)
				return Boolean.TRUE;
			// When "-project" is the last argument there is no value to take, so
			// MissingValueException is thrown with the option's key.
			if (!i.hasNext())
				throw new MissingValueException(key);
			return i.next();
		}
	}

	private static Map<Opt, ?> parse(String... args) throws UsageException {
		return CommandLine.of(Opt.class).parse(new BasicPutBackIterator<String>(Arrays.asList(args).iterator()));
	}

	@Test
	public void parsesOptionsWithValues() throws Exception {
		Map<Opt, ?> options = parse("-clean", "-project", "hello");
		assertEquals("hello", options.get(Opt.PROJECT));
		assertTrue(Opt.CLEAN.isSet(options));
		assertFalse(Opt.HELP.isSet(options));
		// help needs no required option
		assertTrue(Opt.HELP.isSet(parse("-help")));
	}

	@Test
	public void usageErrorsNameTheOption() {
		// "-clean" alone leaves out the required -project, and the error names that option.
		assertUsageError(MissingOptionException.class, "-project", "-clean");
		assertUsageError(MissingValueException.class, "-project", "-project");
		// For an unknown option the key is the raw argument itself.
		assertUsageError(UnrecognizedOptionException.class, "-verbose", "-project", "p", "-verbose");
	}

	private static void assertUsageError(Class<? extends UsageException> type, String key, String... args) {
		try {
			parse(args);
			fail("no " + type.getSimpleName());
		} catch (UsageException e) {
			// The exact class is compared, so a parent or sibling exception type fails the test.
			assertEquals(type, e.getClass());
			assertEquals(key, e.getKey());
		}
	}
}
