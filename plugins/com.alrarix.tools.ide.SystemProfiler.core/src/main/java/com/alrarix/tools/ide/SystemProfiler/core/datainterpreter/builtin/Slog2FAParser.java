package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.IllegalFormatConversionException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UnknownFormatConversionException;

/**
 * Renders an slog2 packet into text with String.format. The packet is a 16-byte header, a
 * zero-terminated printf-style format string, and 2-byte-aligned arguments, each led by a 2-byte
 * signature.
 */
public class Slog2FAParser {

	/**
	 * Overwritten by every parseFA call, so the constructor's value only holds until the first
	 * call.
	 */
	boolean fIsLE = true;
	
	final static int FLAGS_SPECIFIER = 1;
	final static int WIDTH_SPECIFIER = 2;
	final static int PRECISION_SPECIFIER = 3;
	final static int LENGTH_SPECIFIER = 4;
	final static int TYPE_SPECIFIER = 0;
	final static int INVALID_SPECIFIER = 255;

	final static int SLOG2_PACKET_HEADER_SIZE = 16;

	final static int SLOG2_MAX_LOG_SIZE = 0x200;
	final static int SLOG2_MAX_STARS = 2;

	final static char SLOG2_FA_SIZE_MASK = 0x3fff;
	final static int SLOG2_FA_UNSIGNED = 0x0000;
	final static int SLOG2_FA_SIGNED = 0x4000;
	final static int SLOG2_FA_STRING = 0x8000;

	/**
	 * Looks up a character value to see whether it's a flag, width, precision, length or type specifier.
	 */
	final static short[] format_lookup_table = {
		/*0 to 31*/
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		/*32 to 63*/
		FLAGS_SPECIFIER,   INVALID_SPECIFIER, INVALID_SPECIFIER, FLAGS_SPECIFIER,   INVALID_SPECIFIER, TYPE_SPECIFIER,      INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, WIDTH_SPECIFIER,   FLAGS_SPECIFIER,   INVALID_SPECIFIER, FLAGS_SPECIFIER,     PRECISION_SPECIFIER, INVALID_SPECIFIER,
		FLAGS_SPECIFIER,   WIDTH_SPECIFIER,   WIDTH_SPECIFIER,   WIDTH_SPECIFIER,   WIDTH_SPECIFIER,   WIDTH_SPECIFIER,     WIDTH_SPECIFIER,   WIDTH_SPECIFIER,
		WIDTH_SPECIFIER,   WIDTH_SPECIFIER,   INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,   INVALID_SPECIFIER, INVALID_SPECIFIER,
		/*64 to 95*/
		INVALID_SPECIFIER, TYPE_SPECIFIER,    INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, TYPE_SPECIFIER,    TYPE_SPECIFIER,    TYPE_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, LENGTH_SPECIFIER,  INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		TYPE_SPECIFIER,    INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		/*96 to 127*/
		INVALID_SPECIFIER, TYPE_SPECIFIER,    INVALID_SPECIFIER, TYPE_SPECIFIER,    TYPE_SPECIFIER,    TYPE_SPECIFIER,    TYPE_SPECIFIER,    TYPE_SPECIFIER,
		LENGTH_SPECIFIER,  TYPE_SPECIFIER,    LENGTH_SPECIFIER,  INVALID_SPECIFIER, LENGTH_SPECIFIER,  INVALID_SPECIFIER, INVALID_SPECIFIER, TYPE_SPECIFIER,
		TYPE_SPECIFIER,    INVALID_SPECIFIER, INVALID_SPECIFIER, TYPE_SPECIFIER,    LENGTH_SPECIFIER,  TYPE_SPECIFIER,    INVALID_SPECIFIER, INVALID_SPECIFIER,
		TYPE_SPECIFIER,    INVALID_SPECIFIER, LENGTH_SPECIFIER,  INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,	// DEL (ASCII 127)
		/*128 to 255*/
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER,
		INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER, INVALID_SPECIFIER
	};

	enum Argument_State {
		STATE_FLAGS,
		STATE_WIDTH,
		STATE_PRECISION_DOT,
		STATE_PRECISION_NUMERIC,
		STATE_LENGTH,
		STATE_TYPE
	};

	public Slog2FAParser(boolean isLE) {
		fIsLE = isLE;
	}

