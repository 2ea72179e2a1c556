/*
 * Holds one file transfer entry: a host path, a target name, a target path, a mode, an options bit
 * mask and an enabled flag. The getters turn the raw strings into IPath values. The host path goes
 * through MultiBrowseFieldEditor.performSubstitute and gains a trailing separator when it names an
 * existing local directory. A trailing separator on the target path marks it as a directory. The
 * dir and file-name helpers split each path according to that separator. Equality and hashing use
 * host path, mode, options, target name and target path, but not the enabled flag.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FileTransferObject {
	static enum Mode {UPLOAD, DOWNLOAD, SYNC}; 
    /**
     * Bit within options; addOption sets it without touching any other bits.
     */
    public static final int COPY_RECURSIVE = 1;
	String hostPath;
	boolean enabled;
	String targetPath;  
	String targetName;
	int options;
    /**
     * New objects start in UPLOAD mode.
     */
    Mode mode = Mode.UPLOAD;
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * True when the COPY_RECURSIVE bit is set, whatever the other bits of options hold.
	 */
	public boolean isRecursive() {
		if ((options & COPY_RECURSIVE) == COPY_RECURSIVE) {
			return true;
		}
		return false;
	}

	public void setRecursive(boolean recursive) {
		if (recursive) {
			addOption(COPY_RECURSIVE);
		} else {
			removeOption(COPY_RECURSIVE);
		}
	}
	
	public void removeOption(int copyRecursive) {
		options &= ~COPY_RECURSIVE;
	}

	public void addOption(int option) {
		options |= option;
	}
	
	public int getOptions() {
		return options;
	}

	public String getHostPath() {
		return hostPath;

	}

	public void setHostPath(String hostPath) {
		this.hostPath = hostPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}


	public String getTargetName() {
		return targetName;
	}


	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	

	public Mode getMode() {
		return mode;
	}


	public void setMode(Mode mode) {
		this.mode = mode;
	}	
    
    /**
     * Checks the host file system. A path naming an existing directory, such as /home/u/out, comes
     * back as /home/u/out/, and getHostDir and getHostFileName then treat it as a directory.
     */
    public IPath getResolvedHostPath() {
    	String hostFile = getHostPath();
		hostFile = MultiBrowseFieldEditor.performSubstitute(hostFile);
		IPath hostFilePath = new Path(hostFile);
		if (new File(hostFile).isDirectory()) {
            hostFilePath = hostFilePath.addTrailingSeparator();
        }
		return hostFilePath;
	}
    
    public IPath getResolvedTargetPath() {
    	return new Path(getTargetPath());
	}

	/**
	 * A target path without a trailing separator is taken as a file, and its parent is returned
	 * with a separator: /tmp/a.txt gives /tmp/, while /tmp/dir/ is returned unchanged.
	 */
	public IPath getTargetDir() {
		IPath remoteFilePath = getResolvedTargetPath();
		
		IPath remoteDirPath = remoteFilePath;
		if (!remoteFilePath.hasTrailingSeparator()) {
			remoteDirPath = remoteFilePath.removeLastSegments(1).addTrailingSeparator();
		}
		return remoteDirPath;
	}	
	
	/**
	 * Null when the target path ends in a separator; otherwise the last segment, such as a.txt for
	 * /tmp/a.txt.
	 */
	public String getTargetFileName() {
		IPath remoteFilePath = getResolvedTargetPath();
		String remoteFileName = null;
		if (!remoteFilePath.hasTrailingSeparator()) {
            remoteFileName = remoteFilePath.lastSegment();
        }
		return remoteFileName;
	}	
    
    /**
     * Drops the file name unless the resolved host path is a directory; unlike getTargetDir, it
     * adds no trailing separator.
     */
    public IPath getHostDir() {
    	IPath hostFilePath = getResolvedHostPath();
	    if (!hostFilePath.hasTrailingSeparator()) {
	    	hostFilePath = hostFilePath.removeLastSegments(1);
	    }
		return hostFilePath;
	}
	

	public String getHostFileName() {
		IPath hostFilePath = getResolvedHostPath();
		String hostFileName = null;
	    if (!hostFilePath.hasTrailingSeparator()) {
	    	hostFileName = hostFilePath.lastSegment();
	    } else {
	      IPath remoteFilePath = getResolvedTargetPath();
		  hostFileName = remoteFilePath.lastSegment();	      
	    }
		return hostFileName;
	}

    @Override
	public String toString() {
    	// The arrow shows the direction: host->target for upload, host<-target for download and
    	// host<->target for sync.
    	switch (mode) {
		case UPLOAD:
			return getHostPath() + "->" + getTargetPath();
		case DOWNLOAD:
			return getHostPath() + "<-" + getTargetPath();
		case SYNC:
			return getHostPath() + "<->" + getTargetPath();
		default:
			break;
		}
    	return super.toString();
	}
    
    @Override
	public int hashCode() {
        // Combines the same five fields that equals compares, so equal objects hash alike; enabled
        // is left out of both.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((hostPath == null) ? 0 : hostPath.hashCode());
        result = prime * result + ((mode == null) ? 0 : mode.hashCode());
        result = prime * result + options;
        result = prime * result
                + ((targetName == null) ? 0 : targetName.hashCode());
        result = prime * result
                + ((targetPath == null) ? 0 : targetPath.hashCode());
        return result;
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FileTransferObject other = (FileTransferObject) obj;
        if (hostPath == null) {
            if (other.hostPath != null)
                return false;
        } else if (!hostPath.equals(other.hostPath))
            return false;
        if (mode != other.mode)
            return false;
        if (options != other.options)
            return false;
        if (targetName == null) {
            if (other.targetName != null)
                return false;
        } else if (!targetName.equals(other.targetName))
            return false;
        if (targetPath == null) {
            if (other.targetPath != null)
                return false;
        } else if (!targetPath.equals(other.targetPath))
            return false;
        return true;
    }
}
