package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.ITftpConstants;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * TFTP packet parser
 *
 */
public class TftpPacket {

    /**
     * The TFTP Opcode for this packet.
     */
    int opcode = 5; // default: error

    /**
     * The TFTP error code (if present)
     */
    int errorCode = 0; // 0 is undefined

    /**
     * The TFTP data block number (if present)
     */
    int blockNumber = 0; // starts at 0

    /**
     * The TFTP filename (if present)
     */
    String filename = ""; //$NON-NLS-1$

    /**
     * The TFTP error message (if present)
     */
    String errorMsg = "Not a TFTP Packet."; //$NON-NLS-1$

    /**
     * The TFTP file transfer mode (if present)
     */
    String mode = "octet";//$NON-NLS-1$

    /**
     * The TFTP file transfer options (if present)
     */
    Map options = new HashMap();

    /**
     * The payload for this packet (if present)
     */
    byte[] payload = new byte[0];

    /**
     * The remote system the packet was received from
     */
    InetSocketAddress remoteAddress;

    /**
     * Constructor that parses out the portions of the packet.
     * 
     * @param pkt
     */
    public TftpPacket(DatagramPacket pkt) throws IllegalArgumentException {
        // getData() returns the whole receive buffer, which can be longer than the datagram;
        // length bounds the parsing.
        byte[] data = pkt.getData();
        remoteAddress = (InetSocketAddress) pkt.getSocketAddress();

        int length = pkt.getLength();
        // The minimum is checked against both the buffer size and the received length.
        if (data == null || data.length < 4 || length < 4) {
            throw new IllegalArgumentException("Not a TFTP Packet."); //$NON-NLS-1$
        }
        try {
            // Only the second byte is read as the opcode; the first byte is not checked.
            opcode = data[1];
            // Any other opcode is kept as read and leaves every other field at its default.
            switch (opcode) {
                case 1: // read request
                case 2: // write request
                    parseRequestPacket(data, length);
                    break;
                case 3: // data
                    parseDataPacket(data, length);
                    break;
                case 4: // ack
                    parseAckPacket(data);
                    break;
                case 5: // error
                    parseErrorPacket(data, length);
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Any read past the end of the buffer while parsing is reported as a malformed packet.
            throw new IllegalArgumentException("Not a TFTP Packet."); //$NON-NLS-1$
        }
    }

    /*
     * Parses a null terminated string from the data array, starting at offset. The length is provided in order
     * to bounds check the packet.
     */
    private String extractString(byte[] data, int offset, int length) {
        StringBuffer buffer = new StringBuffer();

        // Null terminated string
        while (offset < length && data[offset] != 0) {
            // Each byte is masked to 0..255 before the cast, so a byte of 0x80 or more becomes
            // U+0080 to U+00FF, e.g. 0xE9 becomes U+00E9.
            buffer.append((char) (data[offset++] & 0xff));
        }
        // Stops at the first NUL or at length; a string with no terminator runs to the end of the
        // datagram.
        return buffer.toString();
    }

    /*
     * Extracts Read/Write Request information (filename and Options)
     */
    private void parseRequestPacket(byte[] data, int length) {
        // Offset 2 skips the two opcode bytes.
        int i = 2; // xx 01 [filename], [mode], options...xx
        filename = extractString(data, i, length);

        // skip on end of filename
        i += filename.length() + 1;
        // The name's bytes are read as the platform names its files, so that the name finds the
        // file, e.g. the UTF-8 bytes 0xC3 0xA9 become U+00E9.
        filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset());

        mode = extractString(data, i, length);

        // skip on end of mode
        i += mode.length() + 1;

        // Process the Options, if any.
        try {
            // Name/value pairs are read until length. Each pass advances at least 2 bytes, so
            // empty strings from padding still end the loop. A repeated name keeps its last value.
            while (i < length) {
                // Extract the option name
                String opt = extractString(data, i, length);

                // skip on end of this option
                i += opt.length() + 1;

                // extract the value of this option
                String value = extractString(data, i, length);

                // skip on end of this value
                i += value.length() + 1;

                List tftpSupportOptions = Arrays.asList(ITftpConstants.SUPPORTED_OPTIONS);
                // contains uses equals, so a name must match SUPPORTED_OPTIONS exactly, including
                // case; other names are logged and dropped.
                if (tftpSupportOptions.contains(opt)) {
                    options.put(opt, value);
                } else {
                    TftpPlugin.log(new Status(IStatus.INFO, TftpPlugin.getUniqueIdentifier(), IStatus.OK,
                            "Unsupported Option: " + opt + ":" + value, null)); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {

            // do not throw error as request is readable
        }
    }

    /*
     * Extracts the ack packet components (block)
     */
    private void parseAckPacket(byte[] data) {
        // xx 04 [blockhigh] [blocklow]
        blockNumber = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    /*
     * Extracts the data packet components (block and data)
     */
    private void parseDataPacket(byte[] data, int length) {
        // xx 03 [blockhigh] [blocklow] data....xx
        blockNumber = ((data[2] & 0xff) << 8) | (data[3] & 0xff);

        // Bounded by both the datagram length and the buffer, and never negative, e.g. a 516-byte
        // datagram yields 512 payload bytes and a 4-byte one yields none.
        int payloadLength = Math.max(0, Math.min(length, data.length) - 4);
        payload = new byte[payloadLength];
        System.arraycopy(data, 4, payload, 0, payloadLength);
    }

    /*
     * Extracts the error components (code and message)
     */
    private void parseErrorPacket(byte[] data, int length) {
        // xx 05 [code] [error message]xx
        errorCode = (data[2] << 8) | data[3];
        int i = 4;
        // The message starts right after the 2-byte opcode and the 2-byte error code.
        errorMsg = extractString(data, i, length);
    }

    ////////////////////////////////////
    // ACCESSORS
    ////////////////////////////////////

    /**
     * @return Returns the filename.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return Returns the mode.
     */
    public String getMode() {
        return mode;
    }

    /**
     * @return Returns the opcode of this packet.
     */
    public int getOpcode() {
        return opcode;
    }

    /**
     * @return Returns the errorCode (0 if not an error packet).
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return Returns the errorMsg.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @return Returns the options.
     */
    public Map getOptions() {
        // Returns the map itself, so callers that change it change this packet; ReadRequestHandler
        // works on a copy.
        return options;
    }

    /**
     * @return Returns the payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return Returns the remoteAddress.
     */
    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
