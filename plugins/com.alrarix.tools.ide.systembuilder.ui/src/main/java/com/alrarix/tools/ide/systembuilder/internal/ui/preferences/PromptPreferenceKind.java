/*
 * Maps each three-way choice to the string stored in preferences; toString returns that string and
 * forValue parses it back.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

/**
 * Enumerated model for three-way "Never" / "Always" / "Prompt" preferences. 
 */
public enum PromptPreferenceKind {
    PROMPT("prompt"),
    ALWAYS("always"),
    NEVER("never");
    
    private final String value;
    
    private PromptPreferenceKind(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }
    
    public static PromptPreferenceKind forValue(String value) {
        // Null or unrecognised text falls back to PROMPT, since no constant's value equals it.
        PromptPreferenceKind result = PROMPT;
        
        for (PromptPreferenceKind next : values()) {
            if (next.value.equals(value)) {
                result = next;
                break;
            }
        }
        
        return result;
    }
}
