package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ByteOffsetTypedDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.StringFormatDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extractor for one event class and code, built from that event's properties. Short payloads use
 * the fast format and longer ones the wide format. Both are reloaded when either property changes.
 */
public class PropertiesEventDataExtractor extends StringFormatDataExtractor
		implements IQPropertiesChangeListener {
	private static final String SIMPLE_DATA_DEFINITION_PROPERTY = "simpledata";

	/**
	 * Should not be changed unless the new format format allows for extra
	 * format string.
	 */
	public static final int FAST_MODE_INDEX = 0;

	/**
	 * Should not be changed unless the new format format allows for extra
	 * format string.
	 */
	public static final int WIDE_MODE_INDEX = 1;

	/**
	 * RegExpr pattern to determine if a property string is encoded following
	 * the new encoding method.
	 */
	final static Pattern newStringFormatPattern = Pattern
			.compile("%\\d[us]\\d");

	/**
	 * find() matches anywhere in the string, so "x %4u1d y" counts as new style, while old "%d"
	 * does not.
	 */
	public static boolean isNewFormatStyleString(String formatString) {
		Matcher matcher = newStringFormatPattern.matcher(formatString);
		return matcher.find();
	}

	String fFastFormat;

	ByteOffsetTypedDataResult[] fFastDescriptions;

	int fMaxFastModeLength;

	EventPropertiesContainer fTraceEventProperties;

	int fEventClass;

	int fEventCode;

	/** Properties currently observed by this listener */
	private Set<QProperties> observedProperties;

	/**
	 * @param properties
	 * @param eventClass
	 * @param eventCode
	 * @param provider
	 *            initialized TraceEventProvider if this extractor was
	 *            instantiated from a trace otherwise null. Used to register
	 *            relationships with registered listener(s) for clean-up of
	 *            references and by event provider.
	 */
	public PropertiesEventDataExtractor(EventPropertiesContainer properties,
			int eventClass, int eventCode, ITraceEventProvider provider) {
		fTraceEventProperties = properties;
		fEventClass = eventClass;
		fEventCode = eventCode;
		// Must exist before resync(), because getFormatStringForEvent adds to it.
		this.observedProperties = new HashSet<QProperties>();

		if (provider != null) {
			// create relationship, then be notified and clean-up references
			provider.addTraceNotifyListener(new ITraceNotifyListener() {
				@Override
				public void change(ITraceEventProvider slogReader, boolean stop) {
				}

				@Override
				public void update(ITraceEventProvider slogReader, Object event,
						int sequenceNumber) {
				}

				@Override
				public void dispose(ITraceEventProvider slogReader) {
					Iterator<QProperties> it = observedProperties.iterator();
					while (it.hasNext()) {
						QProperties eventProperty = it.next();
						eventProperty.removePropertiesChangeListener(PropertiesEventDataExtractor.this);
					}
					observedProperties.clear();
					// TODO should I also remove this listener from the trace
					// event provider?
				}
			});
		}
		resync();
	}

	/**
	 * Reloads the fast and wide format strings from the event properties.
	 */
	protected void resync() {
		// get informations for this event type
		String[] format = getFormatStringForEvent(fEventClass, fEventCode);
		// With no format found, the previous values are kept. During construction that leaves
		// fFastDescriptions null and fMaxFastModeLength 0.
		if (format == null) {
			return;
		}
		// store fast format string and descriptions
		fFastFormat = format[FAST_MODE_INDEX];
		fFastDescriptions = getBlocksFromFormattedString(fFastFormat);
		// Fast mode covers at least 8 bytes. A block with a known offset extends this to offset +
		// count * size; for example, offset 8, count 2 and size 4 give 16. Blocks at offset -1 are
		// skipped.
		fMaxFastModeLength = 8;
		for (int i = 0; i < fFastDescriptions.length; i++) {
			if (fFastDescriptions[i].getByteOffset() != -1) {
				int offset = fFastDescriptions[i].getByteOffset();
				offset += fFastDescriptions[i].getCount()
						* fFastDescriptions[i].getDataSize();
				if (fMaxFastModeLength < offset) {
					fMaxFastModeLength = offset;
				}
			}
		}
		// set the wide format information into the current extractor
		setFormatString(format[WIDE_MODE_INDEX]);
	}

	/**
	 * Data result extractor computed as a function of the length of the data in
	 * the event.
	 */
	@Override
	public IDataResult getDataResult(String key, byte[] data,
			int zero_offset, boolean isle) {
		/**
		 * Check against the max size in fast mode.
		 */
		if ((data.length - zero_offset) <= fMaxFastModeLength) {
			// Payloads of at most fMaxFastModeLength bytes past zero_offset are decoded with the
			// fast blocks. The wide blocks are swapped out only for this call and then restored.
			ByteOffsetTypedDataResult[] oldBlocks = getDataBlocks();
			setDataBlocks(fFastDescriptions);
			IDataResult result = super.getDataResult(key, data, zero_offset,
					isle);
			setDataBlocks(oldBlocks);
			return result;
		}
		return super.getDataResult(key, data, zero_offset, isle);
	}

	/**
	 * Returns null when the container, class or event is missing. Lookup exceptions count as
	 * missing. Removing before adding leaves one registration per property even when resync runs
	 * repeatedly.
	 */
	protected String[] getFormatStringForEvent(int event_class, int event_code) {
		if (fTraceEventProperties == null)
			return null;
		EventClassProperties classProperties = null;
		try {
			classProperties = fTraceEventProperties.getClass("Id", event_class);
		} catch (Exception exception) {
		}
		if (classProperties == null) {
			return null;
		}
		QProperties eventProperties = null;
		try {
			eventProperties = classProperties.getEvent("Id", event_code);
		} catch (Exception exception) {
		}
		if (eventProperties == null) {
			return null;
		}

		/**
		 * Save property to remove listener. Keep track of observed properties
		 * so we do not create memory leaks if trace properties are observed by
		 * an external entity (i.e. trace provider dispose).
		 */
		this.observedProperties.add(eventProperties);
		/**
		 * Remove so that duplication is not a problem in case we process
		 * multiple PropertiesEventDataExtractor for the same event property.
		 */
		eventProperties.removePropertiesChangeListener(this);
		/**
		 * Listen to property changes so we do not risk keeping invalid
		 * representations.
		 */
		eventProperties.addPropertiesChangeListener(this);

		return getFormatString(eventProperties);
	}

	@Override
	public void propertyChanged(QPropertiesChangeEvent event) {
		// Only fast or wide format changes trigger a reload; a change to simpledata does not.
		if (event.PropertyName != null
				&& (event.PropertyName
						.equals(IDataFormatPropertyDefinitions.FAST_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY)
						|| event.PropertyName
								.equals(IDataFormatPropertyDefinitions.WIDE_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY))) {
			// re-initialize format strings
			resync();
		}
	}

	/**
	 * @param prop
	 * @return an array of String representing, respectively, the fast mode
	 *         format string and the wide mode format string. If only the fast
	 *         format is defined, the wide format is a copy of it.
	 *         <p>If neither is defined, the old simpledata string is converted
	 *         to the new format style; null is returned if that fails.
	 */
	public static String[] getFormatString(QProperties prop) {

		// A missing or failing property read counts as undefined.
		String fastFormat = null;
		try {
			fastFormat = (String) prop
					.getPropertyData(IDataFormatPropertyDefinitions.FAST_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY);
		} catch (Exception exception) {
		}

		String wideFormat = null;
		try {
			wideFormat = (String) prop
					.getPropertyData(IDataFormatPropertyDefinitions.WIDE_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY);
		} catch (Exception exception) {
		}

		// A wide format without a fast one is ignored and simpledata is used instead.
		if (fastFormat != null && wideFormat == null) {
			wideFormat = new String(fastFormat);
		}

		if (fastFormat != null && wideFormat != null) {
			return new String[] { fastFormat, wideFormat };
		}

		// A null simpledata value converts to two empty strings rather than null. A cast or lookup
		// failure returns null.
		try {
			String oldFormat = (String) prop
					.getPropertyData(SIMPLE_DATA_DEFINITION_PROPERTY);
			return convertOriginalFormatToFormattedString(oldFormat);
		} catch (Exception exception) {
		}
		return null;

	}

	/**
	 * formats needs at least two entries. Both must parse to at least one block, or nothing is
	 * written. Fast is written before wide, so a failure on wide leaves the new fast format
	 * stored. A property that does not exist yet is added, then set.
	 */
	public static boolean setFormatString(QProperties prop, String formats[]) {
		// validate
		String fastFormat = formats[FAST_MODE_INDEX];
		String wideFormat = formats[WIDE_MODE_INDEX];
		ByteOffsetTypedDataResult[] blocks = getBlocksFromFormattedString(fastFormat);
		if (blocks.length == 0) {
			return false;
		}
		blocks = getBlocksFromFormattedString(wideFormat);
		if (blocks.length == 0) {
			return false;
		}
		try {
			prop
					.setPropertyData(
							IDataFormatPropertyDefinitions.FAST_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY,
							fastFormat);
		} catch (NoSuchElementException exception) {
			try {
				prop
						.addProperty(
								IDataFormatPropertyDefinitions.FAST_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY,
								fastFormat, true);
				prop.setPropertyData(
						IDataFormatPropertyDefinitions.FAST_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY,
						fastFormat);
			} catch (Exception e2) {
				return false;
			}
		} catch (Exception exception) {
			return false;
		}

		try {
			prop
					.setPropertyData(
							IDataFormatPropertyDefinitions.WIDE_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY,
							wideFormat);
		} catch (NoSuchElementException exception) {
			try {
				prop
						.addProperty(
								IDataFormatPropertyDefinitions.WIDE_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY,
								wideFormat, true);
				prop.setPropertyData(
						IDataFormatPropertyDefinitions.WIDE_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY,
						wideFormat);
			} catch (Exception e2) {
				return false;
			}
		} catch (Exception exception) {
			return false;
		}

		return true;
	}

	/**
	 * Lowercase d, x and s go only to the wide format; uppercase letters go to both. For example,
	 * "%X pid %s name" gives fast "%4u1x pid" and wide "%4u1x pid %1s0 name". Other letters are
	 * dropped along with their name.
	 */
	public static String[] convertOriginalFormatToFormattedString(
			String oldFormat) {
		StringBuffer fastModeFormat = new StringBuffer();
		StringBuffer wideModeFormat = new StringBuffer();

		if (oldFormat == null) {
			return new String[] { fastModeFormat.toString(),
					wideModeFormat.toString() };
		}

		// %x = unsigned int32, hexadecimal %d = signed int32, decimal %s =
		// null-terminated string
		String name = null;
		char fmtchar;
		int sindex, index = 0;
		while (index < (oldFormat.length() - 1)) {
			index = oldFormat.indexOf("%", index);
			if (index == -1) {
				break;
			}
			fmtchar = oldFormat.charAt(index + 1);
			sindex = index + 2;
			for (index = sindex; index < oldFormat.length(); index++) {
				if (oldFormat.charAt(index) == '%') {
					break;
				}
			}
			// The name is the text after the two-character specifier, up to the next '%' or the
			// end.
			name = oldFormat.substring(sindex, index).trim();
			switch (fmtchar) {
			case 'd':
				wideModeFormat.append(" %4u1d " + name);
				break;
			case 'D':
				fastModeFormat.append(" %4u1d " + name);
				wideModeFormat.append(" %4u1d " + name);
				break;
			case 'x':
				wideModeFormat.append(" %4u1x " + name);
				break;
			case 'X':
				fastModeFormat.append(" %4u1x " + name);
				wideModeFormat.append(" %4u1x " + name);
				break;
			case 's':
				wideModeFormat.append(" %1s0 " + name);
				break;
			case 'S':
				fastModeFormat.append(" %1s0 " + name);
				wideModeFormat.append(" %1s0 " + name);
				break;
			}

		}
		return new String[] { fastModeFormat.toString().trim(),
				wideModeFormat.toString().trim() };
	}

}
