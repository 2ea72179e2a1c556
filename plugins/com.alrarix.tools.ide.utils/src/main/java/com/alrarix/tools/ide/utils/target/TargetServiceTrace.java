/*
 * Talks to the target's "trace" service through TargetBinary. Each public method builds a
 * one-letter command with colon-quoted arguments and sends it through the shared synchronized
 * command method; for example, setClass(1, 3) sends c:"1":"3". The reply is then read with
 * tokenize, and any first field other than o raises IOException with the second field as its
 * message. getHeader and getEvents pass a negative length, so command reads binary chunks into the
 * caller's buffer and counts the bytes of earlier o+ chunks in earlierChunks. dispose sends the
 * quit command before the base disposal.
 */
package com.alrarix.tools.ide.utils.target;

import com.alrarix.tools.utils.ParseHex;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * TargetServiceTrace class will handle all the target serice related to trace
 */
public class TargetServiceTrace extends TargetBinary {


  /**
   * Splits a reply string into fields. A field ends at whichever of comma or colon comes first,
   * or, when it starts with a double quote, at the next quote. A comma also ends the current
   * record. Example: "o:10" yields "o", then "10", then null.
   */
  private static final class tokenize {


    /**
     * Text not yet consumed; nextField moves it past each field and its separator.
     */
    private String s;


    /**
     * Set once the current record has no more fields, after a comma or at the end of the text;
     * nextField then returns null until nextRecord clears it.
     */
    private boolean lastField;


    /**
     * Set once the whole text is used up, so nextRecord returns null.
     */
    private boolean lastRecord;


    tokenize(String s) {
      this.s = s;
    }


    public final String nextField() {
      // On empty text, the first call marks both the record and the input as finished.
      if (lastField || s.length() == 0) {
        if (!lastField) {
          lastRecord = lastField = true;
        }
        return null;
      }
      String n;
      n = s;
      int recend, switchvalue;
      // The opening quote is dropped and the field runs to the closing quote; switchvalue 2 skips
      // that quote and one separator, so for "abc":"d" the field is abc and s becomes "d".
      if (s.charAt(0) == '"') {
        n = n.substring(1);
        recend = n.indexOf(END_TOKEN);
        switchvalue = 2;
      }
      else {
        recend = n.indexOf(",");
        switchvalue = 1;
        int i = n.indexOf(":");
        // A colon ends the field when it comes before the first comma or there is no comma;
        // "a:b,c" gives "a" first.
        if ((i != -1) && ((recend == -1) || (recend >= i))) {
          recend = i;
        }
      }

      // With no separator left, the rest of the text is the last field of the last record.
      if (recend == -1) {
        lastRecord = lastField = true;
        recend = n.length();
      }
      else {
        if (n.charAt(recend) == ',') {
          lastField = true;
        }
        // When nothing follows the separator, the input is marked finished and s keeps its old
        // value.
        if ((recend + switchvalue) <= n.length()) {
          s = n.substring(recend + switchvalue);
        }
        else {
          lastRecord = true;
        }
      }
      return n.substring(0, recend);
    }


    /**
     * Skips any fields left in the current record and returns the text from the next record
     * onward, or null once the input is used up. Example: for "a,b", after nextField returned "a",
     * nextRecord returns "b".
     */
    public final String nextRecord() {
      while (!lastField) {
        nextField();
      }
      if (lastRecord) {
        return null;
      }
      lastField = false;
      return s;
    }
  }

  public static final int SEEK_SET = 0;


  public static final int SEEK_CUR = 1;


  public static final int SEEK_END = 2;


  private static final String TRACE_SERVICE_NAME = "trace";


  // Trace service commands
  private static final String CMD_START_DEAMON = "a";


  private static final String CMD_SET_ALL_CLASS_MODE = "b";


  private static final String CMD_SET_CLASS_MODE = "c";


  private static final String CMD_SET_EVENT_MODE = "d";


  private static final String CMD_SET_ALL_CLASS_STATE = "e";


  private static final String CMD_SET_CLASS_STATE = "f";


  private static final String CMD_SET_EVENT_STATE = "g";


  private static final String CMD_SET_PROCESS_CLASS = "h";


  private static final String CMD_SET_THREAD_CLASS = "i";


  private static final String CMD_SET_PROCESS_EVENT = "j";


  private static final String CMD_SET_THREAD_EVENT = "k";


  private static final String CMD_START_LOGGING = "s";


  private static final String CMD_GET_EVENTS = "m";


  private static final String CMD_STOP_LOGGING = "n";


  private static final String CMD_STOP_DEAMON = "o";


  private static final String CMD_QUIT = "p";


  private static final String CMD_GET_STATUS = "q";


  private static final String CMD_START_STREAMING = "r";


