/*
 * Holds one stack-frame entry: an absolute address, a relocation base, and optional DLL, source
 * file, function and line details. Both constructors go through the setters, which turn null
 * objects into zero or the empty constant, so no getter returns null. Entries are ordered by
 * absolute address alone.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;

import java.math.BigInteger;

public class Backtrace implements IBacktrace {
	static final String EMPTY = ""; //$NON-NLS-1$
	
	BigInteger fValue;
	BigInteger fRelocAddress;
	String fFileName;
	String fFunctionName;
	int fLineNumber;
	String fDLLName;
	
	/**
	 * Address-only entry: the same value is both relocation base and address, the text fields are
	 * empty and the line is 0.
	 */
	public Backtrace(BigInteger value) {
		this(EMPTY, EMPTY, EMPTY, 0, value, value);
	}

	public Backtrace(
			String dllName,
			String filename,
			String function,
			int line,
			BigInteger base,
			BigInteger address) {
		setRelocAddress(base);
		setAddress(address);		
		setFileName(filename);
		setFunctionName(function);
		setLineNumber(line);
		setDLLName(dllName);
	}

	public BigInteger getRelocAddress() {
		return fRelocAddress;
	}

	public void setRelocAddress(BigInteger base) {
		fRelocAddress = base == null ? BigInteger.ZERO : base;
	}


	public BigInteger getAddress() {
		return fValue;
	}

	public void setAddress(BigInteger value) {
		fValue = value ==  null ? BigInteger.ZERO : value;
	}

	public String getFilename() {
		return fFileName;
	}

	public void setFileName(String filename) {
		fFileName = filename == null ? EMPTY : filename;
	}

	public String getFuntionName() {
		return fFunctionName;
	}

	public void setFunctionName(String function) {
		fFunctionName = function == null ? EMPTY : function;
	}

	public int getLineNumber() {
		return fLineNumber;
	}

	public void setLineNumber(int line) {
		fLineNumber = line;
	}
	
	public String getDLLName() {
		return fDLLName;
	}

	public void setDLLName(String dllName) {
		fDLLName = dllName == null ? EMPTY : dllName;
	}
	
	/**
	 * Compares absolute addresses only, so entries from different DLLs with equal addresses
	 * compare as 0. Any object that is not an IBacktrace gets -1, which places this entry before
	 * it.
	 */
	public int compareTo(Object o) {
		if (o instanceof IBacktrace) {
			IBacktrace other = (IBacktrace) o;
			return fValue.compareTo( other.getAddress( ) );			
		}
		return -1; 
	}
}
