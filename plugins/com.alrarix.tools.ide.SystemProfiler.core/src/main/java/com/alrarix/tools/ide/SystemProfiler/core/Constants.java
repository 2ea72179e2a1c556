/*
 * Holds the string constants the profiler shares: resource bundle and plugin identifiers, the
 * element and attribute names for each extension point, the extension point IDs, context-menu
 * labels and paths, and a few message texts. Every field is a public static final String set from
 * a constant expression, so the compiler copies each value into the classes that use it; after a
 * value changes, those classes must be recompiled to see it.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

/**
 * Utility class; simply defines some useful constants.
 */
public class Constants {
	// resource bundles and plugin IDs --

	public static final String SystemProfilerCorePluginResources	= "com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePluginResources";
	/**
	 * Serves as an identifier by itself and as the prefix of the next field; ExtensionPoint_Panes
	 * and ExtensionPoint_PropertiesUI spell the same prefix out literally, so they do not follow a
	 * change made here.
	 */
	public static final String SystemProfilerUiPlugin = "com.alrarix.tools.ide.SystemProfiler.ui";
	/**
	 * Built by concatenation: the prefix plus ".SystemProfilerUiPluginResources" gives
	 * "com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUiPluginResources", and the result is
	 * still a compile-time constant.
	 */
	public static final String SystemProfilerUiPluginResources	= SystemProfilerUiPlugin + ".SystemProfilerUiPluginResources";
	
	// EventProvider extension point stuff --
	
	public static final String EventProvider_Name						= "EventProvider";
	/**
	 * The values "name" and "class" repeat across many groups below, but each group keeps its own
	 * field, so changing the attribute for one extension point leaves the others untouched.
	 */
	public static final String EventProviderAttribute_Name				= "name";
	public static final String EventProviderAttribute_Class				= "class";
	
	// EventAccessor extension point stuff --
	
	public static final String EventAccessor_Name						= "event_accessor";
	public static final String EventAccessorAttribute_Name				= "name";
	public static final String EventAccessorAttribute_Class				= "class";

	// plugin defaults --
	
	public static final String DefaultViewName							= "Summary";
	public static final String DefaultPresetsName						= "Neutrino";

	// Panes extension point stuff --
	
	public static final String Pane_Name								= "pane";
	public static final String PaneAttribute_Class						= "class";
	public static final String PaneAttribute_Name						= "name";
	public static final String PaneAttribute_IsEditor					= "isEditor";
	public static final String PaneAttribute_IsView						= "isView";
	public static final String PaneAttribute_HorizontalScrollbar		= "scrollbarHorizontal";
	public static final String PaneAttribute_VerticalScrollbar			= "scrollbarVertical";
	public static final String PaneAttribute_HorizontalAutoScrolling	= "autoScrolling";
	public static final String PaneAttribute_NeedsTimeBar				= "needsTimebar";

	// FilterModifier extension point stuff --

	public static final String FilterModifier_Name						= "filterModifier";
	public static final String FilterModifierAttribute_Class			= "class";
	public static final String FilterModifierAttribute_Name				= "name";
	public static final String FilterModifierAttribute_Id				= "id";
	public static final String FilterModifierAttribute_Type				= "type";
	
	/**
	 * These are the only two values defined here for the attribute named by
	 * FilterModifierAttribute_Type.
	 */
	public static final String FilterModifierValue_Type_Element	= "element";	// for element filters
	public static final String FilterModifierValue_Type_Event	= "event";		// for event filters
	
	// Filter persistence extension point stuff --
	
	public static final String FilterPersistence_Participant_Name = "participant";
	public static final String FilterPersistence_ParticipantAttribute_Class = "class";
	public static final String FilterPersistence_ParticipantAttribute_Name = "name";
	public static final String FilterPersistence_ParticipantAttribute_Id = "id";

	// Properties extension point stuff --
	
	public static final String Properties_Name							= "properties";
	public static final String PropertiesAttribute_Name					= "name";
	public static final String PropertiesAttribute_Class				= "class";
	public static final String PropertiesAttribute_Id					= "id";
	public static final String PropertiesAttribute_ResourceBinded		= "resourceBinded";
	/**
	 * Unlike the other attribute names in this group, this value begins with an uppercase letter:
	 * it is "Plugin", not "plugin".
	 */
	public static final String PropertiesAttribute_Plugin 				= "Plugin";
	
	// PropertiesAction extension point stuff --
	
	public static final String PropertiesAction_Name						= "action";
	public static final String PropertiesActionAttribute_Name				= "name";
	public static final String PropertiesActionAttribute_Class				= "class";
	public static final String PropertiesActionAttribute_PropertiesId		= "propertiesId";
	public static final String PropertiesActionAttribute_MenuPath			= "menuPath";
	
	// PropertiesContribution extension point stuff --
	
	public static final String PropertiesContribution_Name						= "contribution";
	public static final String PropertiesContributionAttribute_Name				= "name";
	public static final String PropertiesContributionAttribute_Class			= "class";
	public static final String PropertiesContributionAttribute_PropertiesId		= "propertiesId";
	public static final String PropertiesContributionAttribute_Level			= "level";
	
	// PropertiesUI extension point stuff --
	
	public static final String PropertiesUI_Name						= "interface";
	public static final String PropertiesUIAttribute_Name				= "name";
	public static final String PropertiesUIAttribute_Class				= "class";
	public static final String PropertiesUIAttribute_propertiesId		= "propertiesId";
	public static final String PropertiesUIAttribute_MenuPath			= "menuPath";
	
	// IPC drawer extension point stuff --
	