  private static final String CMD_GET_QCONN_VERSION = "t";


  private static final String CMD_GET_KERNEL_VERSION = "u";


  private static final String CMD_GET_HEADER = "v";


  private static final String CMD_OLD_START_LOGGING = "l";


  // Responses
  private static final String REPLY_OK = "o";


  /**
   * Arguments are framed as letter:"arg1":"arg2". START_TOKEN opens the first argument, MID_TOKEN
   * sits between arguments and END_TOKEN closes the last; tokenize reads replies in the same form.
   */
  public static final String START_TOKEN = ":\"";


  public static final String MID_TOKEN = "\":\"";


  public static final String END_TOKEN = "\"";


  // Trace Thread Status
  public static final int TRACE_THREAD_NOT_PRESENT = 0;


  public static final int TRACE_THREAD_STARTING = 5;


  public static final int TRACE_THREAD_INIT = 1;


  public static final int TRACE_THREAD_READY = 2;


  public static final int TRACE_THREAD_RUNNING = 3;


  public static final int TRACE_THREAD_EXITING = 4;


  public static final int TRACE_THREAD_ERROR = 6;


  public static final String FILE_TMPDIR = "TMPDIR";


  /**
   * Bytes read into the buffer from o+ chunks during the last command.
   */
  private int earlierChunks;


  public TargetServiceTrace(IQConnDescriptor qcd) throws IOException {
    super(qcd, TRACE_SERVICE_NAME);
  }


  public TargetServiceTrace(QConnSocket qcs) throws IOException {
    super(qcs, TRACE_SERVICE_NAME);
  }


  /**
   * Sends a bare command and returns the first reply: with len 0 the loop below runs once.
   */
  private static final String command(TargetServiceTrace fs, String cmd) throws IOException {
    return command(fs, cmd, null, 0, 0);
  }


  /**
   * The sign of len selects the mode. Positive sends len bytes of b from off along with the
   * command. Zero sends the command alone and returns one reply. Negative sends it alone and then
   * fills up to -len bytes of b from off with the data chunks of the replies. Returns the last
   * reply read. As a static synchronized method it holds the class lock, so exchanges from all
   * instances run one at a time.
   */
  private static final synchronized String command(TargetServiceTrace fs, String cmd, byte[] b, int off, int len)
                                                                                                                throws IOException {
    String r, c;
    int n;
    if (len <= 0) {
      fs.sendCommand(cmd);
    }
    else {
      fs.sendCommand(cmd, b, off, len);
    }
    // Reset for each call, so getHeader and getEvents see only the chunks of their own request.
    fs.earlierChunks = 0;
    do {
      r = fs.receiveResponse();
      tokenize f = new tokenize(r);
      c = f.nextField();
      // While reading, o carries the final chunk and o+ a chunk with more to follow. An error
      // reply ends the loop; any other reply leaves len negative, so the loop reads another one.
      if ((len < 0) && (c != null)
          && (c.equalsIgnoreCase(REPLY_OK) || c.equalsIgnoreCase(REPLY_OK + "+"))) {
        // Turns len back into the remaining capacity of b for the size check.
        len = -len;
        // The second reply field gives the byte count of the data that follows the reply on the
        // stream.
        n = ParseHex.Int(f.nextField());
        if (n > len) {
          throw new QConnException(fs.qcs, "Illegal size returned for command \""
                                           + cmd
                                           + "\"");
        }
        if (n != 0) {
          // The raw bytes are taken straight from the input stream after the reply; a size of zero
          // reads nothing.
          fs.getInputStream().readFully(b, off, n);
        }
        if (c.equalsIgnoreCase(REPLY_OK + "+")) {
          // Example with a 100-byte b: o+ with size 40 fills b[0, 40) and leaves len at -60. A
          // following o with size 16 fills b[40, 56) and ends the loop, and the returned reply
          // holds only 16, while earlierChunks holds 40.
          off += n;
          fs.earlierChunks += n;
          len = -(len - n);
        }
        else {
          // A plain o is the final chunk, and len 0 ends the loop.
          len = 0;
        }
      }
    } while (len < 0 && !"e".equalsIgnoreCase(c));
    return r;
  }


  /**
   * The quit command is sent without waiting for a reply, and a send failure is ignored so the
   * base disposal always runs.
   */
  public void dispose() {
    try {
      sendCommand(CMD_QUIT);
    }
    catch (IOException e) {
    }
    finally {
      super.dispose();
    }
  }


