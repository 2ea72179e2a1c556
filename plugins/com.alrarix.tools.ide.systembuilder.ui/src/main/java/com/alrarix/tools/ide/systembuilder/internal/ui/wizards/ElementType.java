/*
 * Enumerates the kinds of build-file element offered when adding content, and maps each one to the
 * model class it creates plus the file attributes used to set it up. COMPONENT is the only
 * constant that maps to the component class, and it leaves both kinds null. Every other constant
 * maps to the file class with a type kind and a binary kind, and getIcon passes these to the icon
 * lookup.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.TypeKind;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Identifies a kind of element that can be added to a build file.
 */
public enum ElementType {
	COMPONENT("Component"),
	/**
	 * A binary kind implies a plain file, so these three constants get the FILE type kind.
	 */
	EXECUTABLE("Executable", BinaryKind.EXECUTABLE),
	SHLIB("Shared Library", BinaryKind.SHLIB),
	DLL("Dynamically Linked Library", BinaryKind.DLL),
	/**
	 * Non-binary entries get the NONE binary kind and keep the type kind they are given.
	 */
	SYMLINK("Symbolic Link", TypeKind.LINK),
	FIFO("Named Pipe", TypeKind.FIFO),
	/**
	 * A host directory uses the FILE type kind and is told apart only by the isHostDirectory flag.
	 * TARGET_DIR, by contrast, uses the DIR type kind.
	 */
	HOST_DIR("Host Directory", TypeKind.FILE, true),
	TARGET_DIR("Target Directory", TypeKind.DIR);

	private final String displayName;
	private final EClass elementType;
	private final BinaryKind binaryKind;
	private final TypeKind typeKind;
	private final boolean isHostDirectory;
	private final boolean isInline;

	/**
	 * The file attributes stay null here, so they are meaningful only when isComponent() is false.
	 */
	private ElementType(String displayName) {
		this.displayName = displayName;
		this.elementType = SystemPackage.Literals.COMPONENT;
		this.binaryKind = null;
		this.typeKind = null;
		this.isHostDirectory = false;
		this.isInline = false;
	}

	private ElementType(String displayName, BinaryKind binaryKind) {
		this.displayName = displayName;
		this.elementType = SystemPackage.Literals.FILE;
		this.binaryKind = binaryKind;
		this.typeKind = TypeKind.FILE;
		this.isHostDirectory = false;
		this.isInline = false;
	}

	private ElementType(String displayName, TypeKind typeKind) {
		this.displayName = displayName;
		this.elementType = SystemPackage.Literals.FILE;
		this.binaryKind = BinaryKind.NONE;
		this.typeKind = typeKind;
		this.isHostDirectory = false;
		this.isInline = false;
	}

	private ElementType(String displayName, TypeKind typeKind, boolean isHostDirectory) {
		this.displayName = displayName;
		this.elementType = SystemPackage.Literals.FILE;
		this.binaryKind = BinaryKind.NONE;
		this.typeKind = typeKind;
		this.isHostDirectory = isHostDirectory;
		this.isInline = false;
	}

	private ElementType(String displayName, TypeKind typeKind, boolean isHostDirectory, boolean isInline) {
		this.displayName = displayName;
		this.elementType = SystemPackage.Literals.FILE;
		this.binaryKind = BinaryKind.NONE;
		this.typeKind = typeKind;
		this.isHostDirectory = isHostDirectory;
		this.isInline = isInline;
	}

	public String displayName() {
		return this.displayName;
	}

	public EClass elementType() {
		return this.elementType;
	}

	public BinaryKind binaryKind() {
		return this.binaryKind;
	}

	public TypeKind typeKind() {
		return this.typeKind;
	}

	public boolean isHostDirectory() {
		return this.isHostDirectory;
	}

	public boolean isInline() {
		return this.isInline;
	}

	public boolean isComponent() {
		if (this == COMPONENT) return true;
		return false;
	}

	/**
	 * For COMPONENT this returns null. For file entries the image depends on all four file
	 * attributes.
	 */
	public ImageDescriptor getIcon() {
		return isComponent() ? null : Images.getFileType(typeKind(), binaryKind(), isHostDirectory(), isInline());
	}
}