	/**
	* Parses a slog2f format string and determines whether it's in a valid printf format.
	* This is important for expressions such as "%% %d" which should print: "% 3"
	*
	* @param formatBytes The format string to test.
	* @param numberOfStars Output parameter.  Receives the number of '*' characters in the format specifier.
	*
	* @return The conversion character found if the format is actually valid printf format, 0 otherwise. (0 is not part of a valid format specifier.)
	*/
	protected char isFormatStringValid(byte[] formatBytes, int[] numberOfStars)
	{
		Argument_State next_state = Argument_State.STATE_FLAGS;
		Argument_State last_state = Argument_State.STATE_FLAGS;
		char last_length = 0;
		numberOfStars[0] = 0;
		int i = 0;

		if (formatBytes.length == 0)
			return 0;

		// The leading '%' is optional, so a token of plain text is checked from its first
		// character.
		if ((char)formatBytes[i] == '%')
			++i;

		if (i >= formatBytes.length)
			return 0;

		char c = (char)formatBytes[i];
		while(i < formatBytes.length) {
			char lookup_value = lookupSpecifier(c);
			// Cases fall through on purpose. A character that does not belong to the current part
			// is tried by the next part in the same pass, in the order flags, width, precision
			// dot, length, type.
			switch(next_state) {
				case STATE_FLAGS:				

					if(lookup_value == FLAGS_SPECIFIER) { // if part of flags value...
						break; // ...we don't change state.
					}
					else { // otherwise...
						next_state = Argument_State.STATE_WIDTH; // ...we fall-through to the width state.
					}

				case STATE_WIDTH:				
					/* valid width values can be one of width values: 0, 1-9, or '*'
					 * Note that we have to allow 0, because string was already tokenized; for example: "%0f" means zero-pad the argument. */						
					if(lookup_value == WIDTH_SPECIFIER || c == '0') { // if seeing '0' or part of width specifier...
						// A '*' width counts toward the star limit and moves on to the precision
						// dot, so no further width characters may follow it. Digits leave the
						// state unchanged, so "%10d" keeps both digits in the width.
						if((char)formatBytes[i] == '*') { // if seeing '*' character, handle.
							++numberOfStars[0];
							// Two stars at most: one for the width and one for the precision, as
							// in "%*.*d".
							if(numberOfStars[0] > SLOG2_MAX_STARS) // if seeing more than two stars, it's invalid.
								return (char)0;
							//else if the star follows a width character other than '0'...
							else if(last_state == Argument_State.STATE_WIDTH && i-1>=0 && (char)formatBytes[i-1] != '0') {
								return (char)0;
							}
							else {
								next_state = Argument_State.STATE_PRECISION_DOT;
							}
							last_state = Argument_State.STATE_WIDTH;
						}
						break; // we don't change state
					}
					else {
						next_state = Argument_State.STATE_PRECISION_DOT; // otherwise, fall-through to precision and its numeric state					
					}
					last_state = Argument_State.STATE_WIDTH;

				case STATE_PRECISION_DOT:				
					if(lookup_value == PRECISION_SPECIFIER) { // if precision
						next_state = Argument_State.STATE_PRECISION_NUMERIC;
						last_state = Argument_State.STATE_PRECISION_DOT;
						break;
					}
					else {
						next_state = Argument_State.STATE_LENGTH;
					}
					last_state = Argument_State.STATE_PRECISION_DOT;

				// "hh" and "ll" are accepted by consuming the second letter and going straight on
				// to the type in the same pass. Any other repeated or mixed length, such as "lh"
				// or "jj", returns 0. So does a third 'l', since it is then checked as a type.
				case STATE_LENGTH:
					if(lookup_value == LENGTH_SPECIFIER) {
						if(last_state == Argument_State.STATE_LENGTH) {
							if(last_length == c) {
								if(c == 'l' || c == 'h') {
									++i;
									if(i >= formatBytes.length)
										return (char)0;
									c = (char)formatBytes[i];
									lookup_value = lookupSpecifier(c);
								}
								else
									return (char)0;
							}
							else
								return (char)0;
						}
						else {
							last_length = c;
							last_state = Argument_State.STATE_LENGTH;
							break;
						}
					}
					next_state = Argument_State.STATE_TYPE;
					last_state = Argument_State.STATE_LENGTH;

				case STATE_TYPE:
					if(lookup_value == TYPE_SPECIFIER) {
						return c;
					}
					else {
						return 0;
					}
				// Placed after STATE_TYPE, which always returns, so this case is only reached as
				// the current state, never by fall-through. A dot must be followed by at least one
				// digit or '*', so "%.d" is rejected. For "%.5d" the 'd' is examined twice: here,
				// then by the length state and as the type.
				case STATE_PRECISION_NUMERIC:
					if(lookup_value != WIDTH_SPECIFIER && c != '0') { // if not preceded by number or if not in a sequence...
						if(last_state != Argument_State.STATE_PRECISION_NUMERIC) // if it wasn't previously in a sequence of numeric characters
							return 0;
						--i; // re-check this character in the length state
						next_state = Argument_State.STATE_LENGTH;
						last_state = Argument_State.STATE_PRECISION_NUMERIC;
						break;
					}
					
					// if seeing '*' character, handle.
					if(c == '*') {
						++numberOfStars[0];
						if(numberOfStars[0] > SLOG2_MAX_STARS) // if seeing more than two stars, it's invalid.
							return 0;
						if(last_state == Argument_State.STATE_PRECISION_NUMERIC) // if it's preceded by another precision character, it's invalid.
							return 0;

						next_state = Argument_State.STATE_LENGTH;
					}
					last_state = Argument_State.STATE_PRECISION_NUMERIC;
					break;					
			}

			++i;
			if(i >= formatBytes.length)
				break;
			c = (char)formatBytes[i];
		}

		// Reached when the input ends before a conversion character, as in "%-5" or "%.5".
		return 0;						
	}

