/*
 * Holds a call-stack snapshot: an ordered frame array plus pc, timestamp, thread name and a kind
 * code. Frames are appended through the addFrame overloads, which all end in
 * addFrame(IBacktraceFrame). That method grows the array and stamps MudflapBacktraceFrame
 * instances with their position. The source file and line come from the first frame that carries a
 * source file.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;

public class MudflapBacktrace implements IBacktrace {

	IBacktraceFrame[] frames;
	long pc;
	double timestamp;
    String threadName;
	int kind;
	
	
	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String name) {
		// Null becomes an empty string and surrounding whitespace is trimmed.
		threadName = (name == null) ? "" : name.trim();
	}
	
	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		// Only 1, 2 and 3 are accepted; until set, the field keeps its default of 0.
		if(kind == 1 || kind == 2 || kind == 3) {
			this.kind = kind;
		} else {
			throw new IllegalArgumentException("bad kind");
		}
	}
		
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktrace#getFrames()
	 */
	public IBacktraceFrame[] getFrames() {
		// Null until the first frame is added or setFrames is called.
		return frames;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktrace#getPc()
	 */
	public long getPc() {
		return pc;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mudflap.core.model.IBacktrace#getTimestamp()
	 */
	public double getTimestamp() {
		return timestamp;
	}

	public void setFrames(IBacktraceFrame[] frames) {
		this.frames = frames;
	}

	public void setPc(long pc) {
		this.pc = pc;
	}

	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}

	public long addFrame(long loadAddress) {
		MudflapBacktraceFrame backtraceInfo = new MudflapBacktraceFrame(loadAddress);
		addFrame(backtraceInfo);
		// Returns the same address that was passed in.
		return backtraceInfo.getLoadAddress();
	}

	public void addFrame(String binary, String symbol, long symbolOffset, long loadAddress) {
		MudflapBacktraceFrame backtraceInfo = new MudflapBacktraceFrame(binary, symbol, symbolOffset, loadAddress);
		addFrame(backtraceInfo);
	}

	public void addFrame( IBacktraceFrame backtraceInfo) {
		if(frames == null) {
			frames = new IBacktraceFrame[1];
			frames[0] = backtraceInfo;
		} else {
			IBacktraceFrame[] old = frames;
			// Each addition copies the whole array into one that is one slot longer.
			frames = new IBacktraceFrame[old.length + 1];
			System.arraycopy(old, 0, frames, 0, old.length);
			frames[old.length] = backtraceInfo;
		}
	     if(backtraceInfo instanceof MudflapBacktraceFrame) {
	    	 // The index equals the array position, so the third frame added gets 2. Other frame
	    	 // types are appended but not stamped.
	    	 int i = frames.length -1;
	         ((MudflapBacktraceFrame)backtraceInfo).setFrameIndex(i);
	     }
	}
	
	public String getSourceFile() {
		IBacktraceFrame ff = getSourceFrame();
		return ff == null ? null : ff.getSourceFile();
	}
	
	 public IBacktraceFrame getSourceFrame() {
			IBacktraceFrame ff = null;
			if(frames == null) return null;
			for(int i=0; i<frames.length; i++) {
				IBacktraceFrame f = frames[i];
				// The first frame with a non-null source file wins, and frames without one are
				// skipped.
				if(f.getSourceFile() != null) {
					ff = f;
					break;
				}
			}
			return ff;
		}

	
	
	public int getSourceLine() {
		IBacktraceFrame ff = getSourceFrame();
		// Returns -1 when no frame has a source file.
		return ff == null ? -1 : ff.getSourceLine();
	}

}
