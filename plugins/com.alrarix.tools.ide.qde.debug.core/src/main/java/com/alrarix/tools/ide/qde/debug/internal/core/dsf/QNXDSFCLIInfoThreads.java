package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import java.util.List;
import java.util.Scanner;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.CLIInfoThreadsInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/**
 * QNX: replaces the 'info threads' CLI command with 'info tidinfo'
 * and parses its output into thread infos.
 */
public class QNXDSFCLIInfoThreads extends CLICommand<CLIInfoThreadsInfo> {

	/**
	 * Parses one line per thread: the first integer is the thread id,
	 * a second integer of 0 makes the line be skipped. A leading '*'
	 * marks the current thread; the "Threads for pid" header is ignored.
	 */
	public class CLIInfoTidInfo extends CLIInfoThreadsInfo {

		public CLIInfoTidInfo(MIOutput out) {
			super(out);
		}
		
		/**
		 * Worked examples: "* 3 1" yields current thread 3; "2 0" is skipped; "5" yields thread 5;
		 * "abc" adds nothing.
		 */
		protected void parseThreadInfo(String strInput, List<ThreadInfo> info) {
			if (strInput == null) return;
			
			boolean isCurrentThread = false;
			String str = strInput.trim(); // remove inidental spaces at start or end
						
			// The header line produces no thread.
			if (str.startsWith("Threads for pid")) return;
			
			if (str.startsWith("*")) {
				isCurrentThread = true;
				str = str.substring(1);
			}
			
			// A line holding only "*" is dropped.
			if (str.length() == 0) return;
				
			try {
				Scanner sc = new Scanner(str);
				// A line not starting with an integer throws here and is dropped silently by the
				// outer catch.
				int number = sc.nextInt();
				
				try {
					// A missing or non-numeric second token is ignored and the thread is kept.
					int state = sc.nextInt();
					
					if (state == 0) {
						return;
					}
				} catch (Exception e) {}
				
				info.add(new ThreadInfo(this, String.valueOf(number), "", "", isCurrentThread)); //$NON-NLS-1$
				sc.close();
			} catch (Exception e) {
			} 
		}
	}

	public QNXDSFCLIInfoThreads(IDMContext ctx) {
		// This text is sent to gdb as the CLI command.
		super(ctx, "info tidinfo"); //$NON-NLS-1$
	}

	@Override
	public CLIInfoTidInfo getResult(MIOutput output) {
		// The cast holds because getMIInfo only builds CLIInfoTidInfo; null output gives null.
		return (CLIInfoTidInfo) getMIInfo(output);
	}

	public MIInfo getMIInfo(MIOutput out) {
		MIInfo info = null;

		if (out != null) {
			info = new CLIInfoTidInfo(out);
		}
		return info;
	}

}