	/**
	 * Characters beyond the 256-entry table count as invalid. A byte above 0x7F is sign-extended
	 * by the (char) cast in the caller, e.g. 0xE9 becomes 0xFFE9, so it lands here instead of in
	 * the table's upper half.
	 */
	private static char lookupSpecifier(char c) {
		if(c >= format_lookup_table.length)
			return (char)INVALID_SPECIFIER;
		return (char)format_lookup_table[c];
	}

	/**
	* Determines whether a slog2f format string is a string argument.
	*
	* @param formatString The potential format sequence to test.
	* @param isBadFormat Output: set to true if the format is not valid printf syntax.
	* @param numberOfStars Receives the number of '*' characters in a string specifier.
	*
	* @return (1) If it's a valid printf format string with a string argument - (0) if is not a format string with a string argument.
	*/
	protected int isStringSpecifier(String formatString, boolean[] isBadFormat, int[] numberOfStars)
	{
		//Determine whether the format specifier is valid, and check whether it's a string format.
		char c = isFormatStringValid(formatString.getBytes(), numberOfStars); // get the conversion character
		// Any other valid conversion returns 0 without marking the format bad.
		if(c == 's') // if it's a string...
			return 1;
		// otherwise, it's not a string...
		else if(c == (char)0) // if it flunked the validity check
			isBadFormat[0] = true;
		return 0;
	}	

	protected void scanForDoublePercent() {
	}

