/*
 * Finds tablet simulators and USB-attached devices by probing IP addresses and running the deploy
 * tool's connection test against each one. Each target found is reported to the async listener as
 * it is found. detectTargets first probes one fixed USB address and the simulator IPs listed in a
 * VMware DHCP lease file, using a thread pool. It then walks every non-loopback interface: VMware
 * interfaces get every last-octet address of their first IPv4 address scanned, and link-local
 * interfaces are probed at the host address minus one. Each candidate passes a reachability check
 * through the interface-bound testConnection, then detectDevice, which runs the deploy test.
 */
package com.alrarix.tools.bbt.internal.core.targets.detection;

import com.alrarix.bbt.deploy.Deploy.LoginAuthException;
import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool.TestResult;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.core.targets.impl.BaseTarget;
import com.alrarix.tools.bbt.internal.core.utils.NumSegmentsComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class DeviceDetector implements IAsyncTargetDetector {

	/**
	 * Reachability timeout in milliseconds for InetAddress.isReachable: 1200 on Windows and 200
	 * elsewhere.
	 */
	private static final int TIMEOUT = Platform.OS_WIN32.equals(Platform.getOS()) ? 1200 : 200;

	/**
	 * Hop limit passed to isReachable.
	 */
	private static final int TTL = 255;

	/**
	 * Decides the order and the duplicates in the simulator IP list built by addDescSorted.
	 */
	private Comparator<String> numComp = NumSegmentsComparator.IP_COMPARATOR;

	@Override
	public boolean isEnabled() {
		// Detection is offered only when the SDK registry returns an SDK for a lookup with both
		// arguments null.
		if(IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null) != null) return true;
		return false;
	}

	@Override
	public boolean supportsTargetType(TargetType type) {
		// Every type except WIFI is accepted, including UNKNOWN.
		if(TargetType.WIFI != type) return true;
		return false;
	}

	@Override
	public void detectTargets(final IAsyncTargetDetectorListener callback, TargetType type, IProgressMonitor monitor) {
		
		// A null type is treated as UNKNOWN, which turns on both the simulator and the USB checks.
		if(type == null) type = TargetType.UNKNOWN;
		
		boolean checkSim = false, checkUsb = false;
		
		// For WIFI, or any other type not listed, both flags stay false, so only the per-interface
		// loop runs and it does no probing.
		switch(type) {
			case SIMULATOR:
				checkSim = true;
				break;
				
			case USB:
				checkUsb = true;
				break;
				
			case UNKNOWN:
				checkSim = true;
				checkUsb = true;
				break;
		}

		try {
			// Shared by the fixed USB probe and the lease-file simulator probes, so up to 90 of
			// those tests run at once.
			final ExecutorService es = Executors.newFixedThreadPool(90);

			// Loop through all network interfaces on the host
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			
			// the progress is reported in multiples of 100: one share per network
			// interface, plus one each for the USB check and the simulator lease check.
			int incount = 0;
			// This pass only counts the interfaces so the total work can be sized; the enumeration
			// is fetched again for the real walk.
			while(networkInterfaces.hasMoreElements()){
				networkInterfaces.nextElement();
				incount++;
			}

			// Example: three interfaces with both checks on give 3*100 + 100 + 100 = 500 ticks.
			int ticks = incount * 100;
			if(checkUsb) ticks += 100;
			if(checkSim) ticks += 100;
			monitor = SubMonitor.convert(monitor, Messages.ITargetDetectorRegistry_detectingTargets, ticks);
			// The anonymous runnables need an effectively final reference because monitor is
			// reassigned above.
			final IProgressMonitor finalMonitor = monitor;

			if(checkUsb)
				es.submit(new Runnable() {
	                @Override
	                public void run() {
	                    DetectedTarget device;
	                    try {
	                        // A fixed address is probed for a USB-attached device, separately from
	                        // the per-interface link-local probing done later.
	                        device = detectDevice(TargetType.USB, InetAddress.getByName("169.254.0.1"), new SubProgressMonitor(finalMonitor, 100));
	                        if (null != device && !finalMonitor.isCanceled())
	                            callback.update(Collections.singleton(device));
	                    } catch (UnknownHostException e1) {
	                        // Without a probe the 100 ticks would never be consumed, so they are
	                        // added here.
	                        finalMonitor.worked(100);
	                    }
	                }
	            });

			if(checkSim) {
			    
			    // try parsing the DHCPD lease file to get simulator IPs
			    Collection<String> possibleSimIPs = getSimulatorIpsFromVMWareLeasesFile();
			    if (!possibleSimIPs.isEmpty()) {
			        // Each leased IP gets 100 ticks of a monitor that as a whole takes up the
			        // simulator's one 100-tick share.
			        int ticksN = possibleSimIPs.size() * 100;
			        final SubMonitor localMonitor = SubMonitor.convert(new SubProgressMonitor(monitor, 100), ticksN);
			        for (final String ip : possibleSimIPs) {
			            es.submit(new Runnable() {
			                @Override
			                public void run() {
			                    DetectedTarget device;
			                    try {
			                        device = detectDevice(TargetType.SIMULATOR, InetAddress.getByName(ip), new SubProgressMonitor(localMonitor, 100));
			                        if (null != device && !finalMonitor.isCanceled())
			                            callback.update(Collections.singleton(device));
			                    } catch (UnknownHostException e1) {
			                        localMonitor.worked(100);
			                    }
			                }
			            });
			        }
			    } else {
			        // An empty lease list still uses up the simulator share, so the totals add up.
			        monitor.worked(100);
			    }
			}

			// shutdown stops new tasks but lets the submitted probes finish; the loop below checks
			// for cancellation every 250 ms.
			es.shutdown();
			try {
				while (!es.awaitTermination(250l, TimeUnit.MILLISECONDS)) {
					if (monitor.isCanceled()) {
						es.shutdownNow();
						break;
					}
				}
			} catch (InterruptedException e) {
			}
			// The interface walk starts only after the pool has stopped, so these probes run after
			// the lease-file and fixed-address ones.
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while(networkInterfaces.hasMoreElements()&&!monitor.isCanceled()){
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				trace("Analyzing network interface: "+networkInterface.getDisplayName());
				trace("-- hardware address:"+getHWAddressDisplayString(networkInterface.getHardwareAddress()));
				trace("-- name:"+networkInterface.getName());
				trace("-- loopback:"+networkInterface.isLoopback());
				trace("-- up:"+networkInterface.isUp());
				trace("-- virtual:"+networkInterface.isVirtual());
				if(!networkInterface.isLoopback()){
					// The 100-tick share for this interface is handed to both detectSimulator and
					// detectUSB.
					final IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);

					if(checkSim) {
						trace(">Checking if this is a simulator");	
						if(networkInterface.isUp())
						{
							trace(">>Is interface up?... OK");
							detectSimulator(callback, networkInterface, subMonitor);
						}
						else
							trace(">>Is interface up?... NO");
					}

					// Returning here still runs the finally block, so the listener and monitor are
					// closed on cancellation too.
					if(monitor.isCanceled()) return;

					if(checkUsb) {
						trace(">Checking if this is a usb device");
						detectUSB(callback, networkInterface, subMonitor);
					}

					if(monitor.isCanceled()) return;
				}else{
					trace("This interface is being ignored because it's a loopback.");
					monitor.worked(100);
				}
			}
		} catch (SocketException e) {
			// Only a failure to list interfaces reaches the listener as an error; any other
			// throwable is just logged.
			final IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", 
					"Error during target detection", e);
			BlackBerryTabletCorePlugin.log(status);
			callback.error(status);
		} catch (Throwable e) {
			BlackBerryTabletCorePlugin.error(e.getMessage(), e);
		} finally {
			// Runs on every path, so the listener receives done exactly once for each
			// detectTargets call.
			callback.done();
			monitor.done();
		}
	}

    /*
     * Reads the VMware DHCPD lease file and returns the leased IPs.
     */
    private Collection<String> getSimulatorIpsFromVMWareLeasesFile() {
        // The list is kept in numComp order with no duplicates, and it is empty when no lease file
        // is found or readable.
        List<String> results = new ArrayList<String>();
        String s;
        File f;
        // Non-Windows hosts look under /private/var/db for a file ending dhcpd-vmnet8.leases below
        // a folder whose name contains vmware.
        if (System.getProperty("os.name").startsWith("Windows")) {
            String usrprof = System.getenv("USERPROFILE");
            // The profile path is cut at its last separator and All Users is added, so the search
            // starts in the sibling All Users profile folder.
            String prof = usrprof.substring(0, usrprof.lastIndexOf(File.separatorChar)+1);
            prof += "All Users";
            
            f = findFile(new File(prof), "VMware", "dhcp.leases");
        }
        else { // MAC
            f = findFile(new File("/private/var/db"), "vmware", "dhcpd-vmnet8.leases");
        }

        // parse DHCPD lease file (plain text)
        if (f != null && f.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(f));
                while ((s = reader.readLine()) != null) {
                    if (s.startsWith("lease ")) {
                        String nip = s.substring(6, s.indexOf(' ', 7));

                        // add IP sorted by value from highest to lowest.
                        addDescSorted(results, nip);
                    }
                }
            } catch (FileNotFoundException e2) {
            } catch (IOException e2) {
                BlackBerryTabletCorePlugin.error(e2);
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e3) {
                        BlackBerryTabletCorePlugin.error(e3);
                    }
            }
            
        }
        return results;        
    }

    private void addDescSorted(List<String> ips, String nip) {
        // The new IP goes before the first entry that numComp ranks below it, and an entry that
        // compares equal means it is dropped.
        for (int i = 0; i < ips.size(); i++) {
            int cmp = numComp.compare(nip, ips.get(i));
            if (0 == cmp)
                return;
            else if (cmp > 0) {
                ips.add(i, nip);
                return;
            }
        }

        // Reached when the list is empty or every entry ranks at or above the new IP.
        ips.add(nip);
    }
    
    /**
     * Depth-first search that returns the first file whose name ends with fileEnd, visiting
     * entries in the order listFiles gives them. It returns null when the directory cannot be
     * listed or nothing matches.
     */
    public static File findFile(File directory, String dirClue, String fileEnd) {
        File[] entries = directory.listFiles();
        if (null == entries) return null;
        
        boolean dirfound = false;
        for (File entry : entries) {
            // Directories whose name contains the clue are searched before the others, and a
            // matching file at this level is returned when it is reached.
            if (entry.isDirectory() && entry.getName().contains(dirClue)) {
                dirfound = true;
                File f = findFile(entry,dirClue,fileEnd);
                if (f != null)
                    return f;
            }
            else if (entry.isFile() && entry.getName().endsWith(fileEnd)) {
                return entry;
            }
        }
        
        // If a clue directory existed but held no match, the other subdirectories are not searched
        // and null is returned.
        if (!dirfound) {
            // no directory matched the clue, so search all subdirectories
            for (File entry : entries) {
                if (entry.isDirectory()) {
                    File f = findFile(entry,dirClue,fileEnd);
                    if (f != null) return f;
                }
                else if (entry.isFile() && entry.getName().endsWith(fileEnd)) {
                    return entry;
                }
            }
        }
        
        return null;
    }
	
	private void detectSimulator(IAsyncTargetDetectorListener callback, 
			NetworkInterface networkInterface, IProgressMonitor monitor) {

		try {
			// Only VMware interfaces are searched for simulators.
			if(networkInterface.getName().matches("vmnet\\d")|| //$NON-NLS-1$ 
					networkInterface.getDisplayName().toLowerCase().contains("vmware")){//$NON-NLS-1$ 
				trace(">>Checking name matches simulator...OK");	
				findNetworkDevices(callback, TargetType.SIMULATOR, networkInterface, monitor);
			}else{
				trace(">>Checking name matches simulator...NO");
			}

		} catch (Exception e) {
			final IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", 
					"Error during sim detection", e);
			BlackBerryTabletCorePlugin.log(status);
			callback.error(status);
		} finally{
			// The interface's progress share is closed even when the interface is skipped or the
			// scan fails.
			monitor.done();
		}

	}

	private void detectUSB(IAsyncTargetDetectorListener callback,
			NetworkInterface networkInterface, IProgressMonitor monitor) {
		// Each interface address gets 10 ticks, whether it is probed or skipped.
		monitor.beginTask(null, networkInterface.getInterfaceAddresses().size()*10);
		Iterator<InterfaceAddress> addressIterator;
		InetAddress deviceAddress;

		trace(">>Checking all "+networkInterface.getInterfaceAddresses().size()+" interfaces for 169.254");	
		addressIterator = networkInterface.getInterfaceAddresses().iterator();
		while(addressIterator.hasNext()){
			if(monitor.isCanceled()) return;
			InterfaceAddress address = addressIterator.next();
			byte[] iaddress = address.getAddress().getAddress(); 
			// Only 169.254.x.y link-local addresses are probed.
			if(iaddress[0]==(byte)169 &&
					iaddress[1]==(byte)254){
				trace(NLS.bind(">>>> Checking address {0}...OK",address.toString()));

				// The device is expected at the host address minus one.
				iaddress[3]--;
				try{
					deviceAddress = InetAddress.getByAddress(iaddress);

					if(monitor.isCanceled()) return;

					DetectedTarget target = testConnection(TargetType.USB, networkInterface, deviceAddress, 
							new SubProgressMonitor(monitor, 10));
					if(target != null){
						trace(">>>> Testing connection...OK");
						trace(NLS.bind(">>>> ADDED TARGET {0}", target.getIP()));
						if(!monitor.isCanceled())
							callback.update(Collections.singleton(target));
					}else
						trace(">>>> Testing connection...FAILED");
				}catch(UnknownHostException uhe){
					// Unknown host happens if the address is malformed,
					// move on to the next address.
					continue;
				}
			}else{
				trace(NLS.bind(">>>> Checking address {0}...NO",address.toString()));
				monitor.worked(10);
			}
		}
		monitor.done();
	}

	/**
	 * Find a device at the given address.
	 */
	private DetectedTarget detectDevice(TargetType type, InetAddress address, IProgressMonitor monitor) {
		if(monitor.isCanceled()) return null;

		// The test goes through the deploy tool using only the address, so this path does not
		// check reachability first.
		TestResult result = testConnection(createTarget(address), monitor);
		if (result != TestResult.FAIL) {
			if(monitor.isCanceled()) return null;

			// The last argument is true only when the test reported OK_AUTH.
			return new DetectedTarget(type, address.getHostAddress(), result == TestResult.OK_AUTH);
		}
		return null;
	}


	/**
	 * Test the connection to see if it's a valid device
	 */
	private TestResult testConnection(ITarget target, IProgressMonitor monitor) {
		List<String> command = new ArrayList<String>();
		command.add("-test");
		command.add("-device");
		command.add(target.getHostname());
		com.alrarix.bbt.deploy.Deploy deploy = new com.alrarix.bbt.deploy.Deploy();
		try {
			// A normal return from the deploy test counts as a plain OK.
			deploy.run(command.toArray(new String[command.size()]));
			return TestResult.OK;
		} catch (LoginAuthException e) {
			// An authentication failure still proves a device is there, unless the remaining count
			// is zero, in which case it counts as a failure.
			if(e.getRemaining()> 0)
				return TestResult.OK_AUTH;
			else
				return TestResult.FAIL;
		} catch (NoRouteToHostException e) {
			return TestResult.FAIL;
		} catch (IOException e) {
			return TestResult.FAIL;
		} catch (Exception e){
			// Unknown exception, report it.
			BlackBerryTabletCorePlugin.error(e);
			// Any failure leads to FAIL; only unexpected exception types are logged as well.
			return TestResult.FAIL;
		}
	}

	private void findNetworkDevices(IAsyncTargetDetectorListener callback,
			final TargetType type, final NetworkInterface networkInterface,
			IProgressMonitor monitor) {

		// Verify interface has addresses 
		if(networkInterface.getInterfaceAddresses().size()==0){
			trace(">>>>Checking interface has addresses...NO");
			return;
		}
		trace(">>>>Checking interface has addresses...OK");


		// Verify that there is a valid ipv4 address 
		Iterator<InterfaceAddress> addressIterator = 
				networkInterface.getInterfaceAddresses().iterator();
		// Only the first IPv4 address of the interface is scanned; other addresses are ignored.
		InterfaceAddress interfaceAddress = null;
		while(addressIterator.hasNext()){
			InterfaceAddress iaddr = addressIterator.next();
			if(iaddr.getAddress() instanceof Inet4Address){
				interfaceAddress = iaddr; 
				break;
			}
		}

		if(monitor.isCanceled()) return;

		if(interfaceAddress == null) {
			trace(">>>>Verifying interface address...FAILED");
			return;
		}

		trace(">>>>Verifying interface address...OK");
		trace(NLS.bind(">>>>Analyzing interface address {0}", interfaceAddress.toString()));

		// Our own address and the broadcast address are skipped in the scan
		final byte[] iaddress = interfaceAddress.getAddress().getAddress(); 
		byte[] baddress = null;
		if(interfaceAddress.getBroadcast()!=null)
			baddress = interfaceAddress.getBroadcast().getAddress();

		if(monitor.isCanceled()) return;

		// Each last-octet value is sized at 10 ticks, and skipped values use their 10 straight
		// away.
		monitor.beginTask(null,255*10);
		byte[] addr;
		// scan the segment with a pool of worker threads
		final ExecutorService executor = Executors.newFixedThreadPool(90);
		// One array is reused for all candidates, with only the last byte changed each time round.
		addr = interfaceAddress.getAddress().getAddress();
		for(int i = 0; i <= 255; i++){
			if(((byte)i)==iaddress[3]||(baddress!=null&&((byte)i)==baddress[3])) {
				monitor.worked(10);
				continue;
			}
			addr[3] = (byte) i;
			try{
				executor.execute(new DeviceSearchRunnable(type, callback, networkInterface, InetAddress.getByAddress(addr), new SubProgressMonitor(monitor,10)));
			}catch (UnknownHostException uhe){
				// Ignore the missed address, it was wrong anyway.
				continue;
			}
		}

		executor.shutdown();

		// Check to see if we were cancelled
		if(monitor.isCanceled()) return;

		// wait for each of the threads to terminate
		while(!executor.isTerminated()){
			if(monitor.isCanceled()){
				executor.shutdownNow();
				break;
			}
			// The loop ends as soon as every probe has finished, with a cancellation check roughly
			// every 250 ms.
			try { if(executor.awaitTermination(250l, TimeUnit.MILLISECONDS)) break; } 
			catch (InterruptedException e) { }
		}
		monitor.done();
	}

	/**
	 * One probe per candidate address, each with its own 10-tick sub-monitor from the scan, run on
	 * the scan's thread pool.
	 */
	private class DeviceSearchRunnable implements Runnable{

		private final TargetType type;
		private final NetworkInterface networkInterface;
		private final IAsyncTargetDetectorListener callback;
		private final InetAddress deviceAddress;
		private final IProgressMonitor monitor;

		DeviceSearchRunnable(TargetType type, IAsyncTargetDetectorListener callback, 
				NetworkInterface networkInterface, InetAddress deviceAddress, IProgressMonitor monitor){
			this.type = type;
			this.networkInterface = networkInterface;
			this.callback = callback;
			this.deviceAddress = deviceAddress;
			this.monitor = monitor;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			if(monitor.isCanceled()) return;

			// Calls the interface-bound testConnection overload, which checks reachability before
			// running the deploy test.
			DetectedTarget target = testConnection(type, networkInterface, deviceAddress, monitor);

			if(monitor.isCanceled()) return;

			if(target != null){
				trace(">>>> Testing connection...OK");
				trace(NLS.bind(">>>> ADDED TARGET {0}", target.getIP()));
				if(!monitor.isCanceled())
					callback.update(Collections.singleton(target));
			}
		}
	}

	private DetectedTarget testConnection(TargetType type, NetworkInterface networkInterface,
			InetAddress deviceAddress, IProgressMonitor monitor) {
		monitor.beginTask(null, 10);
		try{
			// The probe is bound to the scanned interface, so an address reachable only through
			// another route is not found here.
			if(deviceAddress.isReachable(networkInterface, TTL, TIMEOUT)){
				trace(">>>>> The following address is reachable:");
				trace(">>>>>>> Address: "+deviceAddress);
				trace(">>>>>>> NetworkInterface: "+networkInterface);
				trace(">>>>>>> TTL: "+TTL);
				trace(">>>>>>> TIMEOUT: "+TIMEOUT);
				// Reachability counts for 2 of the 10 ticks and the deploy test for the other 8;
				// an unreachable host gets all 10 through done.
				monitor.worked(2);

				// check if we're canceled
				if(monitor.isCanceled()) {
					return null;
				}

				return detectDevice(type, deviceAddress, new SubProgressMonitor(monitor,8));
			}
		}catch(IOException ioe){
			//ignore this exception, its normal if the host can not be contacted
		}finally{
			monitor.done();
		}
		return null;
	}

	private static ITarget createTarget(InetAddress address) {
		// The target has no name, only the address text, which testConnection passes as the
		// hostname.
		return new BaseTarget(null, address.getHostAddress());
	}

	private static void trace(String msg) {
		// Messages go out only when this debug option of the core plugin is on.
		BlackBerryTabletCorePlugin.trace("com.alrarix.tools.bbt.core/device_detector", msg);
	}

	private static String getHWAddressDisplayString(byte[] hwAddress) {
		// Interfaces without a hardware address are shown in the trace as null.
		if(hwAddress == null) return null;
		StringBuilder sb = new StringBuilder(18);
		for (byte b : hwAddress){
			if (sb.length() > 0) sb.append(':');
			// Example: the bytes 0x00, 0x1a and 0xff give "00:1a:ff"; the capacity of 18 fits a
			// six-byte address written as 17 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
