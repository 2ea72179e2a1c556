package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

/**
 * specifies a structure to store CPU or other "usages". These usages hold 
 * the number of cycles and mostly necessary the percentage usage within a defined period.<br>
 * The most generic period is the complete tracefile, where the percentage usage is then 
 * the percentage compared to the overall amount of stolen cycles. This value is especially
 * set by calling the makeUsage(totalCycles) method<br>
 * The structure holds positions of cpus, a separate structure for priorities and partitions.
 *
 */
public class NeutrinoUsageCache {

	/**
	 * Cycles per CPU plus their percentage of the total passed to makeUsage.
	 */
	public class CpuUsage{
		public long cycles = 0;
		public double usage=0.0;
		public void clear(){
			cycles=0;
			usage=0.0;
		}
	}
	
	public class PriorityUsage{
		public int priority = -1;
		public long cycles = 0;
		public double usage=0.0;
		
		public PriorityUsage(int priority){
			this.priority = priority;
		}
		public void clear(){
			// After clear the entry no longer matches its old priority, so a later lookup appends
			// a new entry.
			priority = -1;
			cycles=0;
			usage=0.0;
		}
	}

	public class PartitionUsage{
		public int id = -1;
		public long cycles = 0;
		public double usage=0.0;
		
		public PartitionUsage(int id){
			this.id = id;
		}
		public void clear(){
			id=-1;
			cycles=0;
			usage=0.0;
		}
	}
	
	/**
	 * structure that holds the overall cpu "usage" of the corresponding area.
	 * this array has as many elements as cpus exist, where each element keeps the 
	 * info about stolen cycles in the requested area and the percentage value
	 */
	public CpuUsage[] cpuUsage = null;
	
	public PartitionUsage[] partitionUsage = null;

	public PriorityUsage[] priorityUsage = null;

	/**
	 * Holds one CpuUsage per CPU. The priority and partition arrays stay null until first used.
	 */
	public NeutrinoUsageCache(int cpuCount){
		cpuUsage = new CpuUsage[cpuCount];
		for (int i = 0; i < cpuUsage.length; i++)
			cpuUsage[i]=new CpuUsage();
	}

	public void clear(){
		if (cpuUsage != null)
			for (int i = 0; i < cpuUsage.length; i++) cpuUsage[i].clear();
		
		if (priorityUsage != null)
			for (int i = 0; i < priorityUsage.length; i++) priorityUsage[i].clear();
		
		if (partitionUsage != null)
			for (int i = 0; i < partitionUsage.length; i++) partitionUsage[i].clear();
	}
	
	/**
	 * adds the input to the caches for the corresponding overall usage cache plus the
	 * corresponding cpu
	 * @param nCycleCount input value of cycles to be added in the cache
	 * @param nCPU associated cpu
	 * @param nElementPriority priority of the corresponding element
	 * @param nElementPartition partition id of the corresponding element
	 */
	public void add(long nCycleCount, int nCPU, int nElementPriority, int nElementPartition){
		// cpu usage
		if (nCPU >= 0 && nCPU < cpuUsage.length) 
			cpuUsage[nCPU].cycles += nCycleCount;

		// priority usage
		if (nElementPriority >= 0)
			getPriorityUsage(nElementPriority).cycles += nCycleCount;
		
		// partition usage
		if (nElementPartition >= 0)
			getPartitionUsage(nElementPartition).cycles += nCycleCount;
		return;
	}
	
	/**
	 * adds the cpu, priority and partition usages of the given cache to this one
	 * @param input cache whose usages are added
	 */
	
	public void add(NeutrinoUsageCache input){
		// Only CPUs present in both caches are summed. Usage percentages add up meaningfully only
		// when both were computed against the same total.
		for (int i = 0; i < input.cpuUsage.length && i < cpuUsage.length; i++){
			cpuUsage[i].usage += input.cpuUsage[i].usage;
			cpuUsage[i].cycles += input.cpuUsage[i].cycles;
		}

		// update the priority usages
		if (input.priorityUsage != null){
			for (int i = 0; i < input.priorityUsage.length; i++){
				// Entries are matched by priority value, and a missing one is appended.
				getPriorityUsage(input.priorityUsage[i].priority).cycles += input.priorityUsage[i].cycles;
				getPriorityUsage(input.priorityUsage[i].priority).usage += input.priorityUsage[i].usage;
			}
		}
		
		// update the partition usages
		if (input.partitionUsage != null){
			for (int i = 0; i < input.partitionUsage.length; i++){
				getPartitionUsage(input.partitionUsage[i].id).cycles += input.partitionUsage[i].cycles;
				getPartitionUsage(input.partitionUsage[i].id).usage += input.partitionUsage[i].usage;
			}
		}
	}

	
	/**
	 * subtracts the input from the caches for the corresponding overall usage cache plus the
	 * corresponding cpu
	 * @param nCycleCount input value of cycles to be subtracted from the cache
	 * @param nCPU associated cpu
	 * @param nElementPriority priority of the corresponding element
	 * @param nElementPartition partition id of the corresponding element
	 */
	public void substract(long nCycleCount, int nCPU, int nElementPriority, int nElementPartition){
		// cpu usage
		if (nCPU >= 0 && nCPU < cpuUsage.length) 
			cpuUsage[nCPU].cycles -= nCycleCount;

		// priority usage
		if (nElementPriority >= 0) getPriorityUsage(nElementPriority).cycles -= nCycleCount;
		// partition usage
		if (nElementPartition >= 0) getPartitionUsage(nElementPartition).cycles -= nCycleCount;
		return;
	}
	
