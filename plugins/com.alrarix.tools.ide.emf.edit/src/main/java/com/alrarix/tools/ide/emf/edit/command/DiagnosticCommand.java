package com.alrarix.tools.ide.emf.edit.command;

import com.alrarix.tools.ide.emf.edit.Tagged;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.Diagnostic;

/**
 * A command that also gives access to a {@link Diagnostic} object describing
 * errors encountered during its operation.
 */
public interface DiagnosticCommand
	extends Command, Tagged {
	
	/**
	 * DiagnosticChangeCommand rolls back its changes when this reaches ERROR severity.
	 */
	Diagnostic getDiagnostic();
}
