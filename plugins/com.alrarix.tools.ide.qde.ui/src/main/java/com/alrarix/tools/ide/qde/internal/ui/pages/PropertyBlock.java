/*
 * Maps makefile macro assignments onto UI controls through OptionHandler objects, each bound to
 * one control, one macro name and one option key, with values kept per BuildConfig.
 * initializeValues reads the assignments from the IMakeInfo, splits them into options when the
 * macro is chunked, and hands each option to the first handler whose macro prefix and key match.
 * configChanged moves every handler to a new configuration, falling back to wildcard values. User
 * edits arrive through handleEvent, and doRun writes the stored values back as macros. A
 * blockAction counter stops handlers from reacting while values are being pushed into controls.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.model.KeyValuePair;
import com.alrarix.tools.ide.qde.internal.model.MakeMacro;
import com.alrarix.tools.ide.qde.internal.model.MakeMacroVariable;
import com.alrarix.tools.utils.MakeStringTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Serves as the SWT listener for every registered control and as the configuration change
 * listener. Subclasses create the controls, register their handlers with registeredOptionProvider
 * and implement performApply.
 */
public abstract class PropertyBlock extends AbstractCOptionPage implements Listener, IMakeConfigChangeListener {

	/**
	 * Stored values live in the values map keyed by BuildConfig. newValue is a pending value shown
	 * for a configuration with no stored entry, and it is committed only through setValue(value,
	 * true) or setDirty(true).
	 */
	protected abstract class OptionHandler {
		
		/**
		 * Walks the BuildConfig keys of the map, not its values, and refuses removal so the map
		 * cannot be changed through it.
		 */
		protected class ElementIterator implements Iterator{
			Iterator i;
			public ElementIterator(Map map) {
				i = map.keySet().iterator();
			}
			public boolean hasNext() {
				return i.hasNext();
			}

			public Object next() {
				return i.next();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}	
		}
		protected Control control;
		protected String optKey;
		/**
		 * When non-null it takes precedence over the stored entry in getCurrentValue.
		 */
		protected Object newValue;
		protected boolean bIsInit = false;
		protected boolean bDirty = false;
		/**
		 * Holds Strings for plain handlers and Lists for ListOptionHandler.
		 */
		protected Map values = new HashMap();
		/**
		 * Bit mask built from the DEPEND_ON_* constants.
		 */
		protected int dependOn;
		protected String macroName;

		protected String[] optKeyAliases = new String[0];
		protected boolean shouldIgnore = false;
		protected boolean shouldOverride = false;

		public OptionHandler(Control control, String macroName, String optKey, int dependOn) {
			this.control = control;
			this.macroName = macroName;
			this.optKey = optKey;
			this.dependOn = dependOn;
		}

		/**
		 * @param optKeyAliases other option keys the handler also takes as its own
		 */
		public OptionHandler(Control control, String macroName, String optKey, String[] optKeyAliases, int dependOn) {
			this(control, macroName, optKey, dependOn);
			this.optKeyAliases = optKeyAliases;
		}

		/**
		 * An ignored handler writes nothing to the makefile.
		 */
		public void setShouldIgnore(boolean ignore) {
			shouldIgnore = ignore;
		}

		public boolean shouldIgnore() {
			return shouldIgnore;
		}

		public void setShouldOverride(boolean override) {
			shouldOverride = override;
		}
		
		public void setDependOn(int dependOn) {
			this.dependOn = dependOn;
		}
		
		public int getDependOn() {
			return dependOn;
		}
		
		public Iterator iterator() {
			return new ElementIterator(values);
		}

		public Control getControl() {
			return control;
		}
		/**
		 * A null optKey accepts any key, and the value is not inspected here. Example: with optKey
		 * "O" and aliases {"g"}, key "g" gives true and key "W" gives false.
		 */
		public boolean tryIt(String key, String value) {
			if(optKey != null && !optKey.equals(key) && !Arrays.asList(optKeyAliases).contains(key)) {
				return false;
			}
			return true;
		}
		
