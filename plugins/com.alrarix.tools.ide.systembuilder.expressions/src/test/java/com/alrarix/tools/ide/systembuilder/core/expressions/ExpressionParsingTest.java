/*
 * Exercises the expression language end to end: lexing, parsing into the expression model through
 * ExpressionParsingFacade with declared variables, and evaluation against an EvaluationEnvironment
 * whose context object is an EClass named Widget with one attribute, size. Successful cases go
 * through evaluate, which insists on an OK diagnostic before evaluating; the error cases inspect
 * the ParseResult diagnostic directly, and two of them build an ANTLrParsingFacade with a parser
 * that aborts, to check how aborts and earlier reports are recorded.
 */
package com.alrarix.tools.ide.systembuilder.core.expressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.emf.parser.antlr.ANTLrParsingFacade;
import com.alrarix.tools.ide.emf.parser.antlr.DiagnosticErrorReporter;
import com.alrarix.tools.ide.emf.parser.antlr.DiagnosticParser;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationException;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.Test;

/**
 * Parses and evaluates expressions through the lexer, the parser and the expression model, with
 * an Ecore class as the context object.
 */
public class ExpressionParsingTest {

	private final EClass context = EcoreFactory.eINSTANCE.createEClass();
	/**
	 * Declarations for the parser: n is a single-valued EINT; its value, 0, is supplied separately
	 * by env.
	 */
	private final Map<String, Variable> variables = ImmutableMap.of("n", //$NON-NLS-1$
			ExpressionsFactory.eINSTANCE.createVariable("n", EcorePackage.Literals.EINT, false)); //$NON-NLS-1$
	private final EvaluationEnvironment env = ExpressionsFactory.eINSTANCE.createEvaluationEnvironment(
			context, ImmutableMap.of("n", 0)); //$NON-NLS-1$

	{
		// Runs after the field initializers for each new test instance, so every test sees a
		// context with exactly one structural feature.
		context.setName("Widget"); //$NON-NLS-1$
		EAttribute size = EcoreFactory.eINSTANCE.createEAttribute();
		size.setName("size"); //$NON-NLS-1$
		context.getEStructuralFeatures().add(size);
	}

	private Object evaluate(String text) throws EvaluationException {
		ParseResult<Expression> parsed = ExpressionParsingFacade.parse(text, context, variables);
		// The diagnostic text is the failure message, so a failing case shows the parse problems.
		assertEquals(parsed.getDiagnostic().toString(), Diagnostic.OK, parsed.getDiagnostic().getSeverity());
		return parsed.getResult().evaluate(env);
	}

	@Test
	public void lexerTokens() {
		ExpressionLexer lexer = new ExpressionLexer(new ANTLRStringStream("a1 ? \"x\\\"y\" : [12]."));
		// Each entry lines up with one token of the input in order; whitespace comes back as WS
		// tokens rather than being skipped, and the quoted text with its escaped quote forms one
		// STRING token.
		int[] expected = { ExpressionLexer.ID, ExpressionLexer.WS, 12, ExpressionLexer.WS, ExpressionLexer.STRING,
				ExpressionLexer.WS, 13, ExpressionLexer.WS, 16, ExpressionLexer.INT, 17, 18, Token.EOF };
		for (int type : expected) {
			assertEquals(type, lexer.nextToken().getType());
		}
	}

