/*
 * Reads thread attributes out of a target element's keyed data store. Only elements of type 2 are
 * treated as threads; for any other element the getters answer -1 or null. initThread must run
 * first so the element holds its owning process, because the pid, system, byte order and memory
 * map are all reached through it. getBlockedRaw decodes the blocked-state bytes into five 32-bit
 * words and caches them back on the element, and getBlockedInfo turns them into a readable reason.
 * The stack queries join the thread's stored base and size with the process memory map through
 * getThreadStack.
 */
package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.util.ArrayList;

public class ThreadHelper {
	/**
	 * Positions within the five words returned by getBlockedRaw; getBlockedInfo reads the same
	 * positions as literals (sync id and join tid at 0, sync object and connection pid at 1).
	 */
	public static int STATE_STACK_SIZE = 0;
	public static int STATE_JOIN_TID = 0;
	public static int STATE_SYNC_ID = 0;
	public static int STATE_CONN_ND = 0;
	public static int STATE_SYNC_OBJ = 1;
	public static int STATE_CONN_PID = 1;
	public static int STATE_CONN_COID = 2;
	public static int STATE_CONN_CHID = 3;
	public static int STATE_CONN_SCOID = 4;
	public static int STATE_CHAN_ID = 0;
	public static int STATE_WAITPG_PID = 0;
	public static int STATE_WAITPG_VADDR = 1;
	public static int STATE_WAITPG_FLAGS = 2;

