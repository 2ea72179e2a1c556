/*
 * Stand-in for CDT's MIProcesses (CDT is not served): the DSF processes service of gdb: process and container contexts.
 */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;

public class MIProcesses implements IMIProcesses {
	/** A container (program) started running. */
	public static class ContainerStartedDMEvent {
		private final IContainerDMContext context;

		public ContainerStartedDMEvent(IContainerDMContext context) {
			this.context = context;
		}

		public IContainerDMContext getDMContext() {
			return context;
		}
	}

	/**
	 * One class serves both context kinds, with no parents and identity equality, unlike CDT's
	 * contexts, which keep their parents and compare by value.
	 */
	private static final class Context implements IProcessDMContext, IContainerDMContext {
		private final String sessionId;
		private final String id;

		Context(String sessionId, String id) {
			this.sessionId = sessionId;
			this.id = id;
		}

		@Override
		public String getSessionId() {
			return sessionId;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	@Override
	public IProcessDMContext createProcessContext(IDMContext controlDmc, String pid) {
		return new Context(controlDmc.getSessionId(), pid);
	}

	@Override
	public IContainerDMContext createContainerContext(IProcessDMContext processDmc, String groupId) {
		return new Context(processDmc.getSessionId(), groupId);
	}
}
