package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing a Resource
 */
public interface IMResource extends IMElement {
}
