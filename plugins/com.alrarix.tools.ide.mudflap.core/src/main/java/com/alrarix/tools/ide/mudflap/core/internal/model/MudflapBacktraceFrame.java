/*
 * Describes one stack frame: binary, symbol, symbol offset and load address, plus its index within
 * a backtrace and an optional source file and line. One constructor takes only the address and the
 * other takes full symbol information. The remaining fields are filled through setters.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;

public class MudflapBacktraceFrame implements IBacktraceFrame {

private String binary;
private String symbol;
private long symbolOffset;
private long loadAddress;

// multi-frame specific information
private int frameIndex;
/**
 * Null means the frame has no resolved source; MudflapBacktrace.getSourceFrame skips such frames.
 */
private String sourceFile;
private int sourceLine;

public MudflapBacktraceFrame(long loadAddress) {
    // Binary, symbol and source file stay null, and the numeric fields stay 0.
    this.loadAddress  = loadAddress;
}


public MudflapBacktraceFrame(String binary, String symbol, long symbolOffset, long loadAddress) {
    this.binary = binary;
    this.symbol = symbol;
    this.symbolOffset = symbolOffset;
    this.loadAddress  = loadAddress;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getBinary()
 */
public String getBinary() {
	return binary;
}
public void setBinary(String binary) {
	this.binary = binary;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getSymbol()
 */
public String getSymbol() {
	return symbol;
}
public void setSymbol(String symbol) {
	this.symbol = symbol;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getSymbolOffset()
 */
public long getSymbolOffset() {
	return symbolOffset;
}
public void setSymbolOffset(long symbolOffset) {
	this.symbolOffset = symbolOffset;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getLoadAddress()
 */
public long getLoadAddress() {
	return loadAddress;
}
public void setLoadAddress(long loadAddress) {
	this.loadAddress = loadAddress;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getFrameIndex()
 */
public int getFrameIndex() {
	return frameIndex;
}
public void setFrameIndex(int frameIndex) {
	this.frameIndex = frameIndex;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getSourceFile()
 */
public String getSourceFile() {
	return sourceFile;
}
public void setSourceFile(String sourceFile) {
	this.sourceFile = sourceFile;
}
/* (non-Javadoc)
 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame#getSourceLine()
 */
public int getSourceLine() {
	return sourceLine;
}
public void setSourceLine(int sourceLine) {
	this.sourceLine = sourceLine;
}

public String toString() {
	// Prints file:line once a source file is set, otherwise binary:address with the address in
	// decimal. An address-only frame at 4096 prints "null:4096".
	return (sourceFile != null) ? sourceFile + ":" + sourceLine
				: binary + ":" + loadAddress;
}

}
