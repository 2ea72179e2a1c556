/*
 * Holds one image combination's settings as three optional stages: IPL, combining with other
 * images, and the final image.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.alrarix.tools.ide.utils.target.TargetCPU;

final class ImageCombineProperties
{
	public String ifsName = "";
	public TargetCPU cpu;

	public boolean iplEnable = false;
	public String iplFileName = "";
	public String iplPadSize = "";

	public boolean enableCombineWithOtherImages = false;
	public String efsAlignment = "";
	public String[] imagesToCombineWith = new String[0];

	public boolean finalEnable = false;
	public String finalOffset = "";
	public String finalFormat = "";

	/**
	 * True only when none of the three stages is enabled.
	 */
	boolean isEmpty() { return !iplEnable && !enableCombineWithOtherImages && !finalEnable; }
}
