/*
 * Holds the fixed data of a descriptor editor action: its kind, label, optional image, a settable
 * tooltip, and a supplier of the project it acts on. The shorter constructors pass through to the
 * four-argument one. They default the kind to OTHER and the image to null.
 */
package com.alrarix.tools.bbt.xml.ui.sdk;

import com.google.common.base.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractBlackBerryTabletXMLEditorAction implements IBlackBerryTabletXMLEditorAction {

	private final ActionKind kind;
	private final Supplier<IProject> project;
	private final String label;
	private final ImageDescriptor image;
	/**
	 * Not final and set by no constructor, so it stays null until setTooltip is called.
	 */
	private String tooltip;

	public AbstractBlackBerryTabletXMLEditorAction(Supplier<IProject> project, String label) {
		this(ActionKind.OTHER, project, label);
	}

	public AbstractBlackBerryTabletXMLEditorAction(ActionKind kind, Supplier<IProject> project, String label) {
		this(kind, project, label, null);
	}

	public AbstractBlackBerryTabletXMLEditorAction(ActionKind kind, Supplier<IProject> project, String label, ImageDescriptor image) {
		this.kind = kind;
		this.project = project;
		this.label = label;
		this.image = image;
	}

	public ActionKind getKind() {
		return kind;
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public ImageDescriptor getImageDescriptor() {
		return image;
	}

	/**
	 * @return the project whose descriptor the editor shows, read when asked
	 */
	protected IProject getProject() {
		return project.get();
	}
}
