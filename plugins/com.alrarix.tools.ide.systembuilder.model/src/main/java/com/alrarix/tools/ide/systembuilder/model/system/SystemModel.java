package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Model</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.SystemModel#getElement <em>Element</em>}</li>
 * </ul>
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSystemModel()
 * @model
 * @generated
 */

public interface SystemModel extends EObject {
	/**
	 * Returns the value of the '<em><b>Element</b></em>' containment reference list.
	 * The list contents are of type {@link com.alrarix.tools.ide.systembuilder.model.system.Element}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Element</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Element</em>' containment reference list.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSystemModel_Element()
	 * @model containment="true"
	 * @generated
	 */
	EList<Element> getElement();

	
	/**
	 * Returns the Image that represents this root of this system model, if any.
	 */
	public Image getImage();
	  
	public EList<Component> getComponent();
	public EList<Atom> getAtom();
	public EList<SourceFile> getCombinationSource();
	public ImageProcess getImageCombination();
	public SourceFile getSourceFile(Path path);
	
} // Model
