/*
 * Template node that resolves its ordinary children and then one branch: the then clause when its
 * condition evaluates true, and the else clause otherwise.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * An if-then-else container from the toolchain template.
 */
class IfThenElseElement extends ContainerElement {
	private BooleanExpressionElement condition;
	private ITemplateElement thenClause;
	private ITemplateElement elseClause;

	public IfThenElseElement(String name) {
		super(name);
	}
	
	@Override
	protected void doResolve(TemplateContext context, List<IManagedConfigElement> resolved) {
		super.doResolve(context, resolved);
		
		// Ordinary children are resolved first, so their elements come before those of the chosen
		// branch.
		doResolve(context, evaluate(context, condition)? thenClause : elseClause, resolved);
	}

	@Override
	public void addChild(ITemplateElement child) {
		// Children are sorted by kind. One boolean expression becomes the condition, and a
		// container named then or else becomes that clause. A second of any of these throws
		// IllegalStateException. Anything else, including a then that is not a container, is kept
		// as an ordinary child.
		if (child instanceof BooleanExpressionElement) {
			if (condition != null) {
				throw new IllegalStateException("if-then-else template has more than one condition"); //$NON-NLS-1$
			}
			
			condition = (BooleanExpressionElement) child;
		} else if ("then".equals(child.getName()) && (child instanceof ContainerElement)) { //$NON-NLS-1$
			if (thenClause != null) {
				throw new IllegalStateException("if-then-else template has more than one \"then\" clause"); //$NON-NLS-1$
			}
			
			thenClause = child;
		} else if ("else".equals(child.getName()) && (child instanceof ContainerElement)) { //$NON-NLS-1$
			if (elseClause != null) {
				throw new IllegalStateException("if-then-else template has more than one \"else\" clause"); //$NON-NLS-1$
			}
			
			elseClause = child;
		} else {
			super.addChild(child);
		}
	}
}
