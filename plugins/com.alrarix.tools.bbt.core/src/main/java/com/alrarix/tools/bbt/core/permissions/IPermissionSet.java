package com.alrarix.tools.bbt.core.permissions;

import java.util.Set;

/**
 * The permissions an SDK supports, each either included or excluded.
 */
public interface IPermissionSet {

	Set<IPermission> getAllPermissions();

	void include(IPermission permission);

	void exclude(IPermission permission);

	boolean isIncluded(IPermission permission);

	boolean isExcluded(IPermission permission);
}
