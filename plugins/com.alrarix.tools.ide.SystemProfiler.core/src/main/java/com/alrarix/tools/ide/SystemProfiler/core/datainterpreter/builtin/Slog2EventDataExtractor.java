/*
 * Decodes slog2 debug packets carried in trace event data and hands any other event to the parent
 * properties extractor. The constructor sets out eight header fields as ByteOffsetTypedDataResult
 * blocks and exposes four keys: timestamp, sequence, severity and a synthetic message key.
 * getAllKeys and getDataResult both first test the header cookie. getDataResult then reads every
 * header field in order into the shared blocks and answers one key from them, taking the message
 * from the bytes after the header. The blocks keep the last parsed values, so each read must come
 * after its own extraction within the same call.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ByteOffsetTypedDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.ArrayList;

public class Slog2EventDataExtractor extends PropertiesEventDataExtractor {
	
	/**
	 * Only type 0 is told apart in getDataResult; any other packet_type value takes the second
	 * branch.
	 */
	static final int SLOG2_PACKET_TYPE_ASCII = 0;
	static final int SLOG2_PACKET_TYPE_FRMT_ARGS = 1;
	/**
	 * This many bytes are skipped before the message payload, and the same count is subtracted
	 * from the length field to get the message size.
	 */
	static final int SLOG2_PACKET_HEADER_SIZE = 16;
	static final long SLOG2_HEADER_COOKIE = 0xBDCF;

	static final String SLOG_DATA_FORMAT = "%4u1x opcode %4u1x severity %1s0 message";
	static final String SLOG2_DATA_KEY = "slog2data";
	
	/**
	 * These are positions in fSlog2_Packet_Header_Blocks, so they must follow the order of the add
	 * calls in the constructor.
	 */
	static final int INDEX_SYNC_COOKIE = 0;
	static final int INDEX_LENGTH = 1;
	static final int INDEX_TIMESTAMP_DELTA = 2;
	static final int INDEX_SEQUENCE_NUMBER = 3;
	static final int INDEX_SEVERITY_DELTA = 4;
	static final int INDEX_PACKET_TYPE = 5;
	static final int INDEX_TID = 6;
	static final int INDEX_CODE = 7;

	/**
	 * These are positions in allExposedSlog2Keys and must match the order of the array built in
	 * the constructor.
	 */
	static final int KEY_TIMESTAMP = 0;
	static final int KEY_SEQUENCE_NUMBER = 1;
	static final int KEY_SEVERITY = 2;
	static final int KEY_DATA = 3;
	
	static final int KEYS_SIZE = 4;
	String [] allExposedSlog2Keys = null;
	ArrayList<ByteOffsetTypedDataResult> fSlog2_Packet_Header_Blocks; 

	public Slog2EventDataExtractor(EventPropertiesContainer properties,
			int classId, int eventId, ITraceEventProvider eventProvider) {
		super (properties, classId, eventId, eventProvider);
		
		fSlog2_Packet_Header_Blocks = new ArrayList<ByteOffsetTypedDataResult>();
		setFormatString(SLOG_DATA_FORMAT);
		
		// Layout of the 16 byte slog2 packet header
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("sync_cookie", 2, false, 2, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("length", 2, false, 2, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("timestamp", 4, false, 2, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("sequence", 2, false, 1, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("severity", 1, false, 1, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("packet_type", 1, false, 2, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("tid", 2, false, 2, 0));
		fSlog2_Packet_Header_Blocks.add(new ByteOffsetTypedDataResult("code", 2, false, 2, 0));
		
		// The exposed keys reuse the block key names for timestamp, sequence and severity, so
		// getDataResult compares incoming keys against those same strings.
		String[] allKeys = new String[] { 
				fSlog2_Packet_Header_Blocks.get(INDEX_TIMESTAMP_DELTA).getKey(),
				fSlog2_Packet_Header_Blocks.get(INDEX_SEQUENCE_NUMBER).getKey(),
				fSlog2_Packet_Header_Blocks.get(INDEX_SEVERITY_DELTA).getKey(),
				SLOG2_DATA_KEY
		};
		allExposedSlog2Keys = allKeys;
	}
	/**
	 * Returns the slog2 keys if the event is a slog2 event, otherwise the
	 * keys of the parent extractor.
	 */
	@Override
	public String [] getAllKeys(TraceEvent event) {
		String[] allKeys = null;
    	if ( event != null && isSlog2Event(event)) {
    		allKeys = allExposedSlog2Keys;
    	} else {
    		allKeys = super.getAllKeys(event);
    	}
    	return allKeys;
	}

	/**
	 * A slog2 event is a debug event on the trace stream. 
	 * 
	 * @param event
	 * 
	 * @return Returns TRUE if the event data starts with the slog2 header cookie.
	 */
	public boolean isSlog2Event(TraceEvent event) {

		byte[] data = event.getDataArray();
		
		// Only the cookie block is parsed here, at offset 0 of the array, and its value stays
		// stored in that block.
		this.fSlog2_Packet_Header_Blocks.get(INDEX_SYNC_COOKIE).extractData(data, data.length, 0, event.isLittleEndian(), false);		
		boolean slog2Event = ( ((Long) this.fSlog2_Packet_Header_Blocks.get(INDEX_SYNC_COOKIE).getData() ) == SLOG2_HEADER_COOKIE ) ? true : false;
		
		return slog2Event;
	}
	

	@Override
	public IDataResult getDataResult(String key, byte[] data, int zeroOffset, boolean isle) {
	
		int byteOffset = 0;
		for(int i=0; i<fSlog2_Packet_Header_Blocks.size(); i++) {
			// Each extractData result is added to the running offset, so each field starts where
			// the previous one ended, beginning at zeroOffset.
			byteOffset += this.fSlog2_Packet_Header_Blocks.get(i).extractData(data, data.length, zeroOffset + byteOffset, isle, false);
		}
		// Only a matching cookie selects slog2 decoding; otherwise the whole request goes to the
		// parent extractor.
		if (((Long) this.fSlog2_Packet_Header_Blocks.get(INDEX_SYNC_COOKIE).getData()) == SLOG2_HEADER_COOKIE) {
			DataResult dataResult = null;
			// A key that matches none of the four exposed keys leaves dataResult null, and null is
			// returned.
			if ( key.equals(allExposedSlog2Keys[KEY_TIMESTAMP])) {
	
				dataResult = new DataResult(fSlog2_Packet_Header_Blocks.get(INDEX_TIMESTAMP_DELTA).getKey(),
						fSlog2_Packet_Header_Blocks.get(INDEX_TIMESTAMP_DELTA).getType(),
						fSlog2_Packet_Header_Blocks.get(INDEX_TIMESTAMP_DELTA).getData(),
						fSlog2_Packet_Header_Blocks.get(INDEX_TIMESTAMP_DELTA).getFormatHint());
			} else if ( key.equals(allExposedSlog2Keys[KEY_SEQUENCE_NUMBER])) {
	
				dataResult = new DataResult(fSlog2_Packet_Header_Blocks.get(INDEX_SEQUENCE_NUMBER).getKey(),
						fSlog2_Packet_Header_Blocks.get(INDEX_SEQUENCE_NUMBER).getType(),
						fSlog2_Packet_Header_Blocks.get(INDEX_SEQUENCE_NUMBER).getData(),
						fSlog2_Packet_Header_Blocks.get(INDEX_SEQUENCE_NUMBER).getFormatHint());
			} else if ( key.equals(allExposedSlog2Keys[KEY_SEVERITY])) {
	
				dataResult = new DataResult(
						fSlog2_Packet_Header_Blocks.get(INDEX_SEVERITY_DELTA).getKey(),
						fSlog2_Packet_Header_Blocks.get(INDEX_SEVERITY_DELTA).getType(),
						fSlog2_Packet_Header_Blocks.get(INDEX_SEVERITY_DELTA).getData(),
						fSlog2_Packet_Header_Blocks.get(INDEX_SEVERITY_DELTA).getFormatHint());
			} else if ( key.equals(allExposedSlog2Keys[KEY_DATA])) {
				StringBuilder sData = new StringBuilder();
				Long data1 = (Long) this.fSlog2_Packet_Header_Blocks.get(0).getData();
				// A null packet type leaves sData empty, so the message result is an empty string.
				Long packet_type = ((Long) this.fSlog2_Packet_Header_Blocks.get(INDEX_PACKET_TYPE).getData() );
	
				if ( packet_type != null ) {
					if ( packet_type == SLOG2_PACKET_TYPE_ASCII ) {					
	
						Long headerLength = (Long)this.fSlog2_Packet_Header_Blocks.get(INDEX_LENGTH).getData();
						if (headerLength != null ) {
							// The message size is the length field minus the 16 header bytes. For
							// length 21 this is 5, so bytes zeroOffset+16 through zeroOffset+20
							// are read. A length below 16 gives a negative size and an empty
							// message.
							int messageLenth = (int)headerLength.longValue() - SLOG2_PACKET_HEADER_SIZE;
							for(int i=0; i< messageLenth; i++) {
								int index = zeroOffset + SLOG2_PACKET_HEADER_SIZE + i; 
								// Reading stops at the end of the array, so a length field larger
								// than the data yields a shorter message instead of an exception.
								if ( index >= data.length ) {
									break;
								}
								// The message is read from byte 16 after zeroOffset, where the
								// header ends. Each byte becomes one char with no charset decoding,
								// so 0x41 gives 'A'.
								char c = (char)(data[index]);
								
								sData.append(c);
							}
						}
					} else {
						// Formatted packets are shown as their raw payload characters
						Long headerLength = (Long)this.fSlog2_Packet_Header_Blocks.get(INDEX_LENGTH).getData();
						if (headerLength != null ) {
							int messageLenth = (int)headerLength.longValue() - SLOG2_PACKET_HEADER_SIZE;
							for(int i=0; i< messageLenth; i++) {
								int index = zeroOffset + SLOG2_PACKET_HEADER_SIZE + i; 
								if ( index >= data.length ) {
									break;
								}
								char c = (char)(data[index]);
								
								sData.append(c);
							}
						}       					      					
					}
				}
	
				// The message is returned with type 1, the string type, and format hint 0.
				dataResult = new DataResult(allExposedSlog2Keys[KEY_DATA], 1, sData.toString());
			}
			return dataResult;
		} else {
			return super.getDataResult(key, data, zeroOffset, isle);
		}
	}
}
