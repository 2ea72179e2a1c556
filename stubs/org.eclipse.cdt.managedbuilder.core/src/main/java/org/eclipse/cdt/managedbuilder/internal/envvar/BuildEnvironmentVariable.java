/*
 * Stand-in for CDT's BuildEnvironmentVariable (CDT is not served): a build environment variable.
 */
package org.eclipse.cdt.managedbuilder.internal.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

/**
 * A null delimiter becomes the platform path separator, and the two-argument constructor uses the
 * replace operation.
 */
public class BuildEnvironmentVariable implements IBuildEnvironmentVariable {
	private final String name;
	private final String value;
	private final int operation;
	private final String delimiter;

	public BuildEnvironmentVariable(String name, String value, int operation, String delimiter) {
		this.name = name;
		this.value = value;
		this.operation = operation;
		this.delimiter = delimiter == null ? java.io.File.pathSeparator : delimiter;
	}

	public BuildEnvironmentVariable(String name, String value) {
		this(name, value, ENVVAR_REPLACE, null);
	}

	public BuildEnvironmentVariable(IEnvironmentVariable var) {
		this(var.getName(), var.getValue(), var.getOperation(), var.getDelimiter());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int getOperation() {
		return operation;
	}

	@Override
	public String getDelimiter() {
		return delimiter;
	}
}
