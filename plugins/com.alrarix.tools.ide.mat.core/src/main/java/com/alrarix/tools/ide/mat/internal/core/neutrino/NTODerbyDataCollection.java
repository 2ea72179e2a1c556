/*
 * Supplies the Derby-backed variant of the Neutrino data collection. The factories build an
 * instance and run its init steps, and the overrides provide the capabilities object, a collector
 * bound to this collection and the collection's id. The two live-process factories initialise from
 * the launch configuration, then from the process or connection, then with the database name. The
 * name-only factory sets default options instead and passes false to init.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class NTODerbyDataCollection extends NTODataCollection {

	public static final String PROPERTY_ID_NTO_DERBY = "com.alrarix.tools.ide.mat.core.NTODerbyDataCollection"; //$NON-NLS-1$


	/**
	 * Any DataCollectionException from an init step propagates, and the partly built collection is
	 * not returned.
	 */
	public static NTODataCollection createNTODataCollection( String dbName, ILaunchConfiguration config, IQNXProcess process ) throws DataCollectionException
	{
		NTODerbyDataCollection col = new NTODerbyDataCollection( false );
		col.init( config );
		col.init( process );
		col.init( dbName, true );
		
		return col;
	}

	public static NTODataCollection createNTODataCollection( String dbName, ILaunchConfiguration config, IQConnDescriptor qcd, int pid ) throws DataCollectionException
	{
		NTODerbyDataCollection col = new NTODerbyDataCollection( false );
		col.init( config );
		col.init( qcd, pid );
		col.init( dbName, true );
		
		return col;
	}

	public static NTODataCollection createNTODataCollection( String dbName )
	{
		NTODerbyDataCollection col = new NTODerbyDataCollection( false );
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


	protected NTODerbyDataCollection( boolean initNull )
	{
		super( initNull );
	}

	/**
	 * Public no-argument form, passing true where the factories pass false.
	 */
	public NTODerbyDataCollection()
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
		return new NTODerbyDataCollector( this, dbName, doBackgroundProcessing );
	}

	@Override
	public String getId() {
		return PROPERTY_ID_NTO_DERBY;
	}
}
