/*
 * Passes text lines from a writer thread to a reader thread through a chain of buffers. Lines fill
 * the current writer buffer; when it is full it is flipped into a reader and queued in fList. New
 * buffers stay in memory until queued lines reach MAX_BUFFERS × MAX_LOGS_PER_BUFFER, after which
 * they spill to temporary files. readLog blocks until a line is available, and returns null once
 * close has been called and everything has been drained. Public methods synchronize on the logger,
 * and writes and close wake waiting readers.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

public class EventLogger
{
	/**
	 * With the defaults, queued lines reach 30 × 6000 = 180000 before new buffers are written to
	 * files.
	 */
	public int MAX_BUFFERS = 30;
	public int MAX_LOGS_PER_BUFFER = 6000;
	private boolean fConnected = true;
	private Vector fList = new Vector();
	private LogWriter fWLog;
	private LogReader fRLog;

	/**
	 * Tracks a line count against a threshold; isFull is true once the count reaches the
	 * threshold.
	 */
	abstract class Log
	{
		int threshold;
		int size;

		Log( int threshold, int size )
		{
			setThreshold( threshold );
			setSize( size );
		}

		public int size()
		{
			return size;
		}

		public boolean isFull()
		{
			if (size >= threshold)
				return true;
			else
				return false;
		}

		protected void incSize()
		{
			size++;
		}
		protected void decSize()
		{
			size--;
		}
		protected void setSize( int size )
		{
			this.size = size;
		}
		protected void setThreshold( int threshold )
		{
			this.threshold = threshold;
		}

	}
	interface LogWriter
	{
		public void writeLog( String line ) throws IOException;
		public void close() throws IOException;
		public int size();
		public boolean isFull();
		public LogReader flip() throws IOException;

	}

	interface LogReader
	{
		public String readLog() throws IOException;;
		public int size();
		public void close() throws IOException;;

	}

	/**
	 * Writes lines to a temporary file in the plugin's state location and counts each line
	 * written. The file is marked deleteOnExit.
	 */
	class FileLogWriter extends Log implements LogWriter
	{
		private File file;
		private BufferedWriter bw;

		public FileLogWriter( int threshold ) throws IOException
		{
			super( threshold, 0 );
			File tempDir = MATCorePlugin.getDefault().getStateLocation().toFile();
			file = File.createTempFile( "mat", ".txt", tempDir ); //$NON-NLS-1$ //$NON-NLS-2$
			file.deleteOnExit();
			Writer w = new FileWriter( file );
			bw = new BufferedWriter( w );
		}

		/**
		 * Closes the writer and hands the file and its line count to a new reader. Clearing file
		 * makes a second flip throw.
		 */
		public LogReader flip() throws IOException
		{
			if (file != null)
			{
				close();
				LogReader rlog = new FileLogReader( file, size() );
				file = null;
				setSize( 0 );
				return rlog;
			}
			throw new IOException( "Already flipped" ); //$NON-NLS-1$
		}

		public void writeLog( String line ) throws IOException
		{
			if (bw != null)
			{
				bw.write( line );
				bw.newLine();
				incSize();
			}
		}
		public void close() throws IOException
		{
			if (bw != null)
			{
				bw.close();
				bw = null;
			}
		}

	}

	class FileLogReader extends Log implements LogReader
	{
		BufferedReader br;
		File file;

		public FileLogReader( File file, int size ) throws IOException
		{
			super( 0, size );
			this.file = file;
			Reader r = new FileReader( file );
			br = new BufferedReader( r );
		}

		/**
		 * Returns null at end of file; the reader's count drops on every call.
		 */
		public String readLog() throws IOException
		{
			if (br != null)
			{
				String line = br.readLine();
				decSize();
				return line;
			}
			return null;
		}

		/**
		 * Closing also deletes the temporary file.
		 */
		public void close() throws IOException
		{
			if (br != null)
			{
				br.close();
				br = null;
			}
			if (file != null)
			{
				file.delete();
				file = null;
			}
		}

	}

	/**
	 * Keeps lines in a Vector whose own size, not the inherited counter, gives size and isFull.
	 */
	class MemoryLogWriter extends Log implements LogWriter
	{
		private Vector vector;

		public MemoryLogWriter( int threshold ) throws IOException
		{
			super( threshold, 0 );
			vector = new Vector( threshold );
		}

		/**
		 * The reader takes the same Vector; close then drops only this writer's reference to it.
		 */
		public LogReader flip() throws IOException
		{
			if (vector != null)
			{
				LogReader rlog = new MemoryLogReader( vector );
				close();
				return rlog;
			}
			throw new IOException( "Already flipped" ); //$NON-NLS-1$
		}

		public int size()
		{
			if (vector != null)
				return vector.size();
			else
				return 0;
		}

		public boolean isFull()
		{
			if (vector.size() >= threshold)
				return true;
			else
				return false;
		}

		public void writeLog( String line ) throws IOException
		{
			if (vector != null)
			{
				vector.add( line );
			}
		}

		public void close() throws IOException
		{
			if (vector != null)
			{
				vector = null;
			}
		}

	}
	class MemoryLogReader extends Log implements LogReader
	{
		Vector vector;

		public MemoryLogReader( Vector vector )
		{
			super( 0, 0 );
			this.vector = vector;
		}

		public int size()
		{
			if (vector != null)
				return vector.size();
			return 0;
		}

		/**
		 * Removing from an empty Vector throws ArrayIndexOutOfBoundsException, which is turned
		 * into null to mean "empty".
		 */
		public String readLog() throws IOException
		{
			if (vector != null)
			{
				try
				{
					return (String) vector.remove( 0 );
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					return null;
				}
			}
			return null;

		}

		public void close() throws IOException
		{
			if (vector != null)
			{
				vector.clear();
			}
			vector = null;

		}

	}

	public EventLogger()
	{
	}
	public EventLogger( int maxBuffers, int maxPerBuffer )
	{
		MAX_BUFFERS = maxBuffers;
		MAX_LOGS_PER_BUFFER = maxPerBuffer;

	}

	/**
	 * Creates a writer on demand and throws once the logger has been closed. The queued-line total
	 * that picks memory or file ignores the reader currently in use. With the defaults, once
	 * 180000 lines are queued a file writer is made with a 30000-line threshold. A full buffer is
	 * queued at once.
	 */
	public synchronized void writeLog( String line ) throws IOException
	{
		if (fWLog == null)
		{
			if (!fConnected)
				throw new IOException( "Not connected" ); //$NON-NLS-1$
			int total = 0;
			for (int i = 0; i < fList.size(); i++)
			{
				LogReader log = (LogReader) fList.get( i );
				total += log.size();
			}
			if (total >= MAX_BUFFERS * MAX_LOGS_PER_BUFFER)
			{
				fWLog = new FileLogWriter( 5 * MAX_LOGS_PER_BUFFER );
			}
			else
			{
				fWLog = new MemoryLogWriter( MAX_LOGS_PER_BUFFER );
			}
		}

		fWLog.writeLog( line );
		if (fWLog.isFull())
		{
			LogReader rlog = fWLog.flip();
			fList.add( rlog );
			fWLog = null;
		}
		notifyAll();
	}

	/**
	 * Takes lines from sources in order: the current reader, then queued readers, then a partly
	 * filled writer. Flipping the writer means lines are not held back until a buffer fills. The
	 * method returns null only when disconnected with nothing left. Otherwise it waits up to one
	 * second and checks again; an interrupt is printed and the loop goes on.
	 */
	public synchronized String readLog() throws IOException
	{
		while (true)
		{
			if (fRLog != null)
			{
				String line = fRLog.readLog();
				if (line != null)
					return line;
				else
				{
					//Means that it's empty
					fRLog.close();
					fRLog = null;
				}
			}
			else if (!fList.isEmpty())
			{
				fRLog = (LogReader) fList.remove( 0 );
			}
			else if (fWLog != null)
			{
				fRLog = fWLog.flip();
				fWLog = null;
			}
			else if (!fConnected)
			{
				return null;
			}
			else
			{
				// Wait
				try
				{
					wait( 1000 );
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The partly filled writer is queued so its lines can still be read. Because fWLog is left
	 * null, later writeLog calls throw "Not connected".
	 */
	public synchronized void close() throws IOException
	{
		if (fWLog != null)
		{
			LogReader rLog = fWLog.flip();
			fList.add( rLog );
		}
		fWLog = null;
		fConnected = false;
		notifyAll();
	}

	/**
	 * Demo that starts a reader thread and a writer thread, copying one text file through the
	 * logger into another.
	 */
	public static void main( String[] args )
	{
		final EventLogger logger = new EventLogger();

		Thread reader = new Thread( "Reader thread" ) //$NON-NLS-1$
		{
			/* (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			public void run()
			{
				try
				{
					File file = new File( "C:\\Temp\\Testing\\foo.txt" ); //$NON-NLS-1$
					Writer w = new FileWriter( file );
					BufferedWriter bw = new BufferedWriter( w );
					String line;
					while ((line = logger.readLog()) != null)
					{
						bw.write( line );
						bw.newLine();
					}
					bw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};

		Thread writer = new Thread( "Writer thread" ) //$NON-NLS-1$
		{
			/* (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			public void run()
			{
				try
				{
					File file = new File( "C:\\Temp\\Testing\\bar.txt" ); //$NON-NLS-1$
					Reader r = new FileReader( file );
					BufferedReader br = new BufferedReader( r );
					try
					{
						String line;
						while ((line = br.readLine()) != null)
						{
							logger.writeLog( line );
						}
					}
					finally
					{
						br.close();
					}
					logger.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};

		reader.start();
		writer.start();

	}

}
