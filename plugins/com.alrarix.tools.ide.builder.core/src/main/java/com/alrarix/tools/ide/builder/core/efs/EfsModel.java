/*
 * Holds what EfsReader parses from an image: the unit header, the boot record and the root
 * directory entry, each set through its setter, plus a vector that addEntry appends to. toString
 * joins the unit, boot and root texts.
 */
package com.alrarix.tools.ide.builder.core.efs;

import java.util.Vector;

public class EfsModel implements IEfsModel
{
	F3sUnit unit;
	F3sBoot boot;
	F3sDirent root;
	Vector entries = new Vector();

	public EfsModel()
	{
	}

	/**
	 * Throws NullPointerException unless the unit, boot and root have all been set. The entries
	 * vector is not included.
	 */
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		output.append("EfsModel\n");
		output.append(unit.toString());
		output.append(boot.toString());
		output.append(root.toString());
		return output.toString();
	}

	public F3sUnit getUnit() { return unit; }
	public void setUnit(F3sUnit unit) { this.unit = unit; }

	public F3sBoot getBoot() { return boot; }
	public void setBoot(F3sBoot boot) { this.boot = boot; }

	public F3sDirent getRoot() { return root; }
	public void setRoot(F3sDirent root) { this.root = root; }
	
	public void addEntry(F3sDirent entry) {
		entries.add(entry);
	}
}
