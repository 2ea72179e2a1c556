/*
 * Defines the process-activity pane's general settings as a property set: a sample frequency, a
 * line thickness, one on/off flag for each of twelve graphs, and a flag for drawing an overall
 * curve. initialize registers every key with a starting value through the inherited addProperty.
 * loadDefaults then writes values back to the same keys through setPropertyData, so a key added in
 * one method normally needs a matching line in the other.
 */
package com.alrarix.tools.ide.SystemProfiler.ProcessActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QBoolean;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class OtherProperties extends SystemProfilerProperties {

	/**
	 * Identifier string for this property set as a whole; it is not one of the keys registered in
	 * initialize.
	 */
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.ProcessActivity.properties.others";
	public static final String SAMPLE_FREQUENCY = "Frequency";
	public static final String LINE_THICKNESS = "Line Thickness";
	public static final String DRAW_OVERALL = "Draw Overall";

	
	/**
	 * Prefix for building an enable key from a graph number. Because of the trailing space,
	 * GRAPH_ENABLE + 3 gives "Enable 3", the same string as GRAPH3_ENABLE, so computed keys and
	 * the numbered constants address the same property.
	 */
	public static final String GRAPH_ENABLE			   = "Enable ";
	public static final String GRAPH1_ENABLE  = "Enable 1";
	public static final String GRAPH2_ENABLE  = "Enable 2";
	public static final String GRAPH3_ENABLE  = "Enable 3";
	public static final String GRAPH4_ENABLE  = "Enable 4";
	public static final String GRAPH5_ENABLE  = "Enable 5";
	public static final String GRAPH6_ENABLE  = "Enable 6";
	public static final String GRAPH7_ENABLE  = "Enable 7";
	public static final String GRAPH8_ENABLE  = "Enable 8";
	public static final String GRAPH9_ENABLE  = "Enable 9";
	public static final String GRAPH10_ENABLE = "Enable 10";
	public static final String GRAPH11_ENABLE = "Enable 11";
	public static final String GRAPH12_ENABLE = "Enable 12";


	public OtherProperties(){
		super();
	}

	public void initialize() {
		// Sample frequency starts at 16, the same value loadDefaults restores.
		addProperty(OtherProperties.SAMPLE_FREQUENCY,new QInteger(16,2,50), true);
		addProperty(OtherProperties.LINE_THICKNESS, new QInteger(1,2,5), true);
		// All twelve graphs start enabled, while DRAW_OVERALL, registered last, starts off.
		addProperty(OtherProperties.GRAPH1_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH2_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH3_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH4_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH5_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH6_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH7_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH8_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH9_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH10_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH11_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.GRAPH12_ENABLE, new QBoolean(true), true);
		addProperty(OtherProperties.DRAW_OVERALL, new QBoolean(false), true);
	}
	
	public void loadDefaults(){
		setPropertyData(OtherProperties.SAMPLE_FREQUENCY, 16);
		setPropertyData(OtherProperties.LINE_THICKNESS, 2);
		// Each enable flag goes back to true and the overall flag goes back to false, matching
		// what initialize registered.
		setPropertyData(OtherProperties.GRAPH1_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH2_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH3_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH4_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH5_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH6_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH7_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH8_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH9_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH10_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH11_ENABLE,true);
		setPropertyData(OtherProperties.GRAPH12_ENABLE,true);
		setPropertyData(OtherProperties.DRAW_OVERALL, false);
		}
}
