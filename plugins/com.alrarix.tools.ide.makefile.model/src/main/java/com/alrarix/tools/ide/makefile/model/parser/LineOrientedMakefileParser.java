package com.alrarix.tools.ide.makefile.model.parser;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.parser.AbstractLineOrientedParser;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.makefile.model.AssignmentKind;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileFactory;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;
import com.alrarix.tools.utils.MakeStringTokenizer;
import com.alrarix.tools.utils.MakeStringTokenizer.Token;
import com.alrarix.tools.utils.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.osgi.util.NLS;

public class LineOrientedMakefileParser
	extends AbstractLineOrientedParser<MakefileModel> {
	
	/** The state for zero or more makefile definitions (rules,
	 * macros, variable assignments).
	 */
	static final int STATE_DEFINITION = 2;
	
	/** The state for inside a macro definition.
	 */
	static final int STATE_MACRO = 4;

	/** The state for inside a rule definition.
	 */
	static final int STATE_RULE = 8;

	/** The state for inside a shell script.
	 */
	static final int STATE_SCRIPT = 16;

	// special token classes
	private static final int
		CLASS_DOLLAR = 0x10,
		CLASS_LPAREN = 0x20,
		CLASS_RPAREN = 0x40,
		CLASS_COLON = 0x80,
		CLASS_EQUALS = 0x100,
		CLASS_PLUS = 0x200;
	
	private final MakefileFactory factory;
	
	private final int initialTransition;
	
	private Rule currentRule;
	private MacroDef currentMacro;
	private ShellScript currentScript;
	/**
	 * These operators make a line a variable definition when they are its second word.
	 */
	private final Set<String> assignments = Sets.newHashSet("=", ":=", "+=");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	
	/**
	 * Initializes me with the default makefile model factory.
	 */
	public LineOrientedMakefileParser() {
		this(STATE_DEFINITION);
	}

	/**
	 * Initializes me with an initial state.
	 * 
	 * @param initialTransition where to transition to at the first step
	 */
	public LineOrientedMakefileParser(int initialTransition) {
		super();
		
		checkInitialTransition(initialTransition);
		this.initialTransition = initialTransition;
		
		this.factory = MakefileFactory.eINSTANCE;
	}

	/**
	 * Initializes me with location information.
	 * 
	 * @param locations the location information collector
	 */
	public LineOrientedMakefileParser(ILocationInfo locations) {
		this(STATE_DEFINITION, MakefileFactory.eINSTANCE, locations);
	}

	/**
	 * Initializes me with an initial state and location information.
	 * 
	 * @param initialTransition where to transition to at the first step
	 * @param locations the location information collector
	 */
	public LineOrientedMakefileParser(int initialTransition,
			ILocationInfo locations) {
		this(initialTransition, MakefileFactory.eINSTANCE, locations);
	}
	
	/**
	 * Initializes me on a specific makefile model factory and
	 * location information.
	 */
	public LineOrientedMakefileParser(int initialTransition,
			MakefileFactory factory, ILocationInfo locations) {
		super(locations);
		
		checkInitialTransition(initialTransition);
		this.initialTransition = initialTransition;
		
		this.factory = factory;
	}
	
	/**
	 * Mapping 1 to 1 would never leave the initial state, since handleState has no case for 1.
	 */
	private void checkInitialTransition(int transition) {
		// 1 is the initial state
		if (transition == 1) {
			throw new IllegalArgumentException(
					"Cannot transition to the initial state."); //$NON-NLS-1$
		}
	}
	
	/**
	 * A trailing backslash joins a line with the next.
	 */
	protected String getLineContinuation() {
		return "\\"; //$NON-NLS-1$
	}
	
	/**
	 * State 1 is mapped to the configured first state. State 0 is the end state, where any open
	 * rule, macro or script is added to the model. The returned value becomes the next state.
	 */
	protected int handleState(final int state) {
		// 1 is the initial state, 0 the end state
		int result = (state == 1)
			? initialTransition
			: state;
		
		switch (result) {
		case STATE_DEFINITION:
			result = parseDefinition();
			break;
		case STATE_MACRO:
			result = parseMacro();
			break;
		case STATE_RULE:
			result = parseRule();
			break;
		case STATE_SCRIPT:
			result = parseScriptCommand();
			break;
		case 0:
			closeCurrentRule();
			closeCurrentMacro();
			closeCurrentScript();
			break;
		}
		
		return result;
	}
	
	private int parseDefinition() {
		if (skip()) {
			return STATE_DEFINITION;
		}
		
		// break at rule definition and assignment operators
		// that can be multi-character
		List<MakeStringTokenizer.Token> words =
			stdTok(line).breakOn(":;+="). //$NON-NLS-1$
			tokenize();
		words = stripTrailingComment(words);
		
		switch (words.size()) {
		case 0:
			break;
		case 1:
			// a single word is not a definition; complain about it
			MakeStringTokenizer.Token word = words.get(0);
			report(lineNo + word.startLine(), word.startColumn(),
					lineNo + word.endLine(), word.endColumn(),
					NLS.bind(
							"Unrecognized word {0}: expected definition.", //$NON-NLS-1$
							word.text()));
			break;
		default:
			// A "define" first word opens a macro. Otherwise only the second word is tested as an
			// assignment operator, so "A B = x" is not a variable. The assignment test comes
			// before the colon search so that a ":=" operator is not read as a rule.
			if ("define".equals(words.get(0).text())) { //$NON-NLS-1$
				return parseMacro(words);
			} else if (assignments.contains(words.get(1).text())) {
				return parseVariable(words);
			} else {
				int colon = findWord(words, ":"); //$NON-NLS-1$
				// The colon must follow at least one target; a leading colon falls through to the
				// error report.
				if (colon > 0) {
					return parseRule(words, colon);
				}
			}
			
			report(lineNo, 0, lineNo, column, 
					"Failed to parse line: expected definition or rule."); //$NON-NLS-1$
		}
		
		return STATE_DEFINITION;
	}
	
	private int parseMacro() {
		List<MakeStringTokenizer.Token> words =
			stdTok(line).tokenize();
		words = stripTrailingComment(words);
		
		switch (words.size()) {
		case 0:
			report(lineNo, 0, lineNo, column, 
					"Failed to parse line: expected macro body text."); //$NON-NLS-1$
			break;
		default:
			// check for "endef"
			MakeStringTokenizer.Token endef = words.get(0);
			if ("endef".equals(endef.text())) { //$NON-NLS-1$
				// The null check covers parsing that starts in the macro state without a "define"
				// line.
				if (currentMacro != null) {
					locate(currentMacro, "endef", endef, endef); //$NON-NLS-1$
				}
				closeCurrentMacro();
				return STATE_DEFINITION;
			}
			
			if (currentMacro == null) {
				currentMacro = getFactory().createMacroDef();
				push(currentMacro);
			}
			add(currentMacro.getLine(), parseString(words));
		}
		
		return STATE_MACRO;
	}
	
	private int parseRule() {
		// A line not starting with a tab ends the rule and is re-parsed as a definition in this
		// same step, so it is not lost. The tab test comes before skip() so that any non-tab line
		// closes the rule first.
		if (!line.startsWith("\t")) { //$NON-NLS-1$
			closeCurrentRule();
			
			// not a command; try to parse another definition
			return parseDefinition();
		}

		if (skip()) {
			return STATE_RULE;
		}
		
		return parseCommand(
				stdTok(line).tokenize());
	}
	
	private int parseScriptCommand() {
		if (skip()) {
			return STATE_SCRIPT;
		}

		// The script is created on the first non-empty command, so a file with none yields no
		// ShellScript; the facade reports that as an empty script.
		List<Token> words = shellTok(line).tokenize();
		words = stripTrailingComment(words);
		if (!words.isEmpty()) {
			CommandLine command = (CommandLine)
					parseString(MakefilePackage.Literals.COMMAND_LINE, words);
			if (currentScript == null) {
				currentScript = createScript(
						currentModel.getUri());
			}
			add(currentScript.getCommand(), command);
		}
		
		return STATE_SCRIPT;
	}
	
	private void closeCurrentRule() {
		if (currentRule != null) {
			// Pops the rule pushed in parseRule(List, int) before adding it to the model.
			pop();
			
			add(currentModel.getDefinition(), currentRule);
			currentRule = null;
		}
	}
	
	private void closeCurrentMacro() {
		if (currentMacro != null) {
			pop();
			
			add(currentModel.getDefinition(), currentMacro);
			currentMacro = null;
		}
	}
	
	/**
	 * Scripts are never pushed, so there is no pop here.
	 */
	private void closeCurrentScript() {
		if (currentScript != null) {
			add(currentModel.getScript(), currentScript);
			currentScript = null;
		}
	}
	
	private int parseVariable(List<Token> words) {
		VariableDef var = getFactory().createVariableDef();
		// The push and pop bracket keeps the variable as context while its value parts are parsed.
		push(var);
		
		MakeStringTokenizer.Token name = words.get(0);
		var.setName(name.text());
		locate(var, "name", name, name); //$NON-NLS-1$
		
		String assignment = words.get(1).text();
		var.setAssignment(AssignmentKind.forSymbol(assignment));
		
		// value is optional
		if (words.size() > 2) {
			var.setValue(parseString(
					words.subList(2, words.size())));
		}
		
		// pop the variable out of the stack and add it to the model
		pop();
		add(currentModel.getDefinition(), var);
		
		return STATE_DEFINITION;
	}
	
	/**
	 * Only the second word names the macro; words after it are ignored. The located span runs from
	 * "define" to the name.
	 */
	private int parseMacro(List<Token> words) {
		currentMacro = getFactory().createMacroDef();
		push(currentMacro);
		
		MakeStringTokenizer.Token name = words.get(1);
		currentMacro.setName(name.text());
		locate(currentMacro, "define", words.get(0), name); //$NON-NLS-1$
		
		return STATE_MACRO;
	}
	
	/**
	 * Returns the index of the first word with exactly this text, or -1.
	 */
	private int findWord(List<Token> words, String text) {
		int result = -1;
		int i = 0;

		for (MakeStringTokenizer.Token next : words) {
			if (text.equals(next.text())) {
				result = i;
				break;
			}
			
			i++;
		}
		
		return result;
	}
	
	/**
	 * Example "all: a b ; echo hi": colon is 1 and semicolon is 4. Targets are [all], dependencies
	 * are [a, b], the last located word is b, and "echo hi" becomes the first command.
	 */
	private int parseRule(List<Token> words, int colonIndex) {
		int semicolon = findWord(words, ";"); //$NON-NLS-1$
		
		currentRule = getFactory().createRule();
		push(currentRule);
		
		// next, the targets
		for (Token next : words.subList(0, colonIndex)) {
			currentRule.getTarget().add(parseMakeToken(next));
		}
		
		// now, the dependencies
		for (Token next : words.subList(colonIndex + 1,
				(semicolon < 0)? words.size() : semicolon)) {
			currentRule.getDepend().add(parseMakeToken(next));
		}
				
		// locate the entire rule specification from the beginning of the
		// target list to the end of the dependency list
		MakeStringTokenizer.Token firstWord = words.get(0);
		MakeStringTokenizer.Token lastWord =
			(semicolon > 0)? words.get(semicolon - 1)
				: words.get(words.size() - 1);
		locate(currentRule, "target", firstWord, lastWord); //$NON-NLS-1$
		
		// now, if we saw a rule separator, then there is a command line
		if (semicolon >= 0) {
			return parseCommand(words.subList(semicolon + 1, words.size()));
		}
		
		return STATE_RULE;
	}
	
	private int parseCommand(List<Token> words) {
		words = stripTrailingComment(words);
		
		if (!words.isEmpty()) {
			MakeStringTokenizer.Token firstWord = words.get(0);
			
			// is there an explicit modifier on the first command?
			String name = firstWord.text();
			boolean ignoreError = isIgnoreError(name);
			boolean suppressEcho = isSuppressEcho(name);
			
			name = stripCommandModifiers(name);
			
			if (!StringUtil.isBlank(name)) {
				// Need to un-tokenize the first word by replacing it in the words list
				// and re-tokenizing the line.
				// To handle the indentation for grouping the command mods with the
				// command name, we need to reconstruct the line
				int offset = firstWord.startColumn();
				// The rebuilt text pads with one space per stripped modifier after the original
				// indent, so the re-tokenized name keeps its column in the line. For example,
				// "-@rm" at column 1 becomes three spaces then "rm", and rm is located at column
				// 3. The capacity allows for at most two modifiers.
				StringBuilder buf = new StringBuilder(name.length() + 2 + offset);
				for (int i = 0; i < offset; i++) {
					buf.append(' ');
				}
				
				if (ignoreError) {
					buf.append(' ');
				}
				if (suppressEcho) {
					buf.append(' ');
				}
				
				buf.append(name);
				List<MakeStringTokenizer.Token> newWords =
					stdTok(buf.toString()).tokenize();
				newWords.addAll(words.subList(1, words.size()));
				words = newWords;
			} else {
				// the first word was only modifiers
				words = words.subList(1, words.size());
			}
			
			CommandLine command = (CommandLine)
				parseString(MakefilePackage.Literals.COMMAND_LINE, words);
			command.setIgnoreError(ignoreError);
			command.setSuppressEcho(suppressEcho);
			if (currentRule == null) {
				currentRule = getFactory().createRule();
				push(currentRule);
			}
			add(currentRule.getCommand(), command);
		}
		
		return STATE_RULE;
	}
	
	private boolean isIgnoreError(String command) {
		return hasCommandModifier(command, '-', '@');
	}
	
	private boolean isSuppressEcho(String command) {
		return hasCommandModifier(command, '@', '-');
	}
	
	private boolean hasCommandModifier(String command, char mod,
			char otherMod) {
		
		boolean result = false;
		
		if (command.length() > 0) {
			result = (command.charAt(0) == mod);
			if (!result && (command.length() > 1)) {
				if (command.charAt(0) == otherMod) {
					result = (command.charAt(1) == mod);
				}
			}
		}
		
		return result;
	}
	
	private String stripCommandModifiers(String command) {
		int start = 0;
		
		if (command.length() > start) {
			char c = command.charAt(start);
			if ((c == '-') || (c == '@')) {
				char seen = c;
				start++;
				
				if (command.length() > start) {
					c = command.charAt(start);
					if (((c == '-') && (seen == '@'))
							|| ((c == '@') && (seen == '-'))) {
						start++;
					}
				}
			}
		}
		
		return (start == 0)
				? command
				: command.substring(start);
	}
	
	static MakeStringTokenizer stdTok(String text) {
		return MakeStringTokenizer.on(text).
					makefileDefaults();
	}
	
	static MakeStringTokenizer shellTok(String text) {
		return MakeStringTokenizer.on(text).
					shellDefaults();
	}
	
	CompositeString parseString(List<Token> tokens) {
		return parseString(MakefilePackage.Literals.COMPOSITE_STRING, tokens);
	}

	CompositeString parseString(EClass type,
			Iterable<MakeStringTokenizer.Token> tokens) {
		
		CompositeString result = (CompositeString) getFactory().create(type);
		push(result);
		
		for (MakeStringTokenizer.Token next : tokens) {
			StringPart part = parseMakeToken(next);
			add(result.getPart(), part);
		}
		
		pop();
		return reduce(result);
	}
	
	/**
	 * Only a token wholly of the form $(...) is a call. Nested tokens get an origin two characters
	 * in, so their positions refer to the whole line. "$(CC)" becomes a variable call on CC,
	 * "$(subst a,b,c)" a function call whose comma tokens are dropped later, and "$()" stays
	 * literal.
	 */
	StringPart parseMakeToken(MakeStringTokenizer.Token token) {
		String text = token.text();
		StringPart result = null;
		
		// check for macro call first
		if (text.startsWith("$(") && text.endsWith(")")) { //$NON-NLS-1$//$NON-NLS-2$
			// macro call:
			// take the original line text of the token and strip the
			// leading "$(" and trailing ")"
			text = line.substring(token.startOffset(), token.endOffset());
			text = text.substring(2, text.length() - 1);
			
			// now, this may be a call to a variable or to a macro
			// function.  A single word is a variable reference; more
			// words are a function call with its arguments
			List<Token> nested = MakeStringTokenizer.on(text).
					origin(token.startLine(), token.startColumn() + 2,
							token.startOffset() + 2).
					continueLinesWith('\\').
					breakOn(","). //$NON-NLS-1$
					tokenize();
			switch (nested.size()) {
			case 0:
				result = createLiteralPart(token);
				break;
			case 1:
				result = createVariableCall(nested.get(0));
				break;
			default:
				result = createFunctionCall(nested);
				break;
			}
		} else {
			// literal text
			result = createLiteralPart(token);
		}
		
		if (result != null) {
			locate(result, token);
		}
		
		return result;
	}
	
	/**
	 * Only a plain composite string holding one composite part is unwrapped, not a subtype such as
	 * a command line or call. The part is detached before the wrapper is destroyed so that it
	 * survives in its new place.
	 */
	private CompositeString reduce(CompositeString string) {
		CompositeString result = string;
		
		if ((string != null)
				&& (string.eClass() == MakefilePackage.Literals.COMPOSITE_STRING)
				&& (string.getPart().size() == 1)) {
			StringPart onlyPart = string.getPart().get(0);
			if (MakefilePackage.Literals.COMPOSITE_STRING.isInstance(onlyPart)) {
				// use the only part in place of its wrapper
				result = (CompositeString) onlyPart;
				replace(string, result);
				
				// done with the unused node
				string.getPart().remove(onlyPart);
				EcoreUtil2.destroy(string);
			}
		}
		
		return result;
	}
	
	/**
	 * Only the last token is checked for a comment. The list is changed in place; for a subList
	 * that also shortens the backing list.
	 */
	List<Token> stripTrailingComment(List<Token> words) {
		int last = words.size() - 1;
		if ((last >= 0) && words.get(last).isComment()) {
			words.remove(last);
		}
		
		return words;
	}
	
	/**
	 * The named classes start at 0x10 so they stay clear of the values 1, 2, 4 and 8 used here,
	 * each class being its own bit. Characters not listed get 0.
	 */
	protected int classOf(char ch) {
		int result = 0;
		
		switch (ch) {
		case '\\':
			result = 8;
			break;
		case ' ':
		case '\t':
		case '\b':
		case '\f':
			result = 2;
			break;
		case '#':
			result = 4;
			break;
		case '$':
			result = CLASS_DOLLAR;
			break;
		case '(':
			result = CLASS_LPAREN;
			break;
		case ')':
			result = CLASS_RPAREN;
			break;
		case ':':
			result = CLASS_COLON;
			break;
		case '=':
			result = CLASS_EQUALS;
			break;
		case '+':
			result = CLASS_PLUS;
			break;
		case '\0':
			result = 1;
			break;
		}
		
		return result;
	}
	
	/**
	 * Obtains the factory used to construct my contents.
	 * 
	 * @return the model factory for my makefiles
	 */
	protected MakefileFactory getFactory() {
		return factory;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.emf.parser.AbstractParser#doCreateModel()
	 */
	@Override
	protected MakefileModel doCreateModel() {
		return getFactory().createMakefileModel();
	}

	/**
	 * Creates a literal part object from a make-words token.
	 * 
	 * @param token a literal (in the context of its containing string)
	 * @return the literal fragment
	 */
	protected LiteralPart createLiteralPart(
			MakeStringTokenizer.Token token) {
		
		LiteralPart result = getFactory().createLiteralPart();
		result.setText(token.text());
		
		return result;
	}
	
	/**
	 * Creates a variable call from a make-words token.
	 * 
	 * @param token the text between the <tt>$(</tt> and <tt>)</tt> of
	 *     a variable reference
	 * @return the variable call fragment
	 */
	protected VariableCall createVariableCall(
			MakeStringTokenizer.Token token) {
		
		// The single token goes through parseMakeToken again, so "$($(X))" yields a variable call
		// whose part is itself a variable call on X.
		return (VariableCall) parseString(MakefilePackage.Literals.VARIABLE_CALL,
				Collections.singletonList(token));
	}
	
	/**
	 * Creates a function call expression from its tokenized arguments, each
	 * of which may be a complex expression itself.
	 * 
	 * @param tokens the macro call name and arguments
	 * @return the function call fragment
	 */
	protected FunctionCall createFunctionCall(final List<Token> tokens) {
		// The function name stays as the first part; only comma tokens are removed.
		Iterable<MakeStringTokenizer.Token> withoutCommas = Iterables.filter(
				tokens,
				new Predicate<Token>() {
					public boolean apply(Token input) {
						return !input.text().startsWith(","); //$NON-NLS-1$
					}});
		
		return (FunctionCall) parseString(
				MakefilePackage.Literals.FUNCTION_CALL,
				withoutCommas);
	}
	
	/**
	 * Creates a shell script model object for the specified target location.
	 * 
	 * @param uri the URI of the shell script
	 * @return the shell script object
	 */
	protected ShellScript createScript(URI uri) {
		ShellScript result = getFactory().createShellScript();
		result.setUri(uri);
		
		return result;
	}
	
	/**
	 * Token lines are relative to the current line, so lineNo is added; columns are used as they
	 * are.
	 */
	private void locate(EObject element, MakeStringTokenizer.Token token) {
		locate(element,
				lineNo + token.startLine(), token.startColumn(), 
				lineNo + token.endLine(), token.endColumn());
	}
	
	private void locate(EObject element, Object key,
			MakeStringTokenizer.Token startToken,
			MakeStringTokenizer.Token endToken) {
		
		locate(element, key,
				lineNo + startToken.startLine(), startToken.startColumn(), 
				lineNo + endToken.endLine(), endToken.endColumn());
	}
}
