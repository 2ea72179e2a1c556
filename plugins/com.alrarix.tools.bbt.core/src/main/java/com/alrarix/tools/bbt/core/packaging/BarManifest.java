package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Contains the name of the entries in the BAR's MANIFEST file.
 * 
 */
public class BarManifest {

	public static final String BAR_FILE_EXTENSION = ".bar";

	public static final String ATTRIBUTE_PACKAGE_AUTHOR = "Package-Author";
	
	public static final String ATTRIBUTE_PACKAGE_AUTHOR_ID = "Package-Author-Id";

	public static final String ATTRIBUTE_PACKAGE_ISSUE_DATE = "Package-Issue-Date";

	public static final String ATTRIBUTE_DEBUG_TOKEN_EXPIRY_DATE = "Debug-Token-Expiry-Date";

	public static final String ATTRIBUTE_DEBUG_TOKEN_SYSTEM_ACTIONS = "Debug-Token-System-Actions";

	public static final String ATTRIBUTE_DEBUG_TOKEN_DEVICE_ID = "Debug-Token-Device-Id";

	public static final String ATTRIBUTE_PACKAGE_ARCHITECTURE = "Package-Architecture";

	public static final String ATTRIBUTE_VALUE_PACKAGE_ARCHITECTURE_SIMULATOR = "x86";

	public static final String ATTRIBUTE_VALUE_PACKAGE_ARCHITECTURE_DEVICE = "armle-v7";

	/* delimiter between the values of a multi-value entry */
	public static final String MULTI_ENTRY_DELIMITER = ",";

	/**
	 * splits a multi-value entry, returning a list of strings that also are
	 * trimmed. an empty list is returned if the attribute value is null.
	 * 
	 * @param attributeValue
	 */
	public static List<String> splitMultiEntry(
			String attributeValue) {
		// For example, "a, b ,c" gives [a, b, c] and "a,,b" keeps an empty middle entry.
		// String.split drops trailing empty entries, and "" yields one empty string.
		List<String> results = new ArrayList<String>();
		if (attributeValue != null) {
			String[] values = attributeValue.split(BarManifest.MULTI_ENTRY_DELIMITER);
			for (String value : values) {
				results.add(value.trim());
			}
		}

		return results;
	}

	/**
	 * should the date entry fail to be parsed, a ParseException is thrown
	 * 
	 * @param date
	 * @throws ParseException
	 */
	public static Date parseManifestDate(String date) throws ParseException {
		if (date == null || date.trim().length() == 0) {
			throw new ParseException("Empty date provided", 0);
		}
		// The value is expected to end in a literal Z. Appending "UTC" gives the trailing zone
		// letter a zone to parse, so the time is read as UTC. A new SimpleDateFormat is made per
		// call because that class is not thread-safe.
		SimpleDateFormat oldDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'Z");
		return oldDateFormat.parse(date + "UTC");
	}

	/**
	 * Ensures BAR file names are valid. Only alphanumeric plus period
	 * characters are supported, and two consecutive periods are rejected.
	 * 
	 * @param repId
	 */
	public static IStatus checkBarFileName(String repId) {
		// Simple regex, [A-Za-z0-9.]+
		Pattern p = Pattern.compile("[A-Za-z0-9\\.]+");
		// repId must not be null. The pattern must match the whole string, so an empty name fails.
		// "my.app1" passes, "my-app" fails here, and "my..app" fails the next check.
		Matcher m = p.matcher(repId);
		if (!m.matches()) {
			String msg = NLS.bind(Messages.BarManifest_invalid, repId);
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", msg);
		}

		if(repId.contains("..")){
			String msg = NLS.bind(Messages.BarManifest_invalidTwoPeriods, repId);
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", msg);
		}
		
		// All is ok at this point
		return Status.OK_STATUS;
	}

}