	/**
	 * Takes an FA segment and turns it into a series of format specifiers, separated by StringTokens
	 * @param formatString
	 * @return linked list of fa segments.
	 */
	protected LinkedList<StringToken>  tokenizeFormatString(String formatString) {
		// An empty format yields null, which parseFA turns into an empty result.
		if(formatString.isEmpty()) {
			return null;
		}
	
		LinkedList<StringToken> tokens = new LinkedList<StringToken>();
		
		int index = formatString.length()-1;
		int segmentEnd = formatString.length();
		boolean[] isBadFormat = new boolean[1];
		int[] numberOfStars = new int[1];			
		// Scans from the end, so each token runs from an unpaired '%' up to where the next token
		// starts, and text before the first '%' becomes a token of its own at index 0. For "a%d
		// b%%c%s" the tokens are "a", "%d b%%c" and "%s"; the "%%" is left for String.format to
		// print as '%'.
		while(index >= 0) {

			// if found a percent-character; or if it's the first character in the string and may have had a lonely, non-lookback-enabled %, then
			if(formatString.charAt(index) == '%' || index == 0) {

				//Check for a double '%'. Determine if it's an odd or an even number of '%'... there are two cases:
				// (1) we had an "even" number of %s ahead of us; we're good to chop here (and the case where none are ahead of us)
				// (2) If we were in a series of odd percents, then there will soon be another %-character and we can't chop here.
				int searchIndex = index;
				boolean evenNumberOfPreceedingPercentCharacters = true;
				while(--searchIndex >= 0) { // for each preceeding character...
					char preceedingCharacter = formatString.charAt(searchIndex);
					if(preceedingCharacter != '%')
						break;
					// for each % character, flip it between even and odd to track which we're in...
					evenNumberOfPreceedingPercentCharacters = !evenNumberOfPreceedingPercentCharacters;				
				}
				if(!evenNumberOfPreceedingPercentCharacters) { // if we were in an odd-sized % holder...
					index = Math.max(searchIndex, 0); // advance to the the last percent-character in that set, and allow it to set us up for the next index
					continue;
				}

				// We have a token... chop it out of the formatString.
				StringToken token = new StringToken();
				token.format = formatString.substring(index, segmentEnd);

				isBadFormat[0] = false;
				numberOfStars[0] = 0;
				token.is_string_specifier = isStringSpecifier(token.format, isBadFormat, numberOfStars);
				token.number_of_stars = numberOfStars[0];

				// Only the token at index 0 can lack a leading '%' or start with an escaped "%%". It
				// is copied through as text without consuming an argument.
				if(token.format.charAt(0) != '%' || token.format.startsWith("%%")) {
					token.has_format_specifier = 0;
				}
				
				// insert the token to the front of the list (because we're processing from back-to-front)
				tokens.addFirst(token);

				// the next segment ends where this one starts
				segmentEnd = index;
			}
			
			--index;
		}

		return tokens;		
	}

