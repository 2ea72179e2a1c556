/*
 * Stand-in for Eclipse OCL for Ecore (org.eclipse.ocl.ecore), which no registry serves: the members
 * the system builder calls. Invariants are parsed and evaluated for real for a subset of OCL:
 * literals, self, variables, navigation, operation calls (helper operations of the environment and
 * model operations), collection operations (->size(), isEmpty(), notEmpty(), includes(x), first()),
 * comparisons, +, -, and, or, xor, implies and not.
 */
package org.eclipse.ocl.ecore.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.ocl.EvaluationEnvironment;
import org.eclipse.ocl.ParserException;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.EcoreEnvironment;

/**
 * An invariant parsed into a tree of expressions, by recursive descent over the tokens of its text.
 */
public class Invariant implements Constraint {

	/** An expression of the tree. */
	private interface Exp {
		Object eval(EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> env);
	}

	/**
	 * The tokens are whole numbers, quoted strings, names and the symbols listed here; there is no
	 * `*`, `/`, `:`, `|`, `::` or real number. Any other text ends tokenizing, and the constructor
	 * then throws a ParserException, whereas Eclipse OCL parses those forms.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(?:(\\d+)|'((?:[^'\\\\]|\\\\.)*)'|([A-Za-z_]\\w*)|(->|<>|<=|>=|[.(),=<>+-]))"); //$NON-NLS-1$

	private final String body;
	private final EcoreEnvironment environment;
	private final List<String> tokens = new ArrayList<String>();
	private final List<Integer> kinds = new ArrayList<Integer>();
	private int pos;
	private final Exp root;

	public Invariant(String body, EcoreEnvironment environment) throws ParserException {
		this.body = body;
		this.environment = environment;
		Matcher m = TOKEN.matcher(body);
		int end = 0;
		while (m.find() && (m.start() == end)) {
			for (int group = 1; group <= 4; group++) {
				if (m.group(group) != null) {
					tokens.add(m.group(group));
					kinds.add(group);
				}
			}
			end = m.end();
		}
		if (body.substring(end).trim().length() > 0) {
			throw new ParserException("Unexpected text: " + body.substring(end).trim()); //$NON-NLS-1$
		}
		root = implies();
		if (pos < tokens.size()) {
			throw new ParserException("Unexpected token: " + tokens.get(pos)); //$NON-NLS-1$
		}
	}

	public String getBody() {
		return body;
	}

	public EClassifier getContext() {
		return environment.getContextClassifier();
	}

	public Object evaluate(EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> env) {
		return root.eval(env);
	}

	// parsing

	private boolean at(String token) {
		return (pos < tokens.size()) && (kinds.get(pos) != 2) && tokens.get(pos).equals(token);
	}

	private boolean accept(String token) {
		if (at(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String token) throws ParserException {
		if (!accept(token)) {
			throw new ParserException("Expected " + token + " at " + (pos < tokens.size() ? tokens.get(pos) : "end")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * All boolean operators here use isTrue, so null or any non-Boolean operand counts as false
	 * and the result is always true or false. In OCL's three-valued logic, an undefined operand
	 * gives an undefined result unless the other operand decides the answer.
	 */
	private Exp implies() throws ParserException {
		Exp left = or();
		while (accept("implies")) { //$NON-NLS-1$
			final Exp l = left, r = or();
			left = env -> !isTrue(l.eval(env)) || isTrue(r.eval(env));
		}
		return left;
	}

	private Exp or() throws ParserException {
		Exp left = and();
		while (at("or") || at("xor")) { //$NON-NLS-1$ //$NON-NLS-2$
			final boolean xor = tokens.get(pos++).equals("xor"); //$NON-NLS-1$
			final Exp l = left, r = and();
			left = env -> xor ? isTrue(l.eval(env)) != isTrue(r.eval(env)) : isTrue(l.eval(env)) || isTrue(r.eval(env));
		}
		return left;
	}

	private Exp and() throws ParserException {
		Exp left = not();
		while (accept("and")) { //$NON-NLS-1$
			final Exp l = left, r = not();
			left = env -> isTrue(l.eval(env)) && isTrue(r.eval(env));
		}
		return left;
	}

	private Exp not() throws ParserException {
		if (accept("not")) { //$NON-NLS-1$
			final Exp operand = not();
			return env -> !isTrue(operand.eval(env));
		}
		return relation();
	}