	/**
	 * calculates the percentage usages according to the input value as total number (e.g. total cycles)
	 * @param nTotalValue total value that is used for calculating the percentage values
	 */
	public void makeUsage(long nTotalValue){
		// usage = cycles * 100 / total, e.g. 250 of 1000 cycles gives 25.0. The product is formed
		// in long first. A total of 0 yields Infinity or NaN.
		for (int i = 0; i < cpuUsage.length; i++)
			cpuUsage[i].usage=(double)(cpuUsage[i].cycles * 100)/(double)nTotalValue;

		if (priorityUsage != null){
			for (int i = 0; i < priorityUsage.length; i++){
				priorityUsage[i].usage = (double)(priorityUsage[i].cycles * 100)/(double)nTotalValue;
			}
		}
		if (partitionUsage != null){
			for (int i = 0; i < partitionUsage.length; i++){
				partitionUsage[i].usage = (double)(partitionUsage[i].cycles * 100)/(double)nTotalValue;
			}
		}
	}

	/**
	 * returns a reference to the corresponding cpu usage for the given cpu. If there is no such cpu,
	 * the cpu usages are replaced by a single fresh entry which is returned. 
	 * @param nCPU
	 * @return reference to the cpu cache
	 */
	public CpuUsage getCPUUsage(int nCPU){
		// An index past the end replaces the whole array with one fresh entry, discarding every
		// stored CPU count.
		if (cpuUsage == null || nCPU >= cpuUsage.length){
			// fall back to an array with only one entry in it
			cpuUsage = new CpuUsage[1];
			cpuUsage[0] = new CpuUsage();
			return cpuUsage[0];
		}
		return cpuUsage[nCPU];
	}
	
	public PriorityUsage getPriorityUsage(int nPriority){
		if (priorityUsage == null){
			// first priority: create the array
			priorityUsage = new PriorityUsage[1];
			priorityUsage[0] = new PriorityUsage(nPriority);
			return priorityUsage[0];
		}
		
		// Linear search. The array grows by one per new priority, in order of first appearance.
		for (int i = 0; i < priorityUsage.length; i++){
			if (priorityUsage[i].priority == nPriority) return priorityUsage[i];
		}
		
		// priority is not in the array yet. Grow the array by one
		PriorityUsage[] pUsage = new PriorityUsage[priorityUsage.length+1];
		// Existing entries are copied before the new one is appended last.
		System.arraycopy(priorityUsage, 0, pUsage, 0, priorityUsage.length);
		priorityUsage = pUsage;
		priorityUsage[priorityUsage.length-1] = new PriorityUsage(nPriority);
		return priorityUsage[priorityUsage.length-1];
	}

	public PartitionUsage getPartitionUsage(int nPartitionId){
		if (partitionUsage == null){
			// first partition: create the array
			partitionUsage = new PartitionUsage[1];
			partitionUsage[0] = new PartitionUsage(nPartitionId);
			return partitionUsage[0];
		}

		// Linear search. The array grows by one per new partition id, in order of first
		// appearance.
		for (int i = 0; i < partitionUsage.length; i++){
			if (partitionUsage[i].id == nPartitionId) return partitionUsage[i];
		}
		// partition is not in the array yet. Grow the array by one
		PartitionUsage[] pUsage = new PartitionUsage[partitionUsage.length+1];
		System.arraycopy(partitionUsage, 0, pUsage, 0, partitionUsage.length);
		partitionUsage = pUsage;
		partitionUsage[partitionUsage.length-1] = new PartitionUsage(nPartitionId);
		return partitionUsage[partitionUsage.length-1];
	}

}