	/**
	 * Parses data from its PACKET_FORMAT_ACTUAL_DATA to produce formatted strings
	 * @param slog2Data A slog2printf() packet including the entire 16-byte header.
	 * @param isLE Whether the packet data is little-endian.
	 * @return The resulting string that was produced from the argument string; empty if the format string is 512 characters or longer, null if the packet is shorter than its header.
	 */
	public String parseFA(byte[] slog2Data, boolean isLE) {
		if(slog2Data.length < 16)
			return null;
			
		fIsLE = isLE;
		
		String resultString = new String();

		// Read in the format string...
		int start = SLOG2_PACKET_HEADER_SIZE;
		int end = start;
		// The format string ends at the first zero byte, or at the end of the packet if there is
		// none.
		while(end < slog2Data.length && slog2Data[end] != 0)
			++end;
		String formatString = TraceEvent.makeString(slog2Data, start, end-start);

		// Check for string index going outside of packet range...
		int length = formatString.length();
		// Format strings of 512 characters or more yield an empty result. The argument offset
		// below is (16 + length + 2) & ~1, since + binds tighter than &. That equals 16 + ((length
		// + 2) & ~1) only because the header size is even. Length 5 gives 22 and length 6 gives
		// 24: past the terminator, rounded up to an even offset.
		if(length >= SLOG2_MAX_LOG_SIZE) {
			return resultString;
		}	

		// Skip past the format string and its terminator; arguments are aligned to 2 bytes.
		int argIndex = SLOG2_PACKET_HEADER_SIZE + (length + 2) & (~1);
		
		LinkedList<StringToken> tokenList = tokenizeFormatString(formatString);
		if(tokenList == null)
			return resultString;
		Iterator<StringToken> iter = tokenList.iterator();
		StringBuilder sb = new StringBuilder();
		while(iter.hasNext()) {
			StringToken token = iter.next();
			String tokenFormat = "";
			if(token.has_format_specifier > 0) {
				// Each '*' of the specifier takes an int argument ahead of the value, and its number
				// takes the star's place: "%.*s" with 2 is formatted as "%.2s".
				for(int star = 0; star < token.number_of_stars && argIndex + 6 <= slog2Data.length; star++) {
					token.format = token.format.replaceFirst("\\*", Integer.toString(TraceEvent.makeInt(slog2Data, argIndex+2, fIsLE)));
					argIndex += 2 + (((TraceEvent.makeShort(slog2Data, argIndex, fIsLE) & SLOG2_FA_SIZE_MASK)+1) & (~1));
				}
				// Stops at the first argument whose signature or data would run past the packet.
				// The remaining tokens, plain text included, are dropped.
				if(argIndex + 2 > slog2Data.length)
					break;
				int argSignature = TraceEvent.makeShort(slog2Data, argIndex, fIsLE);
				// The low 14 bits give the argument size in bytes. The signed and string bits are
				// not read; string arguments are recognised from the 's' conversion instead.
				int size = argSignature & SLOG2_FA_SIZE_MASK;
				if(argIndex + 2 + size > slog2Data.length)
					break;
				if(token.is_string_specifier != 0) // string argument
				{
					String argS = TraceEvent.makeString(slog2Data, argIndex+2, size);					
					tokenFormat = String.format(token.format, argS);					
				}
				else { // non-string arguments
		
					switch(size) {
						case 1: // char
							// If Java rejects the conversion, the exception is logged and the
							// whole token adds nothing, including any literal text after the
							// specifier. The argument is still consumed.
							try {
								// The byte is sign-extended, so 0xFF is passed as -1.
								short argByte = slog2Data[argIndex+2];
								tokenFormat = String.format(token.format, argByte);
							} catch (IllegalFormatConversionException e) {
								SystemProfilerCorePlugin.log(e);
							} catch (UnknownFormatConversionException e) {
								SystemProfilerCorePlugin.log(e);
							}

							break;
						
						case 2: // short	
							try {
								short argShort = (short)TraceEvent.makeShort(slog2Data, argIndex+2, fIsLE);
								String newFormat16 = formatReplace(token.format, "hu", "d");
								if(newFormat16 != null)
									tokenFormat = String.format(newFormat16, argShort & 0xFFFF);
								else {
									newFormat16 = formatReplace(token.format, "h", "");
									tokenFormat = String.format(newFormat16 != null ? newFormat16 : token.format, argShort);
								}
							} catch (IllegalFormatConversionException e) {
								SystemProfilerCorePlugin.log(e);
							} catch (UnknownFormatConversionException e) {
								SystemProfilerCorePlugin.log(e);
							}
							break;
							
						case 4: // 32-bit						

						//work on the assumption that printf is being used correctly.  If the format could be rewritten into one Java
						//understands, print the value as unsigned; otherwise print it signed with the original format.
						try {
							String newFormat;
							// Reading the word as unsigned into a long makes "%u" print 0xFFFFFFFF
							// as 4294967295 instead of -1. The break leaves the switch, skipping
							// the other rewrites.
							if( (newFormat = formatReplace(token.format, "u", "d")) != null || (newFormat = formatReplace(token.format, "lu", "d")) != null ) { // 'u' to 'd' (unsigned integer to signed integer)
								long argInt = TraceEvent.makeUInt(slog2Data, argIndex+2, fIsLE);
								tokenFormat = String.format(newFormat, argInt);
								break; // don't execute any other string-substitution lines in this block.		
							}
							// Only the first matching rewrite applies. Each one only matches text
							// directly after the '%', so "%u" is rewritten but "%5u" is not.
							if((newFormat = formatReplace(token.format, "p", "x")) != null) { // 'p' to 'x' (pointer address to x)
							}
							else if((newFormat = formatReplace(token.format, "i", "d")) != null) { // 'i' to 'd' (integer to 'd')			
							}						
							else if((newFormat = formatReplace(token.format, "li", "d")) != null) { // 'li' to 'd'
							}
							else if((newFormat = formatReplace(token.format, "l", "")) != null) { // drop 'l' (long integer)
							}
							else if((newFormat = formatReplace(token.format, "0x", "x")) != null) { // '0x' to 'x'
							}
                            if(newFormat != null) {
                                long argInt = TraceEvent.makeUInt(slog2Data, argIndex+2, fIsLE);
                                tokenFormat = String.format(newFormat, argInt);
                            } else {
                                // With no rewrite the word is read signed and passed as an int,
                                // so "%x" on 0xFFFFFFFF prints ffffffff.
                                long argInt = TraceEvent.makeInt(slog2Data, argIndex+2, fIsLE);
                                tokenFormat = String.format(token.format, (int)argInt);
                            }

						} catch (IllegalFormatConversionException e) {
							SystemProfilerCorePlugin.log(e);
						} catch (UnknownFormatConversionException e) {
							SystemProfilerCorePlugin.log(e);
						}

						break;

						case 8: // 64-bit
							try {
								String newFormat64;
								// A "%f" is printed as the double whose bits are the 64-bit
								// argument.
								if((newFormat64 = formatReplace(token.format, "f", "d")) != null) {
									long argLong = TraceEvent.makeInt64(slog2Data, argIndex+2, fIsLE);
									tokenFormat = String.format(token.format, Double.longBitsToDouble(argLong));
								}
								else {
									long argLong = TraceEvent.makeInt64(slog2Data, argIndex+2, fIsLE);
									if((newFormat64 = formatReplace(token.format, "llu", "d")) == null)
										newFormat64 = formatReplace(token.format, "ll", "");
									tokenFormat = String.format(newFormat64 != null ? newFormat64 : token.format, argLong);
								}
							} catch (IllegalFormatConversionException e) {
								SystemProfilerCorePlugin.log(e);
							} catch (UnknownFormatConversionException e) {
								SystemProfilerCorePlugin.log(e);
							}
							break;

						// Sizes other than 1, 2, 4 and 8 add nothing to the output, but the
						// argument is still skipped below.
						default: // nothing to do... 
							break;
					}

				}
			
				// advance to the next format.
				argIndex += 2 + ((size+1) & (~1)); // "+1...&~1" aligns the argument size to 2 bytes, and 2 accounts for the argument signature

			} else { // non-format-specifier format string
				tokenFormat = token.format.replace("%%", "%");
				
			}

			// append the resulting string in the order we iterate through the fa-tokens
			sb.append(tokenFormat);
			
		} // end while(iter.hasNext())

		return sb.toString();
	}