  /**
   * Starts the deamon in trace process
   */
  public void startDeamon(int numKernelBuffers, int numTraceBuffers) throws IOException {
    // Sends the two buffer counts; startDeamon(4, 8) sends a:"4":"8".
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_START_DEAMON
               + START_TOKEN
               + numKernelBuffers
               + MID_TOKEN
               + numTraceBuffers
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * Sets all class mask to a value
   * 
   * @param mode -
   *            value to set
   */
  public void setAllClass(int mode) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // setAllClass(5) sends b:"5".
    cmd.append(CMD_SET_ALL_CLASS_MODE + START_TOKEN + mode + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * Sets a particular class mask to a value
   * 
   * @param mode -
   *            value to set
   */
  public void setClass(int mode, int classId) throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_SET_CLASS_MODE
               + START_TOKEN
               + mode
               + MID_TOKEN
               + classId
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    // Unlike the other setters, this error message includes the command that was sent.
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Internal Error:"
                            + cmd
                            + " got reply "
                            + f.nextField());
  }


  /**
   * Sets a pticular event mask to a particular value
   * 
   * @param mode -
   *            value to set
   */
  public void setEvent(int mode, int classId, int eventId) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // Sends d:"mode":"classId":"eventId".
    cmd.append(CMD_SET_EVENT_MODE
               + START_TOKEN
               + mode
               + MID_TOKEN
               + classId
               + MID_TOKEN
               + eventId
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * set state for all classes
   */
  public void setAllClass(boolean state) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // The boolean is written as its text, so setAllClass(true) sends e:"true".
    cmd.append(CMD_SET_ALL_CLASS_STATE + START_TOKEN + state + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * set state for a particular class
   */
  public void setClass(boolean state, int classId) throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_SET_CLASS_STATE
               + START_TOKEN
               + state
               + MID_TOKEN
               + classId
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * set state for a particular event
   */
  public void setEvent(boolean state, int classId, int eventId) throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_SET_EVENT_STATE
               + START_TOKEN
               + state
               + MID_TOKEN
               + classId
               + MID_TOKEN
               + eventId
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * 
   * set state for a class for a particular process
   * 
   * @param pname -
   *            process name
   */
  public void setProcessClass(boolean state, int classId, String pname) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // setProcessClass(false, 2, "io") sends h:"false":"2":"io".
    cmd.append(CMD_SET_PROCESS_CLASS
               + START_TOKEN
               + state
               + MID_TOKEN
               + classId
               + MID_TOKEN
               + pname
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * sets state for a particular thread
   */
  public void setThreadClass(boolean state, int classId, String pname, int threadNo) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // Adds the thread number after the process name: i:"state":"classId":"pname":"threadNo".
    cmd.append(CMD_SET_THREAD_CLASS
               + START_TOKEN
               + state
               + MID_TOKEN
               + classId
               + MID_TOKEN
               + pname
               + MID_TOKEN
               + threadNo
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * set state for an event in a particular process
   */
  public void setProcessEvent(boolean state, int classId, int eventId, String pname) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // The event id comes before the process name: j:"state":"classId":"eventId":"pname".
    cmd.append(CMD_SET_PROCESS_EVENT
               + START_TOKEN
               + state
               + MID_TOKEN
               + classId
               + MID_TOKEN
               + eventId
               + MID_TOKEN
               + pname
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * set state for an event in a particular thread
   */
  public void setThreadEvent(boolean state, int classId, int eventId, String pname, int threadNo) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // Same order as setProcessEvent under k, with the thread number as the last argument.
    cmd.append(CMD_SET_THREAD_EVENT
               + START_TOKEN
               + state
               + MID_TOKEN
               + classId
               + MID_TOKEN
               + eventId
               + MID_TOKEN
               + pname
               + MID_TOKEN
               + threadNo
               + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * To start streaming of events
   */
  public void startStreaming() throws IOException {
    StringBuffer cmd = new StringBuffer();
    // Bare r with no arguments.
    cmd.append(CMD_START_STREAMING);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  // 621 API's:-

  /**
   * To start logging
   */
  public void startLogging_621(String filename) throws IOException {
    // Values not given are sent as 0.
    startLogging_621(0, 0, 0, filename);
  }


  public void startLogging_621(int sec, int msec, String filename) throws IOException {
    startLogging_621(0, sec, msec, filename);
  }


  public void startLogging_621(int numberOfIteration, String filename) throws IOException {
    startLogging_621(numberOfIteration, 0, 0, filename);
  }


  public void startLogging_621(int numberOfIteration, int sec, int msec, String filename)
                                                                                         throws IOException {
    StringBuffer cmd = new StringBuffer();
    // A null filename drops the last argument: startLogging_621(2, "f") sends l:"2":"0":"0":"f",
    // while startLogging_621(2, null) sends l:"2":"0":"0".
    if (filename != null) {
      cmd.append(CMD_OLD_START_LOGGING
                 + START_TOKEN
                 + numberOfIteration
                 + MID_TOKEN
                 + sec
                 + MID_TOKEN
                 + msec
                 + MID_TOKEN
                 + filename
                 + END_TOKEN);
    }
    else {
      cmd.append(CMD_OLD_START_LOGGING
                 + START_TOKEN
                 + numberOfIteration
                 + MID_TOKEN
                 + sec
                 + MID_TOKEN
                 + msec
                 + END_TOKEN);
    }
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  public void startLogging(int loggingType,
                           int numberOfIteration,
                           int sec,
                           int msec,
                           boolean logFileEnable,
                           String logFilename,
                           boolean infoFileEnable,
                           String infoFilename) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // Sends eight arguments in this order. Booleans become true or false, and a null logFilename
    // or infoFilename becomes the text null through string concatenation.
    cmd.append(CMD_START_LOGGING + START_TOKEN);
    cmd.append(loggingType + MID_TOKEN);
    cmd.append(numberOfIteration + MID_TOKEN);
    cmd.append(sec + MID_TOKEN);
    cmd.append(msec + MID_TOKEN);
    cmd.append(logFileEnable + MID_TOKEN);
    cmd.append(logFilename + MID_TOKEN);
    cmd.append(infoFileEnable + MID_TOKEN);
    cmd.append(infoFilename + END_TOKEN);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
  }


  /**
   * To get event header into the buffer
   * 
   * returns the size given in the reply plus the bytes of earlier chunks
   * 
   * @throws IOException
   */
  public int getHeader(byte b[]) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // Sends v:"size" with the buffer length as the size.
    cmd.append(CMD_GET_HEADER
               + START_TOKEN
               + b.length
               + END_TOKEN);
    // A negative length makes command read data chunks into b. For an empty b the length is 0, so
    // one reply and no data are read.
    String r = command(this, cmd.toString(), b, 0, -b.length);
    tokenize f = new tokenize(r);
    try {
      // A reply with no first field makes nextField return null, so equalsIgnoreCase throws
      // NullPointerException, which the catch turns into IOException.
      if (!f.nextField().equalsIgnoreCase(REPLY_OK)) {
        throw new IOException("getEvents Error : "
                              + f.nextField());
      }
      // This is the size from the last reply. Bytes from earlier o+ chunks are in b and are
      // added here.
      int n = ParseHex.Int(f.nextField());
      return earlierChunks + n;
    }
    catch (NullPointerException e) {
      throw (new IOException("getEvents failed"));
    }
  }


  /**
   * get Trace Events into the buffer
   * 
   * returns the size given in the reply plus the bytes of earlier chunks
   * 
   * @throws IOException
   */
  public int getEvents(byte b[]) throws IOException {
    StringBuffer cmd = new StringBuffer();
    // The first argument is always 16 and the second is the buffer length.
    cmd.append(CMD_GET_EVENTS
               + START_TOKEN
               + 16
               + MID_TOKEN
               + b.length
               + END_TOKEN);
    // Same reading rules as getHeader: an empty b reads no data, and the returned size covers all
    // chunks.
    String r = command(this, cmd.toString(), b, 0, -b.length);
    tokenize f = new tokenize(r);
    try {
      if (!f.nextField().equalsIgnoreCase(REPLY_OK)) {
        throw new IOException("getEvents Error : "
                              + f.nextField());
      }
      int n = ParseHex.Int(f.nextField());
      // With chunks of 40 and then 16 bytes, this returns 56.
      return earlierChunks + n;
    }
    catch (NullPointerException e) {
      throw (new IOException("getEvents failed"));
    }
  }


  /**
   * To stop logging
   */
  public int stopLogging() throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_STOP_LOGGING);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
    // Returns the second reply field parsed with ParseHex.Int.
    return ParseHex.Int(f.nextField());
  }


  /**
   * To stop deamon
   */
  public int stopDeamon() throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_STOP_DEAMON);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
    return ParseHex.Int(f.nextField());
  }


  /**
   * To get Logging status
   */
  public int getStatus() throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_GET_STATUS);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
    // The status is read from the second field the same way.
    return ParseHex.Int(f.nextField());
  }


  /**
   * To get QConn Version
   * 
   * @return qConnVersion
   */
  public int getQconnVersion() throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_GET_QCONN_VERSION);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
    return ParseHex.Int(f.nextField());
  }


  /**
   * To get kernal Version
   * 
   * @return kernalVersion
   */
  public String getKernelVersion() throws IOException {
    StringBuffer cmd = new StringBuffer();
    cmd.append(CMD_GET_KERNEL_VERSION);
    tokenize f = new tokenize(command(this, cmd.toString()));
    if (!f.nextField().equalsIgnoreCase(REPLY_OK))
      throw new IOException("Error : "
                            + f.nextField());
    // Returns the second field as text, or null when the reply holds only the o field.
    return f.nextField();
  }
}
