/*
 * Runs as a background job that records data from a connected target into a log file, then adds a
 * snapshot of the target to the history. The constructor checks the target, settles the key list
 * and opens the log. run registers the job as an update participant, starts refresh requests and
 * polls until fStatus is set or the user cancels. Results arrive in targetRefreshComplete, which
 * writes first values, logs changes of dynamic keys, adds new child elements and restarts
 * requests, possibly switching from one-shot to timer-driven requests. Shared state is guarded by
 * synchronizing on the job.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core.logfile;

import com.alrarix.tools.ide.sysinfo.log.core.HistoryManager;
import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogUtil;
import com.alrarix.tools.ide.sysinfo.log.core.logfile.SysinfoLogFile;
import com.alrarix.tools.ide.sysinfo.log.internal.core.SysinfoLogConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITimerRefresh;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.IUpdateSiteParticipant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;

public class SysinfoLogJob extends Job implements IUpdateSiteParticipant {
	private final SysinfoLogConfiguration sysConfig;
	/**
	 * Configured keys plus any of requiredKeys that were missing, with no duplicates added.
	 */
	private final ArrayList keys;
	private final ITargetDataElement system;
	private final List processList;
	private final SysinfoLogFile logfile;
	private final int interval;
	private final int duration;
	private final String mode;
	/**
	 * Last value and refresh index of each dynamic key per element; run writes these out at the
	 * end so the final value is logged.
	 */
	final ElementKeyMap elementKeyMap;
	/**
	 * Elements still awaiting a first value, mapped to their pending keys; in timer mode a
	 * finished element keeps a null list.
	 */
	private Map requestElementMap;
	private ITimerRefresh[] scheduledTimers;		
	private IUpdateController controller;
	/**
	 * Null while logging runs; setting it ends the polling loop in run, and it becomes the job
	 * result.
	 */
	private IStatus fStatus = null;
	private ITargetRefreshRequest[] fRequests;
	private boolean snapshotMode;
	private IRefreshIndex startIndex;
	private static final DataKey[] requiredKeys = 
		new DataKey[]{IDataKeyList.sysHostName,IDataKeyList.sysCpuArch,IDataKeyList.sysLittleEndian};
	public SysinfoLogJob(
			SysinfoLogConfiguration config,
			ILaunchConfiguration launchConfig) throws CoreException {
		super("System Information Logger");
		this.scheduledTimers = new ITimerRefresh[0];
		this.fRequests = new ITargetRefreshRequest[0];
		this.snapshotMode = true;
		this.sysConfig = config;
		
		elementKeyMap = new ElementKeyMap();
		// Fails with a CoreException when the named target is unknown or not connected.
		system = SysinfoLogUtil.toSystemElement(launchConfig.getAttribute("ATTR_TARGET_NAME",""));
		if(system == null)
			throw new CoreException(new Status(IStatus.ERROR,SysinfoLogCorePlugin.getUniqueIdentifier(),-1,"Target does not exist",null));
		if(!system.getTargetModel().isConnected()) {
			throw new CoreException(new Status(IStatus.ERROR,SysinfoLogCorePlugin.getUniqueIdentifier(),-1,"Target is not connected",null));
		}
		keys = new ArrayList(Arrays.asList(SysinfoLogUtil.toDataKey(system.getTargetModel(),launchConfig.getAttribute("ATTR_DATAKEY_LIST",(List)null))));
		// Host name, CPU architecture and endianness are always logged, appended only when the
		// configured list lacks them.
		for(int i = 0; i < requiredKeys.length; i++) 
			if(!keys.contains(requiredKeys[i]))
				keys.add(requiredKeys[i]);
		// A null process list means every child of the system is logged.
		processList = launchConfig.getAttribute("ATTR_PROCESS_LIST",(List)null);
		interval = launchConfig.getAttribute("ATTR_LOG_INTERVAL",0);
		// Kept in milliseconds, e.g. 60 seconds becomes 60000, to match the elapsed times compared
		// in run.
		duration = launchConfig.getAttribute("ATTR_LOG_DURATION",0) * 1000;
		mode = launchConfig.getAttribute("ATTR_LOG_MODE","snapshot");
		// Set only after openForWrite succeeds, so the catch block closes the file only when it
		// was opened.
		SysinfoLogFile openedFile = null;
		try {
			logfile = SysinfoLogFile.getInstance(URIUtil.toURI(config.getLocation()),getKeys(),system.getName());
			logfile.openForWrite(system.getTargetModel());
			openedFile = logfile;
			logfile.setAttribute("ATTR_LOG_INTERVAL",String.valueOf(interval));
			logfile.setAttribute("ATTR_LOG_DURATION",String.valueOf(duration));
			logfile.setAttribute("ATTR_LOG_MODE",String.valueOf(mode));
			logfile.setAttribute("ATTR_TARGET_NAME",system.getName());
			
		} catch (IOException e) {
			if(openedFile != null) {
				try {
					openedFile.close(new NullProgressMonitor());
				} catch (IOException e1) {
					SysinfoLogCorePlugin.log(e1);
				} catch (CoreException e1) {
					SysinfoLogCorePlugin.log(e1);
				}
			}
			throw new CoreException(new Status(IStatus.ERROR,SysinfoLogCorePlugin.getUniqueIdentifier(),-1,"Logger Error",e));
		}
	}
	protected IStatus run(IProgressMonitor monitor) {
		TargetCorePlugin.getDefault().getUpdateMananger().addUpdateParticipant(this);
		requestElementMap = initializeRequestElements();
		controller = TargetCorePlugin.getDefault().getUpdateMananger().getUpdateController(getSiteID());
		int workUnits = IProgressMonitor.UNKNOWN;
		// Progress is counted in milliseconds only for continuous mode with a positive duration;
		// otherwise it is indeterminate.
		if(mode.equals("continous") && duration > 0)
			workUnits = duration;
		monitor.beginTask("Logging Data for " + sysConfig.getName() + "..." ,workUnits);
		synchronized (this) {
			fRequests = controller.buildRefreshRequests();
			try {
				// With no requests to start there is nothing to log, so the job finishes at once
				// with OK.
				if(!startRefreshReqesets())
					fStatus = Status.OK_STATUS;
			} catch (CoreException e) {
				fStatus = e.getStatus();
			}
		}
		long startTime = System.currentTimeMillis();
		long workdone = 0;
		long timePassed = 0;
		while(fStatus == null && !monitor.isCanceled()) {
			synchronized (this) {
				try {
					// wait releases the lock so targetRefreshComplete can run between checks; the
					// loop rechecks at least every 500 ms.
					wait(500);
				} catch (InterruptedException e) {}
			}
			timePassed = System.currentTimeMillis() - startTime;
			if(mode.equals("continous") && duration > 0) {
				// Reports only the time since the last pass, e.g. 1200 then 500 for checks at 1200
				// and 1700 ms.
				monitor.worked((int)(timePassed - workdone));
				workdone = timePassed;
				if(timePassed  > duration)
					fStatus = Status.OK_STATUS;
			}
		}		
		TargetCorePlugin.getDefault().getUpdateMananger().removeUpdateParticipant(this);
		stopRefreshRequests();
		// The cancel check comes first because fStatus is still null when the loop ended by
		// cancellation.
		if(monitor.isCanceled() || fStatus.isOK()) {
			synchronized (this) {
				// Writes the last stored value of each dynamic key, so the log ends with the final
				// state even if it never changed again.
				ITargetDataElement[] elements = elementKeyMap.getElements();
				for (int i = 0; i < elements.length; i++) {
					DataKey[] keys = elementKeyMap.getKeys(elements[i]);
					for (int j = 0; j < keys.length; j++) {
						DataItem item = elementKeyMap.get(elements[i],keys[j]);
						if(item != null) {
							try {
								logfile.writeData(elements[i],item.getIndex(),keys[j],item.getData());
							} catch (IOException e) {
								fStatus = new Status(IStatus.ERROR,SysinfoLogCorePlugin.getUniqueIdentifier(),-1,"Error writing log",e);
							}
						}
					}					
				}
			}
		}
		try {
			// A null status here means the user cancelled before any result was set.
			if(fStatus == null)
				logfile.setAttribute("ATTR_USER_CANCELD","true");
			logfile.setAttribute("ATTR_LOG_ACTUAL_DURATION",String.valueOf(timePassed));
			logfile.close(new NullProgressMonitor());
		} catch (IOException e) {
			SysinfoLogCorePlugin.log(e);
		} catch (CoreException e) {
			SysinfoLogCorePlugin.log(e);
		}
		elementKeyMap.clear();
		monitor.done();
		try {
			// After the log is closed, a new connection is opened for the configuration and its
			// system snapshot is added to the history; a failure here becomes the job result.
			ITargetConnection connection = sysConfig.getType().getDelegate().createConnection(sysConfig,new SubProgressMonitor(monitor,1));
			ITargetDataElement system = connection.getTargetModel().getSystem();
			ITargetDataElementSnapshot systemSnapshot = connection.getTargetModel().getSnapshot(system);
			HistoryManager.getManager().addTargetSystem(systemSnapshot);
		} catch (CoreException e) {
			return e.getStatus();
		}		
		return monitor.isCanceled() ? Status.CANCEL_STATUS : fStatus;
	}
	/**
	 * Keeps, in configured order, the keys whose key class equals the element's; an empty result
	 * means the element is not requested.
	 */
	private List buildKeyListForElement(ITargetDataElement element) {
		ArrayList ret = new ArrayList(keys.size());
		for(Iterator iter = keys.iterator();iter.hasNext();) {
			DataKey key = (DataKey)iter.next();
			if(key.getKeyClass().equals(element.getKeyClass()))
				ret.add(key);
		}
		ret.trimToSize();
		return ret;
	}
	/**
	 * Maps the system, the chosen processes (the listed ones, or all children of the system) and
	 * their threads to their matching keys, leaving out elements with none. With snapshotMode
	 * false every key list is null, so the map comes back empty.
	 */
	private Map initializeRequestElements() {
		HashMap map = new HashMap();
		List keys = snapshotMode ? buildKeyListForElement(system) : null;
		if(keys != null && keys.size() != 0)
			map.put(system,keys);
		ITargetDataElement[] processes = processList != null ? SysinfoLogUtil.toProcessElements(system,processList) : system.getChildren();
		for (int i = 0; i < processes.length; i++) {
			keys = snapshotMode ? buildKeyListForElement(processes[i]) : null;
			if(keys != null && keys.size() != 0)
				map.put(processes[i],keys);
			ITargetDataElement[] threads =  processes[i].getChildren();
			for (int j = 0; j < threads.length; j++) {
				keys = snapshotMode ? buildKeyListForElement(threads[j]) : null;
				if(keys != null && keys.size() != 0)
					map.put(threads[j],keys);
			}				
		}
		return map;
	}
	/**
	 * When timers exist only they are disposed, otherwise each plain request is; fRequests is
	 * emptied in both cases.
	 */
	private synchronized void stopRefreshRequests() {
		if(scheduledTimers.length > 0) {
			for(int i = 0; i < scheduledTimers.length; i++) {
				scheduledTimers[i].dispose();	
			}
			scheduledTimers = new ITimerRefresh[0];
		} else 
			for(int i = 0; i < fRequests.length; i++) {						
				fRequests[i].dispose();
			}
		fRequests = new ITargetRefreshRequest[0];
	}
	
	/**
	 * Snapshot mode starts each request once; otherwise requests are scheduled every interval
	 * seconds, e.g. 5 becomes 5000 ms. Returns false when there were no requests, which callers
	 * treat as nothing left to do.
	 */
	private boolean startRefreshReqesets() throws CoreException {
		if(snapshotMode) 
			for(int i = 0; i < fRequests.length; i++) {
				fRequests[i].start();
			}
		else {
			scheduledTimers = controller.scheduleRefresh(interval * 1000 ,fRequests);
			for(int i = 0; i < scheduledTimers.length; i++) {
				scheduledTimers[i].start(true);
			}
		}
		return fRequests.length > 0;
	}
	public ITargetDataElement[] getElements() {
		if(requestElementMap != null)
			return (ITargetDataElement[]) requestElementMap.keySet().toArray(new ITargetDataElement[requestElementMap.size()]);
		return new ITargetDataElement[0];
	}
	public DataKey[] getKeys() {
		return (DataKey[])keys.toArray(new DataKey[keys.size()]);
	}
	public String getParticipantName() {
		return sysConfig.getName();
	}
	public String getSiteID() {
		// The log file URI serves as the site ID under which run obtains its update controller.
		return logfile.getURI().toString();
	}
	public void refreshAborted(IRefreshRequest request) {}
	public void refreshFailed(IRefreshRequest request, String reason) {}
	/**
	 * Only the first refresh sets startIndex and writes its time to the log; a write failure is
	 * ignored.
	 */
	public void refreshed(IRefreshRequest request) {
		if(startIndex == null) {
			startIndex = request.getRefreshIndex();
			try {
                logfile.setAttribute("ATTR_START_INDEX" , String.valueOf(startIndex.getTime()));
            } catch (IOException e) {}
		}
	}
	/**
	 * Called for each finished target request: a failed one ends logging with its status, a
	 * successful one is written key by key and may update the elements and requests.
	 */
	public synchronized void targetRefreshComplete(ITargetRefreshRequest targetRequest) {
		if(targetRequest.getStatus().isOK()) {
			boolean requestMapChanged = false;
			IRefreshRequest[] requests = targetRequest.getRefreshRequests(); 
			for (int i = 0; i < requests.length; i++) {
				IRefreshRequest request = requests[i];
				ITargetDataElement element = request.getElement();
				IRefreshIndex index = request.getRefreshIndex();
				DataKey[] keys = request.getKeys();
				for(int j = 0; j < keys.length; j++) {
					DataKey key = keys[j];
					Object data = element.getData(key);
					try {
						List keyList = (List)requestElementMap.get(element);
						// First value of a pending key: written if present and removed from the
						// pending list.
						if(keyList != null && keyList.contains(key)) {
							if(data != null)
								logfile.writeData(element,index,key,data);
							keyList.remove(key);																			
							// Snapshot mode drops the finished element; otherwise it stays with a
							// null list, so later values take the change branch below.
							if(keyList.size() == 0)
								if(snapshotMode)
									requestElementMap.remove(element);
								else
									requestElementMap.put(element,null);
							if(key.isDynamic())
								elementKeyMap.put(element,key,new DataItem(index,data));
						}
						else if(key.isDynamic() && data != null) {
							ITargetDataSet dataSet = element.getDataSet(key);
							DataItem item = elementKeyMap.get(element,key);
							if(item != null && dataSet.hasChangedBetween(item.getIndex(),index)) {
								logfile.writeData(element,item.getIndex(),key,item.getData());
								logfile.writeData(element,index,key,data);
							}
							elementKeyMap.put(element,key,new DataItem(index,data));
						}
					} catch (IOException e) {
						fStatus = new Status(IStatus.ERROR,SysinfoLogCorePlugin.getUniqueIdentifier(),-1,"Error writing log",e);
						return;
					}
				}
				// When children were refreshed, newly seen child elements with matching keys join
				// requestElementMap and mark it changed.
				if(Arrays.asList(requests[i].getKeys()).contains(IDataKeyList.children)) {
					boolean includeAll  = false;
					// Only the system with a process list restricts which children are considered;
					// every other case takes all children.
					if(requests[i].getElement() == system) {
						// Listed processes are added only when their key list is not empty.
						if(processList != null) {
							ITargetDataElement[] elements = SysinfoLogUtil.toProcessElements(system,processList); 
							for(int j = 0; j < elements.length; j++) {
								if(!requestElementMap.containsKey(elements[j])) {
									List keyList = buildKeyListForElement(elements[j]);
									if(keyList != null && keyList.size() != 0) {
										requestElementMap.put(elements[j],keyList);
										requestMapChanged = true;
									}
								}
							}
						} else
							includeAll = true;
					} else 
						includeAll = true;
					if(includeAll) {
						ITargetDataElement[] children  = requests[i].getElement().getChildren();
						for(int j = 0; j < children.length; j++) {
							if(!requestElementMap.containsKey(children[j])) {
								List keyList = buildKeyListForElement(children[j]);
								if(keyList != null && keyList.size() != 0) {
									requestElementMap.put(children[j],keyList);
									requestMapChanged = true;
								}
							}						
						}						
					}					
				}
			}
			// An empty map means every pending key was logged; a changed map needs new requests.
			// Either way requests are rebuilt and restarted.
			if(requestMapChanged || requestElementMap.isEmpty()) {
				stopRefreshRequests();
				fRequests = controller.buildRefreshRequests();
				try {
					// With no requests left, continuous mode switches to timer-driven logging: the
					// map is rebuilt, snapshotMode is cleared and requests are scheduled at the
					// interval. Snapshot mode, or still no requests, finishes with OK.
					if(!startRefreshReqesets()) {
						if(mode.equals("continous")) {
							requestElementMap = initializeRequestElements();
							snapshotMode = false;
							fRequests = controller.buildRefreshRequests();
							if(!startRefreshReqesets())
								fStatus = Status.OK_STATUS;
						}
						else
							fStatus = Status.OK_STATUS;
					}
				} catch (CoreException e) {
					fStatus = e.getStatus();
				}
			}
		} else {
			// A non-OK target status becomes the job result and ends the polling loop.
			fStatus = targetRequest.getStatus();
			targetRequest.dispose();
		}
	}
}