	/**
	 * Replaces string in a format string. (eg, swap out %u for %d) - use this when formats are used properly... (eg, unsigned format used for unsigned variable)
	 * @param format: The format string in which something is being replaced.
	 * @param originalFormat: The format string to replace.
	 * @param replacementFormat: What the format should look like afterwards.
	 * @return Success: The newly replaced format. / Failure: null
	 */
	  private static String formatReplace(String format, String originalFormat, String replacementFormat) {	
		// Scans back to front, skipping '%%' pairs as tokenizeFormatString does. It rewrites at
		// the last unpaired '%' whose following text starts with originalFormat, and returns null
		// if there is none. replaceFirst treats originalFormat as a regular expression; every
		// caller passes plain letters.
		int index = format.length()-1;
		
		while(index >= 0) { // for each character...
			// if found a percent-character...
			if(format.charAt(index) == '%') {
				
				//Check for a double '%'. Determine if it's an odd or an even number of '%'... there are two cases:
				// (1) we had an "even" number of %s ahead of us; we're good to chop here (and the case where none are ahead of us)
				// (2) If we were in a series of odd percents, then there will soon be another %-character and we can't chop here.
				int searchIndex = index;
				boolean evenNumberOfPreceedingPercentCharacters = true;
				while(--searchIndex >= 0) { // for each preceeding character...
					char preceedingCharacter = format.charAt(searchIndex);
					if(preceedingCharacter != '%')
						break;
					// for each % character, flip it between even and odd to track which we're in...
					evenNumberOfPreceedingPercentCharacters = !evenNumberOfPreceedingPercentCharacters;				
				}
				if(!evenNumberOfPreceedingPercentCharacters) { // if we were in an odd-sized % holder...
					index = searchIndex; // advance to the the last percent-character in that set, and allow it to set us up for the next index
					continue;
				}

				// if the substring following this format matches with what we want to replace...
				if(format.substring(index+1, format.length()).startsWith(originalFormat)) {
					// replace the first occurrence from the format specifier onwards
					return new StringBuilder().append(format.substring(0, index)).append(format.substring(index, format.length()).replaceFirst(originalFormat, replacementFormat)).toString();
				}
			}

			--index;

		} // end while(index >= 0)
		return null;
	  }
	
	// Contains a "token" from the format string, which when strung together with other tokens, becomes a formatted string.  Each format transitions to a new format specifier.
	private class StringToken {
		int has_format_specifier = 1; // nonzero if the token starts with a format specifier
		int is_string_specifier = 0; // FALSE = 0, TRUE = !=0 (or "nonzero)
		int number_of_stars = 0;
		String format = null;
	};
}
