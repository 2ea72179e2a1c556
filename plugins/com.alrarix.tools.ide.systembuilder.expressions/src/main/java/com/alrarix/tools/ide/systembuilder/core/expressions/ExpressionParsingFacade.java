/*
 * Parses expression text into a ParseResult holding an Expression, through static methods only. It
 * gives ANTLrParsingFacade two functions: one builds an ExpressionLexer over a character stream,
 * the other builds an ExpressionParser over the token stream, bound to a given environment.
 */
package com.alrarix.tools.ide.systembuilder.core.expressions;

import com.google.common.base.Function;
import com.alrarix.tools.ide.emf.parser.IParsingFacade;
import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.emf.parser.antlr.ANTLrParsingFacade;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;

import java.util.Map;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.TokenStream;
import org.eclipse.emf.ecore.EObject;

public class ExpressionParsingFacade {

	private static final class CreateLexer implements Function<CharStream, ExpressionLexer> {
		@Override
		public ExpressionLexer apply(CharStream from) {
			return new ExpressionLexer(from);
		}
	}

	/**
	 * Keeps env so that each parser it builds receives this same environment.
	 */
	private static final class CreateParser implements Function<TokenStream, ExpressionParser> {
		private final IEnvironment env;

		CreateParser(IEnvironment env) {
			this.env = env;
		}

		@Override
		public ExpressionParser apply(TokenStream from) {
			return new ExpressionParser(from, env);
		}
	}

	private ExpressionParsingFacade() {
	}
	
	/**
	 * Wraps the context object and the variable map in an EnvironmentImpl.
	 */
	public static ParseResult<Expression> parse(String text, EObject context, Map<String, ? extends Variable> variables) {
		return parse(text, new EnvironmentImpl(context, variables));
	}
	
	public static ParseResult<Expression> parse(String text, IEnvironment env) {
		// A new facade is built on each call, with its parser factory tied to this call's env.
		IParsingFacade<Expression> facade = new ANTLrParsingFacade<Expression, ExpressionLexer, ExpressionParser>(new CreateLexer(), new CreateParser(env));
		return facade.parse(text);
	}
}
