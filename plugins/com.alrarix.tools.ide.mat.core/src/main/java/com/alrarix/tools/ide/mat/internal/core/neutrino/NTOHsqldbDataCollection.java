/*
 * Supplies the HSQLDB-backed variant of the Neutrino data collection. Its factories, capabilities
 * and collector mirror the Derby variant, and getId reports the HSQLDB id. The live-process
 * factories here set the database name first, then the launch configuration, then the process or
 * connection. The name-only factory sets default options and then passes false to init.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class NTOHsqldbDataCollection extends NTODataCollection 
{
	public static final String PROPERTY_ID_NTO_HSQLDB = "com.alrarix.tools.ide.mat.core.NTOHsqldbDataCollection";	//$NON-NLS-1$

	public static NTODataCollection createNTODataCollection( String dbName, ILaunchConfiguration config, IQNXProcess process ) throws DataCollectionException
	{
		NTOHsqldbDataCollection col = new NTOHsqldbDataCollection( false );
		// Unlike the Derby variant, init with the database name runs before the configuration and
		// process are given.
		col.init( dbName, true );
		col.init( config );
		col.init( process );

		return col;
	}

	public static NTODataCollection createNTODataCollection( String dbName, ILaunchConfiguration config, IQConnDescriptor qcd, int pid ) throws DataCollectionException
	{
		NTOHsqldbDataCollection col = new NTOHsqldbDataCollection( false );
		col.init( dbName, true );
		col.init( config );
		col.init( qcd, pid );

		return col;
	}

	public static NTODataCollection createNTODataCollection( String dbName )
	{
		NTOHsqldbDataCollection col = new NTOHsqldbDataCollection( false );
		try
		{
			// A CoreException here is swallowed, so the collection is still initialised with the
			// database name but keeps the options it had before.
			col.setDataCollectionOptions( col.createNTODataCollectionOptions( null ) );
		} catch (CoreException e)
		{
		}

		col.init( dbName, false );

		return col;
	}


	protected NTOHsqldbDataCollection( boolean initNull )
	{
		super( initNull );
	}

	/**
	 * Public no-argument form, passing true where the factories pass false.
	 */
	public NTOHsqldbDataCollection()
	{
		super(true);
	}


	@Override
	protected INTODataCollectionCapabilities createNTODataCollectionCapabilities(
															boolean canDumpTrace,
															boolean canDumpLeaks,
															boolean canDumpSnapshots
															)
	{
		return new NTODataCollectionCapabilities( canDumpTrace, canDumpLeaks, canDumpSnapshots);
	}

	@Override
	protected INTODataCollector createNTODataCollector( String dbName, boolean doBackgroundProcessing )
	{
		// Each call builds a new collector that holds this collection.
		return new NTOHsqldbDataCollector( this, dbName, doBackgroundProcessing );
	}

	@Override
	public String getId() {
		return PROPERTY_ID_NTO_HSQLDB;
	}
}
