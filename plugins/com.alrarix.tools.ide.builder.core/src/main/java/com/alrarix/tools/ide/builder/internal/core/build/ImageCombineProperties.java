/*
 * Holds the settings ImageCombine reads: which stages run, the IPL file and pad size, EFS names
 * and alignment, and the final offset, format and reset option. Sizes stay strings until parsed.
 */
package com.alrarix.tools.ide.builder.internal.core.build;

public class ImageCombineProperties implements Cloneable
{
	public String ifsName = "";
	public boolean iplEnable = false;
	public String iplFileName = "";
	public String iplPadSize = "";
	public boolean efsEnable = false;
	public String efsAlignment = "";
	public String[] efsNames = new String[0];
	public boolean finalEnable = false;
	public String finalOffset = "";
	public boolean finalSuppressResetVector = false;
	public String finalFormat = "";

	/**
	 * Copies the efsNames array, so changing a clone's list leaves the original's list unchanged.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		ImageCombineProperties result = (ImageCombineProperties)super.clone();
		result.efsNames = efsNames.clone();
		return result;
	}
}
