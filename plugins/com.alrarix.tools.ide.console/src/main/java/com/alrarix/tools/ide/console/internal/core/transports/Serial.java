/*
 * Opens a javax.comm serial port by device name and hands its streams to the base transport, whose
 * reader and writer threads then carry the traffic. Line settings are stored in the base class.
 * Every setter stores its value and then reapplies the whole set to the open port. dispose stops
 * the threads and closes the streams before it closes the port.
 */
package com.alrarix.tools.ide.console.internal.core.transports;

import com.alrarix.tools.ide.console.core.ITerminalTransport;

import java.io.IOException;
import java.security.InvalidParameterException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * A transport type for serial.
 */
public class Serial extends BaseTransport {

	private SerialPort serial;

	/**
	 * Base constructor.
	 *
	 * @param device the serial port device
	 * @throws IOException
	 */
	public Serial(String device) throws IOException {

		// A null or empty device fails with the unchecked InvalidParameterException rather than
		// IOException.
		if (device == null || device.equals("")){
			throw new InvalidParameterException("Device Not Specified.");
		} else {
			try {

				CommPortIdentifier port = CommPortIdentifier.getPortIdentifier(device);
				if (port.isCurrentlyOwned())
					throw new IOException(device + " is alreay in use.");
				// The port is opened with a zero timeout, with the device name passed as the owner
				// name.
				serial = (SerialPort)port.open(device, 0);

			} catch (PortInUseException e){
				throw new IOException(device + " already in use.");
			} catch (NoSuchPortException e) {
				throw new IOException(device + " does not exist.");
			} catch (Exception e){
				throw new IOException(device + " cannot be accessed.");
			}
		}

		// This needs the opened port; during construction it applies the base defaults of 9600
		// baud, 8 data bits, 1 stop bit, no parity and no flow control.
		configurePort();
		setName(device);
		setInputStream(serial.getInputStream());
		setOutputStream(serial.getOutputStream());
		startThreads();

	}

	public void dispose(){
		super.dispose();
		if (serial != null){
			serial.close();
			serial = null;
		}
	}

	/**
	 * A setting the port rejects is swallowed here, so the setters never throw.
	 */
	protected void configurePort(){
		try {

			serial.setSerialPortParams(
									   getSpeed(),
									   getDataSize(),
									   getStopBits(),
									   getParity());

			int control = getFlowControl();
			if (control == ITerminalTransport.FLOWCONTROL_HARDWARE)
				serial.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
			else if (control == ITerminalTransport.FLOWCONTROL_SOFTWARE)
				serial.setFlowControlMode(SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT);
			else
				serial.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

		} catch (UnsupportedCommOperationException e) { }
	}

	public void setDataSize(int dataSize){
		super.setDataSize(dataSize);
		configurePort();
	}

	public void setFlowControl(int control){
		super.setFlowControl(control);
		configurePort();
	}

	public void setParity(int parity){
		super.setParity(parity);
		configurePort();
	}

	public void setSpeed(int speed){
		super.setSpeed(speed);
		configurePort();
	}

	public void setStopBits(int bits){
		super.setStopBits(bits);
		configurePort();
	}
}
