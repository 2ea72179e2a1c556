package com.alrarix.tools.ide.tests.profilerlive;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * A small program the profiler tests sample: it waits in the kernel from a system call instruction
 * of its own function tick (so the sampled program counter lies in tick), built without PIE so its
 * code lies below 4 GiB, and started on the stand-in target through its launcher.
 */
final class ProfiledProgram {

	private static final String SOURCE = "#include <time.h>\n#include <sys/syscall.h>\n" //$NON-NLS-1$
			+ "void tick(void) {\n\tstruct timespec ts = { 0, 2000000 };\n" //$NON-NLS-1$
			+ "#if defined(__x86_64__)\n\tlong r;\n" //$NON-NLS-1$
			+ "\t__asm__ volatile (\"syscall\" : \"=a\"(r) : \"a\"(SYS_nanosleep), \"D\"(&ts), \"S\"(0) : \"rcx\", \"r11\", \"memory\");\n" //$NON-NLS-1$
			+ "#elif defined(__aarch64__)\n\tregister long x8 __asm__(\"x8\") = SYS_nanosleep;\n" //$NON-NLS-1$
			+ "\tregister long x0 __asm__(\"x0\") = (long) &ts;\n\tregister long x1 __asm__(\"x1\") = 0;\n" //$NON-NLS-1$
			+ "\t__asm__ volatile (\"svc #0\" : \"+r\"(x0) : \"r\"(x8), \"r\"(x1) : \"memory\");\n#endif\n}\n" //$NON-NLS-1$
			+ "int main(void) { for (;;) tick(); }\n"; //$NON-NLS-1$

	/**
	 * Built with -finstrument-functions, the program writes its function entries and exits to the
	 * file QPROF_FILE names, in the text trace the target's profiling library writes: a header
	 * "init <clock rate> <shift>", then "enter|exit <function> <call site> <thread> <time>" (hex,
	 * nanoseconds).
	 */
	private static final String TRACING = "#include <stdio.h>\n#include <stdlib.h>\n#include <time.h>\n" //$NON-NLS-1$
			+ "static FILE *out;\n" //$NON-NLS-1$
			+ "__attribute__((no_instrument_function)) static void record(const char *what, void *fn, void *site) {\n" //$NON-NLS-1$
			+ "\tstruct timespec t;\n\tif (!out) { out = fopen(getenv(\"QPROF_FILE\"), \"w\"); fprintf(out, \"init 3b9aca00 0\\n\"); }\n" //$NON-NLS-1$
			+ "\tclock_gettime(CLOCK_MONOTONIC, &t);\n" //$NON-NLS-1$
			+ "\tfprintf(out, \"%s %lx %lx %d %llx\\n\", what, (long) fn, (long) site, 1, t.tv_sec * 1000000000ULL + t.tv_nsec);\n\tfflush(out);\n}\n" //$NON-NLS-1$
			+ "__attribute__((no_instrument_function)) void __cyg_profile_func_enter(void *fn, void *site) { record(\"enter\", fn, site); }\n" //$NON-NLS-1$
			+ "__attribute__((no_instrument_function)) void __cyg_profile_func_exit(void *fn, void *site) { record(\"exit\", fn, site); }\n"; //$NON-NLS-1$

	final File exe;
	/** Address range of tick, read with nm. */
	final long tick;
	final long tickEnd;

	ProfiledProgram(File dir, boolean instrumented) throws Exception {
		File src = new File(dir, "busy.c"); //$NON-NLS-1$
		Files.writeString(src.toPath(), instrumented ? TRACING + SOURCE : SOURCE);
		exe = new File(dir, "busy"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-no-pie", instrumented ? "-finstrument-functions" : "-g", "-o", exe.getPath(), src.getPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.inheritIO().start().waitFor());
		long start = -1, end = -1;
		Process nm = new ProcessBuilder("nm", "-S", exe.getPath()).start(); //$NON-NLS-1$ //$NON-NLS-2$
		try (BufferedReader r = new BufferedReader(new InputStreamReader(nm.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split(" "); //$NON-NLS-1$
				if (f.length == 4 && f[3].equals("tick")) { //$NON-NLS-1$
					start = Long.parseLong(f[0], 16);
					end = start + Long.parseLong(f[1], 16);
				}
			}
		}
		tick = start;
		tickEnd = end;
	}

	/** Starts the program on the target, with an environment variable if named; returns its process id. */
	int start(StandInTarget target, String... env) throws Exception {
		TargetServiceLaunch launch = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
		try {
			if (env.length == 2)
				launch.setEnv(env[0], env[1]);
			launch.setCommand(new String[] { exe.getPath() });
			launch.launch();
			return launch.getPid();
		} finally {
			launch.dispose();
		}
	}
}
