/*
 * Collects the string constants the profiler shares: resource bundle base names, plug-in ids,
 * extension point names, the element and attribute names expected in extension declarations,
 * context-menu paths and message text. Every field is public static final with a constant value,
 * so the Java compiler inlines each one into its callers, and a changed value only takes effect
 * once those callers are rebuilt. SystemProfilerCorePlugin passes
 * SystemProfilerCorePluginResources to ResourceBundle.getBundle in its constructor.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

public class Constants {

    // plugin ids
    public static final String SystemProfilerCorePluginResources = "com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePluginResources";
    /**
     * Id of the companion UI plug-in; the resource name below adds a class-name segment to this
     * same prefix.
     */
    public static final String SystemProfilerUiPlugin = "com.alrarix.tools.ide.SystemProfiler.ui";
    /**
     * Base name for the UI plug-in's resource bundle, resolved the same way as the core bundle
     * name above.
     */
    public static final String SystemProfilerUiPluginResources = "com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUiPluginResources";

    // extension attributes
    
    //EventAccessor attributes
    public static final String EventAccessor_Name = "IPC_drawer";
    /**
     * The "name" and "class" strings recur in many groups below as separate constants with equal
     * values, so changing one group's value leaves the other groups as they are.
     */
    public static final String EventAccessorAttribute_Name = "name";
    public static final String EventAccessorAttribute_Class = "class";
    
    //Default Timeline View Name
    public static final String DefaultViewName = "Timeline";
    /**
     * Default preset name, kept next to the default view name it is paired with.
     */
    public static final String DefaultPresetsName = "Neutrino";
    
    // Pane attributes
    public static final String Pane_Name = "pane";
    /**
     * Pane attribute values are kept exactly as written, so "isSubpane" has a lowercase p even
     * though the constant's name says SubPane.
     */
    public static final String PaneAttribute_Class = "class";
    public static final String PaneAttribute_Name = "name";
    public static final String PaneAttribute_IsPane = "isPane";
    public static final String PaneAttribute_IsSubPane = "isSubpane";
    /**
     * The two scrollbar attributes name a direction in their values, while the horizontal
     * auto-scroll attribute below is just "autoScrolling".
     */
    public static final String PaneAttribute_HorizontalScrollbar = "scrollbarHorizontal";
    public static final String PaneAttribute_VerticalScrollbar = "scrollbarVertical";
    public static final String PaneAttribute_HorizontalAutoScrolling = "autoScrolling";

    // Filter attributes
    public static final String Filter_Name = "filter";
    public static final String FilterAttribute_Class = "class";
    public static final String FilterAttribute_Name = "name";
    public static final String FilterAttribute_Id = "id";
    /**
     * Its expected values are the two FilterValue_Type strings that follow.
     */
    public static final String FilterAttribute_Type = "type";
    /**
     * Candidate values for the "type" attribute, one for elements and one for events.
     */
    public static final String FilterValue_Type_Element = "element";
    public static final String FilterValue_Type_Event = "event";

    // Properties attributes
    public static final String Properties_Name = "properties";
    public static final String PropertiesAttribute_Name = "name";
    public static final String PropertiesAttribute_Class = "class";
    public static final String PropertiesAttribute_Id = "id";
    /**
     * The value keeps the spelling "resourceBinded" exactly as given.
     */
    public static final String PropertiesAttribute_ResourceBinded = "resourceBinded";
    /**
     * The only attribute value here that starts with a capital letter; it stays "Plugin", not
     * "plugin".
     */
    public static final String PropertiesAttribute_Plugin = "Plugin";

    // PropertyAction attributes
    public static final String PropertiesAction_Name = "action";
    public static final String PropertiesActionAttribute_Name = "name";
    public static final String PropertiesActionAttribute_Class = "class";
    /**
     * The "propertiesId" value is shared by the action, contribution and interface groups.
     */
    public static final String PropertiesActionAttribute_PropertiesId = "propertiesId";
    public static final String PropertiesActionAttribute_MenuPath = "menuPath";

    // PropertyContributions attributes
    public static final String PropertiesContribution_Name = "contribution";
    public static final String PropertiesContributionAttribute_Name = "name";
    public static final String PropertiesContributionAttribute_Class = "class";
    public static final String PropertiesContributionAttribute_PropertiesId = "propertiesId";
    /**
     * Contributions carry a "level" attribute that the action and interface groups lack.
     */
    public static final String PropertiesContributionAttribute_Level = "level";

    // PropertiesUI attributes
    public static final String PropertiesUI_Name = "interface";
    public static final String PropertiesUIAttribute_Name = "name";
    public static final String PropertiesUIAttribute_Class = "class";
    /**
     * Same value as the other propertiesId constants; only this Java name uses a lowercase p.
     */
    public static final String PropertiesUIAttribute_propertiesId = "propertiesId";
    public static final String PropertiesUIAttribute_MenuPath = "menuPath";
    
    //Timeline Drawers attributes
        public static final String TimelineDrawer_Name = "timeline_drawer";
        /**
         * Timeline drawer element name and its attributes, grouped with the
         * ExtensionPoint_TimelineDrawer id further down.
         */
        public static final String TimelineDrawerAttribute_Name = "name";
        public static final String TimelineDrawerAttribute_Class = "class";
        
        // IPC Drawer attributes
        public static final String IPCDrawer_Name = "IPC_drawer";
        public static final String IPCDrawerAttribute_Name = "name";
        public static final String IPCDrawerAttribute_Class = "class";

        // CPU Usage Drawer attributes
        public static final String CPUUsageDrawer_Name = "cpusage_drawer";
        /**
         * Element name for CPU usage drawers, spelled "cpusage_drawer" with a single "u" between
         * "cp" and "sage".
         */
        public static final String CPUUsageDrawerAttribute_Name = "name";
        public static final String CPUUsageDrawerAttribute_Class = "class";        
        
        // Timeline Presets attributes
        public static final String Presets_Name = "Presets";
        /**
         * Same value, "Presets", as ExtensionPoint_Presets further down.
         */
        public static final String PresetsAttribute_Name = "name";
        public static final String PresetsAttribute_Class = "class";
        public static final String PresetsAttribute_MenuPath = "menuPath";

        // Trace event cache providers
        public static final String TraceEventCacheProviderAttributes_Class = "class";

	// extension points
	public static final String ExtensionPoint_EventAccessor = "EventAccessor";
	/**
	 * Extension point names are short ids; the cache provider point is named "CacheProvider" and
	 * not the longer constant name.
	 */
	public static final String ExtensionPoint_Filters = "Filters";
	public static final String ExtensionPoint_TraceEventCacheProvider = "CacheProvider";
	public static final String ExtensionPoint_Panes = "Panes";
	
	// Properties extension points
       public static final String ExtensionPoint_Properties  = "Properties";
       /**
        * The UI counterpart of the Properties extension point.
        */
       public static final String ExtensionPoint_PropertiesUI  = "PropertiesUI";
       
       //Timeline Drawer extension point
       public final static String ExtensionPoint_TimelineDrawer  = "TimelineDrawer";
       
       //IPC Drawer extension point
       public final static String ExtensionPoint_IPCDrawer  = "IPCDrawer";
       //CPU Usage Drawer extension point
       public final static String ExtensionPoint_CPUUsageDrawer  = "CPUUsageDrawer";
       //Presets extension point
       public final static String ExtensionPoint_Presets = "Presets";
	
	// Context Menu Entries
	public static final String ContextMenu_ElementFilters = "Event Owner Filters";
	/**
	 * Top-level menu labels shown to the user; the Display entries below are paths under the
	 * Display label.
	 */
	public static final String ContextMenu_EventFilters = "Event Filters";
	public static final String ContextMenu_Filters_Add = "Add";
	public static final String ContextMenu_Filters_Remove = "Remove";
	public static final String ContextMenu_Filters_ShowOnly = "Show Only";
	public static final String ContextMenu_Display = "Display";
	/**
	 * The "\\" escape is one backslash, so this value is the 17-character path Display\Sub-panes,
	 * with the same separator the Properties paths use.
	 */
	public static final String ContextMenu_SubPanes = ContextMenu_Display + "\\Sub-panes";
	public static final String ContextMenu_Split = ContextMenu_Display + "\\Split";
	public static final String ContextMenu_Type = ContextMenu_Display + "\\Type";
	public static final String ContextMenu_Zoom = ContextMenu_Display + "\\Zoom";
	public static final String ContextMenu_Scroll = ContextMenu_Display + "\\Scroll";
	
       /**
        * Menu entry for timeline properties
        */
       public static final String ContextMenu_TimelineDrawer = "Properties\\Timeline\\Timeline Drawer";

   	/**
   	 * Menu entry for IPC properties
   	 */
       public static final String ContextMenu_IPCDrawer = "Properties\\Timeline\\IPC Drawer";
	
	// Messages
	public static final String Message_InterpretingFile = "Interpreting file: ";
	/**
	 * Message_InterpretingFile above ends in a space so that a file name appended to it reads as
	 * one phrase.
	 */
	public static final String Message_MysteryParseError = "Mystery parse error";
	
        /**
         * Unlike the two messages above, this value contains no spaces.
         */
        public static final String Message_SystemProfilerLogFileError = "SystemProfilerLogFileError";
}
