/*
 * Base for signing registration details; each subclass supplies its own validation.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import org.eclipse.core.runtime.IStatus;

public abstract class SigningRegistrationDetails {

	public abstract IStatus validate();
}
