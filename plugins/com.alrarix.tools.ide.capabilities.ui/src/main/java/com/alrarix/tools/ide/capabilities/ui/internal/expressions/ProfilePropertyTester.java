/*
 * Evaluates Eclipse expression properties for capability profiles: whether a named profile is
 * enabled, and whether a license covers a set of product ids. The license test turns its arguments
 * into a set of product ids and checks them against a static cache of license statuses. The cache
 * is shared by every instance and is filled on the first license test from one status query over
 * all known product ids.
 */
package com.alrarix.tools.ide.capabilities.ui.internal.expressions;

import com.alrarix.install.LicenseInfo;
import com.alrarix.tools.ide.capabilities.ui.internal.Activator;
import com.alrarix.tools.ide.capabilities.ui.internal.preferences.ProfileTestMultiStatus;
import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;
import com.alrarix.tools.ide.core.license.IDELicenseCheck;
import com.alrarix.tools.ide.core.license.ILicenseStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ProfilePropertyTester extends PropertyTester {
	
	private static final String ANY = "any";

	private static final String IS_ENABLED = "isEnabled";
	private static final String IS_VALID_LICENSE = "isValidLicense";
	
	/**
	 * Each construction appends the four ids to the shared static list, whether or not they are
	 * already in it.
	 */
	public ProfilePropertyTester() {
		ALL_PRODUCT_IDS.add(7);
		ALL_PRODUCT_IDS.add(4);
		ALL_PRODUCT_IDS.add(1);
		ALL_PRODUCT_IDS.add(5);
	}
	
	/**
	 * Shared across instances
	 */
	private static final Map<Integer,ILicenseStatus> licenseStatusCache = new HashMap<Integer,ILicenseStatus>(); 
	/**
	 * Known product ids; the license test narrows or inverts its argument ids against this list.
	 */
	private static final ArrayList<Integer> ALL_PRODUCT_IDS = new ArrayList<Integer>();
	
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		
		// The expected value defaults to true and may be given as a Boolean or as a String.
		if (IS_ENABLED.equals(property)) {
			
			boolean expected = true;
			if (expectedValue instanceof Boolean) {
				expected = ((Boolean)expectedValue);
			} else if (expectedValue instanceof String) { 
				expected = Boolean.parseBoolean((String)expectedValue);
			}
			
			// A profile status receiver passes this test for whatever value is expected.
			if (receiver instanceof ProfileTestMultiStatus) {
				return expected;
			}
			
			// The first argument names the profile; without a String there, the test falls through
			// and returns false.
			if (args != null && args.length > 0 && args[0] instanceof String) {
				boolean enabled =  ProfileManager.getInstance().isEnabled((String)args[0]);
				if (enabled == expected) {
					return true;
				}
			}

		} else if (IS_VALID_LICENSE.equals(property)) {

			boolean expected = true;
			if (expectedValue instanceof Boolean) {
				expected = ((Boolean)expectedValue).booleanValue();
			} else if (expectedValue instanceof String) { 
				expected = Boolean.parseBoolean((String)expectedValue);
			}
			
			if (args != null && args.length > 0) {
				
				HashSet<Integer> productIds = new HashSet<Integer>();
				for (Object arg : args) {
					if (arg instanceof Integer) {
						productIds.add((Integer)arg);
					} else if (arg instanceof String) {
						if (ANY.equals(arg)) {
							// "any" replaces everything collected so far with all known ids and
							// ignores the remaining arguments.
							productIds = new HashSet<Integer>(ALL_PRODUCT_IDS);
							break;
						}

						try {
							// Accepts a single number or a range such as "2-4"; a string split
							// into more than two parts is rejected.
							String[] split = ((String)arg).split("-");
							if (split == null || split.length != 2) {
								if (split.length == 1) {
									productIds.add(Integer.parseInt((String)arg));
								} else {
									Activator.error(NLS.bind("Invalid argument '{0}' for tester '{1}'.", arg, IS_VALID_LICENSE));
									return false;
								}
							} else {
								int start = Integer.parseInt(split[0]);
								int end = Integer.parseInt(split[1]);
								
								// A reversed range such as "6-3" is swapped, so it gives the same
								// ids as "3-6".
								if (start > end) {
									int temp = start;
									start = end;
									end = temp;
								}
								
								// The end is exclusive, so "3-6" adds 3, 4 and 5.
								for (int productId = start; productId < end; productId++) {
									productIds.add(productId);
								}
							}
						} catch (NumberFormatException nfe) {
							Activator.error(NLS.bind("Invalid argument '{0}' for tester '{1}'.", arg, IS_VALID_LICENSE));
							return false;
						}						
					} else {
						Activator.error(NLS.bind("Invalid argument '{0}' for tester '{1}'.", arg, IS_VALID_LICENSE));
						return false;						
					}
				}

				// With known ids {7,4,1,5} and argument "3-6", true keeps {4,5}, while false tests
				// the complement {7,1}.
				if (expected) {
					productIds.retainAll(ALL_PRODUCT_IDS);
				} else {
					HashSet<Integer> invProductIds = new HashSet<Integer>(ALL_PRODUCT_IDS);
					invProductIds.removeAll(productIds);
					productIds = invProductIds;
				}

				// When the cache is empty, the result comes from the status tree for all known
				// ids, not from the selected ids. A failure on a profile status receiver is also
				// recorded on it as an error.
				if (licenseStatusCache.isEmpty()) {
					MultiStatus mStatus = IDELicenseCheck.getInstance().getPELicenseStatus(null, ALL_PRODUCT_IDS.toArray(new Integer[ALL_PRODUCT_IDS.size()]));
					boolean result = false;
					result = recursiveFindAndCacheLicenseStatus(mStatus);
					if (!result && receiver instanceof ProfileTestMultiStatus) {
						((MultiStatus)receiver).add(new Status(IStatus.ERROR, "com.alrarix.tools.ide.capabilities.ui", "License check failure. No valid license enabling this profile could be found."));
					}
					return result;
				} else {
					// Passes when any selected id has a cached status that is not an error.
					for (Integer productId : productIds) {
						ILicenseStatus status = licenseStatusCache.get(productId);
						if (status != null && status.getSeverity() != IStatus.ERROR) {
							return true;
						}
					}

					return false;
				}
			}
		}
		
		return false;
	}

	/**
	 * Caches each license status leaf by its product type, descending into nested groups. The
	 * result is set by each nested group and becomes true when a child at this level is not an
	 * error.
	 */
	private boolean recursiveFindAndCacheLicenseStatus(MultiStatus mStatus) {
		boolean result = false;
		for (IStatus status : mStatus.getChildren()) {
			if (status instanceof MultiStatus) {
				result = recursiveFindAndCacheLicenseStatus((MultiStatus)status);
			} else if (status instanceof ILicenseStatus) {
				ILicenseStatus lStatus = (ILicenseStatus)status;
				LicenseInfo lic = lStatus.getLicenseInfo();
				licenseStatusCache.put(lic.productType, lStatus);
			}
			if (status.getSeverity() != IStatus.ERROR) {
				result = true;
			}
		}
		return result;
	}
	
}