		public abstract void updateControl();
		
				
		public void setConfiguration(BuildConfig newSubKey) {
			// A configuration that is specific (not "*") in a dimension the handler does not
			// depend on disables the control. Example: with dependOn = DEPEND_ON_PLATFORM, a
			// config whose variant is "debug" disables it.
			if(((dependOn & DEPEND_ON_PLATFORM)==0 && !newSubKey.getPlatform().equals("*")) || 
					((dependOn & DEPEND_ON_DEBUG_MODE)==0 && !newSubKey.getVariant().equals("*")) ||
					((dependOn & DEPEND_ON_FILE)==0 && !newSubKey.getFile().equals("*")) ){
				getControl().setEnabled(false);
				return;
			}
			
			getControl().setEnabled(true);
			Object optValue = values.get(newSubKey);
			if(optValue == null) {
				// With no exact entry, the nearest wildcard value is shown as a pending copy, so
				// nothing is stored until the user edits it.
				optValue = getClosestValue(newSubKey);
				newValue = 	createNew(optValue);
			} else {
				newValue = null;
			}
			// Blocking makes the modify events raised by updateControl skip doAction in
			// handleEvent, so showing a value does not store it.
			setBlockAction();
			updateControl();
			resetBlockAction();
		}

		/**
		 * Null stays null; any other value is cast to String and copied into a new instance.
		 */
		public Object createNew(Object value) {
			if(value==null) {
				return null;
			}
			return new String((String)value);
		}

		protected Object getCurrentValue() {
			if(newValue != null) {
				return newValue;
			}
			return values.get(getCurrentKey());
		}
		
		/**
		 * Strings are stored with the key prefixed: optKey "O" with value "2" gives "-O2", an
		 * empty key gives the value alone, and key "g" with a null value gives "-g". Only the
		 * string path registers the macro name with the page, which is what makes doRun write this
		 * configuration.
		 */
		public void storeValue(BuildConfig subKey, String optKey, Object value) {
			if(value == null || value instanceof String) {
				String s = ""; //$NON-NLS-1$
				if(optKey != null && optKey.length() > 0) {
					s += ("-" + optKey); //$NON-NLS-1$
				}
				if(value != null) {
					s += value;
				}
				values.put(subKey, s);
				propertyPage.addMacroName(getMacroName(), subKey);
			} else {
				values.put(subKey, value);				
			}
		}

		public Object getValue(BuildConfig subKey) {
			return values.get(subKey);
		}
		public void putValue(BuildConfig subKey, Object value) {
			values.put(subKey, value);
		}
		
		public String toString(BuildConfig subKey) {
			Object value = getValue(subKey);
			return value == null ? "" : value.toString(); //$NON-NLS-1$
		}

		public String toString() {
			Object value = getValue();
			return value == null ? "" : value.toString(); //$NON-NLS-1$
		}
		
		/**
		 * Widens file, then variant, then platform to "*". Example: (linux, debug, a.c) tries
		 * (linux, debug, *), then (linux, *, *), then (*, *, *). The exact key is not looked up
		 * here, and lookups rely on BuildConfig's equals and hashCode.
		 */
		public Object getClosestValue(BuildConfig subKey) {
			BuildConfig tmpSubKey = subKey.clone();
			tmpSubKey.setFile("*");
			Object optValue = values.get(tmpSubKey);
			if(optValue != null) {
				return optValue;
			}
			tmpSubKey.setVariant("*");
			optValue = values.get(tmpSubKey);
			if(optValue != null) {
				return optValue;
			}
			tmpSubKey.setPlatform("*");
			optValue = values.get(tmpSubKey);
			return optValue;
		}
		
		public boolean isDirty() {
			return bDirty;
		}
		
		public boolean isInit() {
			return bIsInit;
		}

		public boolean isMandatory(BuildConfig subKey) {
			return false;
		}

		public void setInit(boolean init) {
			bIsInit = init;
		}
		
		/**
		 * Passing true commits the current pending or stored value through setValue, which also
		 * sets the flag. Passing false only clears the flag.
		 */
		public void setDirty(boolean dirty) {
			if(dirty) {
				setValue(getCurrentValue(), dirty);
			} else {
				bDirty = dirty;
			}
		}
		
		public boolean shouldOverride(BuildConfig subKey) {
			return shouldOverride;
		}
		
