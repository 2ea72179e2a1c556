/*
 * Adds tree-building actions to an ANTLR-based DiagnosticParser. The grammar rules call the create
 * methods, which build expression nodes through the factory given by createFactory and set each
 * node's type and many-ness from its parts. Names are resolved through the optional IEnvironment.
 * A name that cannot be resolved, or an integer that is out of range, is reported through
 * displayRecognitionError instead of being thrown, so parsing goes on and the node is left without
 * that part. With no environment, every name is reported as unknown.
 */
package com.alrarix.tools.ide.systembuilder.core.expressions;

import com.alrarix.tools.ide.emf.parser.antlr.DiagnosticParser;
import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;
import com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.VariableExp;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.osgi.util.NLS;

/**
 * Base of the generated expression parser: builds the expression nodes for its rules and resolves
 * variable and feature names in the parsing environment. A name that does not resolve is reported
 * as a problem and leaves its node without a variable or feature.
 */
public abstract class AbstractExpressionParser extends DiagnosticParser<Expression> {

	/**
	 * A name that the environment does not know.
	 */
	protected static class UnresolvedNameException extends RecognitionException {
		private static final long serialVersionUID = 1L;

		private final String message;

		/**
		 * The message is stored here, and getMessage is overridden, because RecognitionException
		 * builds no message of its own from a string.
		 */
		public UnresolvedNameException(TokenStream input, String message) {
			super(input);
			this.message = message;
		}

		@Override
		public String getMessage() {
			return message;
		}
	}

	/**
	 * May be null. In that case every variable and feature lookup fails and is reported.
	 */
	private final IEnvironment env;
	private final ExpressionsFactory factory;

	public AbstractExpressionParser(TokenStream input) {
		this(input, null);
	}

	public AbstractExpressionParser(TokenStream input, IEnvironment env) {
		super(input);
		this.env = env;
		// createFactory is called from the constructor, so subclasses must not depend on their own
		// fields being initialised inside it.
		this.factory = createFactory();
	}

	protected abstract ExpressionsFactory createFactory();

	/**
	 * The top rule of the grammar.
	 */
	public abstract Expression expression() throws RecognitionException;

	@Override
	public Expression parseGoal() throws RecognitionException {
		return expression();
	}

	@Override
	public String getErrorMessage(RecognitionException e, String[] tokenNames) {
		// Problems about names carry their full text already, so the token-based message of the
		// superclass is used only for syntax errors.
		return (e instanceof UnresolvedNameException)
				? e.getMessage()
				: super.getErrorMessage(e, tokenNames);
	}

	protected IEnvironment getEnvironment() {
		return env;
	}

	/**
	 * A name is a variable of the environment or else a feature of the context object or one of
	 * its containers, read from an implicit "self" typed by the class that owns the feature.
	 */
	protected Expression createVariableExp(String name) {
		// Variables of the environment come first. A feature of the implicit source is tried only
		// when no variable has that name.
		Variable variable = (env == null) ? null : env.lookup(name);
		if (variable == null) {
			EStructuralFeature feature = (env == null) ? null : env.lookupFeatureForImplicitSource(name);
			if (feature != null) {
				// This builds a new self variable, typed by the feature's owning class, for each
				// such name. The call below goes to the private Variable overload, not back into
				// this method.
				Variable self = factory.createVariable("self", feature.getEContainingClass(), false); //$NON-NLS-1$
				return createFeatureCallExp(createVariableExp(self), feature);
			}
			// After the report, control falls through and returns a VariableExp with a null
			// variable and no type.
			unresolved(NLS.bind("Unknown variable or feature: {0}", name)); //$NON-NLS-1$
		}
		return createVariableExp(variable);
	}

	/**
	 * With a null variable, the type and many flags are left unset.
	 */
	private VariableExp createVariableExp(Variable variable) {
		VariableExp result = factory.createVariableExp();
		result.setVariable(variable);
		if (variable != null) {
			result.setType(variable.getType());
			result.setMany(variable.isMany());
		}
		return result;
	}

	protected FeatureCallExp createFeatureCallExp(Expression source, String name) {
		// Without an environment or a source, the lookup is skipped and the name is reported as
		// unknown.
		EStructuralFeature feature = ((env == null) || (source == null))
				? null
				: env.lookupFeature(source.getType(), name);
		if (feature == null) {
			unresolved(NLS.bind("Unknown feature: {0}", name)); //$NON-NLS-1$
		}
		return createFeatureCallExp(source, feature);
	}

	private FeatureCallExp createFeatureCallExp(Expression source, EStructuralFeature feature) {
		FeatureCallExp result = factory.createFeatureCallExp();
		result.setSource(source);
		result.setFeature(feature);
		if (feature != null) {
			result.setType(feature.getEType());
			result.setMany(feature.isMany());
		}
		return result;
	}

	protected IndexExp createIndexExp(Expression source, Expression index) {
		IndexExp result = factory.createIndexExp();
		result.setSource(source);
		result.setIndex(index);
		// An index node takes the type of its source but never sets many, so it stands for one
		// element.
		if (source != null) {
			result.setType(source.getType());
		}
		return result;
	}

	protected ConditionalExp createConditionalExp(Expression condition, Expression trueValue, Expression falseValue) {
		ConditionalExp result = factory.createConditionalExp();
		result.setCondition(condition);
		result.setTrueValue(trueValue);
		result.setFalseValue(falseValue);
		// The conditional takes its type and many flag from the true branch alone; the false
		// branch is not compared with it.
		if (trueValue != null) {
			result.setType(trueValue.getType());
			result.setMany(trueValue.isMany());
		}
		return result;
	}

	protected IntegerLiteralExp createIntegerLiteralExp(String text) {
		IntegerLiteralExp result = factory.createIntegerLiteralExp();
		result.setType(EcorePackage.Literals.EINT);
		try {
			// For example, "2147483648" does not fit in an int. It is reported, and the literal
			// keeps whatever value it had before.
			result.setValue(Integer.parseInt(text));
		} catch (NumberFormatException e) {
			unresolved(NLS.bind("Integer out of range: {0}", text)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * The text of the STRING token, without its quotes and with its escapes resolved.
	 */
	protected StringLiteralExp createStringLiteralExp(String text) {
		StringLiteralExp result = factory.createStringLiteralExp();
		result.setType(EcorePackage.Literals.ESTRING);
		StringBuilder value = new StringBuilder(text.length());
		// The loop skips the first and last characters, the quotes. For "'a\tb'" the value is a, a
		// tab, then b.
		for (int i = 1; i < text.length() - 1; i++) {
			char c = text.charAt(i);
			// Only \n and \t are translated. Any other escaped character, such as \" or \\, is
			// kept as itself. A backslash just before the closing quote is copied as is.
			if ((c == '\\') && (i < text.length() - 2)) {
				c = text.charAt(++i);
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 't':
					c = '\t';
					break;
				}
			}
			value.append(c);
		}
		result.setValue(value.toString());
		return result;
	}

	private void unresolved(String message) {
		// The problem is reported at the current input position and goes into the parser's
		// diagnostics. The exception is never thrown.
		displayRecognitionError(getTokenNames(), new UnresolvedNameException(input, message));
	}
}
