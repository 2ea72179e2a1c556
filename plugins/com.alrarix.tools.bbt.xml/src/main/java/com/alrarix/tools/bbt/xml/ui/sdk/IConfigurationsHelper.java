/*
 * Declares the configuration operations of the descriptor editor, each returned as an operation
 * for the caller to run. Delegator forwards all of them except dispose to a helper looked up from
 * the project on every call. Its subclasses supply dispose and the choice of helper.
 */
package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.xml.core.commands.IOperationWithResult;

import com.google.common.base.Supplier;

import java.util.Collection;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IProject;

/**
 * Keeps the descriptor's configurations in step with the project's build configurations. An
 * operation that is null is not offered.
 */
public interface IConfigurationsHelper {

	/**
	 * These labels are interface constants, so they take the Messages values when this interface
	 * initializes. That first loads Messages and so its bundle.
	 */
	String OP_LABEL__NEW_CFG = Messages.IConfigurationsHelper_newConfiguration;
	String OP_LABEL__DUP_CFG = Messages.IConfigurationsHelper_duplicateConfiguration;
	String OP_LABEL__EDIT_CFG = Messages.IConfigurationsHelper_editConfigurations;
	String OP_LABEL__RENAME_CFG = Messages.IConfigurationsHelper_renameConfiguration;
	String OP_LABEL__DEL_CFG = Messages.IConfigurationsHelper_deleteConfiguration;
	String OP_LABEL__RECONCILE_CFGS = Messages.IConfigurationsHelper_reconcileConfigurations;

	IOperationWithResult<Configuration> createConfiguration(AppDescriptor app);

	IOperationWithResult<Configuration> copyConfiguration(Container container);

	IUndoableOperation editConfiguration(Configuration cfg);

	/**
	 * The name is a Supplier, so an implementation can read it when the operation runs rather than
	 * when it is built.
	 */
	IOperationWithResult<Boolean> setConfigurationName(Configuration cfg, Supplier<String> newName);

	IOperationWithResult<Boolean> deleteConfiguration(Configuration cfg);

	IUndoableOperation reconcileConfigurations(Collection<Configuration> configurations);

	/**
	 * Delegator leaves this to its concrete subclasses.
	 */
	void dispose();

	/**
	 * Hands each operation on to the helper chosen for the project at the time of the call.
	 */
	abstract class Delegator implements IConfigurationsHelper {

		private final Supplier<IProject> project;

		public Delegator(Supplier<IProject> project) {
			this.project = project;
		}

		protected abstract IConfigurationsHelper getDelegate(IProject project);

		/**
		 * Calls getDelegate with the supplier's current project on every forwarded method, so the
		 * helper can change between calls without replacing this delegator.
		 */
		private IConfigurationsHelper delegate() {
			return getDelegate(project.get());
		}

		public IOperationWithResult<Configuration> createConfiguration(AppDescriptor app) {
			return delegate().createConfiguration(app);
		}

		public IOperationWithResult<Configuration> copyConfiguration(Container container) {
			return delegate().copyConfiguration(container);
		}

		public IUndoableOperation editConfiguration(Configuration cfg) {
			return delegate().editConfiguration(cfg);
		}

		public IOperationWithResult<Boolean> setConfigurationName(Configuration cfg, Supplier<String> newName) {
			return delegate().setConfigurationName(cfg, newName);
		}

		public IOperationWithResult<Boolean> deleteConfiguration(Configuration cfg) {
			return delegate().deleteConfiguration(cfg);
		}

		public IUndoableOperation reconcileConfigurations(Collection<Configuration> configurations) {
			return delegate().reconcileConfigurations(configurations);
		}
	}
}
