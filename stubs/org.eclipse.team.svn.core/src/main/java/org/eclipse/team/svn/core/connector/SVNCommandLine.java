/*
 * Stand-in for the SVN connector of Subversive (org.eclipse.team.svn.core): runs Debian's svn
 * command-line client. Not part of the Subversive API.
 */
package org.eclipse.team.svn.core.connector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs "svn --non-interactive &lt;args&gt;" and returns its standard output.
 */
public class SVNCommandLine implements ISVNConnector {

	/**
	 * The svn names of the depths Subversive numbers 0 to 3.
	 */
	private static final String[] DEPTHS = {"empty", "files", "immediates", "infinity"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static String depth(int depth) {
		return depth >= 0 && depth < DEPTHS.length ? DEPTHS[depth] : "infinity"; //$NON-NLS-1$
	}

	public static String run(String... args) throws SVNConnectorException {
		List<String> command = new ArrayList<String>(Arrays.asList("svn", "--non-interactive")); //$NON-NLS-1$ //$NON-NLS-2$
		command.addAll(Arrays.asList(args));
		try {
			Process process = new ProcessBuilder(command).start();
			process.getOutputStream().close();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
			errReader.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(process.getInputStream(), out);
			int rc = process.waitFor();
			errReader.join();
			if (rc != 0) {
				throw new SVNConnectorException(new String(err.toByteArray(), StandardCharsets.UTF_8).trim());
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SVNConnectorException(e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SVNConnectorException(e.getMessage(), e);
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		try {
			in.transferTo(out);
		} catch (IOException e) {
			// the exit code tells the failure
		}
	}

	@Override
	public SVNProperty getProperty(SVNEntryRevisionReference reference, String name, ISVNProgressMonitor monitor) throws SVNConnectorException {
		try {
			return new SVNProperty(name, run("propget", "--no-newline", name, reference.path)); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SVNConnectorException e) {
			// W200017: the item has no such property
			if (e.getMessage() != null && e.getMessage().contains("W200017")) { //$NON-NLS-1$
				return null;
			}
			throw e;
		}
	}
}
