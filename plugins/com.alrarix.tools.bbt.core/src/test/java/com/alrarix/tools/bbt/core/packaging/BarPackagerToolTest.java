/*
 * Drives AbstractBarPackagerTool through a small Packager subclass that runs the
 * blackberry-nativepackager tool from a jar copied into a temporary lib folder. setUp copies the
 * jar holding BarNativePackager there, then writes a bar-descriptor.xml and an "app" file into a
 * work folder. Each test picks the files to package with setFiles or setAssets before calling
 * packageBar, packageSyncBar or getPackageFullName. Outcomes are checked through the SDKToolResult
 * status, return code and output, and through the manifest of the produced .bar.
 */
package com.alrarix.tools.bbt.core.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.bbt.nativepackager.BarNativePackager;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool.PackagingMethod;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.internal.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.internal.core.packaging.BARManifest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Packaging through the SDK's native packager (the tools stand-in, run as a child JVM the way
 * the IDE runs it).
 */
public class BarPackagerToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File work;
	private Packager packager;

	/** An SDK whose packager accepts command files (version 1.0.0). */
	static IBlackBerryTabletSDKDescriptor sdk() {
		// Only getBarPackagerVersion has an answer, "1.0.0"; every other descriptor method returns
		// null.
		return (IBlackBerryTabletSDKDescriptor) Proxy.newProxyInstance(BarPackagerToolTest.class.getClassLoader(),
				new Class<?>[] { IBlackBerryTabletSDKDescriptor.class },
				(proxy, method, args) -> method.getName().equals("getBarPackagerVersion") ? "1.0.0" : null);
	}

	/** The packager, its tools' jar folder being the one the tools stand-in was built with. */
	static class Packager extends AbstractBarPackagerTool {
		private final File lib;

		Packager(File lib) {
			// The path list is empty, and the hooks below return fixed values, so the tests vary
			// only the jar folder and, in one case, the process builder.
			super(sdk(), new BlackBerryTabletHostConfiguration(), Collections.<IPath>emptyList());
			this.lib = lib;
		}

		@Override
		protected File getPluginJarLibDirectory() {
			return lib;
		}

		@Override
		protected String getToolName() {
			return "blackberry-nativepackager";
		}

		@Override
		protected Collection<String> getPackagerSpecificOptions() {
			return Collections.emptyList();
		}

		@Override
		protected IStatus validateOptions() {
			return Status.OK_STATUS;
		}
	}

	@Before
	public void setUp() throws Exception {
		File lib = tmp.newFolder("lib");
		// The code-source location of BarNativePackager is where that class was loaded from;
		// copying it in as tools.jar gives the packager the same classes the test runs with.
		File tools = new File(BarNativePackager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(tools.toPath(), lib.toPath().resolve("tools.jar"));
		packager = new Packager(lib);
		work = tmp.newFolder("work");
		// The descriptor supplies id, name, version and author; the first test reads name and
		// author back from the manifest as Application-Name and Package-Author.
		Files.write(work.toPath().resolve("bar-descriptor.xml"), ("<qnx><id>com.example.app</id><name>Example</name>"
				+ "<versionNumber>1.2.3</versionNumber><author>Example Inc.</author></qnx>").getBytes(StandardCharsets.UTF_8));
		Files.write(work.toPath().resolve("app"), "binary".getBytes(StandardCharsets.UTF_8));
	}

	private void files(String... names) {
		Map<String, Collection<String>> files = new HashMap<String, Collection<String>>();
		// Keys are folder names, as the "res" entry in a later test shows; the empty key holds the
		// top-level names.
		files.put("", Arrays.asList(names));
		packager.setFiles(files);
	}

	@Test
	public void packagesADescriptorAndItsFiles() throws Exception {
		files("bar-descriptor.xml", "app");
		String bar = new File(work, "out/app.bar").getPath();
		SDKToolResult result = packager.packageBar(bar, work, PackagingMethod.DEVELOPMENT, new NullProgressMonitor());
		assertTrue(result.getOutput(), result.getStatus().isOK());

		BARManifest manifest = new BARManifest(new File(bar));
		assertEquals("Example", manifest.getFirstAttribute("Application-Name"));
		assertEquals("Example Inc.", manifest.getFirstAttribute("Package-Author"));
		// Package-Id is not fixed by the descriptor, so the expected full name is built from the
		// manifest's value: Package-Name, a dot, then that id.
		String id = manifest.getFirstAttribute("Package-Id");
		assertEquals("com.example.app." + id, packager.getPackageFullName(new File(bar)));
	}

	@Test
	public void aFolderWithNoFilesAddsNoDanglingFolderOption() throws Exception {
		Map<String, Collection<String>> files = new HashMap<String, Collection<String>>();
		files.put("", Arrays.asList("bar-descriptor.xml", "app"));
		// A folder listed with no files must not break packaging; the run has to succeed just as
		// without the entry.
		files.put("res", Collections.<String>emptyList());
		packager.setFiles(files);
		SDKToolResult result = packager.packageBar(new File(work, "app.bar").getPath(), work, PackagingMethod.DEVELOPMENT, new NullProgressMonitor());
		assertTrue(result.getOutput(), result.getStatus().isOK());
	}

	@Test
	public void theTargetFileMapListsThePackagedFiles() throws Exception {
		files("bar-descriptor.xml", "app");
		// A DEBUG sync packaging leaves no .bar behind; its result instead yields a map from each
		// packaged name to its absolute source path, and parseManifestResult reads manifest
		// headers from the same result.
		SDKToolResult result = packager.packageSyncBar(new File(work, "app.bar").getPath(), work, PackagingMethod.DEBUG, new NullProgressMonitor());
		Map<String, String> map = packager.getTargetFileMap(result);
		assertEquals(new File(work, "app").getAbsolutePath(), map.get("app"));
		assertFalse(new File(work, "app.bar").exists());
		assertEquals("com.example.app", AbstractBarPackagerTool.parseManifestResult(result).get("Package-Name"));
	}

	@Test
	public void aFailedPackagingIsAnErrorWithTheToolOutput() throws Exception {
		// The descriptor is overwritten without an id, so the tool exits with code 1, its output
		// explains why, and the result status is ERROR.
		Files.write(work.toPath().resolve("bar-descriptor.xml"), "<qnx><name>No id</name></qnx>".getBytes(StandardCharsets.UTF_8));
		files("bar-descriptor.xml", "app");
		SDKToolResult result = packager.packageBar(new File(work, "app.bar").getPath(), work, PackagingMethod.RELEASE, new NullProgressMonitor());
		assertEquals(IStatus.ERROR, result.getStatus().getSeverity());
		assertEquals(1, result.getReturnCode());
		assertTrue(result.getOutput(), result.getOutput().contains("package id is not set"));
	}

	@Test
	public void aPackagerThatCannotStartIsAnErrorForThePackageName() throws Exception {
		// new File(tmp.getRoot(), "lib") is the folder setUp filled; only execute() is replaced,
		// throwing IOException before any process starts.
		Packager failing = new Packager(new File(tmp.getRoot(), "lib")) {
			@Override
			protected QnxProcessBuilder getQNXProcessBuilder() {
				return new QnxProcessBuilder() {
					@Override
					public int execute(List<String> commands, File workDir, OutputStream st, IProgressMonitor monitor) throws IOException {
						throw new IOException("Cannot run program");
					}
				};
			}
		};
		CoreException e = assertThrows(CoreException.class, () -> failing.getPackageFullName(new File(work, "app.bar")));
		// getPackageFullName must surface the IOException as a CoreException whose status message
		// is the exception's message.
		assertEquals("Cannot run program", e.getStatus().getMessage());
	}

	@Test
	public void nothingToPackageIsRefusedBeforeTheToolRuns() throws Exception {
		// With an empty asset list packageBar must throw IllegalArgumentException before writing
		// app.bar; fail() catches the case where packaging goes ahead.
		List<BBTAsset> none = Collections.emptyList();
		packager.setAssets(none);
		try {
			packager.packageBar(new File(work, "app.bar").getPath(), work, PackagingMethod.RELEASE, new NullProgressMonitor());
			fail("packaged without files");
		} catch (IllegalArgumentException e) {
			assertFalse(Files.exists(Paths.get(work.getPath(), "app.bar")));
		}
	}
}
