/*
 * Pairs a trace element with two integers, state and extra, and serializes them by hand.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class ElementState implements Serializable {
	public ITraceElement element;
	public int state;
	public int extra;
	/**
	 * readObject reads back in this same order, element then state then extra; changing one order
	 * without the other corrupts the stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(element);
		out.writeInt(state);
		out.writeInt(extra);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		
		element = (ITraceElement) in.readObject();
		state = in.readInt();
		extra = in.readInt();
	}
	/**
	 * Leaves element null and both integers zero.
	 */
	private void readObjectNoData() throws ObjectStreamException {
		
	}
	public ElementState() {}
	public ElementState(ElementState st) {
		element = st.element;
		state = st.state;
		extra = st.extra;
	}

}