	public static final String IPCDrawer_Name 							= "IPC_drawer";
	public static final String IPCDrawerAttribute_Name 					= "name";
	public static final String IPCDrawerAttribute_Class					= "class";
	
	// CPUUsage drawer extension point stuff --
	
	public static final String CPUUsageDrawer_Name 						= "cpusage_drawer";
	public static final String CPUUsageDrawerAttribute_Name 			= "name";
	public static final String CPUUsageDrawerAttribute_Class			= "class";
	
	// Presets extension point stuff --

	public static final String Presets_Name					= "Presets";
	public static final String PresetsAttribute_Name			= "name";
	public static final String PresetsAttribute_Class			= "class";
	public static final String PresetsAttribute_MenuPath		= "menuPath";
	
	// TraceEventCacheProvider extension point stuff --
	
	public static final String TraceEventCacheProviderAttributes_Class		= "class";
	
	// extension point IDs --
	
	public static final String ExtensionPoint_EventProvider = "com.alrarix.tools.ide.SystemProfiler.core.EventProvider";
	/**
	 * Each extension point ID is a full dotted string rather than a suffix joined to a plugin
	 * field, and the prefixes differ by group: core, ui, Timeline, CPUUsage, PartitionUsage and
	 * Statistics.
	 */
	public static final String ExtensionPoint_EventAccessor = "com.alrarix.tools.ide.SystemProfiler.core.EventAccessor";
	public static final String ExtensionPoint_FilterModifier = "com.alrarix.tools.ide.SystemProfiler.core.FilterModifier";
	public static final String ExtensionPoint_FilterPersistence = "com.alrarix.tools.ide.SystemProfiler.core.FilterPersistence";
	/**
	 * The ID ends in "CacheProvider", not "TraceEventCacheProvider" as the field name reads.
	 */
	public static final String ExtensionPoint_TraceEventCacheProvider = "com.alrarix.tools.ide.SystemProfiler.core.CacheProvider";
	public static final String ExtensionPoint_Panes = "com.alrarix.tools.ide.SystemProfiler.ui.Panes";
	public static final String ExtensionPoint_Properties = "com.alrarix.tools.ide.SystemProfiler.core.Properties";
	public static final String ExtensionPoint_PropertiesUI = "com.alrarix.tools.ide.SystemProfiler.ui.PropertiesUI";
	public static final String ExtensionPoint_TimelineDrawer = "com.alrarix.tools.ide.SystemProfiler.Timeline.TimelineDrawer";
	/**
	 * Shares the Timeline prefix with ExtensionPoint_TimelineDrawer, while the CPU usage and
	 * partition usage drawers each sit under their own prefix.
	 */
	public static final String ExtensionPoint_IPCDrawer = "com.alrarix.tools.ide.SystemProfiler.Timeline.IPCDrawer";
	public static final String ExtensionPoint_CPUUsageDrawer = "com.alrarix.tools.ide.SystemProfiler.CPUUsage.CPUUsageDrawer";
	public static final String ExtensionPoint_PartitionUsageDrawer = "com.alrarix.tools.ide.SystemProfiler.PartitionUsage.PartitionUsageDrawer";
	public static final String ExtensionPoint_Presets = "com.alrarix.tools.ide.SystemProfiler.core.Presets";
	public static final String ExtensionPoint_ElementAssigner = "com.alrarix.tools.ide.SystemProfiler.core.TraceEventElementAssigner";
	public static final String ExtensionPoint_EventProcessor = "com.alrarix.tools.ide.SystemProfiler.core.TraceEventProcessor";
	public static final String ExtensionPoint_StatisticsProvider = "com.alrarix.tools.ide.SystemProfiler.Statistics.StatisticsProvider";
	
	// menu names --
	
	public static final String ContextMenu_ElementFilters				= "Event Owner Filters";
	public static final String ContextMenu_EventFilters					= "Event Filters";
	
	/**
	 * These are plain labels with no backslash, unlike the Display paths below.
	 */
	public static final String ContextMenu_Filters_Add					= "Add";
	public static final String ContextMenu_Filters_Remove				= "Remove";
	public static final String ContextMenu_Filters_ShowOnly				= "Show Only";
	
	public static final String ContextMenu_Display						= "Display";
	/**
	 * Each of these fields joins ContextMenu_Display and a sub-label with "\\", which is a single
	 * backslash at run time. This value therefore reads Display\Sub-panes, and the Zoom field
	 * reads Display\Zoom.
	 */
	public static final String ContextMenu_SubPanes						= ContextMenu_Display + "\\" + "Sub-panes";
	public static final String ContextMenu_Split						= ContextMenu_Display + "\\" + "Split";
	public static final String ContextMenu_Type							= ContextMenu_Display + "\\" + "Type";
	public static final String ContextMenu_Zoom							= ContextMenu_Display + "\\" + "Zoom";
	public static final String ContextMenu_Scroll						= ContextMenu_Display + "\\" + "Scroll";
	
	/**
	 * Written as literal paths rather than built from other fields; each "\\" is one backslash, so
	 * this value reads Properties\Timeline\Timeline Drawer.
	 */
	public static final String ContextMenu_TimelineDrawer				= "Properties\\Timeline\\Timeline Drawer";
	public static final String ContextMenu_IPCDrawer					= "Properties\\Timeline\\IPC Drawer";

	// miscellaneous --
	
	public static final String Message_InterpretingFile	= "Interpreting file: ";
	public static final String Message_MysteryParseError	= "Mystery parse error";
	/**
	 * Unlike the two messages above, this value has no spaces.
	 */
	public static final String Message_SystemProfilerLogFileError	= "SystemProfilerLogFileError";
}
