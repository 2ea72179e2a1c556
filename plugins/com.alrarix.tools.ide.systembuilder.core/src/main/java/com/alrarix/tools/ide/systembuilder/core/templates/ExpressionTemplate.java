/*
 * Turns one expression text into a string: the text is parsed lazily on the first apply, then
 * evaluated against the supplied environment, and the value is rendered as a string. If parsing or
 * evaluation fails, the raw text is returned instead.
 */
package com.alrarix.tools.ide.systembuilder.core.templates;

import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.systembuilder.core.expressions.ExpressionParsingFacade;
import com.alrarix.tools.ide.systembuilder.core.expressions.IEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationException;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.utils.IEnumerator;

import org.eclipse.emf.common.util.Enumerator;

class ExpressionTemplate extends AbstractTemplate {

	private final String text;
	
	private IEnvironment env;
	
	private Expression expression;
	/**
	 * Set when parsing returns no result; because expression then stays null, getExpression parses
	 * the text again on every later call.
	 */
	private boolean expressionFailed;
	

	ExpressionTemplate(TemplateKey key, String text, IEnvironment env) {
		super(key);
		
		this.text = text;
		this.env = env;
	}
	
	/*
	 * Falls back to the raw text if the expression cannot be parsed.
	 */
	public String apply(EvaluationEnvironment from) {
		Expression expression = getExpression();
		
		return expressionFailed ? text : evaluate(expression, from);
	}
	
	private String evaluate(Expression expr, EvaluationEnvironment env) {
		String result;
		
		try {
			result = stringValue(expr.evaluate(env));
		} catch (EvaluationException e) {
			// The failure is logged and the raw text is substituted, so generation goes on with
			// the unevaluated text.
			CorePlugin.error("Expression evaluation failed in component generation.", e);
			
			result = text;
		}
		
		return result;
	}
	
	private String stringValue(Object object) {
		String result;
		
		// A null value renders as an empty string, and enumerators render by their literal or key
		// rather than by toString.
		if (object == null) {
			result = "";
		} else if (object instanceof Enumerator) {
			result = ((Enumerator) object).getLiteral();
		} else if (object instanceof IEnumerator) {
			result = ((IEnumerator) object).key();
		} else {
			result = object.toString();
		}
		
		return result;
	}
	
	private Expression getExpression() {
		if(expression == null) {
			ParseResult<Expression> parsed = ExpressionParsingFacade.parse(text, env);
			expression = parsed.getResult();
			
			if (expression == null) {
				expressionFailed = true;
			}
		}
		
		return expression;
	}
}
