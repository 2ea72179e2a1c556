package com.alrarix.tools.utils.target;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of a qconn service, as answered by the broker's <code>version &lt;service&gt;</code>
 * command. The answer is a line holding <code>&lt;major&gt;.&lt;minor&gt;</code>, possibly after
 * a prefix such as <code>OK</code> or <code>version</code>; a lone number is read as its major
 * version with minor 0.
 */
public class QConnServiceVersion implements Comparable<QConnServiceVersion> {

	private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?"); //$NON-NLS-1$

	private final int major;
	private final int minor;

	public QConnServiceVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Parses the reply of the broker's version command.
	 * 
	 * @throws IllegalArgumentException
	 *             when the reply holds no version number
	 */
	public QConnServiceVersion(String response) {
		Matcher m = VERSION.matcher(response == null ? "" : response); //$NON-NLS-1$
		if (!m.find())
			throw new IllegalArgumentException("no service version in \"" + response + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		this.major = Integer.parseInt(m.group(1));
		this.minor = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/**
	 * Compares with another version: negative when this one is older, 0 when equal, positive when
	 * newer.
	 */
	public int comparesTo(QConnServiceVersion other) {
		return comparesTo(other.major, other.minor);
	}

	/**
	 * Compares with the version major.minor: negative when this one is older, 0 when equal,
	 * positive when newer.
	 */
	public int comparesTo(int otherMajor, int otherMinor) {
		if (major != otherMajor)
			return major < otherMajor ? -1 : 1;
		if (minor != otherMinor)
			return minor < otherMinor ? -1 : 1;
		return 0;
	}

	public int compareTo(QConnServiceVersion other) {
		return comparesTo(other);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof QConnServiceVersion))
			return false;
		QConnServiceVersion other = (QConnServiceVersion) obj;
		return major == other.major && minor == other.minor;
	}

	@Override
	public int hashCode() {
		return major * 31 + minor;
	}

	@Override
	public String toString() {
		return major + "." + minor; //$NON-NLS-1$
	}
}
