/*
 * Turns mudflap's text report into violation objects one line at a time, and hands each finished
 * violation or parse error to an IViolationHook. Lines come from parse (a whole reader), from
 * parseBuffer (arbitrary chunks) or from parseLine directly. A header line creates a violation;
 * later lines add its location, backtrace frames, nearby objects with bounds, and alloc or dealloc
 * traces through the shared fields currentError, currentBacktrace and currentObject. The state
 * field decides which lines are accepted. A record is delivered only when the next header, a
 * "Leaked" line or a "number of ..." line arrives, so the last record in the input stays in
 * currentError unless such a line follows.
 */
package com.alrarix.tools.ide.mudflap.core.parser;

import com.alrarix.tools.ide.mudflap.core.MudFlapActivator;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapBacktrace;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapObject;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapViolation;
import com.alrarix.tools.ide.mudflap.core.internal.model.SourceLocation;
import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.core.model.ISourceLocation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MudflapParser {

	final String optOx = "(?:0x)?";

	/**
	 * Group 1 captures only the hex digits, without any 0x prefix, so Long.parseLong(..., 16)
	 * accepts it.
	 */
	final String optHexNumGroup = "(?:0x)?([0-9a-fA-F]+)";

	
	// mudflap violation 1 (check/write): time=1126886650.376169 ptr=0x40129990 size=20
	final Pattern LINE1PATTERN = Pattern
	.compile("^mudflap violation (\\d+) \\((.*)\\): time=([\\d.]+) ptr="+optHexNumGroup+" size=(\\d+)");

	//	 pc=0x0804866c location=`../tokens.c:27:8' thread=2
	final Pattern LINE2PATTERN = Pattern
			.compile("^pc="+optHexNumGroup+"(?: location=`(.*)')?(?: thread=(\\d+))?");

	// Nearby object 1: checked region begins 0B into and ends 31B into
	final Pattern NEARBY1PATTERN = Pattern
			.compile("^Nearby object (\\d+): checked region begins (\\d+)B ([a-z]+) and ends (\\d+)B ([a-z]+)");

	/**
	 * A frame line indented six spaces, with an optional "binary(symbol+0xoff) " prefix; e.g. "
	 * ./a.out(main+0x1f) [0x8048500]" gives binary ./a.out, symbol main, offset 1f and address
	 * 8048500, while "      [0x8048500]" leaves groups 1 to 3 null.
	 */
	final Pattern BACKTRACE_PATTERN = Pattern
			.compile("^      (?:(.*)\\((.*)\\+0x([0-9a-fA-F]+)\\) )?\\[0x(.*)\\]");

	// alloc time=1127902585.688004 pc=0x8203465 thread=1
	final Pattern ALLOC_PATTERN = Pattern
			.compile("^alloc time=([\\d.]+) pc="+optHexNumGroup+"(?: thread=(\\d+))?");

	// dealloc time=1127902585.995547 pc=0x82066d4 thread=1
	final Pattern DEALLOC_PATTERN = Pattern
			.compile("^dealloc time=([\\d.]+) pc="+optHexNumGroup+"(?: thread=(\\d+))?");
//	mudflap object 0x40127: name=`GlobalObject'

	final Pattern MFOBJECT_PATTERN = Pattern
			.compile("^mudflap( dead)? object "+optHexNumGroup+": name=`(.*)'");

	
//	bounds=[600746d,600746e] size=2 area=static check=1/1 liveness=2
	final Pattern MFOBJECT2_PATTERN = Pattern
			.compile("^bounds=\\["+optHexNumGroup+","+optHexNumGroup+"\\] size=(\\d+) area=([\\w-]+) check=(.*) liveness=(\\d+)");

	/**
	 * Splits a stack object name; e.g. "tokens.c:27 (main) buf" gives "tokens.c:27", "main" and
	 * "buf". Names without a ":digits " part do not match and are taken as plain names.
	 */
	final Pattern MFOBJECT_STACK_NAME_PATTERN = Pattern
			.compile("(.*:\\d+) (?:\\((.*)\\) )?(.*)");

	/**
	 * Has no anchors, but matchPattern uses matches(), so the whole line must be "Leaked object
	 * N:".
	 */
	final Pattern LEAK = Pattern
			.compile("Leaked object (\\d+):");
	
//	mudflap warning: unregistered object:

	final Pattern WARNING_PATTERN = Pattern
			.compile("^mudflap warning: (.*):");
	
	/**
	 * INIT is idle. ERROR means the next line must be the pc/location line. NEARBY, NEARBY2 and
	 * NEARBY3 follow a nearby, leak or warning header, an object line and a bounds line in turn.
	 * Alloc and dealloc lines are accepted only above ERROR.
	 */
	static private final int STATE_INIT = 0;

	static private final int STATE_ERROR = 1;

	static private final int STATE_NEARBY = 11;
	static private final int STATE_NEARBY2 = 12;
	static private final int STATE_NEARBY3 = 13;


	private final IViolationHook hook;

	private BufferedReader reader;

	private int state;

	private MudflapViolation currentError;

	private MudflapBacktrace currentBacktrace;

	private MudflapObject currentObject;

	/**
	 * Begin amount, its relation word, end amount, its relation word, taken from the last nearby
	 * line; all null after a leak or warning header, so no range is set from stale values.
	 */
	private String[] currentBounds = new String[4];

	/**
	 * Counts the lines seen by parseLine, across all entry points, for ParseError messages.
	 */
	private int lineNum = 0;

	public MudflapParser(IViolationHook hook, BufferedReader reader) {
		this.hook = hook;
		this.reader = reader;
		this.state = STATE_INIT;
	}

	public static void main(String[] args) throws FileNotFoundException,
			IOException {
		String file = args[0];
		parseStream(new IViolationHook() {
			public void addParseError(ParseError error) {
				System.err.println("Error: " + error.getMessage());
			}

			public void addViolation(IMudflapViolation error) {
				System.out.println(error.toString());
			}
		}, new FileInputStream(file));
	}

	/**
	 * InputStreamReader without a charset decodes with the platform default; the stream is not
	 * closed here.
	 */
	public static void parseStream(IViolationHook hook, InputStream stream)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream));
		new MudflapParser(hook, reader).parse();

	}

	public void parse() throws IOException {
		String line=null;
		while ((line=reader.readLine()) != null) {
			parseLine(line);
		}
	}

	private String unprocessed;
	
	/**
	 * Joins the leftover text with the new chunk and parses each complete '\n'-terminated line.
	 * The trailing partial line waits for the next call; e.g. "abc\nde" parses "abc" and keeps
	 * "de", and a following "f\n" parses "def". A '\r' before the newline stays in the line.
	 */
	public synchronized void parseBuffer(String buf) { 
		if (unprocessed != null && unprocessed.length() > 0) buf = unprocessed+buf;
		while (buf.length() > 0) {
			int i = buf.indexOf('\n');
			if (i < 0) break;
			String line = buf.substring(0,i);
			parseLine(line);
			buf = buf.substring(i+1);
		} 
		unprocessed = buf;
	}
	
	public void parseLine(String line) {
			lineNum++;
			try {
			// Any line right after a header is taken as the pc line. State is reset before
			// matching, so a mismatch does not leave the parser stuck in ERROR.
			if (state == STATE_ERROR) {
				// The line following mudflap violation
				state = STATE_INIT;
				Matcher mat = matchPattern(LINE2PATTERN, line, "violation");
				// Location and thread are optional groups and may be null.
				currentError.setLocation(mat.group(2));
				currentError.setThreadName(mat.group(3));
			} else if (line.startsWith("number of nearby objects") || line.startsWith("number of leaked objects")) {
				// A summary line ends the current record: it is delivered and nothing stays
				// current.
				if (currentError != null)
					hook.addViolation(currentError);
				currentError = null;
				state = STATE_INIT;
			} else if (line.startsWith("Leaked")) {
				// A leak starts a TYPE_LEAK violation numbered 0, with one nearby object carrying
				// the leak id. Its violation backtrace is replaced by the alloc backtrace when the
				// object line leaves currentBacktrace null.
				if (currentError != null)
					hook.addViolation(currentError);
				currentError = null;
				Matcher mat = matchPattern(LEAK, line, "leak");
				String id = mat.group(1);
				setCurrentBounds(null);
				currentError = new MudflapViolation();
				currentError.setNumber(0);
				currentError.setType(IMudflapViolation.TYPE_LEAK);
				// setup the error object backtrace which is actually the alloc backtrace
				currentBacktrace = new MudflapBacktrace();
				currentBacktrace.setKind(IBacktrace.KIND_VIOLATION);
				currentError.setBacktrace(currentBacktrace);
				currentObject = new MudflapObject();
				currentObject.setId(Long.parseLong(id));
				currentError.addNearByObject(currentObject);
				state = STATE_NEARBY;
			} else if (line.startsWith("mudflap violation")) {
				// First line describing the backtrace
				state = STATE_ERROR;
				// The previous record is delivered before the new header is parsed, so a malformed
				// header does not lose it.
				if (currentError != null) {
					hook.addViolation(currentError);
				}
				currentError = new MudflapViolation();

				Matcher mat = matchPattern(LINE1PATTERN, line, "violation");
				String id = mat.group(1);
				currentError.setNumber(Integer.parseInt(id));

				String stype = mat.group(2);
				String time = mat.group(3);
				String ptr = mat.group(4);
				String size = mat.group(5);

				currentError.setType(strToType(stype));
				currentError.setTimestamp(Double.parseDouble(time));
				// The pointer is hex and the size decimal; too large a value raises
				// NumberFormatException, which becomes a parse error.
				currentError.setPointer(Long.parseLong(ptr,16));
				currentError.setSize(Integer.parseInt(size));
				
				// setup the error object backtrace
				currentBacktrace = new MudflapBacktrace();
				currentBacktrace.setKind(IBacktrace.KIND_VIOLATION);
				// Frame lines that follow go into this backtrace, which shares the header's time.
				currentBacktrace.setTimestamp(currentError.getTimestamp());
				currentError.setBacktrace(currentBacktrace);
			} else if (line.startsWith("mudflap warning")) {

				// A warning goes straight to NEARBY with an empty object already attached, so the
				// following object and bounds lines fill it. The type comes from the text before
				// the colon; e.g. "unaccessed registered object" gives TYPE_UNACCESSED.
				state = STATE_NEARBY;
				// First line describing the backtrace
				if (currentError != null) {
					hook.addViolation(currentError);
				}
				currentError = new MudflapViolation();

				Matcher mat = matchPattern(WARNING_PATTERN, line, "warning");
				String stype = mat.group(1);
				setCurrentBounds(null);

				currentError.setType(strToType(stype));
				
				// setup the error object backtrace
				currentBacktrace = new MudflapBacktrace();
				currentBacktrace.setKind(IBacktrace.KIND_VIOLATION);
				currentError.setBacktrace(currentBacktrace);
				
				// Future nearby objects go here
				currentObject = new MudflapObject();
				currentError.addNearByObject(currentObject);
				
			} else if (line.indexOf(" [") > 0) {
				// The backtrace
				Matcher mat = matchPattern(BACKTRACE_PATTERN, line, "backtrace");

				// Checked before the nearby and object branches, so any line with " [" past
				// position 0 is read as a frame. It goes to whichever backtrace is current:
				// violation, alloc or dealloc.
				String binary = mat.group(1);
				String symbol = mat.group(2);
				String relocS = mat.group(3);
				long reloc = relocS==null ? 0 : Long.parseLong(relocS, 16);
				long addr = Long.parseLong(mat.group(4), 16);
				// With a zero or missing offset only the address is kept; e.g. "[0x8048500]"
				// stores 0x8048500 alone.
				if (reloc != 0) {
					currentBacktrace.addFrame(binary, symbol, reloc, addr);  
				} else {
					currentBacktrace.addFrame(addr);  
				}
			} else if (line.startsWith("Nearby object")) {
				// The new object becomes current for the object, bounds, alloc and dealloc lines.
				// Its begin/end amounts are kept for the bounds line.
				state = STATE_NEARBY;
				Matcher mat = matchPattern(NEARBY1PATTERN, line, "nearby object");
				currentObject=new MudflapObject();
				currentObject.setId(Long.parseLong(mat.group(1)));
				if (currentError != null) {
					currentError.addNearByObject(currentObject);
				}
				setCurrentBounds(mat);
			} else if (state == STATE_NEARBY && line.startsWith("mudflap")) {
				// "mudflap object 0x4b0001: name=`Foo::Foo(void):0 (noname)'"
				state = STATE_NEARBY2;
				Matcher mat = matchPattern(MFOBJECT_PATTERN, line, "object");
				boolean isDead = mat.group(1)!=null;
				String id = mat.group(2);
				String name = mat.group(3);
				Matcher nm = MFOBJECT_STACK_NAME_PATTERN.matcher(name);
				// Stack object names encode file:line and function, so a one-frame alloc backtrace
				// is built from them, using the object address as load address. Otherwise
				// currentBacktrace is cleared so the next alloc line creates a fresh one.
				if (nm.matches()) {
					// STACK OBJECT
					currentBacktrace = new MudflapBacktrace();
					currentBacktrace.setKind(IBacktrace.KIND_ALLOC);
					currentObject.setAllocBacktrace(currentBacktrace);
					MudflapBacktraceFrame frame = new MudflapBacktraceFrame(0);
					ISourceLocation loc = parseLocation(name);
					frame.setSourceFile(loc.getSourceFile());
					frame.setSourceLine(loc.getSourceLine());
					frame.setLoadAddress(Long.parseLong(id, 16));
					frame.setSymbol(nm.group(2));
					currentBacktrace.addFrame(frame);
					currentObject.setName(nm.group(3));
				} else {
					currentBacktrace = null;
					currentObject.setName(name);
				}
			} else if (state == STATE_NEARBY2 && line.startsWith("bounds")) {
				state = STATE_NEARBY3;
				Matcher mat = matchPattern(MFOBJECT2_PATTERN, line, "object");
				String b1 = mat.group(1);
				String b2 = mat.group(2);
				String size = mat.group(3);
				String area = mat.group(4);
				currentObject.setSize(Integer.parseInt(size));
				currentObject.setArea(area);
				currentObject.setPointerStart(Long.parseLong(b1, 16));
				currentObject.setPointerEnd(Long.parseLong(b2, 16));
				// Converts the nearby offsets to offsets from the object start. "into" keeps the
				// value and "before" negates it; "after" adds size-1. E.g. size 20 with "begins 4B
				// after and ends 7B after" gives 23 and 26, and "3B before" gives -3.
				if (currentBounds[0] != null) {
					int rangeBegin = Integer.parseInt(currentBounds[0]);
					int rangeEnd = Integer.parseInt(currentBounds[2]);
					if (currentBounds[1].equals("before")) rangeBegin = -rangeBegin;
					if (currentBounds[1].equals("after")) rangeBegin = ((int) currentObject.getSize())+rangeBegin-1;
					if (currentBounds[3].equals("before")) rangeEnd = -rangeEnd;
					if (currentBounds[3].equals("after")) rangeEnd = ((int) currentObject.getSize())+rangeEnd-1;
					currentObject.setRange(rangeBegin,rangeEnd);
				}
				// Nearby object 1: checked region begins 0B into and ends
				// 31B into
	
				// alloc time=0.000000 pc=0x0 thread=0
			} else if ((state > STATE_ERROR) && line.startsWith("alloc ")) {
				// Reuses the backtrace built from a stack object name if there is one. For leaks,
				// a newly created alloc backtrace also becomes the violation backtrace.
				Matcher mat = matchPattern(ALLOC_PATTERN, line, "alloc");
				if (currentBacktrace==null) {
					
					currentBacktrace = new MudflapBacktrace();
					currentBacktrace.setKind(IBacktrace.KIND_ALLOC);
					currentObject.setAllocBacktrace(currentBacktrace);
									
					// The following code fixes up the leak case where we don't
					// have all the information for a problem and need to handle
					// the alloc backtrace as the violation backtrace
					if (currentError.getType()==IMudflapViolation.TYPE_LEAK) {
						currentError.setBacktrace(currentBacktrace);
					}
				}
				currentBacktrace.setTimestamp(Double.parseDouble(mat
						.group(1)));
				currentBacktrace.setPc(Long.parseLong(mat.group(2), 16));
				currentBacktrace.setThreadName(mat.group(3));
			} else if ((state > STATE_ERROR) && line.startsWith("dealloc ")) {
				// Dealloc always starts a new backtrace, and the frame lines that follow fill it.
				Matcher mat = matchPattern(DEALLOC_PATTERN, line, "dealloc");
				currentBacktrace = new MudflapBacktrace();
				currentBacktrace.setKind(IBacktrace.KIND_DEALLOC);

				currentObject.setDeallocBacktrace(currentBacktrace);

				currentBacktrace.setTimestamp(Double.parseDouble(mat.group(1)));
				currentBacktrace.setPc(Long.parseLong(mat.group(2), 16));
				currentBacktrace.setThreadName(mat.group(3));
			}
		} catch (ParseError e) {
			// On any failure the line is dropped, but fields already changed before the failure
			// keep their new values.
			System.err.println("parse error: "+e.getMessage());
			hook.addParseError(e);
		} catch (NumberFormatException e) {
			hook.addParseError(new ParseError("error parsing number: "+line, lineNum));
		} catch (RuntimeException e) {
			hook.addParseError(new ParseError("error parsing record: "+line+" "+e.getMessage(), lineNum));
		}
	}

	/**
	 * Null clears all four slots; otherwise groups 2 to 5 of the nearby line are copied.
	 */
	private void setCurrentBounds(Matcher mat) {
		if (mat == null) {
			currentBounds[0] = null;
			currentBounds[1] = null;
			currentBounds[2] = null;
			currentBounds[3] = null;
		} else {
			currentBounds[0] = mat.group(2);
			currentBounds[1] = mat.group(3);
			currentBounds[2] = mat.group(4);
			currentBounds[3] = mat.group(5); 
		}
	}

	/**
	 * Uses matches(), so the whole line must fit the pattern. The message names the current
	 * violation number, or 0 when none is current.
	 */
	private Matcher matchPattern(Pattern pattern, String line, String error)
			throws ParseError {
		Matcher mat = pattern.matcher(line);
		if (!mat.matches()) {
			throw new ParseError(error + " does not match for violation "
					+ (currentError != null ? currentError.getNumber() : 0) + ": " + line, lineNum);
		}
		return mat;
	}

	/**
	 * Exact text matches only; any other text raises ParseError, which parseLine reports to the
	 * hook.
	 */
	private int strToType(String stype) throws ParseError {
		if (stype.equals("check/write"))
			return IMudflapViolation.TYPE_WRITE;
		if (stype.equals("check/read"))
			return IMudflapViolation.TYPE_READ;
		if (stype.equals("unregister"))
			return IMudflapViolation.TYPE_FREE;
		if (stype.equals("register"))
			return IMudflapViolation.TYPE_ALLOC;
		if (stype.equals("watch"))
			return IMudflapViolation.TYPE_WATCH;
		if (stype.equals("unknown"))
			return IMudflapViolation.TYPE_UNKNOWN;
		if (stype.equals("unaccessed registered object"))
			return IMudflapViolation.TYPE_UNACCESSED;
		throw new ParseError("Cannot parse type: " + stype, lineNum);
	}

	private static Pattern LOC_PATTERN = Pattern
			.compile("^(.*?):(\\d+)(:\\d+)?.*");

	public static ISourceLocation parseLocation(String loc) {
		String file = null;
		int line = 0;
		if (loc != null) {
			Matcher mat = LOC_PATTERN.matcher(loc);
			if (mat.matches()) {
				file = mat.group(1);
				String lineStr = mat.group(2);
				try {
					line = Integer.parseInt(lineStr);
				} catch (NumberFormatException e) {
					// keep line 0
				}
			} else {
				MudFlapActivator.getDefault().log(
						"Location cannot be parsed: " + loc);
			}
		}
		return new SourceLocation(file, line);
	}

}
