package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Kind of file-system image. The literal is the suffix of the tool that builds it (mkifs, mkefs,
 * mketfs) and of the image file name.
 */
public enum ImageKind implements Enumerator {
	IFS(0, "ifs", "ifs"),
	EFS(1, "efs", "efs"),
	ETFS(2, "etfs", "etfs");

	public static final int IFS_VALUE = 0;
	public static final int EFS_VALUE = 1;
	public static final int ETFS_VALUE = 2;

	private static final ImageKind[] VALUES_ARRAY = new ImageKind[] { IFS, EFS, ETFS };

	public static final List<ImageKind> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the literal with the given literal text, or null.
	 */
	public static ImageKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ImageKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static ImageKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ImageKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	public static ImageKind get(int value) {
		switch (value) {
		case IFS_VALUE:
			return IFS;
		case EFS_VALUE:
			return EFS;
		case ETFS_VALUE:
			return ETFS;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private ImageKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the literal, which is its string representation.
	 */
	@Override
	public String toString() {
		return this.literal;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getLiteral() {
		return this.literal;
	}
} // ImageKind
