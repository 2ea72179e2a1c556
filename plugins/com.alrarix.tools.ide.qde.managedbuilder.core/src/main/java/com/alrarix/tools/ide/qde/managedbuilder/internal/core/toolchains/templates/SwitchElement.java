package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * Resolves the first case whose value matches the resolved "on" value (a "default" case matches
 * any value).
 */
class SwitchElement extends ContainerElement {

	private final String on;

	public SwitchElement(String name, String on) {
		super(name);
		this.on = on;
	}

	@Override
	protected void doResolve(TemplateContext context, List<IManagedConfigElement> resolved) {
		String input = context.resolveVariables(on);
		if (input == null)
			input = ""; //$NON-NLS-1$
		for (ITemplateElement child : getChildren()) {
			if ((child instanceof CaseElement) && ((CaseElement) child).matches(context, input)) {
				doResolve(context, child, resolved);
				break;
			}
		}
	}
}