	/**
	 * A non-thread element is ignored. Otherwise it stores the owning process and caches its pid
	 * and the given tid; getPid, getBlockedRaw and the stack methods later depend on that stored
	 * process.
	 */
	public static void initThread(ITargetElement input, int tid,
			ITargetElement process) {
		if (input == null || input.getType() != 2)
			return;
		input.setData(IDataKeyList.threadProcess, process);
		input.setData(IDataKeyList.threadPid, new Integer(ProcessHelper
				.getPid(process)));
		input.setData(IDataKeyList.threadTid, new Integer(tid));

	}

	
	/**
	 * Returns -1 when the element is not a thread or no Integer tid was stored.
	 */
	public static int getTid(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadTid);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}
		return ((Integer) temp).intValue();
	}

	public static int getPid(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		// Derived from the stored process each time, not from the threadPid value that initThread
		// caches.
		return ProcessHelper.getPid(getProcess(input));
	}

	public static ITargetElement getProcess(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return null;
		Object temp = input.getData(IDataKeyList.threadProcess);
		if (temp == null || !(temp instanceof ITargetElement)) {
			return null;
		}
		return (ITargetElement) temp;
	}

	public static int getState(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadState);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}
		return ((Integer) temp).intValue();
	}

	/**
	 * Builds a label from the stored state and the decoded words. It returns null when no Integer
	 * state is stored. It also returns null when there are no blocked bytes, because the switch is
	 * skipped for an empty array. Any state not listed gives an empty string.
	 */
	public static String getBlockedInfo(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return null;
		Object temp = input.getData(IDataKeyList.threadState);
		String blocked = null;
		if (temp == null || !(temp instanceof Integer)) {
			return null;
		}
		int state = ((Integer) temp).intValue();
		String str = null;
		int[] blockints = getBlockedRaw(input);
		if (blockints.length > 0) {
			// Cases 17 and 13 fall through on purpose, and each sets its label only if none is set
			// yet, so 17 ends as Semaphore, 13 as Mutex and 14 as Condvar. Example: state 13 with
			// words 5 and 0x1000 gives "Mutex #5 (", then 0x1000 formatted by Fmt.toHex with width
			// 8, then ")".
			switch (state) {
			case 17:
				str = "Semaphore"; //$NON-NLS-1$
			case 13:
				str = str == null ? "Mutex" : str; //$NON-NLS-1$
			case 14:
				str = str == null ? "Condvar" : str; //$NON-NLS-1$
				int id = (int) blockints[0];
				int ptr = (int) blockints[1];
				
			
				blocked = new StringBuffer(str)
						.append(" #").append(id).append(" (").append(Fmt.toHex(8,ptr)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				break;
			case 15:
				int tid = (int) blockints[0];
				blocked = new StringBuffer("Join with thread ") //$NON-NLS-1$
						.append(tid).toString();
				break;
			// States 4 and 6 take the pid from word 1 and look it up in the system of the thread's
			// own process; the short process name is shown when found, otherwise only the number.
			case 4:
			case 6:
				int pid = (int) blockints[1];
				ITargetElement te = SystemHelper
						.getProcess(pid, ProcessHelper
								.getSystem(ThreadHelper
										.getProcess((ITargetElement) input)));
				if (te == null){
					blocked = new StringBuffer("Process ") //$NON-NLS-1$
					.append(pid).toString();
					break;
				}
				blocked = new StringBuffer(String.valueOf(ProcessHelper.getShortName(te)))
						.append(" (").append(pid).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 5:
				int chid = (int) blockints[0];

				blocked = new StringBuffer("Channel ") //$NON-NLS-1$
						.append(chid).toString();
				break;
			default:
				blocked = ""; //$NON-NLS-1$
				break;
			}

		}
		return blocked;
	}

	/**
	 * Copies the stored Byte[] into a byte array and decodes up to five 32-bit words in the target
	 * system's byte order. It returns an empty array when no Byte[] is stored, and writes the
	 * result back under threadBlockedInts.
	 */
	public static int[] getBlockedRaw(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return null;
		int[] ret = new int[5];
		boolean is_le = SystemHelper
				.isLittleEndian(ProcessHelper
						.getSystem(getProcess((ITargetElement) input)));
		byte[] blockbytes = null;
		Object temp = input.getData(IDataKeyList.threadBlockedBytes);
		if (temp == null || !(temp instanceof Byte[])) {
			return new int[0];
		} else {
			int length = ((Byte[]) temp).length;
			blockbytes =new byte[length];
			for (int i = 0; i < length;i++){
				blockbytes[i] =((Byte[]) temp)[i];			
			}
		}
		if (blockbytes == null)
			return ret;

		// Bytes are read four at a time, and decoding stops at the first incomplete group, so
		// later words stay zero; with 10 bytes only words 0 and 1 are filled. Example: the bytes
		// 01 00 00 00 give 1 in little-endian order and 0x01000000 in big-endian order.
		for (int i = 0; i < ret.length; i++) {
			int base = i * 4;
			if (blockbytes.length < base + 4)
				break;
			if (is_le) {
				ret[i] = (((int) blockbytes[base + 0]) & 0xff) << 0;
				ret[i] |= (((int) blockbytes[base + 1]) & 0xff) << 8;
				ret[i] |= (((int) blockbytes[base + 2]) & 0xff) << 16;
				ret[i] |= (((int) blockbytes[base + 3]) & 0xff) << 24;
			} else {
				ret[i] = (((int) blockbytes[base + 3]) & 0xff) << 0;
				ret[i] |= (((int) blockbytes[base + 2]) & 0xff) << 8;
				ret[i] |= (((int) blockbytes[base + 1]) & 0xff) << 16;
				ret[i] |= (((int) blockbytes[base + 0]) & 0xff) << 24;
			}
		}
		input.setData(IDataKeyList.threadBlockedInts, ret, true);
		return ret;
	}

	public static int getPriority(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadPriority);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}
		return ((Integer) temp).intValue();
	}

	public static int getSchedulingAlg(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadPolicy);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}
		return ((Integer) temp).intValue();
		
		
	}

	/**
	 * Unlike most getters here, a missing value gives 0 rather than -1; -1 still marks a
	 * non-thread element.
	 */
	public static int getLastCPU(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadLastCpu);
		if (temp == null || !(temp instanceof Integer)) {
			return 0;
		}
		return ((Integer) temp).intValue();
	}

	public static int getLastChannel(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadLastChannel);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}
		return ((Integer) temp).intValue();		
	}

	/**
	 * Sum of user and system time; it is 0 if either part is missing or is not a Long.
	 */
	public static long getCPUTime(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp1 = input.getData(IDataKeyList.threadUserTime);
		Object temp2 = input.getData(IDataKeyList.threadSystemTime);
		if (temp1 == null || !(temp1 instanceof Long)||temp2 == null || !(temp2 instanceof Long)) {
			return 0;
		}
		return ((Long) temp1).longValue()+((Long) temp2).longValue();
	}

	public static long getStartTime(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadStartTime);
		if (temp == null || !(temp instanceof Long)) {
			return 0;
		}
		return ((Long) temp).longValue();		
	}

	/**
	 * Gathers the map entries that make up the stack and returns the size of the first one whose
	 * flags the mapping helper reports as physical stack. The result is -1 when the base or size
	 * is unknown or no entry qualifies, so it can be smaller than getVStackSize.
	 */
	public static long getStackSize(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		long stackBase = getStackBase(input);
		long stackSize = getVStackSize(input);
		if (stackBase == -1 || stackSize == -1){
			return -1L;
		}
		IProcessMemoryMap[] map = getThreadStack(stackBase,stackSize,ProcessHelper.getMemory(getProcess(input)));
		if (map != null){
			for (int i = 0; i < map.length;i++){
				if (QNXMMap.isStackPhysical(map[i].getFlags()))
						return map[i].getSize();
				
			}
		}
		return -1;	
	}
	public static long getVStackSize(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadStackSize);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}
		return ((Long) temp).longValue();	
	}
	public static long getStackBase(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return-1;
		Object temp = input.getData(IDataKeyList.threadStackBase);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}
		return ((Long) temp).longValue();		
	}
	

	/**
	 * Unlike getStackSize, an unknown base or size gives an empty array here, while a non-thread
	 * element still gives null.
	 */
	public static IProcessMemoryMap[] getStackComponents(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return null;
		long stackBase = getStackBase(input);
		long stackSize = getVStackSize(input);
		if (stackBase == -1 || stackSize == -1)
			return new IProcessMemoryMap[0];

		return getThreadStack(stackBase, stackSize,ProcessHelper.getMemory(getProcess(input)));
		
	}
	
	public static long getIP(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadIp);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}
		return ((Long) temp).longValue();		
	}

	public static long getSP(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadSp);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}
		return ((Long) temp).longValue();	
	}

	public static long getBlockedSignalMask(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadSigBlocked);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}
		return ((Long) temp).longValue();		
	}
	
	public static long getPendingSignalMask(ITargetElement input) {
		if (input == null || input.getType() != 2)
			return -1;
		Object temp = input.getData(IDataKeyList.threadSigPending);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}
		return ((Long) temp).longValue();			
	}
	
	/**
	 * Chains type 1 map entries, starting at stackbase, where each entry begins exactly where the
	 * previous one ended, until their sizes reach stacksize. Because the map may be unordered, it
	 * rescans from the start on each pass and stops when a pass adds nothing. A gap therefore
	 * returns only the part before it.
	 */
	public static IProcessMemoryMap[] getThreadStack(long stackbase, long stacksize,IProcessMemoryMap[] map) {
		ArrayList parts = new ArrayList();
		long base = stackbase;
		long total = 0;
		// Example: base 0x1000 and size 0x3000, with entries at 0x2000 (size 0x1000), 0x1000
		// (0x1000) and 0x3000 (0x2000). Pass one takes 0x1000. Pass two takes 0x2000 and then
		// 0x3000. The total becomes 0x4000, overshooting the request, and the parts come out in
		// address order.
		while (total < stacksize) {
			int startlen = parts.size();
			for (int i = 0; i < map.length && total < stacksize; i++){
				switch (QNXMMap.getType(map[i].getFlags())){
				case 1:
					if (map[i].getVAddr() == base) {
						parts.add(map[i]);
						total += map[i].getSize();
						if (total < stacksize) {
							base += map[i].getSize();
						}
					}
						break;	
					default:
						break;
				}
			}
			if (startlen == parts.size())
				break;
		}		
		return (IProcessMemoryMap[])parts.toArray(new IProcessMemoryMap[0]);
	}
}
