/*
 * Stand-in for CDT's CLICommand (CDT is not served): a gdb console command of a DSF session.
 */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/**
 * Keeps only the context and command text, without CDT's MICommand base, tokens or options.
 */
public class CLICommand<V extends MIInfo> implements ICommand<V> {
	private final IDMContext context;
	private final String operation;

	public CLICommand(IDMContext ctx, String oper) {
		this.context = ctx;
		this.operation = oper;
	}

	@Override
	public IDMContext getContext() {
		return context;
	}

	public String getOperation() {
		return operation;
	}

	@SuppressWarnings("unchecked")
	public V getResult(MIOutput output) {
		return (V) new MIInfo(output);
	}

	@Override
	public String toString() {
		return operation;
	}
}
