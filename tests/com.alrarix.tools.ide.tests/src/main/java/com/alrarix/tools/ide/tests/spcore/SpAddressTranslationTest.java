package com.alrarix.tools.ide.tests.spcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * A trace's address translation settings (on, the folder of the
 * binaries, the process's executable) kept on the trace file; with them an interrupt's address in
 * a program built here with gcc reads as its function, file and line; the trace's process and
 * threads adapt to the workspace file of their program.
 */
public class SpAddressTranslationTest {

	@Test
	public void interruptedAddressReadsAsSource() throws Exception {
		IProject project = UiSupport.project("spxlate"); //$NON-NLS-1$
		try {
			IFolder bin = project.getFolder("bin"); //$NON-NLS-1$
			bin.create(true, true, null);
			IFile source = bin.getFile("app.c"); //$NON-NLS-1$
			source.create(new ByteArrayInputStream("int work(int x)\n{\n\treturn x * 2;\n}\n\nint main(void)\n{\n\treturn work(21);\n}\n" //$NON-NLS-1$
					.getBytes(StandardCharsets.US_ASCII)), true, null);
			// an executable linked where the target's programs load, as the trace's addresses are 32 bits
			Process gcc = new ProcessBuilder("gcc", "-g", "-O0", "-no-pie", "-Wl,-Ttext-segment=0x8000000", "-o", "app", "app.c") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					.directory(bin.getLocation().toFile()).inheritIO().start();
			assertEquals(0, gcc.waitFor());
			Process nm = new ProcessBuilder("nm", "app").directory(bin.getLocation().toFile()).start(); //$NON-NLS-1$ //$NON-NLS-2$
			String symbols = new String(nm.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			int work = Integer.parseUnsignedInt(symbols.replaceAll("(?s).*?([0-9a-f]+) T work\n.*", "$1"), 16) + 4; //$NON-NLS-1$ //$NON-NLS-2$
			Process addr2line = new ProcessBuilder("addr2line", "-e", "app", Integer.toHexString(work)).directory(bin.getLocation().toFile()).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String line = new String(addr2line.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim().replaceAll(".*:", ""); //$NON-NLS-1$ //$NON-NLS-2$
			bin.refreshLocal(IResource.DEPTH_ONE, null);

			// process 100 "app" runs its thread 1, which is interrupted inside work()
			int[] app = SpTraces.name("app"); //$NON-NLS-1$
			IFile kev = project.getFile("xlate.kev"); //$NON-NLS-1$
			ITraceEventProvider provider = SpTraces.load(kev,
					new int[] { 1, 1, 1000, 0, 0 },
					new int[] { 4, 192, 1010, 1, 100, app[0], app[1] },
					new int[] { 4, 1, 1020, 100, 1 },
					new int[] { 3, 1, 1030, 5, work },
					new int[] { 3, 2, 1040, 5, work });

			// The settings as the trace's property page keeps them
			AddressTranslationUtil.setAddressTranslationEnabled(kev, false);
			assertFalse(AddressTranslationUtil.getAddressTranslationEnabled(kev));
			AddressTranslationUtil.setAddressTranslationEnabled(kev, true);
			AddressTranslationUtil.storeBinaryContainerLocations(kev, new IContainer[] { bin });
			AddressTranslationUtil.storeExecutionSignatures(kev, new ExecutionSignature[] { new ExecutionSignature("app", "app") }); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(AddressTranslationUtil.getAddressTranslationEnabled(kev));
			assertArrayEquals(new IContainer[] { bin }, AddressTranslationUtil.getBinaryContainerLocations(kev));
			assertEquals(1, AddressTranslationUtil.getExecutionSignatures(kev).length);
			assertEquals("app", AddressTranslationUtil.getExecutionSignatures(kev)[0].getExecutable().getName()); //$NON-NLS-1$
			assertEquals(SpTraces.element(provider, "app"), AddressTranslationUtil.getProcessFromTranslationFile(provider, bin.getFile("app").getLocation())); //$NON-NLS-1$ //$NON-NLS-2$

			// The interrupt's address through the data extractors of the trace
			// The extractor translates it through the address translator manager
			TraceEvent irq = provider.getEventByCycle(1030);
			IDataExtractor extractor = provider.getDataExtractionManager().getDataExtractor(irq);
			assertEquals("work", result(extractor, irq, "srcfunction")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(source.getLocation().toOSString(), result(extractor, irq, "srcfile")); //$NON-NLS-1$
			assertEquals(Integer.parseInt(line), ((Number) result(extractor, irq, "srcline")).intValue()); //$NON-NLS-1$
			// other events carry no address
			TraceEvent running = provider.getEventByCycle(1020);
			assertNull(provider.getDataExtractionManager().getDataExtractor(running).getDataResult("srcfunction", running.getDataArray(), 0, true)); //$NON-NLS-1$

			// The process and its thread adapt to their program in the workspace
			assertEquals(bin.getFile("app"), Platform.getAdapterManager().getAdapter(SpTraces.element(provider, "app - Thread 1"), IFile.class)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(bin.getFile("app"), Platform.getAdapterManager().getAdapter(SpTraces.element(provider, "app"), IFile.class)); //$NON-NLS-1$ //$NON-NLS-2$
			assertNull(Platform.getAdapterManager().getAdapter(SpTraces.element(provider, "Process 1"), IFile.class)); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	private static Object result(IDataExtractor extractor, TraceEvent event, String key) {
		IDataResult result = extractor.getDataResult(key, event.getDataArray(), 0, event.isLittleEndian());
		return result == null ? null : result.getData();
	}
}
