package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * A TargetLine is a line-oriented connection to a service on a target.
 * 
 *
 * @noextend This class is not intended to be subclassed by clients.
 */
public class TargetLine extends TargetBinary
{

	public TargetLine(final IQConnDescriptor qcd) throws IOException
	{
		this(qcd, null);
	}
	
	public TargetLine(final QConnSocket qcs) throws IOException
	{
		this(qcs, null);
	}
	
	public TargetLine(final QConnSocket qcs, final String service) throws IOException
	{
		// The superclass binds no service; setService then binds this one, and null or empty
		// leaves none set.
		super(qcs,null);
		setService(service);
	}
	
	public TargetLine(final IQConnDescriptor qcd, final String service) throws IOException
	{
		super(qcd,null);
		setService(service);
	}
}
