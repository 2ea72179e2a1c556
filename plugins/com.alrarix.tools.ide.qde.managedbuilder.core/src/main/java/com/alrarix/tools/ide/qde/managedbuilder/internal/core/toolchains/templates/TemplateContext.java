package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parsed template (its root elements and fragments) and the state of one generation: the
 * toolchain, the variable scopes, the variables being declared and the pending iterator values.
 * Variables are referenced as ${name} and are looked up from the innermost scope outwards; the
 * outermost scope holds the toolchain's variables (toolchain.id, toolchain.name, toolchain.kind,
 * toolchain.version, toolchain.os, toolchain.cpu, toolchain.bin, toolchain.prefix,
 * toolchain.suffix, tool.CC, tool.CXX, tool.AS, tool.LD, tool.AR, tool.DB) and template.kind.
 */
class TemplateContext {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

	private final List<ITemplateElement> elements = new ArrayList<ITemplateElement>();
	private final Map<String, ITemplateElement> fragments = new HashMap<String, ITemplateElement>();

	private IForeignToolchain toolchain;
	private final LinkedList<Map<String, String>> scopes = new LinkedList<Map<String, String>>();
	private final LinkedList<String[]> openVariables = new LinkedList<String[]>();
	private final List<String> iteratorValues = new ArrayList<String>();

	void addElement(ITemplateElement element) {
		elements.add(element);
	}

	List<ITemplateElement> getElements() {
		return elements;
	}

	void addFragment(ITemplateElement fragment) {
		fragments.put(((FragmentElement) fragment).getID(), fragment);
	}

	ITemplateElement getFragment(String id) {
		return fragments.get(id);
	}

	/**
	 * Starts a generation for the toolchain: one scope holding the toolchain's variables.
	 */
	void initialize(TemplateKind kind, IForeignToolchain toolchain) {
		this.toolchain = toolchain;
		scopes.clear();
		openVariables.clear();
		iteratorValues.clear();
		Map<String, String> global = new HashMap<String, String>();
		global.put("template.kind", kind.key()); //$NON-NLS-1$
		global.put("toolchain.id", toolchain.getID()); //$NON-NLS-1$
		global.put("toolchain.name", toolchain.getName()); //$NON-NLS-1$
		global.put("toolchain.kind", toolchain.getKind().key()); //$NON-NLS-1$
		global.put("toolchain.version", String.valueOf(toolchain.getVersion())); //$NON-NLS-1$
		global.put("toolchain.os", toolchain.getTargetOS().key()); //$NON-NLS-1$
		global.put("toolchain.cpu", toolchain.getTargetCPU().key()); //$NON-NLS-1$
		global.put("toolchain.bin", toolchain.getBinDirectory() == null ? "" : toolchain.getBinDirectory().toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
		global.put("toolchain.prefix", toolchain.getToolPrefix()); //$NON-NLS-1$
		global.put("toolchain.suffix", toolchain.getDriverSuffix()); //$NON-NLS-1$
		for (ToolKind tool : ToolKind.values()) {
			global.put("tool." + tool.key(), toolchain.getToolName(tool)); //$NON-NLS-1$
		}
		scopes.add(global);
	}

	IForeignToolchain getForeignToolchain() {
		return toolchain;
	}

	void enterScope() {
		scopes.addFirst(new HashMap<String, String>());
	}

	void exitScope() {
		scopes.removeFirst();
	}

	String getVariable(String name) {
		for (Map<String, String> scope : scopes) {
			if (scope.containsKey(name))
				return scope.get(name);
		}
		return null;
	}

	/**
	 * Sets the variable in the innermost scope; a null value hides any outer value.
	 */
	void setVariable(String name, String value) {
		scopes.getFirst().put(name, value);
	}

	void openVariable(String name) {
		openVariables.addFirst(new String[] { name, null, null });
	}

	/**
	 * Assigns the variable opened last (by a nested value element).
	 */
	void setOpenVariable(String value) {
		String[] open = openVariables.getFirst();
		open[1] = value;
		open[2] = ""; //$NON-NLS-1$
	}

	/**
	 * Closes the variable opened last; if a value was assigned to it, sets the variable to that
	 * value and answers true.
	 */
	boolean closeVariable(String name) {
		String[] open = openVariables.removeFirst();
		boolean assigned = open[2] != null;
		if (assigned)
			setVariable(name, open[1]);
		return assigned;
	}

	void addIteratorValue(String value, boolean isLiteral) {
		iteratorValues.add(isLiteral ? value : resolveVariables(value));
	}

	/**
	 * Takes the pending iterator values.
	 */
	List<String> iterate() {
		List<String> result = new ArrayList<String>(iteratorValues);
		iteratorValues.clear();
		return result;
	}

	/**
	 * Replaces each ${name} by the variable's value (empty when undefined); null stays null.
	 */
	String resolveVariables(String text) {
		if (text == null)
			return null;
		Matcher m = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String value = getVariable(m.group(1));
			m.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value)); //$NON-NLS-1$
		}
		m.appendTail(result);
		return result.toString();
	}
}
