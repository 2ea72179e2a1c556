package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The System Builder's command-line application, started headless on a workspace that
 * holds an image project, builds the project's images.
 */
public class CommandLineBuilderTest {

	@Test
	public void headlessBuildMakesTheImages() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sbHeadless"); //$NON-NLS-1$
		Path copy = Files.createTempDirectory("sbws"); //$NON-NLS-1$
		Path conf = Files.createTempDirectory("sbconf"); //$NON-NLS-1$
		try {
			ProjectCreator creator = new ProjectCreator(project, null);
			creator.createProject(new NullProgressMonitor());
			creator.createModel("x86", null, null, null, new NullProgressMonitor()); //$NON-NLS-1$
			// the workspace as saved, in a copy the second instance may lock
			ResourcesPlugin.getWorkspace().save(true, null);
			Path workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
			copyTree(workspace.resolve(".metadata"), copy.resolve(".metadata")); //$NON-NLS-1$ //$NON-NLS-2$
			copyTree(workspace.resolve(project.getName()), copy.resolve(project.getName()));
			Files.deleteIfExists(copy.resolve(".metadata/.lock")); //$NON-NLS-1$
			// an image the workspace's own build made is not the one looked for
			Path image = copy.resolve(project.getName() + "/Images/" + project.getName() + ".ifs"); //$NON-NLS-1$ //$NON-NLS-2$
			Files.deleteIfExists(image);
			Files.copy(Path.of(Platform.getConfigurationLocation().getURL().getPath(), "config.ini"), conf.resolve("config.ini")); //$NON-NLS-1$ //$NON-NLS-2$

			File[] launcher = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((dir, name) -> name.startsWith("org.eclipse.equinox.launcher-")); //$NON-NLS-1$ //$NON-NLS-2$
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", launcher[0].getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"-install", Platform.getInstallLocation().getURL().getPath(), "-configuration", conf.toString(), "-data", copy.toString(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"-nosplash", "-application", "com.alrarix.tools.ide.builder.core.CommandLineBuilder", "-project", project.getName()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.redirectErrorStream(true).redirectOutput(conf.resolve("out.txt").toFile()).start(); //$NON-NLS-1$
			assertTrue(process.waitFor(120, TimeUnit.SECONDS));
			String out = Files.readString(conf.resolve("out.txt")); //$NON-NLS-1$
			assertEquals(out, 0, process.exitValue());
			assertTrue(out, Files.size(image) > 0);
		} finally {
			if (project.exists())
				project.delete(true, true, null);
			for (Path dir : new Path[] { copy, conf })
				try (Stream<Path> files = Files.walk(dir)) {
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
		}
	}

	private static void copyTree(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator)
				if (!Files.isSymbolicLink(file))
					Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
