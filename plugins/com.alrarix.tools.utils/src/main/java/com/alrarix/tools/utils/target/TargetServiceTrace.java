/*
 * Wraps a binary service connection, opened through TargetBinary under the service name "trace",
 * with typed methods that each send one short text command and check the text reply. Most public
 * methods build a command letter followed by colon-separated quoted arguments. They pass it
 * through the class-wide synchronized command helper and parse the reply with the nested tokenize
 * class. The reply's first field must be "o" in any case, otherwise an IOException carries the
 * second field. The bulk reads getHeader and getEvents have the helper copy raw bytes that follow
 * the reply lines into the caller's buffer, possibly over several chunks. They report the total
 * using earlierChunks, which the helper resets and fills on each call.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.ParseHex;

import java.io.IOException;

/**
 * This class implements a simple remote trace service.
 * 
 */
public class TargetServiceTrace extends TargetBinary {
	public static final String FILE_TMPDIR = "TMPDIR";

	/**
	 * Tokens used to build the command arguments.
	 */
	public static final String START_TOKEN = ":\"";
	/**
	 * Together these frame arguments after a command letter: "a" + START_TOKEN + "4" + MID_TOKEN +
	 * "8" + END_TOKEN gives a:"4":"8", the same form the methods below build inline.
	 */
	public static final String MID_TOKEN = "\":\"";
	public static final String END_TOKEN = "\"";

	/**
	 * Seek is relative to the start of the file.
	 */
	public static final int SEEK_SET = 0;

	/**
	 * Seek is relative to the current file pointer.
	 */
	public static final int SEEK_CUR = 1;

	/**
	 * Seek is relative to the end of the file.
	 */
	public static final int SEEK_END = 2;

	/**
	 * The name of the service.
	 */
	private static final String TRACE_SERVICE_NAME = "trace";

	/**
	 * Commands.
	 */
	private static final String CMD_START_DEAMON = "a";
	private static final String CMD_SET_ALL_CLASS_MODE="b";
	private static final String CMD_SET_CLASS_MODE="c";
	private static final String CMD_SET_EVENT_MODE="d";
	private static final String CMD_SET_ALL_CLASS_STATE="e";
	private static final String CMD_SET_CLASS_STATE="f";
	private static final String CMD_SET_EVENT_STATE="g";
	private static final String CMD_SET_PROCESS_CLASS="h";
	private static final String CMD_SET_THREAD_CLASS="i";
	private static final String CMD_SET_PROCESS_EVENT="j";
	private static final String CMD_SET_THREAD_EVENT="k";
	private static final String CMD_START_LOGGING = "s";
	private static final String CMD_GET_EVENTS = "m";
	private static final String CMD_STOP_LOGGING= "n";
	private static final String CMD_STOP_DEAMON= "o";
	private static final String CMD_QUIT= "p";
	private static final String CMD_GET_STATUS= "q";
	private static final String CMD_START_STREAMING="r";
	private static final String CMD_GET_QCONN_VERSION= "t";
	private static final String CMD_GET_KERNEL_VERSION= "u";
	private static final String CMD_GET_HEADER= "v";
	private static final String CMD_OLD_START_LOGGING= "l";
	
	
	/**
	 * Compared case-insensitively with the first reply field; "o+" (REPLY_OK plus a plus sign)
	 * marks a data chunk with more chunks still to come.
	 */
	private static final String REPLY_OK = "o";
	private static final String REPLY_ERROR = "e";
	
	//Trace states
	public static final int TRACE_THREAD_NOT_PRESENT = 0;
	public static final int TRACE_THREAD_STARTING = 5;
	public static final int TRACE_THREAD_INIT = 1;
	public static final int TRACE_THREAD_READY = 2;
	public static final int TRACE_THREAD_RUNNING = 3;
	public static final int TRACE_THREAD_EXITING = 4;
	public static final int TRACE_THREAD_ERROR = 6;
	
	/**
	 * Bytes read into the buffer from o+ chunks during the last command.
	 */
	private int earlierChunks;
	
	/**
	 * Constructor.
	 * 
	 * @param qcd
	 *            target parameters.
	 * @throws IOException
	 *             if the service cannot be connected to
	 */
	public TargetServiceTrace(IQConnDescriptor qcd) throws IOException {
		// Passes the fixed service name to the base class, which makes the connection; any
		// IOException from it propagates to the caller.
		super(qcd, TRACE_SERVICE_NAME);
	}

