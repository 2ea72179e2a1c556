/*
 * Drives the "datastream" service, whose entries are created, queried, resized, set blocking or
 * unlinked by path. Each operation sends a text command with the path quoted when needed, and
 * parseResponse reduces the reply to its payload, throwing on error replies and remembering any
 * "#id" prefix for getReplyId. Each stat-based getter sends its own stat command and parses the
 * reply with StatInfo.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;

/**
 * Implementation of the <i>datastream</i> service.
 */
public class TargetServiceDataStream extends TargetBinary {

	private static final String DATASTREAM_SERVICE_NAME = "datastream"; //$NON-NLS-1$

	private int lastReplyId = 0;

	public TargetServiceDataStream(IQConnDescriptor qcd) throws IOException {
		super(qcd, DATASTREAM_SERVICE_NAME);
	}

	public TargetServiceDataStream(QConnSocket qcs) throws IOException {
		super(qcs, DATASTREAM_SERVICE_NAME);
	}

	/** {@inheritDoc} Parses datastream specific response, i.e. detects "ok" and "id". */
	@Override
	protected String parseResponse(String r) throws QConnException {
		// Traced: "#7 ok 42" stores 7 and returns "42"; "ok" alone returns ""; "#7 stat id=3"
		// falls through and returns " stat id=3" with the prefix removed.
		String rest = r;
		try {
			String[] args = r.split("\\s");
			int i = 0;
			String prefix = args[i];
			if (prefix.startsWith("#")) {//$NON-NLS-1$
				lastReplyId = Integer.parseInt(prefix.substring(1));
				i++;
				// \Q makes the rest of the pattern literal, so only the first occurrence of the
				// prefix text is removed.
				rest = r.replaceFirst("\\Q"+prefix,""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			String comm = args[i];
			if (comm.equalsIgnoreCase("ok")) { //$NON-NLS-1$
				if (i+1>=args.length) return ""; //$NON-NLS-1$
				return args[i+1];
			} else if (comm.equalsIgnoreCase("error") || comm.equalsIgnoreCase("fail")) { //$NON-NLS-1$
				throw new QConnException(qcs, "Error: " + args[i+1]); //$NON-NLS-1$
			} else if (comm.equalsIgnoreCase("id")) { //$NON-NLS-1$
				return args[i+1];
			} else {
				return rest;
			}
		} catch (QConnException e) {
			throw e;
		} catch (Exception e) {
			throw new QConnException(qcs, "Unknown response " + r); //$NON-NLS-1$
		}
	}

	private String escapeQuotes(String string) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<string.length(); i++) {
			char c;
			if ((c = string.charAt(i)) == '"') {
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.toString();
	}

	private String escapeSpaces(String string) {
		// Paths made only of word characters, slashes, commas and dots go bare; others are wrapped
		// in double quotes with inner quotes backslashed, so my file becomes "my file".
		if (!string.matches("^[\\w/,.]+$")) { //$NON-NLS-1$
			return ("\"") + escapeQuotes(string) + ("\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return string;
	}

	public int create(String path) throws IOException {
		String r = parseResponse(commandReply("create " + escapeSpaces(path))); //$NON-NLS-1$
		return Integer.parseInt(r);
	}

	class StatInfo {
		int id;
		int bufferSize;
		int blocking;

		StatInfo(String result) {
			// The reply keeps a leading space after a removed "#id" prefix, so the trim is needed
			// for the first token to be "stat".
			String[] args = result.trim().split("\\s"); //$NON-NLS-1$
			if (!args[0].equals("stat")) throw new IllegalArgumentException(result); //$NON-NLS-1$

			// Unknown keys are ignored and missing ones leave their field at 0.
			for (int i=1; i<args.length; i++) {
				String pair = args[i];
				String fi[] = pair.split("="); //$NON-NLS-1$
				if (fi[0].equals("id")) { //$NON-NLS-1$
					id = Integer.parseInt(fi[1]);
				} else if (fi[0].equals("len")) { //$NON-NLS-1$
					bufferSize = Integer.parseInt(fi[1]);
				} else if (fi[0].equals("block")) { //$NON-NLS-1$
					blocking = Integer.parseInt(fi[1]);
				}
			}
		}
	}

	public int getBufferSize(String path) throws IOException {
		String r = parseResponse(commandReply("stat " + escapeSpaces(path))); //$NON-NLS-1$
		StatInfo statInfo = new StatInfo(r);
		return statInfo.bufferSize;
	}

	public int getBlockingState(String path) throws IOException {
		String r = parseResponse(commandReply("stat " + escapeSpaces(path))); //$NON-NLS-1$
		StatInfo statInfo = new StatInfo(r);
		return statInfo.blocking;
	}

	public int check(String path) throws IOException {
		String r = parseResponse(commandReply("stat " + escapeSpaces(path))); //$NON-NLS-1$
		StatInfo statInfo = new StatInfo(r);
		return statInfo.id;
	}

	public void unlink(String path) throws IOException {
		parseResponse(commandReply("unlink " + escapeSpaces(path))); //$NON-NLS-1$
	}

	/**
	 * Never reset between commands, so it keeps the last id seen even if later replies carried
	 * none.
	 */
	public int getReplyId() {
		return lastReplyId;
	}

	public void setBufferSize(String path, int size) throws IOException {
		parseResponse(commandReply("buffer " + escapeSpaces(path) + " " + size)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setBlocking(String path, int state) throws IOException {
		parseResponse(commandReply("block " + escapeSpaces(path) + " " + state)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
