/*
 * Common attribute set for elements placed in an image: search paths, copy and permission
 * settings, owner ids, filtering, compression and extra name/value attributes. Every single-valued
 * attribute comes as get, set, unset and isSet, so a caller can tell an explicitly set value from
 * one never set. The two list features, search and extraAttribute, have no setter and are changed
 * through the returned list.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CompressionKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CopyKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec;

import org.eclipse.emf.common.util.EList;

public interface Atom extends Element {
	/**
	 * Interface constant of -1, of the same int type as the uid and gid attributes; implementers
	 * inherit it without qualification.
	 */
	public static final int	OWNER_ID_WILDCARD	= -1;

	/**
	 * The search list is unsettable as a whole: unsetSearch and isSetSearch apply to the list, not
	 * to single entries.
	 */
	EList<Path> getSearch();

	void unsetSearch();

	boolean isSetSearch();

	boolean isOptional();

	void setOptional(boolean value);

	void unsetOptional();

	boolean isSetOptional();

	boolean isRaw();

	void setRaw(boolean value);

	void unsetRaw();

	boolean isSetRaw();

	CopyKind getCode();

	void setCode(CopyKind value);

	void unsetCode();

	boolean isSetCode();

	CopyKind getData();

	void setData(CopyKind value);

	void unsetData();

	boolean isSetData();

	PermissionSpec getPermissions();

	void setPermissions(PermissionSpec value);

	void unsetPermissions();

	boolean isSetPermissions();

	/**
	 * uid and gid are primitive ints, so an unset attribute still reads as some int; only isSetUid
	 * and isSetGid tell it apart from an explicit value.
	 */
	int getUid();

	void setUid(int value);

	void unsetUid();

	boolean isSetUid();

	int getGid();

	void setGid(int value);

	void unsetGid();

	boolean isSetGid();

	PermissionSpec getDirPermissions();

	void setDirPermissions(PermissionSpec value);

	void unsetDirPermissions();

	boolean isSetDirPermissions();

	boolean isFollowLink();

	void setFollowLink(boolean value);

	void unsetFollowLink();

	boolean isSetFollowLink();

	String getFilter();

	void setFilter(String value);

	void unsetFilter();

	boolean isSetFilter();

	CompressionKind getCompression();

	void setCompression(CompressionKind value);

	void unsetCompression();

	boolean isSetCompression();

	boolean isScript();

	void setScript(boolean value);

	void unsetScript();

	boolean isSetScript();

	EList<NamedValue> getExtraAttribute();
}