	/**
	 * Constructor.
	 * 
	 * @param qcs
	 *            the binary service socket.
	 * @throws IOException
	 *             if the service cannot be connected to
	 */
	public TargetServiceTrace(QConnSocket qcs) throws IOException {
		super(qcs, TRACE_SERVICE_NAME);
	}

	/**
	 * Quick and dirty tokenizer for the records returned.
	 */
	private static final class tokenize {
		/**
		 * String of records
		 */
		private String text;

		/**
		 * Flags
		 */
		private boolean lastField;

		/**
		 * lastField is set once the current record has no fields left, after a ',' or at the end
		 * of the text; lastRecord is set once the whole text is used up. Both start false.
		 */
		private boolean lastRecord;

		/**
		 * Constructor.
		 * 
		 * @param text
		 *            the list of records.
		 */
		tokenize(String text) {
			// text must not be null, since nextField calls text.length() straight away.
			this.text = text;
		}

		/**
		 * Return the next field in the current record.
		 * 
		 * @return field or <code>null</code> if no more in the list.
		 */
		public final String nextField() {
			// Empty remaining text ends both the record and the list, so this and every later call
			// return null.
			if (lastField || text.length() == 0) {
				if (!lastField) {
					lastRecord = true;
					lastField = true;
				}
				return null;
			}
			String s = text;
			int end, skip = 1;
			// A field opening with a double quote runs to the next double quote, so it may contain
			// ',' or ':'.
			if (text.charAt(0) == '\"') {
				// Quoted field: skip the opening and the closing quote
				s = s.substring(1);
				end = s.indexOf("\"");
				// skip becomes 2 so the remaining text starts after both the closing quote and the
				// separator behind it; e.g. "\"bad\":x" yields bad and leaves x.
				skip++;
			} else {
				// An unquoted field ends at whichever of ',' or ':' comes first; e.g. in "o:28"
				// the field is o and the text left is 28.
				int next = s.indexOf(",");
				end = s.indexOf(":");
				if (end == -1 || (next != -1 && next < end)) {
					end = next;
				}
			}
			// With no separator, or no closing quote, the field runs to the end of the text and is
			// the last one of the whole list.
			if (end == -1) {
				end = s.length();
				lastRecord = true;
				lastField = true;
			} else {
				// A ',' ends the current record; a ':' means the record has more fields.
				if (s.charAt(end) == ',')
					lastField = true;
				// Fails only for a quoted field whose closing quote is the final character: for
				// "e:\"bad\"", after e, s is bad" (4 chars) and 3 + 2 > 4, so bad is returned and
				// the list ends without moving text.
				if (end + skip <= s.length()) {
					text = s.substring(end + skip);
				} else {
					lastRecord = true;
				}
			}
			return s.substring(0, end);
		}

		/**
		 * Return the next record in the list.
		 * 
		 * @return the record or <code>null</code> if no more.
		 */
		public final String nextRecord() {
			// Skips any fields left in the current record, then returns the rest of the text as
			// the next record, or null once the list is exhausted.
			while (!lastField)
				nextField();
			if (lastRecord)
				return null;
			// Cleared so the fields of the newly returned record can be read.
			lastField = false;
			return text;
		}
	}

	/**
	 * Send the command to the target.
	 * 
	 * @param svc
	 *            the service connection.
	 * @param command
	 *            the command to execute.
	 * @return the remote's typed reply with any returned data packed in some
	 *         manner (preferably ASCII encoded, comma separated :like QTF).
	 * @exception IOException
	 *                instance
	 */
	private final static String command(TargetServiceTrace svc, String command)
			throws IOException {
		// No buffer and length 0, so only the command is sent and the first reply line is
		// returned.
		return command(svc, command, null, 0, 0);
	}

