package com.alrarix.tools.ide.packages.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.packages.core.module.SourceModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a source package zip: its source.xml, its projects (project.xml) and their files.
 */
// PackageContainer and SourceModule read a source-package zip
public class PackageContainerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String SOURCE_XML = "<package id='demo' type='source'><title>Demo</title><release>1.0</release>" //$NON-NLS-1$
			+ "<description>Demo sources</description><vendor>Acme</vendor><target version='6.5' cpu='arm' variant='le'/></package>"; //$NON-NLS-1$

	private static final String UTIL_XML = "<module name='util'><classification>Driver</classification>" //$NON-NLS-1$
			+ "<description><short>Utility library</short><abstract>Helpers</abstract><vendor>Acme</vendor></description>" //$NON-NLS-1$
			+ "<supports><variant>armle</variant><variant>x86</variant></supports></module>"; //$NON-NLS-1$

	private static final String HELLO_XML = "<module name='hello'><requires>" //$NON-NLS-1$
			+ "<part location='lib/util' rootMacro='UTIL_ROOT' build='true'/><part location='doc' build='false'/></requires>" //$NON-NLS-1$
			+ "<contents><component><location baseDir='nto/arm/o.le' path='hello'/></component></contents></module>"; //$NON-NLS-1$

	private File zip(String... entries) throws IOException {
		File f = tmp.newFile("package.zip"); //$NON-NLS-1$
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
			}
		}
		return f;
	}

	@Test
	public void readsPackageAndItsProjects() throws Exception {
		File f = zip("source.xml", SOURCE_XML, //$NON-NLS-1$
				"src/lib/util/project.xml", UTIL_XML, "src/lib/util/common.mk", "", "src/lib/util/util.c", "int u;", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"src/app/hello/project.xml", HELLO_XML, "src/app/hello/common.mk", "", "src/app/hello/hello.c", "int main;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		PackageContainer pc = new PackageContainer(f.getPath());
		assertEquals("demo", pc.getPackageId()); //$NON-NLS-1$
		assertEquals(0, pc.getPackageType());
		assertEquals("Demo", pc.getTitle()); //$NON-NLS-1$
		assertEquals("arm", pc.getTargetCpu()); //$NON-NLS-1$

		ProjectContainer[] projects = pc.getProjects();
		assertEquals(2, projects.length);
		ProjectContainer util = projects[0].getProjectName().equals("util") ? projects[0] : projects[1]; //$NON-NLS-1$
		ProjectContainer hello = projects[0] == util ? projects[1] : projects[0];
		assertEquals("Utility library", util.getShortDesc()); //$NON-NLS-1$
		assertArrayEquals(new String[] { "armle", "x86" }, util.getSupportedVariants()); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(new IPath[] { new Path("src/lib/util") }, hello.getRequiredProjects()); //$NON-NLS-1$
		assertArrayEquals(new String[] { "UTIL_ROOT" }, hello.getRequiredRootMacros()); //$NON-NLS-1$
		assertEquals(new Path("nto/arm/o.le/hello"), hello.getOutputDir("armle", "hello")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(3, hello.getProjectFiles().length);
		assertFalse(hello.isSuperProject());

		File out = tmp.newFolder("hello"); //$NON-NLS-1$
		hello.extractProjectTo(out.getPath());
		assertEquals("int main;", new String(Files.readAllBytes(new File(out, "hello.c").toPath()))); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			pc.extractFile(new Path("src/app/hello/hello.c"), new Path("../escaped.c"), new Path(out.getPath())); //$NON-NLS-1$ //$NON-NLS-2$
			fail();
		} catch (IOException e) {
			assertFalse(new File(out.getParentFile(), "escaped.c").exists()); //$NON-NLS-1$
		}

		SourceModule module = new SourceModule(pc.getInputStream(new Path("src/lib/util/project.xml"))); //$NON-NLS-1$
		assertEquals(SourceModule.DRIVER_MODULE, module.getModuleType());
	}

	@Test
	public void rejectsBrokenPackages() throws Exception {
		File corrupt = tmp.newFile("corrupt.zip"); //$NON-NLS-1$
		Files.write(corrupt.toPath(), "PK\u0003\u0004 not a zip".getBytes()); //$NON-NLS-1$
		try {
			new PackageContainer(corrupt.getPath());
			fail();
		} catch (IOException e) {
			// expected: not a readable zip
		}

		File noSource = zip("src/a.c", ""); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			new PackageContainer(noSource.getPath());
			fail();
		} catch (PackagesException e) {
			assertTrue(e.getMessage().startsWith("Not a")); //$NON-NLS-1$
		}

		noSource.delete();
		File badModule = zip("source.xml", SOURCE_XML, "src/x/project.xml", "<project/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			new PackageContainer(badModule.getPath()).getProjects();
			fail();
		} catch (PackagesException e) {
			assertEquals("Given file is not a source module.", e.getMessage()); //$NON-NLS-1$
		}
	}
}
