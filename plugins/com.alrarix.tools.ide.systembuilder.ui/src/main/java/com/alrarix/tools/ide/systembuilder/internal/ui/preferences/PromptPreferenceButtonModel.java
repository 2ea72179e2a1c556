/*
 * Holds one three-way prompt setting while a page is open. The constructor reads the stored value,
 * createControls adds three grouped radios whose selection updates it, and performApply stores it.
 * performDefaults also touches the buttons, so createControls must run first.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.google.common.collect.Maps;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.util.Map;

import org.eclipse.swt.widgets.Button;

/**
 * Auxiliary UI model for three-way "Never" / "Always" / "Prompt" preferences that are rendered as radio buttons. 
 */
class PromptPreferenceButtonModel {
    private final String preferenceKey;
    private PromptPreferenceKind value;
    private Map<PromptPreferenceKind, Button> radios = Maps.newEnumMap(PromptPreferenceKind.class);
        
    PromptPreferenceButtonModel(String preferenceKey) {
        this.preferenceKey = preferenceKey;
        value = PromptPreferenceKind.forValue(UIPreferences.getString(preferenceKey));
    }
    
    public void createControls(UIFactory factory) {
        Block<Button> callback = new Block<Button>() {
            @Override
            public void apply(Button input) {
                // Each radio carries its enum constant as data, so the callback can read the
                // choice from whichever button fired.
                value = (PromptPreferenceKind) input.getData();
            }
        };
        
        radios.put(PromptPreferenceKind.NEVER, UIFactory.associate(factory.radio("Never", callback),
                PromptPreferenceKind.NEVER)); 
        radios.put(PromptPreferenceKind.ALWAYS, UIFactory.associate(factory.radio("Always", callback),
                PromptPreferenceKind.ALWAYS));
        radios.put(PromptPreferenceKind.PROMPT, UIFactory.associate(factory.radio("Prompt", callback),
                PromptPreferenceKind.PROMPT));
        
        UIFactory.radioGroup(radios.values());
        
        // Unknown or missing stored text reads as PROMPT, so a button is always found.
        radios.get(value).setSelection(true);
    }

    public void performApply() {
        UIPreferences.setString(preferenceKey, value.toString());
    }

    public void performDefaults() {
        // In SWT, selecting a radio in code does not clear the others, so the old one is
        // deselected by hand; for example, ALWAYS with default "prompt" clears ALWAYS and selects
        // PROMPT. An existing PROMPT is left as is.
        if (value != PromptPreferenceKind.PROMPT) {
            radios.get(value).setSelection(false);
            value = PromptPreferenceKind.forValue(UIPreferences.getDefaults().get(preferenceKey, PromptPreferenceKind.PROMPT.toString()));
            radios.get(value).setSelection(true);
        }
    }
}