	/**
	 * Send the command to the target where the replied data is stored in the
	 * byte array buffer. The target returns the data with the reply.
	 * 
	 * @param svc
	 *            the service connection.
	 * @param command
	 *            the command to execute.
	 * @param buffer
	 *            buffer to store returned data.
	 * @param offset
	 *            the offset in <code>buffer</code> where to start storing the
	 *            data.
	 * @param len
	 *            the size of the buffer.
	 * @return the remote's typed reply with any returned data packed in some
	 *         manner (preferably ASCII encoded, comma separated like QTF).
	 * @exception IOException -
	 *                instance
	 */
	private final static synchronized String command(TargetServiceTrace svc,
			String command, byte[] buffer, int offset, int len)
			throws IOException {
		// len selects the mode: a positive value sends len bytes of buffer along with the command;
		// zero sends only the command; a negative value also sends only the command, but -len is
		// the room in buffer for data that comes back.
		if (len <= 0) {
			svc.sendCommand(command);
		} else {
			svc.sendCommand(command, buffer, offset, len);
		}
		// Reset on each call. The method is static synchronized, so it locks the class and
		// commands from every instance run one at a time, each together with its reply lines.
		svc.earlierChunks = 0;
		while (true) {
			String r = svc.receiveResponse();
			tokenize tk = new tokenize(r);
			String res = tk.nextField();
			// Bytes are read only for a data request (negative len) and only on an o or o+ reply;
			// any other reply, such as e, is returned unread for the caller to report.
			if (len < 0 && (res.equalsIgnoreCase(REPLY_OK) || res.equalsIgnoreCase(REPLY_OK + "+"))) {
				// returned data ....
				len = -len;
				final int size = ParseHex.Int(tk.nextField());
				// A chunk bigger than the remaining room is rejected before any of its bytes are
				// read, so buffer is not written past offset + len.
				if (size > len) {
					throw new QConnException(svc.qcs,
							"Illegal size returned for command \"" + command
									+ "\"");
				}
				if (size != 0) {
					// Copies the size data bytes that follow the reply line into buffer at offset;
					// a zero size reads nothing.
					svc.in.readFully(buffer, offset, size);
				}
				if (res.equalsIgnoreCase(REPLY_OK + "+")) {
					// More to go
					offset += size;
					svc.earlierChunks += size;
					// Trace with a 100-byte buffer: len starts at -100. An o+ reply of size 40
					// fills bytes 0 to 39 and sets earlierChunks to 40 and len to -60. An o reply
					// of size 20 then fills bytes 40 to 59 and sets len to 0. That o line is
					// returned, and the caller reports 40 + 20 = 60.
					len = -(len - size);
				} else {
					len = 0; // stop
				}
			}

			// The string returned is the last reply only, so its size field covers just the final
			// chunk; earlierChunks holds the bytes of the chunks before it.
			if (len >= 0 || !res.equalsIgnoreCase(REPLY_OK + "+")) {
				// Waits for another reply only while len is still negative and the last reply was
				// o+.
				return r;
			}
		}
	}

	/**
	 * Dispose of this instance and close its resources.
	 */
	public void dispose() {
		// send a graceful shutdown message to the target, ignore any
		// errors,
		// then close the binary socket
		try {
			// The quit command is sent without reading a reply, and an IOException from it is
			// dropped so the base connection is disposed in every case.
			sendCommand(CMD_QUIT);
		} catch (IOException e) {
			// ignore errors
		} finally {
			super.dispose();
		}
	}


	/**
	 * Sends both counts as quoted decimal numbers, e.g. 4 and 8 give a:"4":"8". Like every setter
	 * below, it throws an IOException with the reply's second field unless the first field is o.
	 */
	public void startDeamon(int numKernelBuffers, int numTraceBuffers) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();
		commandBuffer.append(CMD_START_DEAMON +":"+"\""+ numKernelBuffers +"\"" +":"+"\""+ numTraceBuffers+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}	
	