	private Exp relation() throws ParserException {
		final Exp left = additive();
		for (final String op : new String[] { "=", "<>", "<=", ">=", "<", ">" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			if (accept(op)) {
				final Exp right = additive();
				return env -> compare(op, left.eval(env), right.eval(env));
			}
		}
		return left;
	}

	private Exp additive() throws ParserException {
		Exp left = postfix();
		while (at("+") || at("-")) { //$NON-NLS-1$ //$NON-NLS-2$
			final boolean plus = tokens.get(pos++).equals("+"); //$NON-NLS-1$
			final Exp l = left, r = postfix();
			left = env -> {
				Object a = l.eval(env), b = r.eval(env);
				if ((a instanceof Number) && (b instanceof Number)) {
					long x = ((Number) a).longValue(), y = ((Number) b).longValue();
					return plus ? x + y : x - y;
				}
				return (plus && (a instanceof String)) ? a + String.valueOf(b) : null;
			};
		}
		return left;
	}

	private Exp postfix() throws ParserException {
		Exp result = primary();
		while (true) {
			if (accept(".")) { //$NON-NLS-1$
				final String name = identifier();
				if (at("(")) { //$NON-NLS-1$
					result = call(result, name, arguments());
				} else {
					result = navigate(result, name);
				}
			} else if (accept("->")) { //$NON-NLS-1$
				result = collection(result, identifier(), arguments());
			} else {
				return result;
			}
		}
	}

	private String identifier() throws ParserException {
		if ((pos < tokens.size()) && (kinds.get(pos) == 3)) {
			return tokens.get(pos++);
		}
		throw new ParserException("Expected a name in " + body); //$NON-NLS-1$
	}

	private List<Exp> arguments() throws ParserException {
		List<Exp> result = new ArrayList<Exp>();
		expect("("); //$NON-NLS-1$
		if (!accept(")")) { //$NON-NLS-1$
			do {
				result.add(implies());
			} while (accept(",")); //$NON-NLS-1$
			expect(")"); //$NON-NLS-1$
		}
		return result;
	}

	private Exp primary() throws ParserException {
		if (pos >= tokens.size()) {
			throw new ParserException("Unexpected end of " + body); //$NON-NLS-1$
		}
		final String token = tokens.get(pos);
		switch (kinds.get(pos++)) {
		case 1:
			final Integer number = Integer.valueOf(token);
			return env -> number;
		case 2:
			final String text = token.replaceAll("\\\\(.)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
			return env -> text;
		case 3:
			if (token.equals("true") || token.equals("false")) { //$NON-NLS-1$ //$NON-NLS-2$
				final Boolean value = Boolean.valueOf(token);
				return env -> value;
			} else if (token.equals("null")) { //$NON-NLS-1$
				return env -> null;
			} else if (token.equals("self") || (environment.lookup(token) != null)) { //$NON-NLS-1$
				return env -> env.getValueOf(token);
			} else if ((environment.getContextClassifier() instanceof EClass)
					&& (((EClass) environment.getContextClassifier()).getEStructuralFeature(token) != null)) {
				return navigate(env -> env.getValueOf("self"), token); //$NON-NLS-1$
			}
			throw new ParserException("Unknown name: " + token); //$NON-NLS-1$
		default:
			if (token.equals("(")) { //$NON-NLS-1$
				Exp result = implies();
				expect(")"); //$NON-NLS-1$
				return result;
			}
			throw new ParserException("Unexpected token: " + token); //$NON-NLS-1$
		}
	}

	// evaluation

	private static Exp navigate(final Exp source, final String name) {
		return env -> get(source.eval(env), name);
	}

	private static Object get(Object value, String name) {
		if (value instanceof Collection<?>) {
			List<Object> result = new ArrayList<Object>();
			for (Object next : (Collection<?>) value) {
				Object got = get(next, name);
				if (got instanceof Collection<?>) {
					result.addAll((Collection<?>) got);
				} else if (got != null) {
					result.add(got);
				}
			}
			return result;
		} else if (value instanceof EObject) {
			EStructuralFeature feature = ((EObject) value).eClass().getEStructuralFeature(name);
			if (feature == null) {
				throw new IllegalArgumentException("No feature " + name + " in " + ((EObject) value).eClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return ((EObject) value).eGet(feature);
		}
		return null;
	}

	private Exp call(final Exp source, final String name, final List<Exp> args) {
		EOperation helper = environment.lookupHelperOperation(name);
		if (helper == null) {
			helper = EcoreFactory.eINSTANCE.createEOperation();
			helper.setName(name);
		}
		final EOperation operation = helper;
		return env -> {
			Object target = source.eval(env);
			if (name.equals("oclIsUndefined")) { //$NON-NLS-1$
				return target == null;
			}
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = args.get(i).eval(env);
			}
			return env.callOperation(operation, -1, target, values);
		};
	}

	private static Exp collection(final Exp source, final String name, final List<Exp> args) throws ParserException {
		// Only these five collection operations are accepted; any other name, such as select or
		// forAll, fails at parse time here, whereas Eclipse OCL supports them.
		if (!name.matches("size|isEmpty|notEmpty|includes|first")) { //$NON-NLS-1$
			throw new ParserException("Unsupported collection operation: " + name); //$NON-NLS-1$
		}
		return env -> {
			Object value = source.eval(env);
			Collection<?> c = (value instanceof Collection<?>) ? (Collection<?>) value
					: (value == null) ? Collections.emptyList() : Collections.singletonList(value);
			switch (name) {
			case "size": //$NON-NLS-1$
				return c.size();
			case "isEmpty": //$NON-NLS-1$
				return c.isEmpty();
			case "notEmpty": //$NON-NLS-1$
				return !c.isEmpty();
			case "includes": //$NON-NLS-1$
				return c.contains(args.get(0).eval(env));
			default:
				return c.isEmpty() ? null : c.iterator().next();
			}
		};
	}

	private static boolean isTrue(Object value) {
		return Boolean.TRUE.equals(value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object compare(String op, Object a, Object b) {
		if ((a instanceof Number) && (b instanceof Number)) {
			a = ((Number) a).longValue();
			b = ((Number) b).longValue();
		} else if ((a instanceof org.eclipse.emf.common.util.Enumerator) && (b instanceof String)) {
			a = ((org.eclipse.emf.common.util.Enumerator) a).getLiteral();
		}
		switch (op) {
		case "=": //$NON-NLS-1$
			return Objects.equals(a, b);
		case "<>": //$NON-NLS-1$
			return !Objects.equals(a, b);
		default:
			if (!(a instanceof Comparable) || (b == null)) {
				return null;
			}
			int c = ((Comparable) a).compareTo(b);
			return op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
