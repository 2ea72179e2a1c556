package com.alrarix.tools.ide.console.core;

import java.io.IOException;

/**
 * The transport for terminal I/O.
 */
public interface ITerminalTransport {

	/** Used by setParity/getParity **/
	public static final int PARITY_ODD = 1;
	/**
	 * Serial passes the parity value unchanged to the javax.comm setSerialPortParams call, so
	 * these numbers must keep matching the javax.comm SerialPort parity constants. Renumbering
	 * them would silently select a different parity. BaseTransport starts with PARITY_NONE, 8 data
	 * bits, 1 stop bit and 9600 baud.
	 */
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;

	/** Used by setFlowControl/getFlowControl **/
	public static final int FLOWCONTROL_NONE = 0;
	/**
	 * Unlike parity, these values are translated. Serial maps HARDWARE to RTS/CTS and SOFTWARE to
	 * XON/XOFF, both in and out. Any other value, unknown ones included, becomes no flow control.
	 * BaseTransport only stores the setting, so Telnet ignores it.
	 */
	public static final int FLOWCONTROL_HARDWARE = 1;
	public static final int FLOWCONTROL_SOFTWARE = 2;

	/**
	 * Dispose of this transport, freeing up all resources.
	 *
	 */
	public void dispose();

	/**
	 * Return the name of the transport.
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Add a listener for incoming data.
	 *
	 * @param listener the listener
	 */
	public boolean addListener(ITerminalTransportListener listener);

	/**
	 * Remove a listener for incoming data.
	 *
	 * @param listener the listener
	 */
	public boolean removeListener(ITerminalTransportListener listener);

	/**
	 * Returns the number of bytes available for reading.
	 * @return number of bytes, or -1 on failure
	 * @throws IOException if the socket connection fails
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException;

	/**
	 * Writes one byte of data.
	 * @param value data to write
	 * @throws IOException if the socket connection fails
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int value) throws IOException;

	/**
	 * Writes a block of data.
	 * @param data bytes to write
	 * @throws IOException if the socket connection fails
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] data) throws IOException;

	/**
	 * Writes data from a block, starting at a particular index,
	 * for a particular number of bytes.
	 * @param data data to send
	 * @param index starting index of data to send
	 * @param count number of bytes to send
	 * @throws IOException if the socket connection fails
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] data, int index, int count) throws IOException;

	/**
	 * Forces the data to be send.
	 * @throws IOException if the socket connection fails
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException;

	/**
	 * Set the speed of the transport.
	 *
	 * @param speed
	 */
	public void setSpeed(int speed);

	/**
	 * Return the speed of the baud rate.
	 *
	 * @return the speed
	 */
	public int getSpeed();

	/**
	 * Set the size of the data block.
	 * @param size number of bits in each data block
	 */
	public void setDataSize(int size);

	/**
	 * Return the size of the data block.
	 * @return the data size in bits
	 */
	public int getDataSize();

	/**
	 * Set the parity
	 * @param parity the parity
	 */
	public void setParity(int parity);

	/**
	 * Return the parity.
	 * @return the parity
	 */
	public int getParity();

	/**
	 * Sets the number of stop bits.
	 * @param bits number of stop bits
	 */
	public void setStopBits(int bits);

	/**
	 * Returns the number of stop bits.
	 * @return number of stop bits
	 */
	public int getStopBits();

	/**
	 * Sets flow control.
	 * @param control flow control
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#FLOWCONTROL_HARDWARE
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#FLOWCONTROL_NONE
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#FLOWCONTROL_SOFTWARE
	 */
	public void setFlowControl(int control);

	/**
	 * Returns flow control.
	 * @return the flow control
	 */
	public int getFlowControl();

}
