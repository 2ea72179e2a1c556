package com.alrarix.tools.ide.tests.svn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A throw-away SVN repository made with svnadmin and reached by file://, filled from a tree of
 * files given as path/content pairs.
 */
class SvnRepository {

	final Path dir;
	final String url;

	SvnRepository(String... files) throws Exception {
		dir = Files.createTempDirectory("svnrepo"); //$NON-NLS-1$
		run("svnadmin", "create", dir.resolve("repo").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		url = dir.resolve("repo").toUri().toString().replaceAll("/$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path tree = dir.resolve("tree"); //$NON-NLS-1$
		for (int i = 0; i < files.length; i += 2) {
			Path file = tree.resolve(files[i]);
			Files.createDirectories(file.getParent());
			Files.write(file, files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		run("svn", "import", "-q", "-m", "init", tree.toString(), url); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** Runs a command and returns its output; fails on a non-zero exit. */
	static String run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException(String.join(" ", command) + ": " + out); //$NON-NLS-1$ //$NON-NLS-2$
		return out;
	}

	void delete() throws IOException {
		try (var walk = Files.walk(dir)) {
			walk.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
