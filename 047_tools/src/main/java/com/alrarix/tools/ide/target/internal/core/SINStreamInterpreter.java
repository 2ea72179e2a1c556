/*
 * Parses a line-based text report of a target's system, processes and threads, then merges it into
 * a target manager cache. The constructor reads the whole stream at once, skipping everything
 * before a start marker and stopping at an end marker. Each line in between becomes a node: the
 * first integer picks the record kind, and text fields hold indices into a table built from
 * earlier string lines. A process record starts a group, and later fd, memory, memory-map and
 * thread records attach to the latest process. injectData then finds or creates the system,
 * updates each listed process and its threads, and removes any the report no longer lists.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IProcessCOID;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.IThreadData;
import com.alrarix.tools.ide.target.core.ProcessMemoryMap;
import com.alrarix.tools.utils.nto.QNXFileMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SINStreamInterpreter {
	/**
	 * These codes must match the first number on each line. Any code with bit 0x80 set is treated
	 * as TYPE_STR as well.
	 */
	private static final int TYPE_PID = 0;
	private static final int TYPE_ARG = 1;
	private static final int TYPE_ENV = 2;
	private static final int TYPE_FD  = 3;
	private static final int TYPE_INTR = 4;
	private static final int TYPE_MEM = 5;
	private static final int TYPE_THREAD = 6;
	private static final int TYPE_REG = 7;
	private static final int TYPE_SIGNAL = 8;
	private static final int TYPE_TIMER = 9;
	private static final int TYPE_TIMES = 10;
	private static final int TYPE_USER = 11;
	private static final int TYPE_NET = 12;
	private static final int TYPE_STR = 13;	
	private static final int TYPE_SYS = 14;
	private static final int TYPE_ERR = 15;
	private static final int TYPE_MEMMAP = 16;
	private static final int NUM_TYPES = 17;
	
	/**
	 * Matched anywhere within a line with indexOf. The marker lines themselves are never handed to
	 * processLine.
	 */
	private static final String magic_start = "%%SINBEG%%";
	private static final String magic_end = "%%SINEND%%";
	
	/**
	 * Base of every record. type is set right after construction, and injectData and find_mem_name
	 * check it before casting to a subclass.
	 */
	public class Node {
		int type;
	}
	
	public class MemNode extends Node {
		int codesize;
		int codeflags;
		int datasize;
		int dataflags;
		String name;
		long vaddr;
		long offset;
	}

	public class MemMapNode extends Node {
		public ProcessMemoryMap map;
		
		public MemMapNode() {
			map = new ProcessMemoryMap();
		}
	}
	

	/**
	 * Presents a parsed fd record as a process connection. The fd number serves as both FD and
	 * COID, and the pid field is reported as the server.
	 */
	public class FdNode extends Node implements IProcessCOID {

		int fd;
		int pid;
		int ioflag;
		long offset;
		long size;
		String name;
		public int getFD(){
			return fd;
		}

		public int getCOID(){
			return fd;
		}
		
		public int getServer() {
			return pid;
		}
		
		public int getIOFlag() {
			return ioflag;
		}
		
		public long getSize() {
			return size;
		}
		
		public long getOffset() {
			return offset;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isSideChannel() {
			return QNXFileMode.isSideChannel(fd);			
		}
		
		public boolean identical(Object procCOID) {
			return false;
		}
	}
	
	public class SysNode extends Node {
		String hostname;
		int freemem;
		int speed;
		int numcpu;
		String cpuname;
	}
	
	/**
	 * One process record. nodes keeps its fd, memory, memory-map and thread records in input
	 * order. environment gets one entry for each environment line.
	 */
	public class PidNode extends Node {
		int pid;
		int sibling;
		int child;
		int pgrp;
		int sid;
		int uid;
		int euid;
		int suid;
		int gid;
		int egid;
		int sgid;
		long sig_ignore;
		long sig_pending;
		int indent;
		int isready;
		long cpu_time;		
		long start_time;
		long utime;
		long stime;
		long cutime;
		long cstime;
		
		long codesize;
		long datasize;
		long stacksize;
		long vstacksize;

		String arguments;
		ArrayList environment;
		String name;
		ArrayList nodes;
		
		PidNode() {
			nodes = new ArrayList();
			environment = new ArrayList();
		}
	}
	
	public class TidNode extends Node {
		PidNode pid;
		int tid;
		int state;
		String blocked;
		int priority;
		int policy;
		long cputime;
		long sig_blocked;
		long sig_pending;
		long ip;
		long sp;
		int gregs_size;
		ArrayList gregs;
	}
	
	/**
	 * The nth string line seen gets index n, counting from 0 and including empty ones. Records can
	 * only resolve strings sent before them. For example, if the third string line is "init", an
	 * index of 2 resolves to "init".
	 */
	ArrayList str_vec = new ArrayList();
	ArrayList sys_vec = new ArrayList();
	ArrayList pid_vec = new ArrayList();
	/**
	 * Process that the following records attach to. It is set to null after a malformed process
	 * line, so the records after it are dropped instead of going to the previous process.
	 */
	PidNode current_pid;

	public SINStreamInterpreter(Reader input_reader) throws IOException {
		BufferedReader reader = new BufferedReader(input_reader);
		String line;
		boolean insin = false;
		while(true) {
			line = reader.readLine();
			if(line == null)
				break;
			// The start marker is only looked for while outside, so text before it is ignored.
			if(insin == false && line.indexOf(magic_start) != -1) {
				insin = true;
				continue;
			}

			// The loop also ends, through the null check, when the stream runs out with no end
			// marker.
			if(insin == true && line.indexOf(magic_end) != -1) {
				reader.close();
				break;
			}

			if(insin)
				processLine(line);
		}		
	}

	/**
	 * source is passed to getTarget along with the host name, so the system is found by host and
	 * access source together.
	 */
	public void injectData(ITargetManagerCache targetProvider, Object source) {
		boolean new_system;
		ISystemDataCache currentSystem = null;
		IProcessDataCache currentProcess = null;
		IThreadDataCache currentThread = null;

		new_system = false;
		// Only the first system record is used; the break ends the search after it.
		for(int i=0; i<sys_vec.size(); i++) {
			Node n = (Node) sys_vec.get(i);
			if(n.type != TYPE_SYS)
				continue;
			SysNode sn = (SysNode)n;
			// The lookup with false runs first, and the call with true only when it found nothing.
			// new_system records which case happened for the notification at the end.
			currentSystem = targetProvider.getTarget(sn.hostname, source, null, false);
			if(currentSystem == null) {
				new_system = true;
				currentSystem = targetProvider.getTarget(sn.hostname, source, null, true);
			}
			break;
		}
		
		// Without a system record nothing at all is injected.
		if(currentSystem == null) {
			return;
		}		

		// Snapshot of the processes the cache already knows. Entries are set to null as the report
		// lists them, and whatever is left is removed after the loop.
		IProcessData process_nuke_list[] = currentSystem.getProcesses();
		IThreadData thread_nuke_list[];
		for(int i=0; i<pid_vec.size(); i++) {
			PidNode pn = (PidNode) pid_vec.get(i);
			currentProcess = currentSystem.getProcess(pn.pid, true);
			currentProcess.setMemoryMap(null,true);
			currentProcess.setConnection(null,true);
			thread_nuke_list = currentProcess.getThreads();
			if(pn.name != null) {
				currentProcess.setName(pn.name);
			}
			// When utime and stime are both 0 but cpu_time is not, the total goes in as user time.
			// For example, cpu_time=500 gives setCPUTime(500, 0, cutime, cstime).
			if(pn.utime == pn.stime && pn.utime == 0 && pn.cpu_time!=0){
				currentProcess.setCPUTime(pn.cpu_time,0, pn.cutime, pn.cstime);
			}else{
				currentProcess.setCPUTime(pn.utime,pn.stime, pn.cutime, pn.cstime);
			}	
			currentProcess.setStartTime(pn.start_time);
			currentProcess.setSignalInfo(pn.sig_ignore, pn.sig_pending);
			if(pn.arguments != null) {
				currentProcess.setArguments(pn.arguments);
			}
			currentProcess.setEnvironment((String[]) pn.environment.toArray(new String[0]));
			currentProcess.setOwnership(pn.uid, pn.euid, pn.gid, pn.egid);
			currentProcess.setSessionInfo(pn.sid, pn.pgrp);
			
			// remove current pid from nuke list
			for(int t=0; t<process_nuke_list.length; t++) {
				if(process_nuke_list[t] != null &&
				   process_nuke_list[t].getPid() == pn.pid) {
					process_nuke_list[t] = null;
					break;
				}
			}
			
			for(int j=0; j<pn.nodes.size(); j++) {				
				Node n = (Node)pn.nodes.get(j);
				switch(n.type) {
					case TYPE_FD:
						FdNode fn = (FdNode)n;
						currentProcess.setConnection(fn,false);
						break;
						
					case TYPE_THREAD:
						TidNode tn = (TidNode)n;
							/* set thread state */
						currentThread = currentProcess.getThread(tn.tid, true);				
						currentThread.setState(tn.state, null);
						currentThread.setPriority(tn.priority);
						currentThread.setSchedulingAlg(tn.policy);
						currentThread.setIPSP(tn.ip, tn.sp);
						currentThread.setCPUTime(tn.cputime,0);
						currentThread.setSignalInfo(tn.sig_blocked, tn.sig_pending);
						
						for(int t=0; t<thread_nuke_list.length; t++) {
							if(thread_nuke_list[t] != null &&
							   thread_nuke_list[t].getTid() == tn.tid) {
								thread_nuke_list[t] = null;
								break;
							}
						}
						break;
						
					case TYPE_MEMMAP:
						MemMapNode mn = (MemMapNode) n;
						// When the map record had no name, it takes the name of the memory record
						// whose range holds its start address.
						if(mn.map.fname == null)
							mn.map.fname = find_mem_name(mn.map.fvaddr,pn.nodes);
						currentProcess.setMemoryMap(mn.map,false);
						break;

				}
			} /* NODES */
			
			// threads left on the nuke list are gone from the target
			for(int t=0; t<thread_nuke_list.length; t++) {
				if(thread_nuke_list[t] != null)
					currentProcess.removeThread(thread_nuke_list[t]);
			}
		}
		
		// processes left on the nuke list are gone from the target
		for(int t=0; t<process_nuke_list.length; t++) {
			if(process_nuke_list[t] != null)
				currentSystem.removeProcess(process_nuke_list[t]);
		}
		
		// A newly created system is announced as a change; a known one as an update.
		if(new_system)
			targetProvider.notifyChange(currentSystem,false);
		else
			targetProvider.notifyUpdate(currentSystem,null);
	}
	
	/**
	 * The first token must be an integer. A blank line or a non-numeric first token throws out of
	 * processLine, and the constructor passes that exception on to its caller.
	 */
	private void processLine(String line) {
		StringTokenizer st = new StringTokenizer(line);
		String typestr = st.nextToken();
		int type = Integer.parseInt(typestr);
		// For example, code 129 has bit 0x80 set and becomes TYPE_STR, while code 13 reaches
		// TYPE_STR directly.
		type = ( (type&0x80) != 0 ? TYPE_STR : type);
		
		switch(type) {
			case TYPE_PID:
				PidNode pn = new PidNode();
				pn.type = type;
				try{
					pn.pid = Integer.parseInt(st.nextToken());
					pn.sibling = Integer.parseInt(st.nextToken());
					pn.child = Integer.parseInt(st.nextToken());
					pn.pgrp = Integer.parseInt(st.nextToken());
					pn.sid = Integer.parseInt(st.nextToken());
					pn.uid = Integer.parseInt(st.nextToken());
					pn.euid = Integer.parseInt(st.nextToken());
					pn.suid = Integer.parseInt(st.nextToken());
					pn.gid = Integer.parseInt(st.nextToken());
					pn.egid = Integer.parseInt(st.nextToken());
					pn.sgid = Integer.parseInt(st.nextToken());
					pn.sig_ignore = Long.parseLong(st.nextToken());
					pn.sig_pending= Long.parseLong(st.nextToken());
					pn.indent = Integer.parseInt(st.nextToken());
					pn.isready = Integer.parseInt(st.nextToken());
					pn.cpu_time = Long.parseLong(st.nextToken());
					pn.codesize = Long.parseLong(st.nextToken());
					pn.datasize = Long.parseLong(st.nextToken());
					pn.stacksize = Long.parseLong(st.nextToken());
					pn.vstacksize = Long.parseLong(st.nextToken());
					int idx = Integer.parseInt(st.nextToken());
					pn.name = idx2str(idx);
				} catch(Exception e) {
					// A short process line drops the whole record. The reset of current_pid also
					// drops its attached records.
					System.out.println("SIN: Missing pid info");
					current_pid = null;
					break;
				}
				pid_vec.add(pn);
				current_pid = pn;				
				break;
			
			case TYPE_SYS:			
				SysNode sn = new SysNode();
				sn.type = type;
				try{
					int idx = Integer.parseInt(st.nextToken());
					sn.freemem = Integer.parseInt(st.nextToken());
					sn.numcpu = Integer.parseInt(st.nextToken());
					sn.speed = Integer.parseInt(st.nextToken());
					int idx2 = Integer.parseInt(st.nextToken());
					sn.hostname = idx2str(idx);
					sn.cpuname = idx2str(idx2);
				} catch(Exception e) {
					System.out.println("SIN: Missing sysvec info");
				}
				sys_vec.add(sn);
				break;
				
			case TYPE_ARG:
			case TYPE_ENV:
				if(current_pid == null)
					break;
				String str = null;

				try{
					int idx = Integer.parseInt(st.nextToken());
					str = idx2str(idx);
				} catch(Exception e) {
					System.out.println("SIN: Missing env/arg info");
				}
				if(type == TYPE_ARG)
					current_pid.arguments = str;
				else
					current_pid.environment.add(str);
				break;
				
				
			case TYPE_FD:
				if(current_pid == null)
					break;
				FdNode fn = new FdNode();
				fn.type = type;
				try{
					fn.fd = Integer.parseInt(st.nextToken());
					fn.pid = Integer.parseInt(st.nextToken());
					fn.ioflag = Integer.parseInt(st.nextToken());
					fn.offset = Long.parseLong(st.nextToken());
					fn.size = Long.parseLong(st.nextToken());
					int idx = Integer.parseInt(st.nextToken());
					fn.name = idx2str(idx);
				} catch(Exception e) {
					System.out.println("SIN: Missing fd info");
				}
				// An ioflag of -1 also clears offset and size to 0.
				if(fn.ioflag == -1) {
					fn.ioflag = 0;
					fn.offset = 0;
					fn.size = 0;
				}
				
				current_pid.nodes.add(fn);
				break;
				
			case TYPE_MEMMAP:
				if(current_pid == null)
					break;
				MemMapNode mmn = new MemMapNode();
				mmn.type = type;
				try{
					mmn.map.fvaddr = Long.parseLong(st.nextToken());
					mmn.map.fsize = Long.parseLong(st.nextToken());					
					mmn.map.fflags = Integer.parseInt(st.nextToken());
					mmn.map.fdevice = Long.parseLong(st.nextToken());
					mmn.map.foffset = Long.parseLong(st.nextToken());
					mmn.map.finode = Long.parseLong(st.nextToken());
					int idx = Integer.parseInt(st.nextToken());
					mmn.map.fname = idx2str(idx);
				} catch(Exception e) {
					System.out.println("SIN: Missing memory map info");
				}
				current_pid.nodes.add(mmn);
				break;
				
			case TYPE_MEM:
				if(current_pid == null)
					break;
				MemNode mn = new MemNode();
				mn.type = type;
				try{
					mn.codesize = Integer.parseInt(st.nextToken());
					mn.codeflags = Integer.parseInt(st.nextToken());
					mn.datasize = Integer.parseInt(st.nextToken());
					mn.dataflags = Integer.parseInt(st.nextToken());
					int idx = Integer.parseInt(st.nextToken());
					mn.name = idx2str(idx);
					mn.vaddr = Long.parseLong(st.nextToken());
					mn.offset = Long.parseLong(st.nextToken());
				} catch(Exception e) {
					System.out.println("SIN: Missing memory info");
				}
				current_pid.nodes.add(mn);
				break;
					
			case TYPE_THREAD:
				if(current_pid == null)
					break;				
				TidNode tn = new TidNode();
				tn.type = type;
				try{
					tn.tid = Integer.parseInt(st.nextToken());
					tn.state = Integer.parseInt(st.nextToken());
					int idx = Integer.parseInt(st.nextToken());
					tn.priority = Integer.parseInt(st.nextToken());
					tn.policy = Integer.parseInt(st.nextToken());
					tn.cputime = Long.parseLong(st.nextToken());
					tn.sig_blocked = Long.parseLong(st.nextToken());
					tn.sig_pending= Long.parseLong(st.nextToken());
					tn.ip = Long.parseLong(st.nextToken());
					tn.sp = Long.parseLong(st.nextToken());
					tn.gregs_size = Integer.parseInt(st.nextToken());
					// The blocked name is resolved only after every numeric field, so a short line
					// leaves it null.
					tn.blocked = idx2str(idx);
				} catch(Exception e) {
					System.out.println("SIN: Missing thread info");
				}
				tn.pid = current_pid;
				current_pid.nodes.add(tn);
				break;
				
			case TYPE_STR:
				// A string line with only its type code still adds an entry, which keeps the later
				// indices aligned.
				if(!st.hasMoreTokens()) {
					str_vec.add("");
					break;
				}

				// Skip the type id
				typestr = line.substring(typestr.length());

				typestr = typestr.trim();
				str_vec.add(typestr);
				break;
				
			default:
				System.out.println("SIN: Unhandled SIN types");
				break;
		}
	}
	
	/**
	 * Linear search that throws instead of returning null when no process has this pid.
	 */
	private PidNode find_process(int pid) throws IndexOutOfBoundsException {
		PidNode pn = null;
		synchronized(pid_vec) {
			for(int i=0; i < pid_vec.size(); i++) {
				pn = (PidNode) pid_vec.get(i);
				if(pn.pid == pid) {
					return pn;
				}
			}
		}
		throw new IndexOutOfBoundsException("No such process");
	}
	
	/**
	 * An index past the end gives "???". A negative index makes get throw, and the caller's catch
	 * logs that as missing info.
	 */
	private String idx2str(int id) {
		if(id < str_vec.size())
			return (String)str_vec.get(id);
		else return "???";
	}
	
	/**
	 * Checks memory records in order. An address matches when it lies in either [vaddr,
	 * vaddr+codesize] or [vaddr, vaddr+datasize], both ends included. With vaddr 0x1000 and
	 * codesize 0x200, address 0x1200 matches. Returns "?" when no record matches.
	 */
	private String find_mem_name(long vaddr, ArrayList items) {
		for(int i=0; i< items.size(); i++) {
			Node n = (Node) items.get(i);
			if(n.type != TYPE_MEM) continue;
			MemNode mn = (MemNode) n;
			if(vaddr >= mn.vaddr && vaddr <= mn.vaddr+mn.codesize)
				return mn.name;
		
			if(vaddr >= mn.vaddr && vaddr <= mn.vaddr+mn.datasize)
				return mn.name;
		}
		return "?";
	}
}
