package com.alrarix.tools.bbt.core.targets.detection;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * 
 * Registry for target detection providers
 * 
 */
public interface ITargetDetectorRegistry {

	/**
	 * Built once when the interface is initialized. Detectors are read from the extension registry
	 * a single time.
	 */
	public static ITargetDetectorRegistry INSTANCE = new Impl();
	
	/**
	 * @return true if any of the providers are enabled and associated with any type of target
	 */
	public boolean isDetectionEnabled();

	/**
	 * @param targetType if null, all types will be searched through.
	 * @return true if any of the providers are enabled and associated with the given type of target
	 */
	public boolean isDetectionEnabled(TargetType targetType);

	/**
	 * Call detectTargets on all enabled detectors to find attached target devices
	 * 
	 * @param monitor progress monitor
	 * @return a list of detected targets
	 */
	public List<DetectedTarget> detectTargets(IProgressMonitor monitor);

	/**
	 * Call detectTargets on all enabled detectors to find attached target devices
	 * @param targetType if non-null will be limited to targets of this type.
	 * @param monitor progress monitor
	 * @return a list of detected targets
	 */
	public List<DetectedTarget> detectTargets(TargetType targetType, IProgressMonitor monitor);
	
	
	static class Impl implements ITargetDetectorRegistry {
		
		private static final String EXT_PT = "targetDetectors"; //$NON-NLS-1$
		private static final String E_PROVIDER = "detector"; //$NON-NLS-1$
		private static final String A_CLASS = "class"; //$NON-NLS-1$
		private static final String A_ID = "id"; //$NON-NLS-1$
		
		private List<ITargetDetector> detectors = new ArrayList<ITargetDetector>();
		/**
		 * detectors must be declared before reader, or the reader would receive null.
		 */
		private TargetDebugTokenProviderReader reader = new TargetDebugTokenProviderReader(detectors);
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry#isDetectionEnabled()
		 */
		@Override
		public boolean isDetectionEnabled() {
			return isDetectionEnabled(null);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry#isDetectionEnabled(com.alrarix.tools.bbt.core.targets.TargetType)
		 */
		@Override
		public boolean isDetectionEnabled(TargetType targetType) {
			// Returns at the first enabled match. A null type matches any enabled detector.
			for (ITargetDetector detector : detectors) {
				if (detector.isEnabled()) {
					if (targetType == null || detector.supportsTargetType(targetType)) {
						return true;
					}
				}
			}
			
			return false;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry#detectTargets(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		public List<DetectedTarget> detectTargets(IProgressMonitor monitor) {
			return detectTargets(null, monitor);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry#detectTargets(com.alrarix.tools.bbt.core.targets.TargetType, org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		public List<DetectedTarget> detectTargets(TargetType targetType,
												  IProgressMonitor monitor) {
			List<DetectedTarget> results = new ArrayList<DetectedTarget>();
			
			// One work unit per detector, skipped ones included, so progress totals
			// detectors.size().
			monitor.beginTask(Messages.ITargetDetectorRegistry_detectingTargets, detectors.size());
			for (ITargetDetector detector : detectors) {
				if (detector.isEnabled() && (targetType == null || detector.supportsTargetType(targetType))) {
					// The type, possibly null, is passed through to each detector.
					results.addAll(detector.detectTargets(targetType, new SubProgressMonitor(monitor, 1)));
				} else {
					// A skipped detector still consumes its unit, so the monitor reaches its full
					// total.
					monitor.worked(1);
				}
			}
			monitor.done();

			// Results follow registry order; duplicates reported by several detectors are kept.
			return results;
		}
		
		/**
		 * Field initializers run before this body, so reader and detectors already exist here.
		 */
		private Impl() {
			reader.readRegistry();
		}
		
		/**
		 * Reads the target detectors from the extension registry.
		 */
		private static class TargetDebugTokenProviderReader extends RegistryReader {
			
			private List<ITargetDetector> detectors;
			TargetDebugTokenProviderReader(List<ITargetDetector> providers) {
				super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
				this.detectors = providers;
			}
	
	
			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID,
					String extensionName) {		
				boolean result = false;
				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					String id = requireAttribute(config, A_ID);
					// Elements lacking a class or id are skipped and doAdd returns false.
					if (id != null && clazz != null) {
						detectors.add(createExtension(config, A_CLASS, ITargetDetector.class));
						result = true;
					} 
				} 
				return result;			
			}
			
		}
	}
}
