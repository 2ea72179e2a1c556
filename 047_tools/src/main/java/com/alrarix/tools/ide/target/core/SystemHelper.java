/*
 * Reads and writes system-level data on a target element of type 0, with each value stored under
 * an IDataKeyList key. A null input or an element of any other type gets a default instead: null,
 * an empty array, false or zero. The process list is kept as an array under sysProcesses; adding a
 * process stores a copy one longer, and removing one stores a copy one shorter. getHostName and
 * getCPU read the sysProperties map when it exists and use their own keys only when it does not.
 * getShortName and getCPUInfo are built on those two, and the process lookups and removals lock on
 * the input element.
 */
package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.internal.core.TargetDebug;
import com.alrarix.tools.ide.target.internal.core.TargetElement;

import java.util.Map;
import java.util.Properties;

/**
 * This class is used to extract system information from a Target element.
 * <p/>
 * The information is extracted from the elements data
 * <p/>
 * This class is NOT thread safe, access must be done within the proper sync
 * block using the input (target) as the lock
 */
public class SystemHelper {

    /**
     * Returns the object that initSystem stored under sysSourceObject, or null if nothing was
     * stored.
     */
    public static Object getSourceObject(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            return input.getData(IDataKeyList.sysSourceObject);
        }
        return null;
    }

    /**
     * Stores both values only on an element of type 0; for any other element or a null input the
     * call does nothing.
     */
    public static void initSystem(Object source, String srcname,
                                  ITargetElement input) {
        if (input != null && input.getType() == 0) {
            input.setData(IDataKeyList.sysSourceObject, source, true);
            input.setData(IDataKeyList.sysSourceName, srcname, true);
        }
    }

    public static String getSourceName(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysSourceName);
            if (temp != null && temp instanceof String) {
                return (String) temp;
            }
            // An element of type 0 with no String name gives an empty string, while a null input
            // or an element of another type gives null, so callers can tell the two cases apart.
            return ""; //$NON-NLS-1$
        }
        return null;
    }

    public static ITargetElement[] getProcesses(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysProcesses);
            // A stored value of any other type falls through to an empty array, so this method
            // never returns null and callers may read length directly.
            if (temp != null && temp instanceof ITargetElement[]) {
                return (ITargetElement[]) temp;
            }
        } else {
            return new ITargetElement[]{};
        }
        return new ITargetElement[]{};
    }

    public static ITargetElement getProcess(int pid, ITargetElement input) {
        if (input != null && input.getType() == 0) {
            // Locking on the input matches the removeProcess methods, which replace the array
            // under the same lock.
            synchronized (input) {
                ITargetElement[] procs = getProcesses(input);
                for (int i = 0; i < procs.length; i++) {
                    // Entries are checked in array order, so the first process with a matching pid
                    // is the one returned.
                    if (ProcessHelper.getPid(procs[i]) == pid) {
                        return procs[i];
                    }
                }
            }
            // Reached only when no entry matched; the method then logs the miss and returns null.
            TargetDebug.debugMsg("Process " + pid + " not found for " + input);
        }
        return null;
    }

    public static String getHostName(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Properties properties = getProperties(input);
            String hostname = null;
            // If a properties map is present, its HOSTNAME entry is used even when that entry is
            // absent, and sysHostName is not read; a missing hostname comes back as an empty
            // string.
            if (properties != null) {
                hostname = (String) properties.getProperty("HOSTNAME"); //$NON-NLS-1$
            } else {
                Object temp = input.getData(IDataKeyList.sysHostName);
                if (temp != null && temp instanceof String) {
                    hostname = (String) temp;
                }
            }
            return (hostname == null) ? "" : hostname; //$NON-NLS-1$
        }
        return null;
    }

    public static String getShortName(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            String name = getHostName(input);
            // Example: "board1/x86" gives "board1"; a name with no slash, or one starting with a
            // slash such as "/abc", is returned whole because pos is not greater than 0.
            int pos = name.indexOf('/');
            return (pos > 0) ? name.substring(0, pos) : name;
        }
        return null;
    }

    public static boolean isLittleEndian(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            // The value must be stored as a Boolean; anything else is logged and treated as false.
            Object bool = input.getData(IDataKeyList.sysLittleEndian);
            if (bool != null && bool instanceof Boolean) {
                return ((Boolean) bool).booleanValue();
            }
            TargetDebug.debugMsg("No endian data could be retrieved");
            return false;
        }
        return false;
    }

    public static boolean isAlive(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysIsAlive);
            if (temp != null && temp instanceof Boolean) {
                return ((Boolean) temp).booleanValue();
            }
            TargetDebug.debugMsg("No connection data could be retrieved");
            return false;
        }
        return false;
    }

    public static long getMemory(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            // Only a Long matches, so a value stored as an Integer is logged and read as 0.
            Object temp = input.getData(IDataKeyList.sysTotalMemory);
            if (temp != null && temp instanceof Long) {
                return ((Long) temp).longValue();
            }
            TargetDebug.debugMsg("Total Memory could not be retrieved");
            return 0L;
        }
        return 0L;
    }

    public static long getFreeMemory(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysFreeMemory);
            if (temp != null && temp instanceof Long) {
                return ((Long) temp).longValue();
            }
            TargetDebug.debugMsg("Free Memory could not be retrieved");
            return 0L;
        }
        return 0L;
    }

    public static long getBootTime(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysBootTime);
            if (temp != null && temp instanceof Long) {
                return ((Long) temp).longValue();
            }
            TargetDebug.debugMsg("Boot Time could be retrieved");
            return 0L;
        }
        return 0L;
    }

    public static int getCPUCount(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysNumCpus);
            if (temp != null && temp instanceof Integer) {
                return ((Integer) temp).intValue();
            }
            TargetDebug.debugMsg("CPU Count could be retrieved");
            // A system element with no stored count reports 1 CPU, while a null input or a
            // non-system element reports 0.
            return 1;
        }
        return 0;
    }

    public static long getCPUSpeed(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysCpuSpeed);
            if (temp != null && temp instanceof Long) {
                return ((Long) temp).longValue();
            }
            TargetDebug.debugMsg("CPU Speed could be retrieved");
            return 0L;
        }
        return 0L;
    }

    public static String[] getCPUInfo(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            int cpuCount = getCPUCount(input);
            // The array length comes from getCPUCount and every slot holds the same getCPU string,
            // which may be null; for example, a count of 4 with CPU "x86" gives four "x86"
            // entries.
            String[] infoArray = new String[cpuCount];
            String cpu = getCPU(input);

            for (int i = 0; i < cpuCount; i++) {
                infoArray[i] = cpu;
            }
            return infoArray;
        }
        return null;
    }

    public static String getCPU(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Properties properties = getProperties(input);
            String cpu = null;
            if (properties != null) {
                // The same rule as getHostName applies: the properties map, when present, takes
                // priority over the sysCpuArch key.
                cpu = (String) properties.getProperty("CPU"); //$NON-NLS-1$
            } else {
                Object temp = input.getData(IDataKeyList.sysCpuArch);
                if (temp != null && temp instanceof String) {
                    cpu = (String) temp;
                }
            }
            return cpu;
        }
        return null;
    }

    public static Properties getProperties(ITargetElement input) {
        if (input != null && input.getType() == 0) {
            Object temp = input.getData(IDataKeyList.sysProperties);
            // The stored value passes this check as a Map and is then returned as a Properties
            // object.
            if (temp != null && temp instanceof Map) {
                return (Properties) temp;
            }
        }
        return null;
    }

    public static ITargetElement getProcess(int pid, boolean create,
                                            ITargetElement input) {
        if (input != null && input.getType() == 0) {

            ITargetElement[] processes = null;
            synchronized (input) {
                processes = getProcesses(input);

                for (int i = 0; i < processes.length; i++) {
                }
            }
            // When create is false, the method returns null. When create is true, a new element of
            // type 1 is built from the input's definition and given the pid by
            // ProcessHelper.initProcess. It is then placed last in a new array one longer than the
            // current list; for example, 2 processes become 3, with the new one at index 2.
            if (create) {
                ITargetElement[] newProcs;
                // create a process
                if (processes == null) {
                    newProcs = new ITargetElement[1];
                } else {
                    newProcs = new ITargetElement[processes.length + 1];
                }
                ITargetElement process = new TargetElement(input.getDefinition(),
                        1);
                ProcessHelper.initProcess(pid, process, input);
                System.arraycopy(processes, 0, newProcs, 0, processes.length);
                newProcs[processes.length] = process;
                // Storing a new array, instead of changing the old one, leaves any array that a
                // caller already got from getProcesses unchanged.
                input.setData(IDataKeyList.sysProcesses, newProcs);
                return process;
            }
        } else {
            return null;
        }
        return null;
    }

    public static void removeProcess(int pid, ITargetElement input) {
        if (input != null && input.getType() == 0) {
            synchronized (input) {
                boolean procfound = false;
                ITargetElement[] procs = getProcesses(input);
                // An empty list returns at once and stores nothing.
                if (procs.length == 0) {
                    return;
                }
                // The loop copies the first n-1 entries and skips a match. If a match was found
                // there, the last entry fills the slot that is left. If only the last entry
                // matches, the copied prefix is already the result. Example: pids [5,7,9] with pid
                // 7 give [5,9]; with pid 9 they give [5,7].
                ITargetElement[] newprocs = new ITargetElement[procs.length - 1];
                int idx = 0;
                for (int i = 0; i < newprocs.length; i++) {
                    if (ProcessHelper.getPid(procs[i]) != pid) {
                        newprocs[idx] = procs[i];
                        idx++;

                    } else {
                        procfound = true;
                    }
                }
                if (procfound
                        || ProcessHelper.getPid(procs[procs.length - 1]) == pid) {
                    if (procfound) {
                        newprocs[idx] = procs[procs.length - 1];
                    }
                    input.setData(IDataKeyList.sysProcesses, newprocs);
                } else {
                    // When no pid matches, the original array is written back unchanged.
                    input.setData(IDataKeyList.sysProcesses, procs);
                }
            }
        }
    }

    /**
     * Works like the pid version, but matches entries with equals on the element; a null process
     * makes the call do nothing.
     */
    public static void removeProcess(ITargetElement process, ITargetElement input) {
        if (input != null && input.getType() == 0
                && process != null) {
            synchronized (input) {
                boolean procfound = false;
                ITargetElement[] procs = getProcesses(input);
                if (procs.length == 0) {
                    return;
                }
                ITargetElement[] newprocs = new ITargetElement[procs.length - 1];
                int idx = 0;
                for (int i = 0; i < newprocs.length; i++) {
                    if (!process.equals(procs[i])) {
                        newprocs[idx] = procs[i];
                        idx++;

                    } else {
                        procfound = true;
                    }
                }
                // The last entry, which the loop never checks, is tested here, so removing the
                // final element still stores the shortened prefix.
                if (procfound
                        || process.equals(procs[procs.length - 1])) {
                    if (procfound) {
                        newprocs[idx] = procs[procs.length - 1];
                    }
                    input.setData(IDataKeyList.sysProcesses, newprocs);
                } else {
                    input.setData(IDataKeyList.sysProcesses, procs);
                }
            }
        }
    }

}