	/**
	 * The int overload sends the mode number; the boolean overload further down uses its own
	 * letter with true or false.
	 */
	public void setAllClass(int mode) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();
		commandBuffer.append(CMD_SET_ALL_CLASS_MODE +":"+"\""+ mode+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is mode, then classId, e.g. c:"1":"7".
	 */
	public void setClass(int mode, int classId) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_CLASS_MODE +":"+"\""+ mode +"\"" +":"+"\""+ classId+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is mode, classId, then eventId.
	 */
	public void setEvent(int mode, int classId, int eventId) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_EVENT_MODE +":"+"\""+ mode +"\"" +":"+"\""+ classId +"\"" +":"+"\""+ eventId+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Java writes a boolean as true or false, so this sends e:"true" or e:"false".
	 */
	public void setAllClass(boolean state) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_ALL_CLASS_STATE +":"+"\""+ state+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is state, then classId, with state written as true or false.
	 */
	public void setClass(boolean state, int classId) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_CLASS_STATE +":"+"\""+ state +"\"" +":"+"\""+ classId+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is state, classId, then eventId.
	 */
	public void setEvent(boolean state, int classId, int eventId) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_EVENT_STATE +":"+"\""+ state +"\"" +":"+"\""+ classId +"\""+ ":"+"\""+ eventId+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * pname is inserted as-is between quotes; by string concatenation a null pname is written as
	 * null.
	 */
	public void setProcessClass(boolean state, int classId, String pname) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_PROCESS_CLASS +":"+"\""+ state +"\"" +":"+"\""+ classId +"\""+ ":"+"\""+ pname+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is state, classId, pname, then threadNo.
	 */
	public void setThreadClass(boolean state,int classId, String pname, int threadNo) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_THREAD_CLASS +":"+"\""+ state +"\"" +":"+"\""+ classId +"\""+ ":"+"\""+ pname+"\""+ ":"+"\""+ threadNo+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is state, classId, eventId, then pname, so the name comes last
	 * here, unlike setProcessClass.
	 */
	public void setProcessEvent(boolean state, int classId, int eventId,String pname) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_PROCESS_EVENT +":"+"\""+ state +"\"" +":"+"\""+ classId +"\""+ ":"+"\""+ eventId +"\""+ ":"+"\""+ pname+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Argument order on the wire is state, classId, eventId, pname, then threadNo.
	 */
	public void setThreadEvent(boolean state, int classId, int eventId,String pname,int threadNo) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_SET_THREAD_EVENT +":"+"\""+ state +"\"" +":"+"\""+ classId +"\""+ ":"+"\""+ eventId +"\""+ ":"+"\""+ pname + "\""+ ":"+"\""+ threadNo+"\"");
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}
	/**
	 * Sends the bare command letter with no arguments.
	 */
	public void startStreaming() throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_START_STREAMING);
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Delegates with zero iterations and zero seconds and milliseconds.
	 */
	public void startLogging_621(String filename) throws IOException{
		startLogging_621(0, 0, 0, filename);
	}
	
	public void startLogging_621(int numberOfIteration, String filename) throws IOException{
		startLogging_621(numberOfIteration, 0, 0,  filename);
	}
	
	public void startLogging_621(int sec, int msec, String filename) throws IOException{
		startLogging_621(0, sec, msec, filename);
	}
	
	/**
	 * A null filename drops the fourth argument, e.g. (2, 1, 500, null) sends l:"2":"1":"500"
	 * instead of four quoted fields.
	 */
	public void startLogging_621(int numberOfIteration, int sec, int msec,  String filename) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();
		if (filename != null)
			commandBuffer.append(CMD_OLD_START_LOGGING +":"+"\""+ numberOfIteration +"\"" +":"+"\""+ sec +"\""+ ":"+"\""+ msec +"\"" +":"+"\""+ filename +"\"");
		else 
			commandBuffer.append(CMD_OLD_START_LOGGING +":"+"\""+ numberOfIteration +"\"" +":"+"\""+ sec +"\""+ ":"+"\""+ msec +"\"");
		
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
	}

	/**
	 * Sends eight quoted arguments in order: type, iterations, seconds, milliseconds, log flag,
	 * log name, info flag, info name. String.valueOf writes booleans as true or false and a null
	 * name as the text null.
	 */
	public void startLogging(int loggingType, int numberOfIteration, int sec, int msec,boolean logFileEnable, String logFilename, boolean infoFileEnable, String infoFilename) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();
		commandBuffer.append(new StringBuffer(CMD_START_LOGGING+":\""));
		commandBuffer.append(new StringBuffer(String.valueOf(loggingType)+"\":\"")); 
		commandBuffer.append(new StringBuffer(String.valueOf(numberOfIteration)+"\":\"")); // iterations
		commandBuffer.append(new StringBuffer(String.valueOf(sec)+"\":\"")); // seconds
		commandBuffer.append(new StringBuffer(String.valueOf(msec)+"\":\"")); // milliseconds
		commandBuffer.append(new StringBuffer(String.valueOf(logFileEnable)+"\":\"")); 
		commandBuffer.append(new StringBuffer(String.valueOf(logFilename)+"\":\"")); 
		commandBuffer.append(new StringBuffer(String.valueOf(infoFileEnable)+"\":\"")); 
		commandBuffer.append(new StringBuffer(String.valueOf(infoFilename)+"\"")); 
		
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
		
	}
	
	/**
	 * Offers the whole buffer, e.g. a 256-byte buffer sends v:"256". The header bytes are then
	 * read into buffer from index 0, and the total stored is returned: bytes from earlier o+
	 * chunks plus the final reply's size field.
	 */
	public int getHeader(byte[] buffer) throws IOException{
		StringBuffer commandBuffer = new StringBuffer();
		
		commandBuffer.append(CMD_GET_HEADER +":" +"\""   + buffer.length   +"\"");
		String replyString = command(this, commandBuffer.toString(), buffer, 0, -buffer.length);
		tokenize tk = new tokenize(replyString);
		String res;
		// An empty reply leaves res null; the NullPointerException that follows is reported as an
		// IOException.
		try {
			res =  tk.nextField();
			if(!res.equalsIgnoreCase(REPLY_OK))
				throw new IOException("getEvents Error : " + tk.nextField());
			int size = ParseHex.Int(tk.nextField());
			return earlierChunks + size;
		} catch (NullPointerException ex) {
			throw new IOException("getEvents failed");
		}	
		
	}
	
	public int getEvents(byte[] buffer) throws IOException{
	
		StringBuffer commandBuffer = new StringBuffer();		
		// Sends buffer.length / 3 by integer division and buffer.length, e.g. a 3000-byte buffer
		// gives m:"1000":"3000". The data then arrives in chunks as in getHeader.
		commandBuffer.append( CMD_GET_EVENTS +":\"" + buffer.length/3 + "\":\"" + buffer.length + "\"");

		
		String replyString = command(this, commandBuffer.toString(), buffer, 0, -buffer.length);
		tokenize tk = new tokenize(replyString);
		String res;
		try {
			res =  tk.nextField();
			if(!res.equalsIgnoreCase(REPLY_OK))
				throw new IOException("getEvents Error : " + tk.nextField());
			int size = ParseHex.Int(tk.nextField());
			// Total bytes now in buffer from index 0: all earlier o+ chunks plus the size of the
			// final o chunk.
			return earlierChunks + size;
		} catch (NullPointerException ex) {
			throw new IOException("getEvents failed");
		}	
		
		
	}

	/**
	 * Returns the reply's second field as parsed by ParseHex.Int, after the same o check as the
	 * setters.
	 */
	public int stopLogging() throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_STOP_LOGGING);
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
		
		return ParseHex.Int(tk.nextField());
	}

	/**
	 * Like stopLogging, returns the second reply field parsed by ParseHex.Int.
	 */
	public int stopDeamon() throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_STOP_DEAMON);
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
		
		return ParseHex.Int(tk.nextField());
	}
	
	/**
	 * Returns the second reply field parsed by ParseHex.Int.
	 */
	public int getStatus() throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_GET_STATUS);
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
		
		return ParseHex.Int(tk.nextField());
	}

	/**
	 * Returns the second reply field parsed by ParseHex.Int.
	 */
	public int getQconnVersion() throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_GET_QCONN_VERSION);
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
		
		return ParseHex.Int(tk.nextField());
	}

	/**
	 * Returns the second reply field as raw text, or null when the reply has only the o field.
	 */
	public String getKernelVersion() throws IOException{
		StringBuffer commandBuffer = new StringBuffer();		
		commandBuffer.append(CMD_GET_KERNEL_VERSION);
		
		String replyString = command(this, commandBuffer.toString());
		tokenize tk = new tokenize(replyString);
		String res = tk.nextField();
		if (!res.equalsIgnoreCase(REPLY_OK))
			throw new IOException("Error : " + tk.nextField());
		
		return tk.nextField();
	}
}
