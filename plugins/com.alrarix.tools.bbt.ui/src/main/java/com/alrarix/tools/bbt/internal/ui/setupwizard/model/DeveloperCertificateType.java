/*
 * Two choices for the developer certificate: create one or import one.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

public enum DeveloperCertificateType {
	CREATE, IMPORT;
}
