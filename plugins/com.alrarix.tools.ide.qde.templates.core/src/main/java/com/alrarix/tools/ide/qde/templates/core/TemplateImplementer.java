/*
 * Generates project files from a zip template archive. Each file description whose condition
 * passes is copied into the target project, either unchanged when its type is "binary" or through
 * TemplateInputStream. TemplateInputStream reads a text entry line by line, keeps or drops lines
 * according to nested $if/$elseif/$else/$endif directives, drops $* lines, and replaces $name$
 * macros through expandMacros. Directive conditions go through ConditionParser, which tokenizes
 * the text, reorders it into postfix form with the shunting-yard method and folds that into a
 * condition tree. One attribute map feeds file conditions, directive conditions and macro values.
 */
package com.alrarix.tools.ide.qde.templates.core;

import com.alrarix.tools.ide.qde.templates.conditions.AndTemplateCondition;
import com.alrarix.tools.ide.qde.templates.conditions.CompareTemplateCondition;
import com.alrarix.tools.ide.qde.templates.conditions.NotTemplateCondition;
import com.alrarix.tools.ide.qde.templates.conditions.OperandTemplateCondition;
import com.alrarix.tools.ide.qde.templates.conditions.OrTemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.internal.Messages;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TemplateImplementer {
	/**
	 * Supplies the file descriptions and the archive that every stream opened here reads from.
	 */
	private ICodeTemplate template;
	
	/**
	 * A parser works on one condition string only: nPos is a cursor that getNextToken moves
	 * forward and never resets, so parseCondition creates a new instance each time.
	 */
	public class ConditionParser {
		public static final String OR = "$or";
		public static final String AND = "$and";
		public static final String NOT = "$not";
		public static final String END = "$end";
		public static final String EQUAL = "==";
		public static final String NOTEQUAL = "!=";
		private String line;
		private int nPos = 0;
		public ConditionParser(String line) {
			super();
			this.line = line;
		}
		/**
		 * Evaluates the postfix list from convert with a stack: operand strings are pushed, and
		 * each operator pops its operands and pushes the condition it builds. For $a == "b" $and
		 * $c != "d" the list is $a b == $c d != $and, which yields And(Not(Compare(d, $c)),
		 * Compare(b, $a)).
		 */
		ITemplateCondition parse() {
			ITemplateCondition condition = null;
			List rpn = convert();
			Stack stack = new Stack();
			for (Iterator i = rpn.iterator(); i.hasNext();) {
				String nextTerm = (String) i.next();
				if (EQUAL.equals(nextTerm) || NOTEQUAL.equals(nextTerm)) {
					String op1 = "";
					String op2 = "";
					try {
						// The first pop is the right-hand operand, so the comparison receives its
						// operands in the reverse of their textual order.
						op1 = (String) stack.pop();
						op2 = (String) stack.pop();
					} catch (Exception e) {
					}
					condition = new CompareTemplateCondition(
							11,
							new OperandTemplateCondition(op1),
							new OperandTemplateCondition(op2));
					// != is built as a negated equality comparison over the same operands.
					if (NOTEQUAL.equals(nextTerm)) {
						condition = new NotTemplateCondition(condition);
					}
					stack.push(condition);
				} else if (NOT.equals(nextTerm)) {
					try {
						condition = (ITemplateCondition) stack.pop();
					} catch (Exception e1) {
					}
					stack.push(new NotTemplateCondition(condition));
				} else if (OR.equals(nextTerm) || AND.equals(nextTerm)) {
					ITemplateCondition condition1 = null;
					ITemplateCondition condition2 = null;
					try {
						condition1 = (ITemplateCondition) stack.pop();
						condition2 = (ITemplateCondition) stack.pop();
					} catch (Exception e2) {
					}
					if (OR.equals(nextTerm)) {
						condition = new OrTemplateCondition();
					} else {
						condition = new AndTemplateCondition();
					}
					condition.addCondition(condition1);
					condition.addCondition(condition2);
					stack.push(condition);
				} else {
					stack.push(nextTerm);
				}
			}
			return (ITemplateCondition) stack.pop();
		}

		/**
		 * Higher values bind tighter: comparisons before $not, $not before $and, and $and before
		 * $or. "(" ranks 0, so no operator can push it out before its ")". $end ranks -1, so it
		 * flushes the whole operator stack.
		 */
		private int priority (String s) {
			int operatorPriority = -1;
			if (s.equals("(")) {
				operatorPriority = 0;
			} else if (s.equals(OR)) {
				operatorPriority = 1;
			}
			else if (s.equals(AND)) {
				operatorPriority = 2;
			}
			else if (s.equals(NOT)) {
				operatorPriority = 3;
			}
			else if (s.equals(EQUAL)) {
				operatorPriority = 4;
			}
			else if (s.equals(NOTEQUAL)) {
				operatorPriority = 4;
			}
			else if (s.equals(END)) {
				operatorPriority = -1;
			}
			return operatorPriority;
		}
		
		// Shunting Yard algorithm
		private List convert() {
			// Operands go straight to the output. An arriving operator first moves every stacked
			// operator of equal or higher priority to the output, so operators of the same rank
			// apply left to right. The loop ends on the $end token.
			Stack stack = new Stack();
			List rpn = new ArrayList();
			try {
				String nextTerm;
				while ((nextTerm = getNextToken()) != null) {
					// Operators are moved to the output down to the matching "(", which is
					// dropped; an empty stack before that means the ")" has no partner.
					if (")".equals(nextTerm)) {
						if (stack.empty()) {
							throw new ParseException ("Unexpected term", nPos);
						}
						String topOfStack = (String)stack.pop();
						while (!"(".equals(topOfStack)) {
							rpn.add(topOfStack);
							if (stack.empty()) {
								throw new ParseException ("Unexpected term", nPos);
							}
							topOfStack = (String)stack.pop();
						}
					}
					else if ("(".equals(nextTerm)) {
						stack.push(nextTerm);
					}
					else if (OR.equals(nextTerm) || AND.equals(nextTerm) || 
							 NOT.equals(nextTerm) || EQUAL.equals(nextTerm) ||
							 NOTEQUAL.equals(nextTerm) || END.equals(nextTerm)) {
						if (!stack.empty()) {
							int nextTermPrty = priority(nextTerm);
							String topOfStack = (String)stack.peek();
							while (nextTermPrty <= priority(topOfStack)) {
								topOfStack = (String)stack.pop();
								rpn.add(topOfStack);
								if (stack.empty()) {
									break;
								}
								topOfStack = (String)stack.peek();
							}
						}
						// $end only flushes the stack and is neither pushed nor output.
						if (END.equals(nextTerm)) {
							break;
						}
						stack.push(nextTerm);
					} 
					else {
						rpn.add(nextTerm);
					}
				}
			}
			catch (ParseException e) {
				// Tokenizer and bracket errors are logged and then reach the caller as an
				// unchecked exception.
				TemplatesCorePlugin.log(e);
				throw new RuntimeException ();
			}
			return rpn;
		}
		
		/**
		 * Returns a quoted string without its quotes and with its spaces kept, one of ( ) == !=,
		 * or a run of other characters that ends at a space, parenthesis, ! or =. Only a
		 * terminating space is consumed; other delimiters stay for the next call. When the line is
		 * used up it returns $end, never null.
		 */
		private String getNextToken() throws ParseException {
			StringBuffer sb = new StringBuffer();
			boolean bQuoted = false;
			while (nPos < line.length()) {
				char c = line.charAt(nPos);
				// A quote opens a quoted token only when nothing is buffered; a quote inside an
				// unquoted token is kept as an ordinary character.
				if ('"' == c) {
					if (sb.length() == 0) {
						// opening quote is not part of the token
						bQuoted = true;
						nPos++;
						continue;
					}
					else if (bQuoted) {
						nPos++;
						break;
					}
				}
				if (!bQuoted) {
					switch (c) {
						case '!':
							if (sb.length() != 0) {
								return sb.toString();
							}
							break;
						case '=':
							// With one character buffered, = completes == or !=; any other single
							// character before = throws. For example a==b fails, while ab==c
							// splits into ab, == and c.
							if (sb.length() == 1) {
								if ('=' != sb.charAt(0) && '!' != sb.charAt(0)) {
									throw new ParseException ("'=' in a wrong position", nPos);
								}
								nPos++;
								sb.append(c);
								return sb.toString();
							} 
							else if (sb.length() > 1) {
								return sb.toString();
							}
							break;
						case '(':
						case ')':
							if (sb.length() == 0) {
								nPos++;
								sb.append(c);
								return sb.toString();
							}
							else {
								return sb.toString();
							}
						case ' ':
							if (sb.length() > 0) {
								nPos++;
								return sb.toString();
							}
							else {
								nPos++;
								continue;
							}
					}
				}	
				sb.append(c);
				nPos++;
			}
			// Only spaces or nothing remained, which is reported as the $end marker.
			if (sb.length() == 0) {
				sb.append(END);
			}
			return sb.toString();
		}
	}

	/**
	 * Lines are filtered and expanded lazily, one at a time, whenever read() has used up the bytes
	 * of the current line.
	 */
	public static class TemplateInputStream extends InputStream {
		private BufferedReader lineReader;
		private Map attributes;
		private String line;
		/**
		 * Index of the next byte in lineBytes, or -1 once the reader is exhausted.
		 */
		private int nCurrentPos;
		/**
		 * Appended to every emitted line, so the output uses the platform separator, and the last
		 * line gains one even if the entry had none.
		 */
		private final String lineSeparator;
		private byte[] lineBytes;

		private static final int NO_BLOCK = 0;
		private static final int IF_BLOCK = 1;
		private static final int ELSE_BLOCK = 2;

		/**
		 * STATUS_LOOK_FOR: no branch of this $if has been true yet. STATUS_FOUND: the current
		 * branch is emitted. STATUS_DONE: a branch was already taken or the enclosing block is
		 * skipped.
		 */
		class State {
			public static final int STATUS_LOOK_FOR = 1;
			public static final int STATUS_FOUND = 2;
			public static final int STATUS_DONE = 3;
			public int nBlkType = IF_BLOCK;
			public int status = STATUS_LOOK_FOR;
			public State() {
				super();
			}
		}
		/**
		 * One State per open $if, innermost on top; when it is empty, lines are emitted.
		 */
		Stack states;
		final TemplateImplementer owner;
		
		public TemplateInputStream(TemplateImplementer implementer, String elementName, Map attributes) throws CoreException, IOException {
			super();
			this.owner = implementer;
			this.line = null;
			this.nCurrentPos = 0;
			this.lineSeparator = System.getProperty("line.separator");
			states = new Stack();
			this.attributes = attributes;
            // Closing this stream closes the reader chain and, through the wrapper from
            // getZipElementStream, the archive.
            lineReader = new BufferedReader(
                            new InputStreamReader(
                                    implementer.getZipElementStream(elementName)));
		}
		/**
		 * Returns one byte of the current line per call, and -1 once the reader is exhausted.
		 */
		@Override
		public int read() throws IOException {
			int nChar;
			// After the end, line stays null, so each later call asks the reader again and returns
			// -1 again.
			if (line == null || lineBytes.length <= nCurrentPos) {
				getNextLine();
			}
	        if (-1 == nCurrentPos)
	        	nChar = -1;
	        else {
	        	// Masking maps the signed byte into 0 to 255, so a data byte is never mistaken for
	        	// end of stream.
	        	nChar = lineBytes[nCurrentPos] & 0xff;
	        	nCurrentPos++;
	        }
			return nChar;
		}
		@Override
		public void close() throws IOException {
			lineReader.close();
		}
		/**
		 * Skips lines until one belongs to the output, updating the state stack from each
		 * directive line on the way. Directive and $* lines are never emitted; any other line
		 * starting with $ is ordinary text.
		 */
		private void getNextLine() throws IOException {
			State state = null;
			if (!states.empty()) {
				state = (State) states.peek();
			}
			while ((line = lineReader.readLine()) != null) {
				if (line.length() > 0 && '$' == line.charAt(0)) {
					if (line.startsWith("$if")) {
						State oldState = state;
						state = new State();
						states.push(state);
						// Inside a skipped branch, a nested $if is marked done without evaluating
						// its condition, so none of its branches can be emitted.
						if (oldState != null && oldState.status != State.STATUS_FOUND) {
							state.status = State.STATUS_DONE;
						}
						else {
							ITemplateCondition condition = owner.parseCondition(line.substring(3));
							if (condition == null) {
								throw new IOException (Messages.getString("TemplateImplementer.wrong condition") + "\n[" + line + "]"); //$NON-NLS-1$
							}
					    	if (condition.execute(attributes)) {
								state.status = State.STATUS_FOUND;
					    	}
						}				
						continue;
					}
					if (line.startsWith("$else")) {
						// An $else or $elseif that follows an emitted branch closes the block for
						// every later branch.
						if (state != null && state.status == State.STATUS_FOUND) {
							state.status = State.STATUS_DONE;
						}
						if (state != null && state.status != State.STATUS_DONE && state.nBlkType == IF_BLOCK) {
							// For $if A, $elseif B, $else, $endif with A false and B true, $if
							// leaves STATUS_LOOK_FOR, this $elseif sets STATUS_FOUND, and the
							// $else then sets STATUS_DONE, so only the B lines are emitted.
							if (line.startsWith("$elseif")) {
								ITemplateCondition condition = owner.parseCondition(line.substring(7));
								if (condition == null) {
									throw new IOException (Messages.getString("TemplateImplementer.wrong condition") + "\n[" + line + "]"); //$NON-NLS-1$
								}
						    	if (condition.execute(attributes)) {
						    		state.status = State.STATUS_FOUND;
						    	}	
						    	state.nBlkType = IF_BLOCK;
							}
							else {
								state.status = State.STATUS_FOUND;
								state.nBlkType = ELSE_BLOCK;
							}
						}
						continue;
					}
					// Resumes the enclosing block's state; an $endif with no open $if is ignored.
					if (line.startsWith("$endif")) {
						if (!states.empty()) {
							states.pop();
						}
						if (!states.empty()) {
							state = (State) states.peek();
						}				
						else {
							state = null;
						}
						continue;
					}
					// $* lines are dropped whether or not the current branch is emitted.
					if (line.startsWith("$*")) {
						continue;
					}
				}
				if (state == null || state.status == State.STATUS_FOUND) {
					break;
				}
			}
			if (line == null) {
				nCurrentPos = -1;
			}
			else {
				line += lineSeparator;
				// Only emitted lines are expanded, so a macro inside a skipped branch needs no
				// attribute value.
				line = expandMacros(line, attributes);
				lineBytes = line.getBytes();
				nCurrentPos = 0;
			}
		}
	}
	
	public TemplateImplementer(ICodeTemplate template) {
		super();
		this.template = template;
	}

	/**
	 * Progress is one unit per description, including those skipped by their condition.
	 * Cancellation is checked after each file, so the file in progress is finished before
	 * stopping.
	 */
	public void implement (IResource resource, Map attributes, IProgressMonitor monitor) throws CoreException, IOException {
		IFileDescription[] fileDescriptors = template.getFileDescriptions();
		monitor.beginTask(Messages.getString("TemplateImplementer.main_task_name"), fileDescriptors.length);
		for (int nItem = 0; nItem < fileDescriptors.length; nItem++) {
			processFile(resource, fileDescriptors[nItem], attributes, monitor);
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);
		}
	}

	/**
	 * Replaces each $name$ made of Java identifier characters with attributes.get(name):
	 * src/$pkg$/Main.java with pkg mapped to com gives src/com/Main.java. If a non-identifier
	 * character comes before the closing $, the $ and the name are copied back, so "cost $5 each"
	 * stays unchanged; an unclosed name at the end is also copied back. A closed name with no
	 * value throws.
	 */
	public static String expandMacros(String original, Map attributes) {
		char c;
		String operand, substituted;
		StringBuffer result = new StringBuffer();
		int nStartMacro = -1;
		int nEndMacro = 0;
		for (int i = 0; i < original.length(); i++) {
			c = original.charAt(i);
			if ('$' == c) {
				if (nStartMacro >= 0) {
					operand = original.substring(nStartMacro, nEndMacro);
					substituted = (String)attributes.get(operand);
	            	if (substituted == null) {
	            		throw new RuntimeException (operand + Messages.getString("OperandTemplateCondition.cannot_substitute")); //$NON-NLS-1$
	            	}
	            	result.append(substituted);
	            	nStartMacro = -1;
	            	continue;
				}
				else {
					nStartMacro = i+1;
					nEndMacro = i;
				}
			}
			else if (!Character.isJavaIdentifierPart(c)) {
				if (nStartMacro >= 0) {
					// Not a macro after all, so the $ and the held-back characters are restored
					// ahead of c.
					result.append('$').append(original.substring(nStartMacro, nEndMacro));
				}
				nStartMacro = -1;
			}
            if (nStartMacro >= 0) {
            	nEndMacro++;
				continue;
            }
			result.append(c);
		}
		if (nStartMacro >= 0) {
			result.append('$').append(original.substring(nStartMacro, nEndMacro));
		}
		return result.toString();
	}
	
	/**
	 * File name and installation path are expanded before the try, so a missing macro value
	 * escapes the IOException catch. The path, relative to the project, locates the target, and
	 * the file name selects the archive entry.
	 */
	protected void processFile(IResource resource, IFileDescription fileDescription, Map attributes, IProgressMonitor monitor) throws CoreException, IOException {
		ITemplateCondition condition = fileDescription.getCondition();
		if (condition != null && !condition.execute(attributes)) {
			return;
		}
		String fileName = fileDescription.getFileName();
		fileName = expandMacros(fileName, attributes);
		String installPath = fileDescription.getInstallationPath();
		installPath = expandMacros(installPath, attributes);
		try {
			IProject project = resource.getProject();
			IFile affectedResource = project.getFile(installPath);
			// An existing target is never overwritten: it raises an error only when it is not a
			// file or is read-only, and is otherwise left as it is.
			if (affectedResource.isAccessible()) {
				if (affectedResource.getType() != IResource.FILE) {
					generateCoreException(-108,
						Messages.getString("TemplateImplementer.should_be_file") + " (" + fileName + ")");
				}
				if (affectedResource.isReadOnly()) {
					generateCoreException(-107,
						Messages.getString("TemplateImplementer.file_read_only") + " (" + fileName + ")");
				}
			}
			else {
				InputStream source;
				// Any type other than binary is treated as a text template with directives and
				// macros.
				if (fileDescription.getFileType().equals("binary")) {
					source = getZipElementStream(fileName);
				}
				else {
					source = new TemplateInputStream (this, fileName, attributes);
				}
				affectedResource.create(source, true, monitor);
			}
		}
		catch (IOException e) {
			// read errors are ignored
		}
	}
	/**
	 * Always throws; the archive's name is prefixed directly to message.
	 */
	protected void generateCoreException(int errorCode, String message) throws CoreException {
		throw new CoreException (
			new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), errorCode,
					template.getTemplateArchive().getName() + message, null));		
	}
	/**
	 * Opens the archive afresh on each call and hands it to the returned stream, whose close also
	 * closes the archive. A missing entry closes the archive and throws, so getInputStream never
	 * sees a null entry.
	 */
	protected InputStream getZipElementStream (String fileName) throws CoreException, IOException {
		final ZipFile archive = new ZipFile(template.getTemplateArchive(), ZipFile.OPEN_READ);
		ZipEntry zipEntry = archive.getEntry(fileName);
		if (zipEntry == null) {
			archive.close();
			generateCoreException(-100,
					Messages.getString("TemplateImplementer.element_not_found") + " (" + fileName + ")");
		}
		return new FilterInputStream(archive.getInputStream(zipEntry)) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					archive.close();
				}
			}
		};	
	}
	protected ITemplateCondition parseCondition (String text) {
		ConditionParser conditionParser = new ConditionParser(text);
		return conditionParser.parse();
	}
}
