/*
 * Provides static accessors that read and update process details kept as keyed values on a target
 * element, returning a fixed fallback (null, -1, 0, "" or an empty array) when the element is not
 * of type 1 or a value is absent or of the wrong class. The thread list is kept as an array under
 * one key. Adding or removing a thread builds a new array under a lock on the process element and
 * stores it in place of the old one. Code, data and heap sizes are computed lazily: the size and
 * memory getters call calculate_memory_types while a stored flag is true, and that method caches
 * the sums and clears the flag. Parent and child lookups scan the process list of the element's
 * system via SystemHelper.
 */
package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.internal.core.TargetElement;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.MallocInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ProcessHelper {

	/**
	 * Does nothing unless the element is of type 1; otherwise it stores the pid, boxed as an
	 * Integer, and the owning system element, which getPid and getSystem read back later.
	 */
	public static void initProcess(int pid, ITargetElement input, ITargetElement system) {
		if (input == null || input.getType() != 1) {
			return;
		}

		input.setData(IDataKeyList.procPid, new Integer(pid), true);
		input.setData(IDataKeyList.procSystem, system, true);
	}

	/**
	 * Returns -1 both for an element that is not of type 1 and for a missing or non-Integer pid,
	 * so -1 cannot tell the two cases apart.
	 */
	public static int getPid(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procPid);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}

		return ((Integer) temp).intValue();
	}

	public static ITargetElement getSystem(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		return (ITargetElement) input.getData(IDataKeyList.procSystem);
	}

	/**
	 * Returns -1 for an element that is not of type 1 but 0 when no count is stored; the value
	 * comes from its own key and is never derived from the length of the thread array.
	 */
	public static int getThreadCount(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procThreadCount);
		if (temp == null || !(temp instanceof Integer)) {
			return 0;
		}

		return ((Integer) temp).intValue();
	}

	/**
	 * Returns null for an element that is not of type 1 but an empty array when no thread array is
	 * stored, so loops over the result only need the null check for the wrong kind of element.
	 */
	public static ITargetElement[] getThreads(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procThreads);
		if (temp == null || !(temp instanceof ITargetElement[])) {
			return new ITargetElement[0];
		}

		return (ITargetElement[]) temp;
	}

	/**
	 * Scans the stored threads for a matching tid while holding the process lock. The inner type
	 * test repeats the outer one once the lock is held.
	 */
	public static ITargetElement getThread(int tid, ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		synchronized (input) {
			if (input.getType() == 1) {
				Object temp = input.getData(IDataKeyList.procThreads);
				if (temp != null && temp instanceof ITargetElement[]) {
					ITargetElement threads[] = (ITargetElement[]) temp;
					for (int i = 0; i < threads.length; i++) {
						if (ThreadHelper.getTid(threads[i]) == tid) {
							return threads[i];
						}
					}
				}
				// When no thread matches, a fresh type-2 element is returned; it is neither given
				// the tid nor added to the thread array, unlike the three-argument getThread.
				return new TargetElement(input.getDefinition(), 2);
			}
		}

		return null;
	}

	public static String getName(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procName);
		if (temp == null || !(temp instanceof String)) {
			return ""; //$NON-NLS-1$
		}

		return (String) temp;
	}

	/**
	 * Keeps only the text after the last slash, so "/usr/bin/foo" gives "foo", and a name with no
	 * slash, including the "" fallback, comes back unchanged.
	 */
	public static String getShortName(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		String name = getName(input);

		int pos = name.lastIndexOf('/');
		if (pos == -1) {
			return name;
		}

		return name.substring(pos + 1);
	}

	/**
	 * Sums the stored user and system times, for example 300 and 200 give 500, and returns 0 if
	 * either value is missing or not a Long.
	 */
	public static long getCPUTime(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp1 = input.getData(IDataKeyList.procUserTime);
		Object temp2 = input.getData(IDataKeyList.procSystemTime);
		if (temp1 == null || temp2 == null || !(temp1 instanceof Long) || !(temp2 instanceof Long)) {
			return 0;
		}

		return ((Long) temp1).longValue() + ((Long) temp2).longValue();
	}

	public static long getStartTime(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procStartTime);
		if (temp == null || !(temp instanceof Long)) {
			return 0;
		}

		return ((Long) temp).longValue();
	}

	public static String getArguments(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procArgs);
		if (temp == null || !(temp instanceof String)) {
			return ""; //$NON-NLS-1$
		}

		return (String) temp;
	}

	/**
	 * When nothing is stored, it returns a one-element array holding "" rather than an empty
	 * array, so callers always see at least one entry.
	 */
	public static String[] getEnvironment(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procEnv);
		if (temp == null || !(temp instanceof String[])) {
			String failure[] = {""};
			return failure;
		}

		return (String[]) temp;
	}

	/**
	 * If the recalculation flag is absent or not a Boolean, an empty array is returned at once,
	 * even if a map is stored; the calculation runs only while the flag is true.
	 */
	public static IProcessMemoryMap[] getMemory(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp1 = input.getData(IDataKeyList.procNeedMemCalc);
		if (temp1 == null || !(temp1 instanceof Boolean)) {
			return new ProcessMemoryMap[0];
		}

		if (((Boolean) temp1).booleanValue()) {
			calculate_memory_types(input);
		}

		Object temp2 = input.getData(IDataKeyList.procMemMap);
		if (temp2 == null || !(temp2 instanceof IProcessMemoryMap[])) {
			return new ProcessMemoryMap[0];
		}

		return (IProcessMemoryMap[]) temp2;
	}

	/**
	 * Follows the same lazy pattern as getMemory, so the first size read after the flag is set
	 * computes and caches all three sizes, and later reads only fetch the cached Long.
	 */
	public static long getCodeSize(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp1 = input.getData(IDataKeyList.procNeedMemCalc);
		if (temp1 == null || !(temp1 instanceof Boolean)) {
			return 0;
		}

		if (((Boolean) temp1).booleanValue()) {
			calculate_memory_types(input);
		}

		Object temp2 = input.getData(IDataKeyList.procCodeSize);
		if (temp2 == null || !(temp2 instanceof Long)) {
			return 0;
		}

		return ((Long) temp2).longValue();
	}

	/**
	 * Same lazy pattern as getCodeSize; a missing flag gives 0 before the cached data size is
	 * looked at.
	 */
	public static long getDataSize(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp1 = input.getData(IDataKeyList.procNeedMemCalc);
		if (temp1 == null || !(temp1 instanceof Boolean)) {
			return 0;
		}

		if (((Boolean) temp1).booleanValue()) {
			calculate_memory_types(input);
		}

		Object temp2 = input.getData(IDataKeyList.procDataSize);
		if (temp2 == null || !(temp2 instanceof Long)) {
			return 0;
		}

		return ((Long) temp2).longValue();
	}

	/**
	 * Same lazy pattern; the heap total is whatever calculate_memory_types summed for maps matched
	 * to the stack map's device and inode.
	 */
	public static long getHeapSize(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp1 = input.getData(IDataKeyList.procNeedMemCalc);
		if (temp1 == null || !(temp1 instanceof Boolean)) {
			return 0;
		}

		if (((Boolean) temp1).booleanValue()) {
			calculate_memory_types(input);
		}

		Object temp2 = input.getData(IDataKeyList.procHeapSize);
		if (temp2 == null || !(temp2 instanceof Long)) {
			return 0;
		}

		return ((Long) temp2).longValue();
	}

	public static int getConnectionCount(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procCoidCount);
		if (temp == null || !(temp instanceof Integer)) {
			return 0;
		}

		return ((Integer) temp).intValue();
	}

	/**
	 * Selects by isSideChannel: fds picks entries where it is false and coids picks entries where
	 * it is true, so both flags return the stored array itself and neither flag gives an empty
	 * array.
	 */
	public static IProcessCOID[] getConnections(boolean fds, boolean coids, ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procCoids);
		if (temp == null || !(temp instanceof IProcessCOID[])) {
			return new IProcessCOID[0];
		}

		IProcessCOID[] procCoids = (IProcessCOID[]) temp;

		// We will return a list containing all of them
		if (fds && coids) {
			return procCoids;
		}

		// For example, entries [A not side-channel, B side-channel] with fds true and coids false
		// give [A].
		ArrayList shortlist = new ArrayList();

		for (int i = 0; i < procCoids.length; i++) {
			if (fds && !procCoids[i].isSideChannel()) {
				shortlist.add(procCoids[i]);
			} else {
				if (coids && procCoids[i].isSideChannel()) {
					shortlist.add(procCoids[i]);
				}
			}
		}

		return (IProcessCOID[]) shortlist.toArray(new IProcessCOID[0]);
	}

	/**
	 * Returns -1 for the wrong kind of element and for a missing or non-Long mask alike.
	 */
	public static long getIgnoredSignalMask(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procSigIgnore);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}

		return ((Long)temp).longValue();
	}

	public static long getPendingSignalMask(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procSigPending);
		if (temp == null || !(temp instanceof Long)) {
			return -1;
		}

		return ((Long)temp).longValue();
	}

	/**
	 * Returns the process element itself once it passes the type check.
	 */
	public static ITargetElement getOwner(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		return input;
	}

	/**
	 * Returns the process element itself, like getOwner.
	 */
	public static ITargetElement getFamily(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		return input;
	}

	/**
	 * Finds a thread by tid and, when none exists and add is true, creates a type-2 element,
	 * initializes it through ThreadHelper.initThread with the tid and this process, and appends
	 * it. The whole look-up-then-append runs under the process lock, so two callers cannot both
	 * add the same tid.
	 */
	public static ITargetElement getThread(int tid, boolean add, ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		if (input == null || input.getType() != 1) {
			return null;
		}

		synchronized (input) {
			ArrayList threads = null;
			Object temp = input.getData(IDataKeyList.procThreads);

			if (temp != null && temp instanceof ITargetElement[]) {
				// Copies the stored array into a new list, so the array other readers may hold is
				// never modified.
				threads = new ArrayList(Arrays.asList((ITargetElement[]) temp));
			}

			if (threads != null) {
				Iterator iter = threads.iterator();
				while (iter.hasNext()) {
					ITargetElement element = (ITargetElement) iter.next();
					if (ThreadHelper.getTid(element) == tid) {
						return element;
					}
				}
			}

			if (add) {
				if (threads == null) {
					threads = new ArrayList();
				}

				ITargetElement thread = new TargetElement(input.getDefinition(), 2);

				ThreadHelper.initThread(thread, tid, input);
				threads.add(thread);
				// Stores a new array holding the old threads plus the new one, in place of the old
				// array under the same key.
				input.setData(IDataKeyList.procThreads, threads.toArray(new ITargetElement[0]));
				return thread;
			}
		}

		return null;
	}

	/**
	 * Builds an array one shorter, copying every thread whose tid differs. For tids [5,7,9],
	 * removing 7 gives [5,9]. Removing 9 fills [5,7] before reaching 9, so the last-element check
	 * below decides the result.
	 */
	public static void removeThread(int tid, ITargetElement input) {
		synchronized (input) {
			if (input == null || input.getType() != 1) {
				return;
			}

			boolean found = false;
			Object temp = input.getData(IDataKeyList.procThreads);
			if (temp != null && temp instanceof ITargetElement[] && ((ITargetElement[]) temp).length > 0) {
				ITargetElement[] threads = (ITargetElement[]) temp;
				// The loop stops once the shorter array is full, so at most one element is dropped
				// and nothing beyond its bounds is written.
				ITargetElement[] newThreads = new ITargetElement[threads.length - 1];
				int index = 0;
				for (int i = 0; i < threads.length && index < newThreads.length; i++) {
					if (ThreadHelper.getTid(threads[i]) != tid) {
						newThreads[index] = threads[i];
						index++;
					} else {
						found = true;
					}
				}


				// If no match was seen while copying and the last thread does not match either,
				// the original array is kept; otherwise the shortened one is stored.
				if (!found && ThreadHelper.getTid(threads[threads.length - 1]) != tid) {
					input.setData(IDataKeyList.procThreads, threads);
				} else {
					input.setData(IDataKeyList.procThreads, newThreads);
				}
			}
		}
	}

	/**
	 * Same removal scheme as the tid version, but it matches the thread element with equals
	 * instead of comparing tids.
	 */
	public static void removeThread(ITargetElement te, ITargetElement input) {
		synchronized (input) {
			if (input == null || input.getType() != 1) {
				return;
			}

			boolean found = false;
			int index = 0;
			Object temp = input.getData(IDataKeyList.procThreads);
			if (temp != null && temp instanceof ITargetElement[] && ((ITargetElement[]) temp).length > 0) {
				ITargetElement[] threads = (ITargetElement[]) temp;
				ITargetElement[] newThreads = new ITargetElement[threads.length - 1];
				for (int i = 0; i < threads.length && index < newThreads.length; i++) {
					if (!threads[i].equals(te)) {
						newThreads[index] = threads[i];
						index++;
					} else {
						found = true;
					}
				}
				if (!found && !threads[threads.length - 1].equals(te)) {
					input.setData(IDataKeyList.procThreads, threads);
				} else {
					input.setData(IDataKeyList.procThreads, newThreads);
				}
			}
		}
	}

	/**
	 * Reads the effective uid when effective is true and the real uid otherwise; -1 is returned
	 * for a wrong element or a missing value.
	 */
	public static int getUID(boolean effective, ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp;
		if (effective) {
			temp = input.getData(IDataKeyList.procEuid);
		} else {
			temp = input.getData(IDataKeyList.procUid);
		}

		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}

		return ((Integer) temp).intValue();
	}

	public static int getGID(boolean effective, ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp;
		if (effective) {
			temp = input.getData(IDataKeyList.procEgid);
		} else {
			temp = input.getData(IDataKeyList.procGid);
		}

		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}

		return ((Integer) temp).intValue();
	}

	public static int getGroup(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procGroup);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}

		return ((Integer) temp).intValue();
	}

	public static int getSession(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procSession);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}

		return ((Integer) temp).intValue();
	}

	/**
	 * Resolves the stored parent pid to an element by scanning the system's processes for a
	 * matching pid. It returns null when no pid is stored, the process list is null, or no process
	 * matches.
	 */
	public static ITargetElement getParent(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procParent);
		if (temp != null && temp instanceof Integer) {
			int parent = ((Integer)temp).intValue();
			ITargetElement[] procs = SystemHelper.getProcesses(getSystem(input));
			if (procs != null) {
				for (int i = 0; i < procs.length; i++) {
					if (getPid(procs[i]) == parent) {
						return procs[i];
					}
				}
			}
		}
		return null;
	}

	public static MallocInfo getMallocInfo(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return null;
		}

		Object temp = input.getData(IDataKeyList.procMalloc);
		if (temp != null && temp instanceof MallocInfo) {
			return (MallocInfo)temp;
		}
		return null;
	}

	/**
	 * Returns the raw parent pid without looking up the parent element, which makes it cheaper
	 * than getParent.
	 */
	public static int getParentPid(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return -1;
		}

		Object temp = input.getData(IDataKeyList.procParent);
		if (temp == null || !(temp instanceof Integer)) {
			return -1;
		}

		return ((Integer) temp).intValue();
	}

	/**
	 * Unlike most accessors, it returns an empty array rather than null for a wrong element or an
	 * unknown pid. It collects every process in the same system whose parent pid equals this one.
	 */
	public static ITargetElement[] getChildren(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return new ITargetElement[0];
		}

		int pid = getPid(input);
		if(pid == -1) {
			return new ITargetElement[0];
		}

		ArrayList plist = new ArrayList();
		ITargetElement[] procs = SystemHelper.getProcesses(getSystem(input));
		if(procs != null) {
			for (int i = 0; i < procs.length; i++) {
				if (getParentPid(procs[i]) == pid) {
					plist.add(procs[i]);
				}
			}
		}

		return (ITargetElement[]) plist.toArray(new ITargetElement[0]);
	}

	/**
	 * Classifies each stored memory map in place, sums code, data and heap sizes, caches them,
	 * clears the recalculation flag and tags thread stack maps with their owning tid.
	 */
	private static void calculate_memory_types(ITargetElement input) {
		if (input == null || input.getType() != 1) {
			return;
		}

		long heapsize = 0;
		long datasize = 0;
		long codesize = 0;
		long pdev = 0;
		long pino = 0;
		long hdev = 0;
		long hino = 0;

		// Holding the process lock keeps the classification, the cached sizes and the cleared flag
		// consistent with each other against concurrent readers.
		synchronized (input) {
			Object temp = input.getData(IDataKeyList.procMemMap);
			if (temp == null || !(temp instanceof IProcessMemoryMap[])) {
				return;
			}

			IProcessMemoryMap[] memmap = (IProcessMemoryMap[]) temp;

			// First pass: records the device and inode of the first map flagged as stack and of
			// the first map flagged as ELF. A zero pair means "not found yet".
			for (int i = 0; i < memmap.length; i++) {
				IProcessMemoryMap pmm = memmap[i];
				int flags = pmm.getFlags();
				// Because of the else, a stack-flagged map can supply the ELF device and inode
				// only after a stack map has already been recorded, and only if it is also flagged
				// ELF.
				if (QNXMMap.isStack(flags) && hdev == 0 && hino == 0) {
					hdev = pmm.getDevice();
					hino = pmm.getInode();
				} else {
					if (QNXMMap.isELF(flags) && pdev == 0 && pino == 0) {
						pdev = pmm.getDevice();
						pino = pmm.getInode();
					}
				}

				// Stops early once both pairs are non-zero; a pair that is genuinely zero keeps
				// the scan going to the end.
				if (pdev != 0 && pino != 0 && hdev != 0 && hino != 0) {
					break;
				}
			}

			// Now we assign type
			for (int i = 0; i < memmap.length; i++) {
				IProcessMemoryMap pmm = memmap[i];
				int flags = pmm.getFlags();

				// Second pass: the category from QNXMMap.getType picks the tag. Category 1 is kept
				// as is, categories 2 and 5 are split by the ELF match, and categories 3 and 4 are
				// split by the stack match.
				switch (QNXMMap.getType(flags)) {
				case 1: {
						pmm.setType(1);
						break;
					}

				case 2:
				case 5: {
						// Maps from the recorded ELF file get tag 2 and others get tag 5. Both
						// count toward code size when isELFCode holds and toward data size
						// otherwise.
						if (pmm.getDevice() == pdev && pmm.getInode() == pino) {
							pmm.setType(2);
						} else {
							pmm.setType(5);
						}

						if (QNXMMap.isELFCode(flags)) {
							codesize += pmm.getSize();
						} else {
							datasize += pmm.getSize();
						}

						break;
					}

				case 3:
				case 4: {
						// Only maps matching the recorded stack device and inode get tag 3 and add
						// to the heap sum; other maps of these categories get tag 4 and are not
						// counted.
						if (pmm.getDevice() == hdev && pmm.getInode() == hino) {
							pmm.setType(3);
							heapsize += pmm.getSize();
						} else {
							pmm.setType(4);
						}
						break;
					}

				// An unknown category only prints a message; the map keeps its previous tag and
				// adds to no sum.
				default: {
						System.out.println("Unknown mmap type");
					}
				}
			}

			// Caches the three sums as Long values for the size getters to read.
			input.setData(IDataKeyList.procHeapSize, new Long(heapsize), true);
			input.setData(IDataKeyList.procCodeSize, new Long(codesize), true);
			input.setData(IDataKeyList.procDataSize, new Long(datasize), true);

			//Store the info when thread associate with thread's stackcomponent
			input.setData(IDataKeyList.procNeedMemCalc, new Boolean(false), true);
			// Reads the thread array without a lock of its own; the process lock is already held
			// and Java locks can be re-entered. Each thread's stack maps get that thread's tid as
			// owner.
			ITargetElement[] threads = getThreads(input);
			if (threads != null) {
				for (int i = 0; i < threads.length; i++) {
					IProcessMemoryMap[] maps = ThreadHelper.getStackComponents(threads[i]);
					if (maps != null) {
						for (int m = 0; m < maps.length; m++) {
							maps[m].setOwner(ThreadHelper.getTid(threads[i]));
						}
					}
				}
			}
		}
	}
}