	@Test
	public void featurePathsLiteralsAndConditionals() throws EvaluationException {
		assertEquals("Widget", evaluate("name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Widget", evaluate("self.name")); //$NON-NLS-1$ //$NON-NLS-2$
		// n is 0 in env, so this selects the first and only feature, size, and reads its name.
		assertEquals("size", evaluate("eStructuralFeatures[n].name")); //$NON-NLS-1$ //$NON-NLS-2$
		// The expression text is 'it\'s'; the escaped quote stays part of the string, so the
		// result is it's.
		assertEquals("it's", evaluate("'it\\'s'")); //$NON-NLS-1$ //$NON-NLS-2$
		// A new EClass is neither abstract nor an interface, so both conditions take their else
		// branch and yield 'no'; the branches may differ in type.
		assertEquals("no", evaluate("abstract ? 'yes' : (interface ? 1 : 'no')")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(42, evaluate("(42)")); //$NON-NLS-1$
	}

	@Test
	public void syntaxErrorIsReportedNotThrown() {
		ParseResult<Expression> parsed = ExpressionParsingFacade.parse("name.(size", context, variables); //$NON-NLS-1$
		assertEquals(Diagnostic.ERROR, parsed.getDiagnostic().getSeverity());
		// Column 5 counted from zero is the '(' after the dot in name.(size.
		assertTrue(parsed.getDiagnostic().getMessage(), parsed.getDiagnostic().getMessage().contains("line 1:5")); //$NON-NLS-1$
	}

	@Test
	public void malformedExpressionsAreReported() {
		// no operand at all, a conditional without its true value, an unclosed parenthesis, and a
		// character of no token
		for (String text : new String[] { ")", "name ?", "(name", "#" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			ParseResult<Expression> parsed = ExpressionParsingFacade.parse(text, context, variables);
			assertEquals(text, Diagnostic.ERROR, parsed.getDiagnostic().getSeverity());
		}
	}

	@Test
	public void abortedParseIsAnError() {
		// Built by hand with a parser whose parseGoal always throws, to see how the facade turns
		// an aborted parse into a diagnostic.
		ParseResult<Expression> parsed = new ANTLrParsingFacade<Expression, ExpressionLexer, DiagnosticParser<Expression>>(
				ExpressionLexer::new, tokens -> new DiagnosticParser<Expression>(tokens) {
					@Override
					public Expression parseGoal() throws RecognitionException {
						throw new MismatchedTokenException(ExpressionLexer.ID, input);
					}
				}).parse("1"); //$NON-NLS-1$
		assertNull(parsed.getResult());
		assertEquals(Diagnostic.ERROR, parsed.getDiagnostic().getSeverity());
		assertEquals(DiagnosticErrorReporter.PARSE_FAILED, parsed.getDiagnostic().getCode());
	}

	@Test
	public void problemsBeforeAnAbortAreKept() {
		ParseResult<Expression> parsed = new ANTLrParsingFacade<Expression, ExpressionLexer, DiagnosticParser<Expression>>(
				ExpressionLexer::new, tokens -> new DiagnosticParser<Expression>(tokens) {
					@Override
					public Expression parseGoal() throws RecognitionException {
						// One error is reported before the abort; the assertions expect it to
						// remain as the only child, coded PARSE_ERROR.
						displayRecognitionError(ExpressionParser.tokenNames, new MismatchedTokenException(ExpressionLexer.INT, input));
						throw new MismatchedTokenException(ExpressionLexer.ID, input);
					}
				}).parse("1"); //$NON-NLS-1$
		assertEquals(1, parsed.getDiagnostic().getChildren().size());
		assertEquals(DiagnosticErrorReporter.PARSE_ERROR, parsed.getDiagnostic().getChildren().get(0).getCode());
	}

	@Test
	public void unknownNameIsReportedAndFailsEvaluation() {
		ParseResult<Expression> parsed = ExpressionParsingFacade.parse("nosuch", context, //$NON-NLS-1$
				Collections.<String, Variable>emptyMap());
		assertEquals(Diagnostic.ERROR, parsed.getDiagnostic().getSeverity());
		// An unknown name still yields an expression model, so the error shows up only as a
		// diagnostic until evaluation throws.
		assertNotNull(parsed.getResult());
		try {
			parsed.getResult().evaluate(env);
		} catch (EvaluationException e) {
			return;
		}
		throw new AssertionError("evaluation of an unresolved name must fail"); //$NON-NLS-1$
	}

	@Test
	public void indexingANonListFails() {
		try {
			// name evaluates to a String, not a list, so indexing must throw with exactly this
			// message.
			evaluate("name[0]"); //$NON-NLS-1$
		} catch (EvaluationException e) {
			assertEquals("Attempt to index non-list value", e.getMessage()); //$NON-NLS-1$
			return;
		}
		throw new AssertionError("indexing a string must fail"); //$NON-NLS-1$
	}
}
