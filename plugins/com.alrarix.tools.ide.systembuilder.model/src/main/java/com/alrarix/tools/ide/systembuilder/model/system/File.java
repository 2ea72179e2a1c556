/*
 * Atom subtype for one file entry: target and source paths, inline contents, a type, a list of
 * commands, a settable IFSImage reference and several read-only flags.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import org.eclipse.emf.common.util.EList;

public interface File extends Atom {
	/**
	 * Nested subtype that adds updateBinaryKind; code holding only a File must cast to Internal to
	 * reach it.
	 */
	interface Internal extends File {
		void updateBinaryKind();
	}
	Path getTargetPath();

	void setTargetPath(Path value);

	void unsetTargetPath();

	boolean isSetTargetPath();

	Path getSourcePath();

	void setSourcePath(Path value);

	/**
	 * The binary kind has no setter in this interface, so it cannot be changed through File
	 * itself.
	 */
	BinaryKind getBinary();

	String getContents();

	void setContents(String value);

	void unsetContents();

	boolean isSetContents();

	TypeKind getType();

	void setType(TypeKind value);

	void unsetType();

	boolean isSetType();

	EList<SimpleCommand> getCommand();

	IFSImage getImage();

	void setImage(IFSImage value);

	/**
	 * These three flags have no setter, unset or isSet, so their values come only from the
	 * implementing class.
	 */
	boolean isInline();

	boolean isIFSBootstrap();

	boolean isHostFile();
}
