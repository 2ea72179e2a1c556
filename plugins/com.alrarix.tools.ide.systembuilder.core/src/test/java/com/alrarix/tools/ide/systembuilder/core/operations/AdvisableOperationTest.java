package com.alrarix.tools.ide.systembuilder.core.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Advisable operations with the advice read from the operationAdvice extensions of
 * advice-test.xml, and the arguments proxies they run on.
 */
public class AdvisableOperationTest {

	public interface GreetArgs extends IArguments<GreetArgs> {
		String getName();

		void setName(String name);

		@Name("greeting")
		TimeUnit getUnit();

		@Name("greeting")
		void setUnit(TimeUnit unit);

		Set<String> getTags();

		void addTags(String tag);

		boolean isFormal();
	}

	/** The advised operation; LoudGreet also inherits the advice registered for this class. */
	public static class Greet extends AbstractAdvisableOperation<String, GreetArgs> {
		public Greet() {
			super(GreetArgs.class);
		}

		@Override
		protected String doExecute(GreetArgs args, IProgressMonitor monitor) {
			calls.add("execute"); //$NON-NLS-1$
			return "Hello " + args.getName(); //$NON-NLS-1$
		}
	}

	public static class LoudGreet extends Greet {
	}

	/** Registered first, as around advice with the target attribute. */
	public static class Outer implements IAdvice<String, GreetArgs> {
		public void execute(IAdviceContext<String, GreetArgs> context, IProgressMonitor monitor) {
			if (context.isBefore()) {
				calls.add("outer before"); //$NON-NLS-1$
				context.getArguments().setName(context.getArguments().getName().trim());
			} else {
				calls.add("outer after"); //$NON-NLS-1$
				context.updateResult(context.getResult() + "!"); //$NON-NLS-1$
			}
		}
	}

	/** Registered second, as around advice with a nested target element. */
	public static class Inner implements IAdvice<String, GreetArgs> {
		public void execute(IAdviceContext<String, GreetArgs> context, IProgressMonitor monitor) {
			if (context.isBefore()) {
				calls.add("inner before"); //$NON-NLS-1$
			} else {
				try {
					context.getArguments().setName("too late"); //$NON-NLS-1$
					calls.add("inner after changed the arguments"); //$NON-NLS-1$
				} catch (IllegalStateException e) {
					calls.add("inner after"); //$NON-NLS-1$
				}
			}
		}
	}

	/** Replaces the execution of LoudGreet. */
	public static class Shout implements IAdvice<String, GreetArgs> {
		public void execute(IAdviceContext<String, GreetArgs> context, IProgressMonitor monitor) {
			calls.add("shout"); //$NON-NLS-1$
			context.updateResult(context.getArguments().getName().toUpperCase());
		}
	}

	static final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void registry() throws Exception {
		ExtensionRegistry.install();
	}

	@Before
	public void clear() {
		calls.clear();
	}

	@Test
	public void aroundAdviceNestsAroundTheOperation() throws Exception {
		Greet op = new Greet();
		GreetArgs args = op.createArguments();
		args.setName("  Bob "); //$NON-NLS-1$

		assertEquals("Hello Bob!", op.execute(args, new NullProgressMonitor())); //$NON-NLS-1$
		assertEquals(Arrays.asList("outer before", "inner before", "execute", "inner after", "outer after"), calls); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// once the operation is done the arguments may change again
		args.setName("Ann"); //$NON-NLS-1$
		assertEquals("Ann", args.getName()); //$NON-NLS-1$
	}

	@Test
	public void insteadAdviceReplacesTheInheritedOperation() throws Exception {
		Greet op = new LoudGreet();
		GreetArgs args = op.createArguments();
		args.setName("bob"); //$NON-NLS-1$

		assertEquals("BOB!", op.execute(args, new NullProgressMonitor())); //$NON-NLS-1$
		assertEquals(Arrays.asList("outer before", "inner before", "shout", "inner after", "outer after"), calls); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	public void argumentsKeepValuesAndReportChanges() {
		GreetArgs args = new Greet().createArguments();
		final List<String> changes = new ArrayList<String>();
		args.addArgumentsListener(new IArgumentsListener<GreetArgs>() {
			public void argumentChanged(ArgumentChangedEvent<? extends GreetArgs> event) {
				changes.add(event.getArgumentName() + "=" + event.getNewValue()); //$NON-NLS-1$
			}
		});

		// unset arguments read as defaults of their types
		assertNull(args.getName());
		assertEquals(TimeUnit.NANOSECONDS, args.getUnit());
		assertFalse(args.isFormal());
		assertTrue(args.getTags().isEmpty());

		args.setUnit(TimeUnit.SECONDS);
		args.setUnit(TimeUnit.SECONDS);
		args.addTags("a"); //$NON-NLS-1$
		args.addTags("a"); //$NON-NLS-1$

		assertEquals(TimeUnit.SECONDS, args.getUnit());
		assertEquals(1, args.getTags().size());
		// the annotated name is the argument's name; repeated values send no event
		assertEquals(Arrays.asList("greeting=SECONDS", "tags=a"), changes); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
