package com.alrarix.tools.ide.systembuilder.core.expressions;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Lexer of the expression language, for the {@link ExpressionParser}. The token types are those
 * of the parser's token names:
 * <pre>
 * ID       : ID_START ID_BODY* ;
 * INT      : DIGIT+ ;
 * STRING   : '"' ( '\\' . | ~('\\'|'"') )* '"' | '\'' ( '\\' . | ~('\\'|'\'') )* '\'' ;
 * WS       : (' '|'\t')+ ;                 // hidden
 * NEWLINE  : '\r'? '\n' ;                  // hidden
 * fragment ID_START : 'a'..'z' | 'A'..'Z' | '_' ;
 * fragment ID_BODY  : ID_START | DIGIT ;
 * fragment DIGIT    : '0'..'9' ;
 * and the literals '?' ':' '(' ')' '[' ']' '.' (types 12 to 18).
 * </pre>
 */
public class ExpressionLexer extends Lexer {
	public static final int ID = 4;
	public static final int INT = 5;
	public static final int STRING = 6;
	public static final int ID_START = 7;
	public static final int ID_BODY = 8;
	public static final int DIGIT = 9;
	public static final int WS = 10;
	public static final int NEWLINE = 11;
	public static final int EOF = -1;

	/** The literal tokens, in the order of their types 12 to 18. */
	private static final String LITERALS = "?:()[]."; //$NON-NLS-1$
	private static final int FIRST_LITERAL = 12;

	public ExpressionLexer() {
		super();
	}

	public ExpressionLexer(CharStream input) {
		super(input);
	}

	@Override
	public String getGrammarFileName() {
		return "Expression.g"; //$NON-NLS-1$
	}

	@Override
	public void mTokens() throws RecognitionException {
		int c = input.LA(1);
		int literal = LITERALS.indexOf(c);
		if (literal >= 0) {
			match(c);
			type = FIRST_LITERAL + literal;
		} else if (isIdStart(c)) {
			mID();
		} else if (isDigit(c)) {
			mINT();
		} else if ((c == '"') || (c == '\'')) {
			mSTRING(c);
		} else if ((c == ' ') || (c == '\t')) {
			mWS();
		} else if ((c == '\r') || (c == '\n')) {
			mNEWLINE();
		} else {
			throw new NoViableAltException("1:1: Tokens : ( ID | INT | STRING | WS | NEWLINE | literal );", 0, 0, input); //$NON-NLS-1$
		}
	}

	public void mID() throws RecognitionException {
		matchAny();
		while (isIdStart(input.LA(1)) || isDigit(input.LA(1))) {
			matchAny();
		}
		type = ID;
	}

	public void mINT() throws RecognitionException {
		matchAny();
		while (isDigit(input.LA(1))) {
			matchAny();
		}
		type = INT;
	}

	/**
	 * A string in the given quote, in which a backslash escapes the next character. The token
	 * text keeps the quotes and escapes.
	 */
	public void mSTRING(int quote) throws RecognitionException {
		match(quote);
		while ((input.LA(1) != quote) && (input.LA(1) != CharStream.EOF)) {
			if (input.LA(1) == '\\') {
				matchAny();
			}
			matchAny();
		}
		match(quote);
		type = STRING;
	}

	public void mWS() throws RecognitionException {
		while ((input.LA(1) == ' ') || (input.LA(1) == '\t')) {
			matchAny();
		}
		type = WS;
		channel = Token.HIDDEN_CHANNEL;
	}

	public void mNEWLINE() throws RecognitionException {
		if (input.LA(1) == '\r') {
			matchAny();
		}
		match('\n');
		type = NEWLINE;
		channel = Token.HIDDEN_CHANNEL;
	}

	private static boolean isIdStart(int c) {
		return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == '_');
	}

	private static boolean isDigit(int c) {
		return (c >= '0') && (c <= '9');
	}
}
