/*
 * Drives a target process's memory checker by writing commands into a control file on the target
 * and then signalling the process. The constructor reads the process environment, takes the
 * control file path from MALLOC_CTRL_FILE with the pid substituted, and overrides default signal
 * numbers from MALLOC_CTRL_SIG. Commands and leak dumps go out only after isReady has opened the
 * control file, and a signal number of zero suppresses the signal.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.ide.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.alrarix.tools.ide.utils.target.TargetServiceFile;
import com.alrarix.tools.ide.utils.target.TargetServiceSysInfo;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RcheckSignalControlService extends RcheckQConnMemEventService {

	enum ControlSignal { CONTROL, LEAKS, STOP, START, MARKER }
	
	/**
	 * Maps each control action to the signal sent to the process; the defaults are 41 to 45, and
	 * zero means that action sends no signal.
	 */
	class ControlSignalsMap {
		private HashMap<ControlSignal, Integer> signalsMap = new HashMap<ControlSignal, Integer>(); 

		ControlSignalsMap() {
			signalsMap.put(ControlSignal.CONTROL, 41);
			signalsMap.put(ControlSignal.LEAKS, 42);
			signalsMap.put(ControlSignal.STOP, 43);
			signalsMap.put(ControlSignal.START, 44);
			signalsMap.put(ControlSignal.MARKER, 45);
		}
		
		public int getSignal(ControlSignal sig) {
			return signalsMap.get(sig).intValue();
		}

		public void setSignal(ControlSignal sig, int signal) {
			signalsMap.put(sig, signal);
		}
		
		/**
		 * Null keeps the defaults. Names match case-insensitively at their first occurrence and
		 * need "=" and digits right after; for "leaks=50,stop=x" LEAKS becomes 50 while STOP keeps
		 * 43. Values too large for an int are skipped by the catch.
		 */
		public void setFromValue(String text) {
			if (text == null) return;
			int len = text.length();
			// empty or "0" disables all signals
			if (len == 0 || text.equals("0")) {
				for (ControlSignal sig : ControlSignal.values()) {
					this.setSignal(sig, 0);
				}
				return;
			}
			// e.g. "CONTROL=10,LEAKS=11,START=12"
			for (ControlSignal sig : ControlSignal.values()) {
				try {
					int index = text.toLowerCase().indexOf(sig.name().toLowerCase());
					if (index >= 0) {
						int namelen = sig.name().length();
						String value = text.substring(index + namelen);
						Pattern numPattern = Pattern.compile("^=([0-9]+).*");
						Matcher matcher = numPattern.matcher(value);
						if (matcher.find()) {
							setSignal(sig, Integer.parseInt(matcher.group(1)));
						}

					}
				} catch (Exception e) { /*ignore*/}
			}
		}
	}
	
	private TargetServiceCntl cs;
	private boolean ready;
	private String controlFile;

	private ControlSignalsMap controlSignals = new ControlSignalsMap();
	
	public RcheckSignalControlService(IQConnDescriptor qcd, int pid, boolean attach) throws IOException {
		super(qcd, pid);
		
		cs = new TargetServiceCntl(qcd);

		Map<String, String> envMap = getEnvMap(qcd, pid);
		
		controlFile = envMap.get("MALLOC_CTRL_FILE");
		if (controlFile != null) {
			// Both "${pid}" and bare "PID" are replaced, so "/tmp/ctl.PID" for pid 12 becomes
			// "/tmp/ctl.12".
			controlFile = controlFile.replace("${pid}", String.valueOf(pid));
			controlFile = controlFile.replace("PID", String.valueOf(pid));
			// A fresh launch clears any file left at the path; an attach leaves it in place.
			if (!attach)
				removeControlFile(controlFile, qcd);
		}

		String signals = envMap.get("MALLOC_CTRL_SIG");
		this.controlSignals.setFromValue(signals);
	}

	private void removeControlFile(String file, IQConnDescriptor qcd) throws IOException {
		try{
			TargetServiceFile ser = new TargetServiceFile(qcd);
			try { ser.rm(file); } finally { ser.dispose(); }
		}catch(IOException e){
			// Only a missing file is tolerated; other failures are rethrown with the path in the
			// message.
			if(e.getMessage().contains("No such file")){
				//if the file doesn't exist for some reason, ignore this and keep going.
				return;
			}
			String error = "Cannot remove file: "+file+": "+e.getMessage();
			throw new IOException(error, e);
		}
	}
	
	/**
	 * Returns an empty map on a null descriptor or an I/O failure. The environment arrives as
	 * "@"-separated NAME=VALUE tokens; tokens with no name or an empty value are dropped, and a
	 * repeated name keeps its last value.
	 */
	private Map<String, String> getEnvMap(IQConnDescriptor descriptor, int pid){
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		
		if (descriptor==null){
			return map;
		}
		
		TargetServiceSysInfo ssi = null;
		
		try {
			ssi = new TargetServiceSysInfo(descriptor);
			Socket qconnSocket = ssi.getQConnSocket();
			// Bounds each read to five seconds so a stalled target cannot block construction
			// indefinitely.
			qconnSocket.setSoTimeout(5000); // 0 Infinitive (Default)
			ssi.getProcessesInfo(); // <- need to read processes info before we read its env
			String env = ssi.getProcessEnv(pid);
			StringTokenizer st = new StringTokenizer(env, "@");
			while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int i = token.indexOf('=');
                if (i>0 && i<(token.length()-1)) {
                	String var   = token.substring(0, i);
                	String value = token.substring(i+1);
                	map.put(var, value);
                }
			}
		} catch (IOException e) {
			return map;
		} finally{
			if (ssi!=null)
				ssi.dispose();
		}
		return map;
	}

	@Override
	public boolean isReady() {
		// Readiness latches: once the control file opens for writing it stays true, and until then
		// each call retries. With no control file it never becomes ready.
		if (!ready) {
			if (controlFile != null) {
				try {
					TargetServiceFile.TargetFileDescriptor fd = fs.open(controlFile, 1); // write only
					if (fd != null) {
						ready = true;
						fd.close();
					}
				} catch (Exception e) { /*ignore*/ }
			}
		}
		return ready;
	}
	
	@Override
	synchronized public void init() {
	}

	@Override
	public void dumpLeaks() throws IOException {
		if (isReady()) {
			int sig = controlSignals.getSignal(ControlSignal.LEAKS);
			if (sig != 0) {
				cs.kill(fPid, sig);
			}
		}
	}
	
	@Override
	synchronized public void sendCommand(String command) throws IOException {
		if (isReady()) {
			try {
				// The file is closed before the signal is sent, so the command has been written
				// when the process reacts.
				output = fs.open(controlFile, 2, 0666);
				MATDebug.debugQCONNRequests("COMMAND SEND: " + command);
				outputWrite(command);
				output.close();
				output = null;
				int sig = controlSignals.getSignal(ControlSignal.CONTROL);
				if (sig != 0) {
					cs.kill(fPid, sig);
				}
				return;
			} catch (IOException e) {
				// The handle is closed and cleared, and the method falls through to log the
				// command as ignored instead of throwing.
				if (output != null) {
					try { output.close(); } catch (IOException ce) { /*ignore*/ }
					output = null;
				}
			}
		}
		MATDebug.debugQCONNRequests("IGNORE COMMAND (process is not ready): " + command);
	}
	
	@Override
	public void quit() {
		// Releases the control connection before the inherited shutdown.
		cs.dispose();
		super.quit();
	}
}
