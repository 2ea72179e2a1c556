/*
 * Stand-in for CDT's MIBreakInsertInfo (CDT is not served): the result of -break-insert.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIBreakInsertInfo extends MIInfo {
	public MIBreakInsertInfo(MIOutput output) {
		super(output);
	}
}
