/*
 * Offers an xmodem entry with a name and description, but its setters ignore their arguments and
 * processBlock returns 0 at once, which TerminalProtocolDriver reports as a completed transfer
 * with no data sent.
 */
package com.alrarix.tools.ide.console.internal.core.protocols;

import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.ITerminalTransport;

import java.io.InputStream;

/**
 * This protocol sends data using the xmodem protocol.
 */
public class XModem implements ITerminalProtocol {


	public void setDataStream(InputStream dstream){

	}

	public void setTransport(ITerminalTransport transport){

	}

	public int processBlock(){

		return 0;
	}

	public String getErrorString(){
		return "No Error";
	}

	public void cancel(){ }

	public void cleanUp(){ }

	public String getName(){
		return "xmodem";
	}

	public String getDescription(){
		return "Transfer file using the xmodem protocol.";
	}

}