		/**
		 * Stores the given value for the current configuration
		 * @param value
		 * @param setDirty if this flag is true then the value is stored and the dirty flag is set,
		 * 	otherwise the value is only kept as the pending value. 
		 */
		public void setValue(Object value, boolean setDirty) {
			if(setDirty) {
				// The commit path stores under the current configuration, registers the macro for
				// writing and drops the pending copy.
				values.put(getCurrentKey(), value);
				propertyPage.addMacroName(getMacroName(), getCurrentKey());
				bDirty = true;
				newValue = null;
			} else {
				newValue = createNew(value);
			}
		}

		public String getMacroName() {
			return macroName;
		}

		public Object getValue() {
			return getCurrentValue();
		}

		/**
		 * Drops the dash and the single-letter key after it, so "-O2" becomes "2".
		 */
		public String getValueStripKey() {
			String sValue = toString().trim();
			if(sValue.startsWith("-")) {
				sValue = sValue.substring(2).trim();
			}
			return sValue;
		}

public boolean hasValue(BuildConfig subKey) {
	return values.containsKey(subKey);
}

		public Control getNextControl() {
			return null;
		}

		public abstract void doAction();
		
		public void setDefaultValue() {
			// Clearing every configuration and leaving the default as a pending value shows it in
			// the control without marking the handler dirty.
			values.clear();
			setValue((String) defaultValue(), false);
			updateControl();
		}

		protected Object defaultValue() {
			return ""; //$NON-NLS-1$
		}
		
		/**
		 * Sends a synthetic event to the control's own listeners. For a registered control this
		 * reaches handleEvent.
		 */
		protected void fireEvent(int eventType) {
			Event newEvent = new Event();
			newEvent.widget = control; 
			control.notifyListeners(eventType, newEvent);
		}
	}
	/**
	 * Copies the Text content into the current configuration on every change, and updateControl
	 * writes the current value back into the Text.
	 */
	protected class OptionSimpleTextHanler extends OptionHandler {
		public OptionSimpleTextHanler(Control control, String macroName, String keyValue, int dependOn) {
			super(control, macroName, keyValue, dependOn);
		}
		public void doAction() {
			setValue(((Text) getControl()).getText(), true);
		}
		public void updateControl() {
			((Text) getControl()).setText(this.toString());
		}
	}

	/**
	 * Values are Lists of table item data, and the handler's control is the viewer's table.
	 */
	protected abstract class ListOptionHandler extends OptionHandler {
		protected TableViewer viewer;
		protected String elementSeparator = " "; //$NON-NLS-1$
		public ListOptionHandler(TableViewer viewer, String macroName, String optKey, int dependOn) {
			super(viewer.getTable(), macroName, optKey, dependOn);
			this.viewer = viewer;
		}
		
		/**
		 * Refills the current list in place from the data of the table items in row order, then
		 * commits it.
		 */
		public void doAction() {
			List list = (List)getValue();
			list.clear();
			Table table = (Table) getControl();
			for(int i = 0, j = table.getItemCount(); i < j; ++ i) {
				list.add(table.getItem(i).getData());
			}
			setValue(list, true);
		}
		
		public void setDefaultValue() {
			values.clear();
			// The default is an empty pending list rather than a string.
			setValue(new ArrayList(), false);
			updateControl();
		}

		public abstract void storeValue(BuildConfig subKey, String optKey, Object value);
		
		/**
		 * Creates the list on the first value for a configuration. A value already in the list is
		 * skipped, and in that case the macro name is not registered again.
		 */
		protected void internalStoreValue(BuildConfig subKey, Object value) {
			List list = (List) values.get(subKey);
			if(list == null) {
				list = new ArrayList();
				values.put(subKey, list);				
			} else if (list.contains(value)) {
				return;
			}
			list.add(value);
			propertyPage.addMacroName(getMacroName(), subKey);
		}

		public void updateControl() {
			List list = (List) getValue();
			viewer.setInput(list.toArray());
		}

		/**
		 * Joins the elements with elementSeparator, so ["a", "b"] with " " gives "a b". A
		 * configuration without a list gives "".
		 */
		public String toString(BuildConfig subKey) {
			String s = "";  //$NON-NLS-1$
			List list = (List) values.get(subKey);
			if(list != null) {
				for(Iterator i = list.iterator(); i.hasNext();) {
					if(s.length() > 0) {
						s += elementSeparator;
					}
					s += (String)i.next();
				}
				return s;
			}
			return s;
		}

