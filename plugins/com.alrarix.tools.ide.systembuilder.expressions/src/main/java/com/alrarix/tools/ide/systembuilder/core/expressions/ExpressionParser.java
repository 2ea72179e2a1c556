/*
 * Parses expression text from an ANTLR token stream into model objects: integer and string
 * literals, variable references, chains of feature and index calls, and conditionals. expression
 * is the entry rule. It peeks at one token type to choose parenExp, literalExp or pathExp, then
 * may parse a '?' branch and a ':' branch. pathExp builds a variable node and keeps wrapping it
 * through callExp, which hands the node built so far to indexExp or featureCallExp as the source.
 * Each rule brackets its nested calls with pushFollow and _fsp--. On a RecognitionException a rule
 * reports it, recovers and returns whatever result it holds, possibly null.
 */
package com.alrarix.tools.ide.systembuilder.core.expressions;

import com.alrarix.tools.ide.systembuilder.expressions.CallExp;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;
import com.alrarix.tools.ide.systembuilder.expressions.LiteralExp;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public class ExpressionParser extends AbstractExpressionParser {

	/**
	 * Indexed by token type, so each name sits at its type number: 12 is '?', 13 ':', 14 '(', 15
	 * ')', 16 '[', 17 ']' and 18 '.'. The rules below use these literal numbers directly. The
	 * runtime reads this array through getTokenNames to name tokens in error messages.
	 */
	public static final String[] tokenNames = 
	{
		"<invalid>", 
		"<EOR>", 
		"<DOWN>", 
		"<UP>", 
		"ID", 
		"INT", 
		"STRING", 
		"ID_START", 
		"ID_BODY", 
		"DIGIT", 
		"WS", 
		"NEWLINE",
		"'?'",
		"':'",
		"'('",
		"')'",
		"'['",
		"']'",
		"'.'"
	};

	/**
	 * Token type constants, each equal to the index of its name in tokenNames; the punctuation
	 * types have no named constant.
	 */
	public static final int EOF = -1;
	public static final int INT = 5;
	public static final int ID_BODY = 8;
	public static final int WS = 10;
	public static final int STRING = 6;
	public static final int ID_START = 7;	
	public static final int DIGIT = 9;	
	public static final int NEWLINE = 11;
	public static final int ID = 4;

	/**
	 * Creates a parser that passes no environment to the base class; ExpressionParsingFacade uses
	 * the two-argument constructor instead.
	 */
	public ExpressionParser(TokenStream input) {
		super(input);
	}
	
	@Override
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override
	public String getGrammarFileName() {
		return "/projects/workspaces/momentics-trunk/com.alrarix.tools.ide.systembuilder.core/src/com/alrarix/tools/ide/systembuilder/core/expressions/Expression.g";
	}


				/**
				 * Passes env to the base class; ExpressionParsingFacade creates every parser
				 * through this constructor, with the environment given to its parse call.
				 */
				public ExpressionParser(TokenStream tokens, IEnvironment env){
					super(tokens, env);
				}
				/**
				 * Returns the shared singleton factory of the expressions model rather than a new
				 * instance.
				 */
				@Override
				protected ExpressionsFactory createFactory() {
					return ExpressionsFactory.eINSTANCE;
				}


	   void dummyForUnusedImports() { Stack<Object> s = new Stack<Object>();s.toString();List<Object> l = new ArrayList<Object>();l.toString();}



	// $ANTLR start expression
	// expression : (parenExp | literalExp | pathExp) ( '?' (literalExp | pathExp | parenExp) ( ':' expression )? )?
	@Override
	public final Expression expression() throws RecognitionException {
		// Entry rule. Example, a.b[0] ? 'x' : c: the first switch sees ID and calls pathExp, then
		// '?' (type 12) selects the conditional part, STRING selects literalExp for the true
		// value, ':' (13) leads to a recursive call for c, and all three parts become one
		// conditional node. Because only the false branch recurses, a ? b : c ? d : e nests to the
		// right, while a conditional true branch must be parenthesised.
		Expression result = null;

		Expression exp = null;

		Expression trueValue = null;

		Expression falseValue = null;



		try {
			{
			// Peeks without consuming: '(' picks parenExp, INT or STRING picks literalExp, ID
			// picks pathExp. Any other token throws, and the catch below then returns null.
			int alt1=3;
			switch ( input.LA(1) ) {
			case 14:
				{
				alt1=1;
				}
				break;
			case INT:
			case STRING:
				{
				alt1=2;
				}
				break;
			case ID:
				{
				alt1=3;
				}
				break;
			default:
				NoViableAltException nvae =
					new NoViableAltException("65:2: (exp= parenExp | exp= literalExp | exp= pathExp )", 1, 0, input);

				throw nvae;
			}

			switch (alt1) {
				case 1 :
					{
					// Records which tokens may follow this call, so error recovery inside parenExp
					// can resynchronise on them.
					pushFollow(FOLLOW_parenExp_in_expression113);
					exp=parenExp();
					// Pops the follow set pushed just above. Each pushFollow needs exactly one
					// matching decrement, or later recovery would consult the wrong follow set.
					_fsp--;


					}
					break;
				case 2 :
					{
					pushFollow(FOLLOW_literalExp_in_expression119);
					exp=literalExp();
					_fsp--;


					}
					break;
				case 3 :
					{
					pushFollow(FOLLOW_pathExp_in_expression125);
					exp=pathExp();
					_fsp--;


					}
					break;

			}

			// Without a '?' the operand alone is returned, and any other next token stays in the
			// stream for the caller, such as ')' for parenExp or ']' for indexExp.
			result = exp;
			// optional conditional part: '?' trueValue ( ':' expression )?
			int alt4=2;
			switch ( input.LA(1) ) {
				case 12:
					{
					alt4=1;
					}
					break;
			}

			switch (alt4) {
				case 1 :
					{
					// match consumes the '?' and throws if it is absent. The true value accepts
					// the same three forms as the operand, but not an unparenthesised conditional.
					match(input,12,FOLLOW_12_in_expression133);
					int alt2=3;
					switch ( input.LA(1) ) {
					case INT:
					case STRING:
						{
						alt2=1;
						}
						break;
					case ID:
						{
						alt2=2;
						}
						break;
					case 14:
						{
						alt2=3;
						}
						break;
					default:
						NoViableAltException nvae =
							new NoViableAltException("66:7: (trueValue= literalExp | trueValue= pathExp | trueValue= parenExp )", 2, 0, input);

						throw nvae;
					}

					switch (alt2) {
						case 1 :
							{
							pushFollow(FOLLOW_literalExp_in_expression138);
							trueValue=literalExp();
							_fsp--;


							}
							break;
						case 2 :
							{
							pushFollow(FOLLOW_pathExp_in_expression144);
							trueValue=pathExp();
							_fsp--;


							}
							break;
						case 3 :
							{
							pushFollow(FOLLOW_parenExp_in_expression150);
							trueValue=parenExp();
							_fsp--;


							}
							break;

					}

					// The ':' part is optional, so falseValue stays null when it is absent and
					// createConditionalExp receives null for it.
					int alt3=2;
					switch ( input.LA(1) ) {
						case 13:
							{
							alt3=1;
							}
							break;
					}

					switch (alt3) {
						case 1 :
							{
							match(input,13,FOLLOW_13_in_expression156);
							pushFollow(FOLLOW_expression_in_expression160);
							falseValue=expression();
							_fsp--;


							}
							break;

					}

					// The first operand becomes the condition. A sub-rule that failed and
					// recovered returns null, so any of the three arguments can be null here.
					result = createConditionalExp(result, trueValue, falseValue);
					}
					break;

			}

			}

		}
		catch (RecognitionException re) {
			// recover skips input so parsing can resume after the error. result is returned as it
			// stood, which is null if the failure came before it was assigned.
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end expression



	// $ANTLR start parenExp
	// parenExp : '(' expression ')'
	public final Expression parenExp() throws RecognitionException {
		// Returns the inner expression itself, so parentheses only group and add no node of their
		// own.
		Expression result = null;

		Expression exp = null;


		try {
			{
			match(input,14,FOLLOW_14_in_parenExp181);
			pushFollow(FOLLOW_expression_in_parenExp185);
			exp=expression();
			_fsp--;

			// Type 15 is ')'. If it is missing, the exception is caught below after exp was parsed
			// but before result was set, so null is returned.
			match(input,15,FOLLOW_15_in_parenExp187);
			result = exp;

			}

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end parenExp



	// $ANTLR start pathExp
	// pathExp : ID (callExp)*
	public final Expression pathExp() throws RecognitionException {
		Expression result = null;

		// Parses an identifier followed by any number of '[' expression ']' or '.' ID suffixes.
		Token ID1=null;
		CallExp callExp2 = null;


		try {
			{
			// LT(1) takes the token before match consumes it, so its text can still be read
			// afterwards.
			ID1=input.LT(1);
			match(input,ID,FOLLOW_ID_in_pathExp202);
			result = createVariableExp(ID1.getText());
			loop4:
			while (true) {
				int alt4=2;
				// Types 16 '[' and 18 '.' continue the chain. Any other token ends the loop and is
				// left unconsumed.
				switch ( input.LA(1) ) {
				case 16:
				case 18:
					{
					alt4=1;
					}
					break;

				}
				switch (alt4) {
				case 1 :
					{
					pushFollow(FOLLOW_callExp_in_pathExp212);
					callExp2=callExp(result);
					_fsp--;

					// Each suffix wraps the node built so far, so calls apply left to right:
					// a.b[0] becomes an index call on feature b of variable a.
					result = callExp2;
					}
					break;

				default :
					break loop4;
				}
			}

			}

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end pathExp



	// $ANTLR start callExp
	// callExp[source] : indexExp[source] | featureCallExp[source]
	public final CallExp callExp(Expression source) throws RecognitionException {
		// Chooses with one token of lookahead, '[' for indexExp and '.' for featureCallExp, and
		// passes source through unchanged. pathExp calls this only when one of these two tokens is
		// next.
		CallExp result = null;

		IndexExp indexExp3 = null;

		FeatureCallExp featureCallExp4 = null;


		try {
			int alt5=2;
			switch ( input.LA(1) ) {
			case 16:
				{
				alt5=1;
				}
				break;
			case 18:
				{
				alt5=2;
				}
				break;
			default:
				NoViableAltException nvae =
					new NoViableAltException("78:1: callExp[Expression source] returns [CallExp result] : ( indexExp[$source] | featureCallExp[$source] );", 6, 0, input);

				throw nvae;
			}

			switch (alt5) {
				case 1 :
					{
					pushFollow(FOLLOW_indexExp_in_callExp234);
					indexExp3=indexExp(source);
					_fsp--;

					result = indexExp3;
					}
					break;
				case 2 :
					{
					pushFollow(FOLLOW_featureCallExp_in_callExp244);
					featureCallExp4=featureCallExp(source);
					_fsp--;

					result = featureCallExp4;
					}
					break;

			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end callExp



	// $ANTLR start indexExp
	// indexExp[source] : '[' expression ']'
	public final IndexExp indexExp(Expression source) throws RecognitionException {
		IndexExp result = null;

		Expression expression5 = null;


		try {
			{
			// '[' (16) opens the index, which may be any full expression including a conditional,
			// and ']' (17) closes it. The node is created only after both brackets match.
			match(input,16,FOLLOW_16_in_indexExp262);
			pushFollow(FOLLOW_expression_in_indexExp264);
			expression5=expression();
			_fsp--;

			match(input,17,FOLLOW_17_in_indexExp266);
			result = createIndexExp(source, expression5);
			}

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end indexExp



	// $ANTLR start featureCallExp
	// featureCallExp[source] : '.' ID
	public final FeatureCallExp featureCallExp(Expression source) throws RecognitionException {
		FeatureCallExp result = null;

		Token ID6=null;


		try {
			{
			// Expects '.' followed by an identifier. The identifier text is passed as the feature
			// name, so this rule does not check whether that feature exists.
			match(input,18,FOLLOW_18_in_featureCallExp284);
			ID6=input.LT(1);
			match(input,ID,FOLLOW_ID_in_featureCallExp286);
			result = createFeatureCallExp(source, ID6.getText());
			}

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end featureCallExp



	// $ANTLR start literalExp
	// literalExp : INT | STRING
	public final LiteralExp literalExp() throws RecognitionException {
		LiteralExp result = null;

		Token INT7=null;
		Token STRING8=null;


		try {
			// Both literal kinds pass the raw token text to their create method; any conversion of
			// digits or handling of quotes happens there.
			int alt6=2;
			switch ( input.LA(1) ) {
			case INT:
				{
				alt6=1;
				}
				break;
			case STRING:
				{
				alt6=2;
				}
				break;
			default:
				NoViableAltException nvae =
					new NoViableAltException("88:1: literalExp returns [LiteralExp result] : ( INT | STRING );", 7, 0, input);

				throw nvae;
			}

			switch (alt6) {
				case 1 :
					{
					INT7=input.LT(1);
					match(input,INT,FOLLOW_INT_in_literalExp303);
					result = createIntegerLiteralExp(INT7.getText());
					}
					break;
				case 2 :
					{
					STRING8=input.LT(1);
					match(input,STRING,FOLLOW_STRING_in_literalExp312);
					result = createStringLiteralExp(STRING8.getText());
					}
					break;

			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return result;
	}
	// $ANTLR end literalExp


	public static final BitSet FOLLOW_parenExp_in_expression113 = new BitSet(new long[]{0x0000000000001002L});
	/**
	 * These and the set above are the follow sets given to pushFollow and match. Each names the
	 * token types that may come after one grammar element, and recovery uses them to decide where
	 * to resume.
	 */
	public static final BitSet FOLLOW_literalExp_in_expression119 = new BitSet(new long[]{0x0000000000001002L});
	public static final BitSet FOLLOW_pathExp_in_expression125 = new BitSet(new long[]{0x0000000000001002L});
	public static final BitSet FOLLOW_12_in_expression133 = new BitSet(new long[]{0x0000000000004070L});
	public static final BitSet FOLLOW_literalExp_in_expression138 = new BitSet(new long[]{0x0000000000002002L});
	public static final BitSet FOLLOW_pathExp_in_expression144 = new BitSet(new long[]{0x0000000000002002L});
	public static final BitSet FOLLOW_parenExp_in_expression150 = new BitSet(new long[]{0x0000000000002002L});
	public static final BitSet FOLLOW_13_in_expression156 = new BitSet(new long[]{0x0000000000004070L});
	public static final BitSet FOLLOW_expression_in_expression160 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_14_in_parenExp181 = new BitSet(new long[]{0x0000000000004070L});
	public static final BitSet FOLLOW_expression_in_parenExp185 = new BitSet(new long[]{0x0000000000008000L});
	public static final BitSet FOLLOW_15_in_parenExp187 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_ID_in_pathExp202 = new BitSet(new long[]{0x0000000000050002L});
	public static final BitSet FOLLOW_callExp_in_pathExp212 = new BitSet(new long[]{0x0000000000050002L});
	public static final BitSet FOLLOW_indexExp_in_callExp234 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_featureCallExp_in_callExp244 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_16_in_indexExp262 = new BitSet(new long[]{0x0000000000004070L});
	public static final BitSet FOLLOW_expression_in_indexExp264 = new BitSet(new long[]{0x0000000000020000L});
	public static final BitSet FOLLOW_17_in_indexExp266 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_18_in_featureCallExp284 = new BitSet(new long[]{0x0000000000000010L});
	public static final BitSet FOLLOW_ID_in_featureCallExp286 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_INT_in_literalExp303 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_STRING_in_literalExp312 = new BitSet(new long[]{0x0000000000000002L});

}
