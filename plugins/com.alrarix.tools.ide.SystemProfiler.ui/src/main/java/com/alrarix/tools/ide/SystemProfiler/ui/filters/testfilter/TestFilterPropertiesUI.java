package com.alrarix.tools.ide.SystemProfiler.ui.filters.testfilter;

import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

/**
 * Properties user interface for the test filter.
 */
public class TestFilterPropertiesUI extends SystemProfilerPropertiesUI {
}
