package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing a Shared library
 */
public interface IMSharedLib extends IMElement {
}