		public Object getValue(BuildConfig subKey) {
			return values.get(subKey);
		}
		
		/**
		 * Unlike the base class, only the flag changes and nothing is committed.
		 */
		public void setDirty(boolean dirty) {
			bDirty = dirty;
		}
		
		public void setElementSeparator(String newElementSeparator) {
			elementSeparator = newElementSeparator;
		}
	}

	/**
	 * Registration order matters: init gives each option to the first matching handler, and
	 * initializeValues only reads a macro again when the name differs from the previous handler's.
	 */
	private Vector oHandlers = new Vector();

	/**
	 * Nesting counter: each setBlockAction must be paired with resetBlockAction, and any value
	 * above zero suppresses doAction.
	 */
	private int blockAction = 0;
	private boolean isVisible;
	private BuildConfig currentKey;
	protected MPPropertyPage propertyPage;
	protected IMakeInfo mkInfo;
	
	private List modifyListeners = new ArrayList();

	/**
	 * Bit flags combined in OptionHandler.dependOn and in getDependencyLevel.
	 */
	public static final int DEPEND_ON_PLATFORM = 1;
	public static final int DEPEND_ON_DEBUG_MODE = 2;
	public static final int DEPEND_ON_FILE = 4;
	public static final int DEPEND_ON_ALL = DEPEND_ON_FILE | DEPEND_ON_PLATFORM | DEPEND_ON_DEBUG_MODE;

	public PropertyBlock(String title, MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(title);
		this.propertyPage = propertyPage;
		this.mkInfo = mkInfo;
	}

