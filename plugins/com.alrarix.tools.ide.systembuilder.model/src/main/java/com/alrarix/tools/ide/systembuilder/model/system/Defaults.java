/*
 * Atom subtype adding further unsettable attributes: autolink, bigendian, cd and prefix paths,
 * keepLinked, a linker name and pageAlign. Each follows the same get, set, unset and isSet pattern
 * as Atom, and a Defaults object also carries every inherited Atom attribute.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

public interface Defaults extends Atom {
	boolean isAutolink();

	void setAutolink(boolean value);

	void unsetAutolink();

	boolean isSetAutolink();

	boolean isBigendian();

	void setBigendian(boolean value);

	void unsetBigendian();

	boolean isSetBigendian();

	Path getCd();

	void setCd(Path value);

	void unsetCd();

	boolean isSetCd();

	boolean isKeepLinked();

	void setKeepLinked(boolean value);

	void unsetKeepLinked();

	boolean isSetKeepLinked();

	String getLinker();

	void setLinker(String value);

	void unsetLinker();

	boolean isSetLinker();

	boolean isPageAlign();

	void setPageAlign(boolean value);

	void unsetPageAlign();

	boolean isSetPageAlign();

	Path getPrefix();

	void setPrefix(Path value);

	void unsetPrefix();

	boolean isSetPrefix();
}
