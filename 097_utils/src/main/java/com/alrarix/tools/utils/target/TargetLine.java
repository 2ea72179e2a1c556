/*
 * Line-oriented TargetBinary that hands a null service to the parent constructor and then binds
 * the requested service itself through setService.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;

public class TargetLine extends TargetBinary {

public TargetLine(IQConnDescriptor qcd) throws IOException {
    this(qcd, null);
}

public TargetLine(QConnSocket qcs) throws IOException {
    this(qcs, null);
}

public TargetLine(QConnSocket qcs, String service) throws IOException {
    super(qcs,null);
    setService(service);
}

public TargetLine(IQConnDescriptor qcd, String service) throws IOException {
	super(qcd,null);
	setService(service);
}

}
