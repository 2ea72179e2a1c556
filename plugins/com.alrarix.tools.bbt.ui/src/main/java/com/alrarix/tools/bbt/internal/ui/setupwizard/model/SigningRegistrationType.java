/*
 * Four registration states the wizard distinguishes, including deferring registration while
 * simulating.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

public enum SigningRegistrationType {
	NOT_REGISTERED, REGISTERED_IMPORT, REGISTERED_EXISTING, USING_SIM_REGISTER_LATER;
}
