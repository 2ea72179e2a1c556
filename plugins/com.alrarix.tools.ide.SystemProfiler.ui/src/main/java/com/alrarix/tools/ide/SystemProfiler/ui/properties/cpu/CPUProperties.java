/*
 * Holds the profiler's per-CPU settings as a growable array of SingleCPU property sets, each found
 * by its integer "Id" property rather than by its array position. initialize creates MAX_CPU
 * entries named "CPU 1" to "CPU 16" with ids 0 to 15. addCPU grows the array by one and registers
 * this object as a listener, so a change to any CPU is passed on to this object's own listeners.
 * Lookups by id scan the array and throw NoSuchElementException when nothing matches, and
 * transfert and loadFromXML catch that to create the missing CPU.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu;

import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CPUProperties extends SystemProfilerProperties implements IQPropertiesChangeListener {

	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu"; //$NON-NLS-1$
	
	/**
	 * One CPU's property set, tied through owner to the CPUProperties that holds it.
	 */
	public static class SingleCPU extends QProperties {	
		final CPUProperties owner;

		/**
		 * Empty set for loadFromXML, which fills it from the XML nodes before passing it to
		 * addCPU.
		 */
		public SingleCPU(CPUProperties _owner) {
			owner = _owner;
		}

		public SingleCPU(CPUProperties _owner, String name, int id) {

			owner = _owner;
			
			// add all default properties here
			addProperty(CPU_NAME,name,false);
			addProperty(CPU_ID,id,false);
		}


		/**
		 * Copies cpu's properties through the inherited duplicate, so clone and transfert get an
		 * independent CPU owned by this container.
		 */
		public SingleCPU(CPUProperties _owner, SingleCPU cpu) {
			owner = _owner;
			
			super.duplicate(cpu);
		}
	}
	
	/**
	 * Stays null until the first addCPU or duplicate, so readers either check for null or go
	 * through getCPUIndex, which throws in that case.
	 */
	SingleCPU[] cpuList = null;

	/**
	 * Attribute names on each CPUProperties XML element that identify the CPU by its Id key, the
	 * key's type code and its value.
	 */
	public static final String IDENT_NAME = "IdentName"; //$NON-NLS-1$
	public static final String IDENT_TYPE = "IdentType"; //$NON-NLS-1$
	public static final String IDENT_VALUE = "IdentValue"; //$NON-NLS-1$

	public static final String CPU_PROPERTIES = "CPUProperties"; //$NON-NLS-1$
	public static final int MAX_CPU = 16;
	public static final String CPU_STRING = "CPU "; //$NON-NLS-1$

	
	public static final String CPU_NAME = "Name"; //$NON-NLS-1$
	public static final String CPU_ID = "Id"; //$NON-NLS-1$
	
	public CPUProperties() {
	}
	
	/**
	 * Names count from one and ids from zero: i = 0 gives "CPU 1" with id 0.
	 */
	public void initialize() {
		for(int i = 0; i < MAX_CPU; i++) {
			addCPU(CPU_STRING + (i + 1),i);
		}
	}

	public void loadDefaults() {
		
	}
	
	public void addCPU(String name, int id) {
		addCPU(new SingleCPU(this,name,id));
	}
	
	/**
	 * The array grows first, so the new CPU always goes into the last slot; with 16 CPUs it lands
	 * at index 16.
	 */
	public void addCPU(SingleCPU cpu) {
		incrementCPUListSize();
		cpuList[cpuList.length-1] = cpu;
		cpuList[cpuList.length-1].addPropertiesChangeListener(this);
	}

	public SingleCPU getCPU(int id) {
		return cpuList[ getCPUIndex(id) ];
	}
	
	/**
	 * getCPUIndex throws before anything changes if the id is absent. The copy skips the slot at
	 * index: with 4 CPUs and index 1, elements 0 and then 2 to 3 go into slots 0 to 2.
	 */
	public void removeCPU(int id) {
		int index = getCPUIndex(id);
		SingleCPU new_list[] = new SingleCPU[cpuList.length-1];
		cpuList[index].removePropertiesChangeListener(this); // delete the listener
		if(index == cpuList.length-1) {
			System.arraycopy(cpuList,0,new_list,0,cpuList.length-1);
		}
		else {
			System.arraycopy(cpuList,0,new_list,0,index);
			System.arraycopy(cpuList,index+1,new_list,index,cpuList.length-index-1);
		}
		cpuList = new_list;
	}
	
	/**
	 * Positions can drift from ids: after removeCPU(0) the CPU with id 1 sits at index 0.
	 */
	protected int getCPUIndex (int id) {
		if(cpuList != null) {
			for(int i=0;i<cpuList.length;i++) {
				if( cpuList[i].isPropertyDataEqual(CPU_ID,id) ) {
					return i;
				}
			}
		}
		throw new java.util.NoSuchElementException();
	}
	
	/**
	 * Grows by exactly one slot and copies every element, so adding n CPUs makes n copies of the
	 * array.
	 */
	private void incrementCPUListSize() {
		if(cpuList == null) {
			cpuList = new SingleCPU[1];
		}
		else {
			SingleCPU new_list[] = new SingleCPU[cpuList.length + 1];
			System.arraycopy(cpuList,0,new_list,0,cpuList.length);
			cpuList = new_list;
		}
	}
	
	// The modified state is propagated to every CPU
	public void setModified(boolean state) {
		super.setModified(state);
		if(cpuList != null) {
			for(int i=0;i<cpuList.length;i++) {
				cpuList[i].setModified(state);
			}
		}
	}
	/**
	 * True if the inherited set or any single CPU is modified, so an edit to one CPU marks the
	 * whole object as modified.
	 */
	public boolean isModified() {
		if( super.isModified() ) {
			return true;
		}
		else if(cpuList != null) {
			for(int i=0;i<cpuList.length;i++) {
				if( cpuList[i].isModified() ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Replaces the array with new SingleCPU copies owned by this object. A null source leaves the
	 * current array unchanged.
	 */
	protected void duplicate(SingleCPU _cpuList[]) {
		if(_cpuList != null) {
			cpuList = new SingleCPU[_cpuList.length];
			for(int i = 0; i < _cpuList.length; i++) {
				cpuList[i] = new SingleCPU(this,_cpuList[i]);
			}
		}
	}
	
	/**
	 * The cast selects the inherited duplicate for the base properties before the CPU array is
	 * copied.
	 */
	public void duplicate(CPUProperties cpuProp) {
		duplicate( (SystemProfilerProperties) cpuProp);
		duplicate(cpuProp.cpuList);
	}
	
	public Object clone() {
		CPUProperties new_prop = new CPUProperties();
		new_prop.duplicate(this);
		return new_prop;
	}
	/**
	 * Merges source into this object. The loop index is used as an id, so an existing CPU with
	 * that id takes the source values, and an absent one is added as a copy.
	 */
	public void transfert(CPUProperties source) {
		transfert(source.getProperties());
		
		if(source.cpuList != null) {
			for(int i=0;i<source.cpuList.length;i++) {
				try {
					QProperties destination = getCPU(i);
					destination.transfert( source.getCPU(i) );
				}
				catch(java.util.NoSuchElementException e) {
					addCPU( new SingleCPU(this,source.getCPU(i)) );
				}
			}
		}
	}
	
	/**
	 * Each CPU written, every one when saveAll is set and only modified ones otherwise, becomes a
	 * CPUProperties child that carries its id in the IDENT_ attributes. loadFromXML reads that id
	 * back from IDENT_VALUE.
	 */
	public void saveToXML(Document doc, Element parent, boolean saveAll, String[] propertiesNames) {
		if(Properties != null) {
			super.saveToXML(doc,parent,saveAll,propertiesNames);
		}
		if(cpuList != null) {
			for(int i=0;i<cpuList.length;i++) {
				if(saveAll || cpuList[i].isModified() ) {
					Element element = doc.createElement(CPU_PROPERTIES);
					element.setAttribute(IDENT_NAME, CPU_ID);
					element.setAttribute(IDENT_TYPE, Integer.toString(cpuList[i].getPropertyType(CPU_ID)) );
					element.setAttribute(IDENT_VALUE, Integer.toString(cpuList[i].getPropertyDataInt(CPU_ID)) );
					
					cpuList[i].saveToXML(doc,element, saveAll, propertiesNames);
					parent.appendChild(element);
				}
			}
		}					
	}
	
	public void saveToXML(Document doc, Element parent, boolean saveAll) {
		saveToXML(doc,parent,saveAll,null);
	}
	
	/**
	 * The stream is closed in finally even when parsing fails. Only direct children of a
	 * QProperties root are read: Property nodes go to the inherited loader, CPUProperties nodes go
	 * to loadFromXML, and any other node is ignored.
	 */
	protected void loadFromXMLFile(String filename) 
		throws	SAXException, IOException, ParserConfigurationException {
		
		InputStream stream = new FileInputStream(filename); 
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities are resolved while reading the file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(stream);
		}
		finally {
			stream.close();
		}
		Element root = doc.getDocumentElement();
		if(root.getNodeName().equals("QProperties") && root.hasChildNodes() ) { //$NON-NLS-1$
	
			NodeList nodeList = root.getChildNodes();
			int size = nodeList.getLength();
			for(int i=0;i<size;i++) {
				Node node = nodeList.item(i);
				if(node.getNodeName().equals("Property")) { //$NON-NLS-1$
					super.loadFromXML(node);
				}
				else if(node.getNodeName().equals(CPU_PROPERTIES)) {
					loadFromXML(node);
				}
			}
		}
	}
	
	/**
	 * Elements without children are skipped. The id comes from IDENT_VALUE, and the children are
	 * loaded into the CPU with that id, or into a new CPU appended when no CPU has it.
	 */
	public void loadFromXML(Node node) {
		if(node.getNodeName().equals(CPU_PROPERTIES) && node.hasChildNodes() ) {
			
			NamedNodeMap attributes = node.getAttributes();
			if(attributes != null) {
				int identValue = Integer.parseInt(attributes.getNamedItem(IDENT_VALUE).getNodeValue());
				try {
					getCPU(identValue).loadFromXML(node.getChildNodes());
				}
				catch(java.util.NoSuchElementException e) {
					SingleCPU new_cpu = new SingleCPU(this);
					new_cpu.loadFromXML(node.getChildNodes());
					addCPU(new_cpu);
				}
			}
		}
	}

	/**
	 * Raises each CPU change again as a change of this object, so listeners of the container see
	 * edits made to any single CPU.
	 */
	public void propertyChanged(QPropertiesChangeEvent event) {
		callPropertiesChangeListeners(event.PropertyName,event.PropertyType);
	}
}
