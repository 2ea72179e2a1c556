/*
 * Stores and reloads a sysinfo log as an XML object stream built with XStream. Writing starts with
 * openForWrite, which streams records into a temp file; writeData emits an element and refresh
 * index only when they change, then the key and value. close then writes the header (the file
 * info) to a second temp file and splices both files into the target. Reading goes through
 * openForRead, which loads the header first; the shared datakeyMode field tells the inner
 * DataKeyConverter whether keys carry full attributes (header) or only a uid looked up in info
 * (data records).
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.internal.core.SysinfoLogDataProvider;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IProcessCOID;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ProcessCOID;
import com.alrarix.tools.ide.target.core.model.ProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.internal.core.model.TargetDataElement;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

class SysinfoLogFileV2 extends SysinfoLogFile {

	/**
	 * Root element name of every stream this class writes; close() matches its opening and closing
	 * tags as whole lines to splice the header and data streams into one document.
	 */
	private static final String HEADER = "qnx-sysinfo-log".intern(); //$NON-NLS-1$

	/**
	 * Version bytes stored in the info created by the writing constructor.
	 */
	private static final byte[] VERSION = new byte[] { 0x30, 0x32 };
	
	/**
	 * Receives the data records during a write session; the target file is only produced from it
	 * at close.
	 */
	private File tempFile;
	/**
	 * Receives the header object at close, before it is merged with tempFile.
	 */
	private File tempHeaderFile;	
	/**
	 * Read by DataKeyConverter: EXPANDED_MODE writes and reads every key attribute, while
	 * COMPACT_MODE uses only the uid and resolves it against info's keys. Data must be handled in
	 * compact mode, so every switch to expanded mode is undone right after the header.
	 */
	private int datakeyMode;

	
	private final static int COMPACT_MODE = 0;	
	private final static int EXPANDED_MODE = 1;	
	
	
	/**
	 * Constructor for writing: builds the header info from the given name and keys.
	 */
	public SysinfoLogFileV2(URI filename, DataKey keys[], String name) throws CoreException, IOException {
		uri = filename;
		info = new SysinfoLogFileInfo(name, keys, VERSION);	
	}

	/**
	 * Constructor for reading: info stays unset until openForRead loads it from the file.
	 */
	public SysinfoLogFileV2(URI filename) throws CoreException, IOException {
		uri = filename;	
	}
	
	/**
	 * Refuses to overwrite an existing file. Records go to a temp file named after the target, so
	 * the target itself only appears when close succeeds.
	 */
	public void openForWrite(ITargetModel model) throws CoreException, IOException {
		this.model = model;
		IFileStore fileStore = EFS.getStore(uri);
		if (fileStore.fetchInfo().exists()) {
			throw new IOException("Log file already exists with same name."); //$NON-NLS-1$
		}
		try {
			String name = fileStore.getName() + "xx"; //$NON-NLS-1$
			tempFile = File.createTempFile(name, null);	
			tempStream = getObjectOutputStream(new FileOutputStream(tempFile));
		} catch (IOException e) {
			// If the temp stream was already created, it is closed and its file deleted before the
			// exception is rethrown.
			try {
				if (tempStream != null) { 				
					tempStream.close();
					tempFile.delete();
				}
			} catch (IOException ex) {
			}
			throw(e);
		}
	}

	/**
	 * Leaves inputStream open and positioned after the header object, so later reads start at the
	 * first data record.
	 */
	public void openForRead(ITargetModel model) throws CoreException, IOException {
		this.model = model;
		IFileStore fileStore = EFS.getStore(uri);
		if (!fileStore.fetchInfo().exists()) {
			throw new FileNotFoundException("Log file " + uri + " does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			InputStream fileIn = fileStore.openInputStream(EFS.NONE, null);
			try {
				inputStream = getObjectInputStream(fileIn);
				// The header holds full key definitions, so it must be decoded in expanded mode.
				datakeyMode = EXPANDED_MODE;
				info = (SysinfoLogFileInfo) inputStream.readObject();
			} catch (IOException e) {
				try {
					if (fileIn != null) {
						fileIn.close();
					}
				} catch (IOException ex) {
				}
				throw(e);
			}
		} catch (ClassNotFoundException e) {
			throw new CoreException(new Status(IStatus.ERROR, SysinfoLogCorePlugin.getUniqueIdentifier(), -1, "Error reading log file: ", e));			 //$NON-NLS-1$
		} finally {
			// Restored even on failure, so the data records after the header decode keys by uid
			// against the info just read.
			datakeyMode = COMPACT_MODE;
		}		
	}
	
	/**
	 * Attributes only change the in-memory info, which reaches the file when close writes the
	 * header; hence the write-session check.
	 */
	public void setAttribute(String key, String value) throws IOException {
		if (tempStream == null) {
			throw new IOException("Log file not open for writing"); //$NON-NLS-1$
		} else {			
			info.setAttribute(key, value);
		}		
	}

	/**
	 * Expanded mode lets a reader rebuild each DataKey from its attributes alone, without an info
	 * already present; compact mode is restored for the data records that follow.
	 */
	protected void writeHeader(ObjectOutputStream stream) throws IOException {
		datakeyMode = EXPANDED_MODE;
		stream.writeObject(info);
		datakeyMode = COMPACT_MODE;
	}

	/**
	 * Uses its own XStream stream, so getInfo can read the header without touching inputStream.
	 */
	protected SysinfoLogFileInfo readHeader(InputStream in) throws IOException, ClassNotFoundException {
		return (SysinfoLogFileInfo)initXStream().createObjectInputStream(new InputStreamReader(in)).readObject();
	}
	
	/**
	 * Opens the file, decodes only its first object in expanded mode and closes it again; the info
	 * field is left unchanged. Any failure, including a wrong object type, is wrapped in a
	 * CoreException.
	 */
	public ISysinfoLogFileInfo getInfo() throws CoreException, IOException {
		IFileStore fileStore = EFS.getStore(uri);
		if (!fileStore.fetchInfo().exists()) {
			throw new FileNotFoundException("Log file " + uri + " does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		ISysinfoLogFileInfo retInfo = null;	
		InputStream fileIn = null;
		try {
			fileIn = fileStore.openInputStream(EFS.NONE, null);

			datakeyMode = EXPANDED_MODE;			
			retInfo = readHeader(fileIn);
		} catch (Throwable ex) {
			throw new CoreException(new Status(IStatus.ERROR, SysinfoLogCorePlugin.getUniqueIdentifier(), -1, "Error reading log file", ex));			 //$NON-NLS-1$
		} finally { 
			datakeyMode = COMPACT_MODE;
			if (fileIn != null) {
				fileIn.close();
			}
		}
		return retInfo;
	}	
	
	/**
	 * Values that fail canSerialize, and calls with a null element or value, are dropped without
	 * error. Example: (e1,i1,k1,v1) writes e1,i1,k1,v1; then (e1,i1,k2,v2) writes k2,v2; then
	 * (e1,i2,k3,v3) writes i2,k3,v3.
	 */
	public void writeData(ITargetDataElement element, IRefreshIndex index, DataKey key, Object value) throws IOException {
		if (tempStream == null) {
			throw new IOException("Log file not open for writing"); //$NON-NLS-1$
		} else {			
			if (canSerialize(value) && (element != null) && (value != null)) {

			 	// A new element always writes its index too, even when the index is unchanged, so
			 	// every element is followed by an index.
			 	if (!element.equals(currentOutputElement)) {
					tempStream.writeObject(element);
			 		currentOutputElement = element;
				
				 	tempStream.writeObject(index);
			 		currentOutputIndex = index;			 		
			 	} else if (!index.equals(currentOutputIndex)) {
				 	tempStream.writeObject(index);
			 		currentOutputIndex = index;			 		
			 	}
				tempStream.writeObject(key);
				tempStream.writeObject(value);
			}
		}
	}

	/**
	 * Ends either session. Clearing the change tracking first means a later write session starts
	 * by writing an element and index again.
	 */
	public void close(IProgressMonitor monitor) throws IOException, CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();			
		}
		monitor.beginTask("Closing log file", 100); //$NON-NLS-1$
		reset();
		
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			// Write session only: the data stream is finished, so the header can now carry every
			// attribute set before close.
			if (tempStream != null) {
				tempStream.close();	
				tempStream = null;			
				// Dump the header into a temp file and then combine it with
				// the data in the other temp file
				try {
					// The header is serialized after the data because setAttribute may change info
					// right up to this point.
					tempHeaderFile = File.createTempFile(EFS.getStore(uri).getName() + "HD", null); //$NON-NLS-1$ 
					tempStream = getObjectOutputStream(new FileOutputStream(tempHeaderFile));
					writeHeader(tempStream);
					tempStream.close();
					BufferedReader in = new BufferedReader(new FileReader(tempHeaderFile));
					// Writes through uri.getPath(), so the merged output goes to a local file
					// path.
					BufferedWriter out = new BufferedWriter(new FileWriter(uri.getPath()));
					String str;
					// Copies header lines up to, but not including, the closing root tag. Example:
					// header lines <qnx-sysinfo-log>, <info>, </qnx-sysinfo-log> and data lines
					// <qnx-sysinfo-log>, <element>, </qnx-sysinfo-log> merge into
					// <qnx-sysinfo-log>, <info>, <element>, </qnx-sysinfo-log>.
					while (!(str = in.readLine()).equals("</" + HEADER + ">")) {  //$NON-NLS-1$ //$NON-NLS-2$
				        out.write(str);
				        out.newLine();
					}
					in.close();
					in = new BufferedReader(new FileReader(tempFile));
					// Copies every data line except the opening root tag; the data stream's
					// closing tag ends the merged document.
					while ((str = in.readLine()) != null) {
						if (!str.equals("<" + HEADER + ">")) { //$NON-NLS-1$ //$NON-NLS-2$
							out.write(str);
							out.newLine();						
						}
					}
					in.close();
					out.close();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ex) {}
						inputStream = null;
					}
					// On the normal path tempStream still refers to the closed header stream, so
					// this block closes it again and deletes both temp files.
					if (tempStream != null) {
						try {
							tempStream.close();
							tempFile.delete();
							tempHeaderFile.delete();					
						} catch (IOException ex) {}
						tempStream = null;
					}
				}
			}
		} finally { 
			monitor.done();
			// refresh project if needed
			IPath p = new Path(uri.toString());
			IProject file = ResourcesPlugin.getWorkspace().getRoot().getProject(p.removeLastSegments(1).lastSegment());
			if (file != null) {			
				file.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		}
	}

	private void reset() {
		currentOutputElement = null;
		currentInputElement = null;
		currentOutputIndex = null;
		currentInputIndex = null;
	}
			
	/**
	 * Accepts any Serializable value; an array of objects is checked element by element,
	 * recursively. A null element fails the instanceof test, so {"a", null} is rejected, while
	 * primitive arrays pass as a whole.
	 */
	private boolean canSerialize(Object value) {
		if (value instanceof Serializable) {
			if (value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
				Object array[] = (Object [])value;				
				for (int i = 0; i < array.length; i++) {
					if (!canSerialize(array[i])) {
						return false;
					}
				}
				return true;
			} else {
				return true;
			}
		}
		return false;
	}
	
	protected ObjectInputStream getObjectInputStream(InputStream in) throws IOException {
		return initXStream().createObjectInputStream(new InputStreamReader(new BufferedInputStream(in)));
	}

	protected ObjectOutputStream getObjectOutputStream(OutputStream out) throws IOException {
		// Passing HEADER makes it the root element, which the splicing in close depends on.
		return initXStream().createObjectOutputStream(new OutputStreamWriter(out), HEADER);		
	}
		
	/**
	 * Each stream gets a fresh XStream with the custom converters and short aliases. Only types
	 * under the allowed wildcard package tree may be deserialized.
	 */
	private XStream initXStream() {
		XStream xstream = new XStream();
		
		// The xstream bundle does not export its CompositeClassLoader: hand it this bundle's loader.
		xstream.setClassLoader(getClass().getClassLoader());
		xstream.allowTypesByWildcard(new String[] { "com.alrarix.tools.**" }); //$NON-NLS-1$
				
		xstream.registerConverter(new DataKeyConverter());
		xstream.alias("DataKey", DataKey.class); //$NON-NLS-1$

		xstream.registerConverter(new TargetElementConverter(new SysinfoLogDataProvider()));
		xstream.alias("ITargetDataElement", ITargetDataElement.class); //$NON-NLS-1$
		xstream.alias("TargetDataElement", TargetDataElement.class); //$NON-NLS-1$
		
		xstream.registerConverter(new RefreshIndexConverter());
		xstream.alias("RefreshIndex", RefreshIndex.class); //$NON-NLS-1$

		xstream.registerConverter(new ProcessMemoryMapConverter());
		xstream.alias("ProcessMemoryMap", ProcessMemoryMap.class); //$NON-NLS-1$
		xstream.alias("IProcessMemoryMap", IProcessMemoryMap.class); //$NON-NLS-1$
		
		xstream.registerConverter(new ProcessCOIDConverter());
		xstream.alias("ProcessCOID", ProcessCOID.class); //$NON-NLS-1$
		xstream.alias("IProcessCOID", IProcessCOID.class); //$NON-NLS-1$
		
		return xstream;
	}
		
	/**
	 * Writes an element as attributes and nests its chain of ancestors as child nodes until it
	 * meets a null parent or the model. Reading rebuilds the ancestors first and attaches the
	 * topmost one to model, so model must be set by an open method beforehand.
	 */
	private class TargetElementConverter implements Converter {

		private SysinfoLogDataProvider dataProvider;
		
		public TargetElementConverter(SysinfoLogDataProvider dataProvider) {
			this.dataProvider = dataProvider;
		}
		
		public boolean canConvert(Class type) {
			return ITargetDataElement.class.isAssignableFrom(type);
		}
	
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
			ITargetDataElement element = (ITargetDataElement)source;
			writer.addAttribute("name", element.getName()); //$NON-NLS-1$
			writer.addAttribute("id", Integer.toString(element.getID())); //$NON-NLS-1$
			writer.addAttribute("keyClass", element.getKeyClass());				 //$NON-NLS-1$
			// Stops at the model so the model object itself never enters the stream.
			if ((element.getParent() != null) && !(element.getParent() instanceof ITargetModel)) {
				writer.startNode("TargetDataElement"); //$NON-NLS-1$
				context.convertAnother(element.getParent());
				writer.endNode();
			}
		}
		
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			Object parent = null;
			ITargetDataElement te = null;
			String elementName = reader.getAttribute("name").intern(); //$NON-NLS-1$
			String elementID = reader.getAttribute("id").intern(); //$NON-NLS-1$
			String elementClass = reader.getAttribute("keyClass").intern(); //$NON-NLS-1$
			if (reader.hasMoreChildren()) {
				reader.moveDown();
				parent = (ITargetDataElement)context.convertAnother(this, ITargetDataElement.class);
				reader.moveUp();
			}
			if (parent == null) {
				parent = model;
			}			
			// Elements come back through the data provider rather than as copies of the written
			// objects; the id string is parsed back to an int.
			te = dataProvider.createDataElement(null, (ITargetDataElement)parent, elementClass, elementName, Integer.parseInt(elementID));			
			return te;		
		}		
	}

	
	/**
	 * Non-static because it reads datakeyMode and info from the enclosing log file.
	 */
	private class DataKeyConverter implements Converter {
		public boolean canConvert(Class clazz) {
			return clazz.equals(DataKey.class);
		}

		public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
			DataKey key = (DataKey) value;
			if (datakeyMode == EXPANDED_MODE) {
				writer.addAttribute("keyClass", key.getKeyClass()); //$NON-NLS-1$
				writer.addAttribute("id", key.getId()); //$NON-NLS-1$
				writer.addAttribute("type", key.getDataType()); //$NON-NLS-1$
				writer.addAttribute("name", key.getName()); //$NON-NLS-1$
				writer.addAttribute("isDynamic", Boolean.toString(key.isDynamic())); //$NON-NLS-1$
			} else {
				// Compact form: a single uid that a reader resolves against the header's key list.
				writer.addAttribute("uid", key.getUniqueIdentifier()); //$NON-NLS-1$
			}
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			if (datakeyMode == EXPANDED_MODE) {
				String keyClass = reader.getAttribute("keyClass").intern(); //$NON-NLS-1$
				String id = reader.getAttribute("id").intern(); //$NON-NLS-1$
				String dataType = reader.getAttribute("type").intern(); //$NON-NLS-1$
				String name = reader.getAttribute("name").intern(); //$NON-NLS-1$
				String isDynamic = reader.getAttribute("isDynamic"); //$NON-NLS-1$
			 	return new DataKey(keyClass, id, dataType, name, Boolean.valueOf(isDynamic));
			} else {
				// Linear search over the header's keys; returns null when no key matches, and
				// needs info loaded before any data record is decoded.
				String uid = reader.getAttribute("uid").intern();			 //$NON-NLS-1$
				DataKey keys[] = info.getDataKeys();
				for (int i = 0; i < keys.length; i++) {
					if (uid.equals(keys[i].getUniqueIdentifier())) {
						return keys[i];
					}
				}
			}
			return null; 			
		}			
	}

	/**
	 * A refresh index is stored as its time alone and rebuilt from it.
	 */
	private static class RefreshIndexConverter implements Converter {
		public boolean canConvert(Class type) {
			return RefreshIndex.class.equals(type);
		}

		public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
			RefreshIndex index = (RefreshIndex) value;
			writer.addAttribute("time", Long.toString(index.getTime())); //$NON-NLS-1$
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			long time = Long.parseLong(reader.getAttribute("time")); //$NON-NLS-1$
			return new RefreshIndex(time);
		}			
	}	
	
	/**
	 * Round-trips all nine memory-map fields as attributes; type and owner are not constructor
	 * arguments, so unmarshal sets them afterwards.
	 */
	private static class ProcessMemoryMapConverter implements Converter {
		public boolean canConvert(Class type) {
			return ProcessMemoryMap.class.equals(type);
		}

		public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
			ProcessMemoryMap mmap = (ProcessMemoryMap) value;
			writer.addAttribute("name", mmap.getName()); //$NON-NLS-1$
			writer.addAttribute("flags", Integer.toString(mmap.getFlags())); //$NON-NLS-1$
			writer.addAttribute("vaddr", Long.toString(mmap.getVAddr())); //$NON-NLS-1$
			writer.addAttribute("size", Long.toString(mmap.getSize())); //$NON-NLS-1$
			writer.addAttribute("offset", Long.toString(mmap.getOffset())); //$NON-NLS-1$
			writer.addAttribute("device", Long.toString(mmap.getDevice())); //$NON-NLS-1$
			writer.addAttribute("inode", Long.toString(mmap.getInode())); //$NON-NLS-1$
			writer.addAttribute("type", Integer.toString(mmap.getType())); //$NON-NLS-1$
			writer.addAttribute("owner", Integer.toString(mmap.getOwner())); //$NON-NLS-1$
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			String name = reader.getAttribute("name").intern(); //$NON-NLS-1$
			int flags = Integer.parseInt(reader.getAttribute("flags")); //$NON-NLS-1$
			long vaddr = Long.parseLong(reader.getAttribute("vaddr")); //$NON-NLS-1$
			long size = Long.parseLong(reader.getAttribute("size")); //$NON-NLS-1$
			long offset = Long.parseLong(reader.getAttribute("offset")); //$NON-NLS-1$
			long device = Long.parseLong(reader.getAttribute("device")); //$NON-NLS-1$
			long inode = Long.parseLong(reader.getAttribute("inode")); //$NON-NLS-1$
			int type = Integer.parseInt(reader.getAttribute("type")); //$NON-NLS-1$
			int owner = Integer.parseInt(reader.getAttribute("owner")); //$NON-NLS-1$

			ProcessMemoryMap mmap = new ProcessMemoryMap(name, flags, vaddr, size, offset, device, inode);
			mmap.setType(type);
			mmap.setOwner(owner);
			return mmap;
		}			
	}
	
	/**
	 * Round-trips the six fields of a process connection as attributes, in the order the
	 * constructor takes them.
	 */
	private static class ProcessCOIDConverter implements Converter {
		public boolean canConvert(Class type) {
			return ProcessCOID.class.equals(type);
		}

		public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
			ProcessCOID pcoid = (ProcessCOID) value;
			writer.addAttribute("fd", Integer.toString(pcoid.getFD())); //$NON-NLS-1$
			writer.addAttribute("server", Integer.toString(pcoid.getServer())); //$NON-NLS-1$
			writer.addAttribute("ioflag", Integer.toString(pcoid.getIOFlag())); //$NON-NLS-1$
			writer.addAttribute("size", Long.toString(pcoid.getSize())); //$NON-NLS-1$
			writer.addAttribute("offset", Long.toString(pcoid.getOffset())); //$NON-NLS-1$
			writer.addAttribute("name", pcoid.getName()); //$NON-NLS-1$
		}

		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			int fd = Integer.parseInt(reader.getAttribute("fd")); //$NON-NLS-1$
			int server = Integer.parseInt(reader.getAttribute("server")); //$NON-NLS-1$
			int ioflag = Integer.parseInt(reader.getAttribute("ioflag")); //$NON-NLS-1$
			long size = Long.parseLong(reader.getAttribute("size")); //$NON-NLS-1$
			long offset = Long.parseLong(reader.getAttribute("offset")); //$NON-NLS-1$
			String name = reader.getAttribute("name").intern(); //$NON-NLS-1$
		
			return new ProcessCOID(fd, server, ioflag, size, offset, name);
		}			
	}
}
