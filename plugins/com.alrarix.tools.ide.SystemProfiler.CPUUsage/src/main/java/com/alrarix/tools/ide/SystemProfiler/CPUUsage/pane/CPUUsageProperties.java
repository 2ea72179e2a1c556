/*
 * Declares the CPU usage pane's four color properties (background, text, selection and data), each
 * starting from a shared default color. initialize registers them and loadDefaults resets them to
 * the same values. The pane casts the background, text and selection values to RGB to build its
 * colors.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;

/**
 *  The CPUUsage pane properties.
 */
public class CPUUsageProperties extends SystemProfilerProperties {
    /**
     * This id is kept apart from the "other" set's id; the pane fetches both sets by id for its
     * resource and listens to each.
     */
    public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.CPUUsage.properties";

	public void initialize() {
        addProperty( BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR, true );
        addProperty( TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR, true );
        addProperty( SELECTION_COLOR, DefaultColors.DEFAULT_ELEMENT_SELECTION_COLOR, true );
        addProperty( DATA_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR, true );
	}

    /**
     * These must use the same names and defaults that initialize registered, so that a reset
     * returns each color to its starting value.
     */
    public void loadDefaults() {
        setPropertyData( BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR );        
        setPropertyData( TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR );
        setPropertyData( SELECTION_COLOR, DefaultColors.DEFAULT_ELEMENT_SELECTION_COLOR );   	
        setPropertyData( DATA_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR );        
    }

    // Background color
    public static final String BACKGROUND_COLOR = "Background";      // Property name 
    // Text color
    public static final String TEXT_COLOR = "Text";                  // Property name 
    // Color used to denote element selection
    public static final String SELECTION_COLOR = "Selection";        // Property name
    // Color used to denote data
    public static final String DATA_COLOR = "Data";                   // Property name
}
