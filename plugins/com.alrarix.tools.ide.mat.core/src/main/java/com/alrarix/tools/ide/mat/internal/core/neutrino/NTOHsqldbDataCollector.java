/*
 * Loads memory events from a file into an HSQLDB-backed collection, following the same steps as
 * the Derby collector. Controls are activated and a start state is fired, then each line goes to a
 * FileEventParser12 that reports to an EventProcessor bound to this collector. IOException and
 * EventParserException become DataCollectionException. The finally block flushes events,
 * deactivates the controls, fires the terminated state, runs epilogue and closes the reader, on
 * failure as well as success.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.impl.HsqldbDataCollector;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

	public class NTOHsqldbDataCollector extends HsqldbDataCollector implements INTODataCollector
	{
		public NTOHsqldbDataCollector( INTODataCollection dataCollection, String dbName, boolean doBackgroundProcessing )
		{
			super( dataCollection, dbName, doBackgroundProcessing );
		}

		public NTOHsqldbDataCollector( INTODataCollection dataCollection, boolean doBackgroundProcessing )
		{
			super( dataCollection, doBackgroundProcessing);
		}


		public INTODataCollection getNTODataCollection()
		{
			// Both constructors take an INTODataCollection, which this cast relies on.
			return (INTODataCollection) getDataCollection();
		}

		public void updateFromFile( File file ) throws DataCollectionException
		{
			IDataCollectionControls controls = getDataCollection().getDataCollectionControls();
			controls.setActive(true);

			// state: start processing events
			getDataCollection().fireStateChangeEvent(getDataCollection(), 8);

			FileEventParser12 eventParser = new FileEventParser12();
			eventParser.addEventListener( new EventProcessor( this ) );

			BufferedReader br = null;

			try
			{
				// If the file cannot be opened, br stays null and no close is attempted.
				FileReader reader = new FileReader(file);
				br = new BufferedReader(reader);
				String line = null;

				while((line=br.readLine()) != null)
				{
					eventParser.processCurrentLine( line, 0 );
				}
				// The last event is held for a next line; the end of the file completes it.
				eventParser.flush();

			} catch (IOException e)
			{
				throw new DataCollectionException( e );
			} catch (EventParserException e)
			{
				throw new DataCollectionException( e );
			} finally
			{
				// Runs after a parse or read error as well, so partial results are flushed and the
				// controls do not stay active.
				flushEvents();
				controls.setActive( false );
				// state: terminated
				getDataCollection().fireStateChangeEvent(getDataCollection(), 4);

				epilogue();

				if( br != null) try
				{
					br.close();
				} catch (IOException e)
				{
				}
			}
		}

		/**
		 * Delegates to updateFromFile, which wraps any IOException, so the declared IOException is
		 * not thrown from here.
		 */
		public void addMemoryEventsFormFile(File file) throws DataCollectionException, IOException {
			updateFromFile(file);
		}
	}
