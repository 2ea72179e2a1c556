/*
 * Stand-in for CDT's Option (CDT is not served): a build option. Its type, command, enumerated
 * values and default come from its build definition; a project option keeps the value set on it,
 * else it has the nearest value set along its superclasses, else the nearest default.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedOptionValueHandler;

public class Option extends BuildObject implements IOption {
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String LIST_VALUE = "listOptionValue"; //$NON-NLS-1$
	private static final String ENUM_VALUE = "enumeratedOptionValue"; //$NON-NLS-1$
	private final HoldsOptions holder;
	private Object value;
	private IManagedOptionValueHandler valueHandler;
	private IOptionApplicability applicability;
	private boolean madeHelpers;

	/** An extension option made from a build definition; it joins its holder. */
	public Option(IHoldsOptions holder, IManagedConfigElement element) {
		super(element);
		this.holder = (HoldsOptions) holder;
		this.holder.addOption(this);
		ManagedBuildManager.getExtensionOptionMap().put(getId(), this);
	}

	/** A project option derived from superClass. */
	public Option(HoldsOptions holder, Option superClass, String id, String name) {
		super(superClass, id, name);
		this.holder = holder;
	}

	/** A copy of another project option, held by another holder. */
	Option(HoldsOptions holder, Option from) {
		super(from.superClass, ManagedBuildManager.calculateChildId(from.superClass != null ? from.superClass.getId() : from.getId(), null), null);
		this.holder = holder;
		this.value = from.value instanceof List ? new ArrayList<>((List<?>) from.value) : from.value;
	}

	Option(HoldsOptions holder, ICStorageElement stored) {
		super(stored);
		this.holder = holder;
		String v = attrs.remove(VALUE);
		ICStorageElement[] list = stored.getChildrenByName(LIST_VALUE);
		if (list.length > 0 || "list".equals(attrs.get("kind"))) { //$NON-NLS-1$ //$NON-NLS-2$
			List<String> values = new ArrayList<>();
			// Each stored list entry yields only its value attribute in this stub, while CDT's
			// Option also reads the entry's builtIn flag.
			for (ICStorageElement e : list)
				values.add(e.getAttribute(VALUE));
			value = values;
		} else if (v != null) {
			value = v;
		}
		attrs.remove("kind"); //$NON-NLS-1$
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return (BuildObject) ManagedBuildManager.getExtensionOptionMap().get(id);
	}

	@Override
	public IOption getSuperClass() {
		return (IOption) superClass;
	}

	@Override
	public IHoldsOptions getOptionHolder() {
		return holder;
	}

	@Override
	public IOptionCategory getCategory() {
		String id = attr("category"); //$NON-NLS-1$
		return id == null ? null : holder.findCategory(id);
	}

	@Override
	public int getValueType() {
		String t = attr("valueType"); //$NON-NLS-1$
		if (t == null)
			return STRING;
		switch (t) {
		case "boolean": return BOOLEAN; //$NON-NLS-1$
		case "enumerated": return ENUMERATED; //$NON-NLS-1$
		case "stringList": return STRING_LIST; //$NON-NLS-1$
		case "includePath": return INCLUDE_PATH; //$NON-NLS-1$
		case "definedSymbols": return PREPROCESSOR_SYMBOLS; //$NON-NLS-1$
		case "libs": return LIBRARIES; //$NON-NLS-1$
		case "userObjs": return OBJECTS; //$NON-NLS-1$
		case "includeFiles": return INCLUDE_FILES; //$NON-NLS-1$
		case "libPaths": return LIBRARY_PATHS; //$NON-NLS-1$
		case "libFiles": return LIBRARY_FILES; //$NON-NLS-1$
		case "symbolFiles": return MACRO_FILES; //$NON-NLS-1$
		case "undefIncludePath": return UNDEF_INCLUDE_PATH; //$NON-NLS-1$
		case "undefDefinedSymbols": return UNDEF_PREPROCESSOR_SYMBOLS; //$NON-NLS-1$
		case "undefIncludeFiles": return UNDEF_INCLUDE_FILES; //$NON-NLS-1$
		case "undefLibPaths": return UNDEF_LIBRARY_PATHS; //$NON-NLS-1$
		case "undefLibFiles": return UNDEF_LIBRARY_FILES; //$NON-NLS-1$
		case "undefSymbolFiles": return UNDEF_MACRO_FILES; //$NON-NLS-1$
		default: return STRING;
		}
	}

	private boolean isList() {
		int t = getValueType();
		return t != BOOLEAN && t != ENUMERATED && t != STRING;
	}

	/** The enumerated values of the nearest definition that has them: {id, name, command, isDefault}. */
	private List<String[]> enumValues() {
		List<String[]> out = new ArrayList<>();
		for (BuildObject o = this; o != null; o = o.superClass) {
			if (o.element == null)
				continue;
			IManagedConfigElement[] values = o.element.getChildren(ENUM_VALUE);
			if (values.length == 0)
				continue;
			for (IManagedConfigElement e : values)
				out.add(new String[] { e.getAttribute(ID), e.getAttribute(NAME), e.getAttribute("command"), e.getAttribute("isDefault") }); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		return out;
	}

	@Override
	public Object getDefaultValue() {
		for (BuildObject o = this; o != null; o = o.superClass) {
			if (o.element == null)
				continue;
			if (isList()) {
				IManagedConfigElement[] values = o.element.getChildren(LIST_VALUE);
				if (values.length > 0 || o.superClass == null) {
					List<String> out = new ArrayList<>();
					for (IManagedConfigElement e : values)
						out.add(e.getAttribute(VALUE));
					return out;
				}
			} else {
				String d = o.element.getAttribute("defaultValue"); //$NON-NLS-1$
				if (d != null)
					return getValueType() == BOOLEAN ? (Object) Boolean.valueOf(d) : d;
			}
		}
		switch (getValueType()) {
		case BOOLEAN:
			return Boolean.FALSE;
		case ENUMERATED:
			for (String[] e : enumValues())
				if (Boolean.parseBoolean(e[3]))
					return e[0];
			List<String[]> all = enumValues();
			return all.isEmpty() ? "" : all.get(0)[0]; //$NON-NLS-1$
		case STRING:
			return ""; //$NON-NLS-1$
		default:
			return new ArrayList<String>();
		}
	}

	@Override
	public Object getValue() {
		for (Option o = this; o != null; o = (Option) o.superClass)
			if (o.value != null)
				return o.value;
		return getDefaultValue();
	}

	@Override
	public void setValue(String value) {
		// The string is stored whatever the option's value type, while CDT's Option throws a
		// BuildException when the type is not a string or enumerated one.
		this.value = value;
	}

	@Override
	public void setValue(boolean value) {
		this.value = Boolean.valueOf(value);
	}

	@Override
	public void setValue(String[] value) {
		this.value = value == null ? null : new ArrayList<>(Arrays.asList(value));
	}

	/** Sets a value of any kind (Boolean, String, String[] or List). */
	public void setValue(Object value) {
		if (value instanceof String[])
			setValue((String[]) value);
		else if (value instanceof List)
			this.value = new ArrayList<>((List<?>) value);
		else
			this.value = value;
	}

	private BuildException wrongType() {
		return new BuildException("Option " + getId() + " has another value type"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		if (getValueType() != BOOLEAN)
			throw wrongType();
		Object v = getValue();
		return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
	}

	@Override
	public String getStringValue() throws BuildException {
		if (getValueType() != STRING && getValueType() != ENUMERATED)
			throw wrongType();
		Object v = getValue();
		return v == null ? "" : v.toString(); //$NON-NLS-1$
	}

	@Override
	public String[] getStringListValue() throws BuildException {
		if (!isList())
			throw wrongType();
		Object v = getValue();
		return v instanceof List ? ((List<?>) v).toArray(new String[0]) : new String[0];
	}

	private String[] listOf(int type) throws BuildException {
		if (getValueType() != type)
			throw wrongType();
		return getStringListValue();
	}

	@Override
	public String[] getIncludePaths() throws BuildException {
		return listOf(INCLUDE_PATH);
	}

	@Override
	public String[] getDefinedSymbols() throws BuildException {
		return listOf(PREPROCESSOR_SYMBOLS);
	}

	@Override
	public String[] getLibraries() throws BuildException {
		return listOf(LIBRARIES);
	}

	@Override
	public String getSelectedEnum() throws BuildException {
		if (getValueType() != ENUMERATED)
			throw wrongType();
		return getStringValue();
	}

	@Override
	public String[] getApplicableValues() {
		List<String> out = new ArrayList<>();
		for (String[] e : enumValues())
			out.add(e[1]);
		return out.toArray(new String[0]);
	}

	@Override
	public String getEnumeratedId(String name) throws BuildException {
		for (String[] e : enumValues())
			if (e[1] != null && e[1].equals(name))
				return e[0];
		return null;
	}

	@Override
	public String getEnumName(String id) {
		for (String[] e : enumValues())
			if (e[0].equals(id))
				return e[1];
		return null;
	}

	@Override
	public String getEnumCommand(String id) {
		for (String[] e : enumValues())
			if (e[0].equals(id))
				return e[2] == null ? "" : e[2]; //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getCommand() {
		return attr("command"); //$NON-NLS-1$
	}

	@Override
	public String getCommandFalse() {
		return attr("commandFalse"); //$NON-NLS-1$
	}

	@Override
	public String getFieldEditorId() {
		return attr("fieldEditor"); //$NON-NLS-1$
	}

	@Override
	public String getFieldEditorExtraArgument() {
		return attr("fieldEditorExtraArgument"); //$NON-NLS-1$
	}

	private synchronized void makeHelpers() {
		if (!madeHelpers) {
			madeHelpers = true;
			valueHandler = (IManagedOptionValueHandler) createExtension("valueHandler"); //$NON-NLS-1$
			applicability = (IOptionApplicability) createExtension("applicabilityCalculator"); //$NON-NLS-1$
		}
	}

	@Override
	public IManagedOptionValueHandler getValueHandler() {
		makeHelpers();
		return valueHandler != null ? valueHandler : ManagedOptionValueHandler.getManagedOptionValueHandler();
	}

	@Override
	public String getValueHandlerExtraArgument() {
		return attr("valueHandlerExtraArgument"); //$NON-NLS-1$
	}

	@Override
	public IOptionApplicability getApplicabilityCalculator() {
		makeHelpers();
		return applicability;
	}

	@Override
	public void serialize(ICStorageElement e) {
		super.serialize(e);
		if (value instanceof List) {
			e.setAttribute("kind", "list"); //$NON-NLS-1$ //$NON-NLS-2$
			// Each list entry is written with its value attribute only; CDT also writes the
			// entry's builtIn flag.
			for (Object v : (List<?>) value)
				e.createChild(LIST_VALUE).setAttribute(VALUE, String.valueOf(v));
		} else if (value != null) {
			e.setAttribute(VALUE, value.toString());
		}
	}
}