	protected void initializeValues() {
		if (mkInfo != null) {
			String oldKey = ""; //$NON-NLS-1$
			// Clearing first removes values left from an earlier load before the new assignments
			// are stored.
			clean();

			for(Iterator i = oHandlers.iterator(); i.hasNext(); ) {
				OptionHandler handler = (OptionHandler) i.next();
				String key = handler.getMacroName();
				// Assignments are read once per run of consecutive handlers sharing a macro name.
				if (!key.equals(oldKey)) {
					Map options = mkInfo.getMacroAssignments(key);
					oldKey = key;
					for (Iterator j = options.keySet().iterator(); j.hasNext();) {
						String macroName = (String) j.next();
						String[] values = (String[]) options.get(macroName);
						for (int k = 0; k < values.length; k++) {
							// Chunked macros are split into option tokens. Otherwise the whole
							// assignment string is offered as one value.
							if (MakeMacro.doChunk(key)) {
								init(macroName, getOptions(values[k]));
							} else {
								init(macroName, values[k]);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parses each token into key and value. "-O2" gives key "O" and value "2", "-I inc" gives key
	 * "I" and value "inc" and consumes both tokens, "-g" followed by "-Wall" gives key "g" and
	 * value "", and "foo" gives key "" and value "foo".
	 */
	public void init(String key, String[] options) {
		Control nextControl = null;
		setBlockAction();
		for (int i = 0; i < options.length; i++) {
			String optKey = ""; //$NON-NLS-1$
			String optValue = ""; //$NON-NLS-1$
			if(options[i].length() > 0 && options[i].charAt(0) == '-') {
				optKey = options[i].substring(1);
				if (optKey.length() == 1 && i < options.length - 1 && (options[i + 1].length() == 0 || options[i + 1].charAt(0) != '-')) {
					optValue = options[i + 1];
					i++;
				} else if (optKey.length() > 1) {
					optValue = optKey.substring(1);
					optKey = optKey.substring(0, 1);
				}
			} else {
				optKey = ""; //$NON-NLS-1$
				optValue = options[i];
			}
			boolean handled = false;
			for (Iterator iterator = oHandlers.iterator(); iterator.hasNext(); ) {
				OptionHandler handler = (OptionHandler) iterator.next();
				// A handler that has just accepted an option can name, through getNextControl, the
				// control whose handler must take the next option. Only handlers bound to that
				// control are tried.
				if (nextControl == null || handler.getControl() == nextControl) {
					String macroName = handler.getMacroName();
					if (key.startsWith(macroName) && handler.tryIt(optKey, optValue)) {
						// The configuration comes from the suffix of the macro key after the
						// handler's macro name.
						BuildConfig subKey = new BuildConfig(key.substring(macroName.length()));
						// Removes this option from the general handler's text for the
						// configuration, so it is not held there as well.
						checkGeneralOptionHandlers(key, subKey, "-" + optKey + optValue); //$NON-NLS-1$
						handler.storeValue(subKey, optKey, optValue);
						handler.setInit(true);
						handler.setDirty(false);
						nextControl = handler.getNextControl();
						handled = true;
						break;
					}
				}
			}
			// No handler accepted the option: remember it as unsupported
			if (!handled) {
				// The assertion requires exactly one macro, a variable, for the key; the option
				// and its value are kept on it as unsupported.
				MakeMacro[] macros = ((MakeInfo) mkInfo).getMacros(key, true);
				Assert.isTrue(macros.length == 1 && macros[0] instanceof MakeMacroVariable);
				((MakeMacroVariable) macros[0]).addNotSupportedOption(new KeyValuePair(optKey, optValue));
				nextControl = null;
			}
		}
		// Loaded values must not count as user changes.
		resetDirtyFlag();
		resetBlockAction();
	}

	/**
	 * Unlike the array form, every matching handler receives the whole string, not only the first.
	 */
	public void init(String key, String sOption) {
		setBlockAction();
		for (Iterator iterator = oHandlers.iterator(); iterator.hasNext(); ) {
			OptionHandler handler = (OptionHandler) iterator.next();
			String macroName = handler.getMacroName();
			if (key.startsWith(macroName) && handler.tryIt("", sOption)) { //$NON-NLS-1$
				BuildConfig subKey = new BuildConfig(key.substring(macroName.length()));
				handler.storeValue(subKey, "", sOption); //$NON-NLS-1$
				handler.setInit(true);
				handler.setDirty(false);
			}
		}
		resetDirtyFlag();
		resetBlockAction();
	}

	protected void registeredOptionProvider(OptionHandler handler) {
		Control control = handler.getControl();
		// Text and Combo report Modify, and Button reports Selection. Other controls get no
		// listener, so their handlers change only through forceDataUpdate or explicit calls.
		if (control instanceof Text || control instanceof Combo) {
			control.addListener(SWT.Modify, this);
		} else if (control instanceof Button) {
			control.addListener(SWT.Selection, this);
		}
		oHandlers.add(handler);
	}

	/**
	 * Commits what each control currently shows. doAction stores into the current configuration
	 * and marks the handler dirty.
	 */
	protected void forceDataUpdate() {
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
				handler.doAction();
		}
	}

	/**
	 * Collects the non-empty String values of the current configuration, each followed by a space,
	 * so a trailing space remains. A null key includes all handlers, and List values are skipped.
	 */
	public String getSingleValuesList(String key) {
		String strList = new String();
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			if (key == null || key.equals(handler.getMacroName())){
				Object o = handler.getValue();
				if (o instanceof String) {
					String value = (String)o;
					if (value != null && value.length() > 0) {
						strList += value + " ";
					}
				}
			}
		}
		return strList;
	}

	public void handleEvent(Event e) {
		Widget source = e.widget;
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			if (handler.getControl().equals(source)) {
				// The edit is still reported to modify listeners while actions are blocked.
				if(blockAction == 0) {
					handler.doAction();
				}
				notifyOnChange(source);
			} 
		}
	}

	public boolean isDirty() {
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			if(handler.isDirty()) {
				return true;
			}
		}
		return false;
	}
	
	public void resetDirtyFlag() {
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			handler.setDirty(false);
		}
	}

	public void clean() {
		setBlockAction();
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			handler.setDefaultValue();
			handler.setDirty(false);
		}
		// A null widget in the notification tells listeners the whole block was reset.
		sendNotification(null);
		resetBlockAction();
		// Runs after the block is lifted so that every handler ends up clean.
		resetDirtyFlag();
	}
	
	protected void notifyOnChange(Widget source) {
		sendNotification(source);
	}
	
	protected void sendNotification(Widget source) {
		Event event = new Event();
		event.widget = source;
		event.data = this;
		for (Iterator i = modifyListeners.iterator(); i.hasNext();) {
			((ModifyListener)i.next()).modifyText(new ModifyEvent(event));
		}
	}
	
	public abstract void performApply(IProgressMonitor monitor);
	
	public void doRun(IProgressMonitor monitor) {
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			if (handler.shouldIgnore())
				continue;
			String macroName = handler.getMacroName();
				// Without configurations recorded by the page for this macro, a single default
				// BuildConfig is written.
				List list = propertyPage.getMacros(macroName);
				if(list == null) {
					list = new ArrayList(1);
					list.add(new BuildConfig());
				}
				for(Iterator iConfig = list.iterator(); iConfig.hasNext(); ) {
					BuildConfig subKey = (BuildConfig) iConfig.next();
					String newValue = null;
					if(handler.hasValue(subKey)) {
						newValue = handler.toString(subKey);	
					}
					// Configurations without a stored value are written as an empty string under
					// the macro name plus the configuration's macro key.
					String fullKey = macroName + subKey.getMacroKey();
					if(newValue == null) {
						newValue = ""; //$NON-NLS-1$
					}
					mkInfo.setMacro(fullKey, newValue);
					MakeMacro[] macros = ((MakeInfo)mkInfo).getMacros(fullKey, true);
					for(int j = 0; j  < macros.length; j++) {
						// Flags are applied to every macro found under the full key after the
						// value is set.
						macros[j].setOverriding(handler.shouldOverride(subKey));
						macros[j].setMandatory(handler.isMandatory(subKey));
					}
				}
		}
	}
	
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void configChanged(BuildConfig newKey) {
		// Must be set before the handlers run, because setConfiguration and getCurrentValue read
		// getCurrentKey.
		currentKey = newKey;
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			handler.setConfiguration(newKey);
		}
	}
	
	protected BuildConfig getCurrentKey() {
		return currentKey;
	}

	private static String[] getOptions(String string) {
		MakeStringTokenizer tok = new MakeStringTokenizer(string);
		List vOptions = new ArrayList();
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken().trim();
			vOptions.add(s);
		}
		// Empty input yields [""], so init still runs once with key "" and value "".
		if(vOptions.size() == 0) {
			vOptions.add(""); //$NON-NLS-1$
		}
		return (String[]) vOptions.toArray(new String[vOptions.size()]);
	}

	protected void setBlockAction() {
		++blockAction;
	}

	protected void resetBlockAction() {
		--blockAction;
	}
	
	public int getDependencyLevel() {
		int nDependenOn = 0;
		for (Iterator i = oHandlers.iterator(); i.hasNext();) {
			OptionHandler handler = (OptionHandler) i.next();
			// Example: handlers with masks 1 and 2 give 3.
			nDependenOn |= handler.getDependOn();
		}
		return nDependenOn;
	}

	public void addModifyListener(ModifyListener listener) {
		// A listener added twice is kept once.
		if(!modifyListeners.contains(listener)) {
			modifyListeners.add(listener);
		}
	}
	public void removeModifyListener(ModifyListener listener) {
		modifyListeners.remove(listener);
	}
	
	public IProject getTargettedProject() {
    	// Returns null when the page element does not adapt to IResource.
    	IAdaptable element = propertyPage.getElement();
    	IResource resource = element.getAdapter(IResource.class);
    	return resource == null ? null : resource.getProject();
	}
	
 	/**
     * Removes the given option from the value of the general OptionHandler
     * registered for this macro, if there is one.
     * @param key
     * @param subKey
     * @param option
     */
    private void checkGeneralOptionHandlers( String key, BuildConfig subKey, String option) {
    	OptionHandler generalOptionHandler =  (OptionHandler)propertyPage.getGeneralHandler( key );
    	if (generalOptionHandler != null) {
    		// Rebuilds the general value from the tokens that differ from the option, each
    		// followed by a space. Example: "-g -O2 -Wall" without "-O2" gives "-g -Wall ".
    		MakeStringTokenizer st = new MakeStringTokenizer( generalOptionHandler.toString(subKey) );
			StringBuffer modSb = new StringBuffer();		
			while (st.hasMoreTokens()) {
				String sOption = st.nextToken();
	    		if (!sOption.equals( option )) {
	    			modSb.append( sOption );
	    			  modSb.append( ' ' );
	    		}
			}
			// putValue stores directly, without marking the handler dirty or registering the
			// macro.
			generalOptionHandler.putValue( subKey, modSb.toString() );		
    	}   	
    	return;
    }
}
