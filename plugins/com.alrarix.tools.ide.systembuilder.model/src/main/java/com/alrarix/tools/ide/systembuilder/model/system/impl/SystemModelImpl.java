package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.DerivedSubsetEObjectEList;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Model</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl#getElement <em>Element</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl#getImage <em>Image</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl#getComponent <em>Component</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl#getAtom <em>Atom</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl#getCombinationSource <em>Combination Source</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.SystemModelImpl#getImageCombination <em>Image Combination</em>}</li>
 * </ul>
 *
 * @generated
 */
public class SystemModelImpl extends EObjectImpl implements SystemModel {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int eFlags = 0;

	/**
	 * The cached value of the '{@link #getElement() <em>Element</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getElement()
	 * @generated
	 * @ordered
	 */
	protected EList<Element> element;

	/**
	 * The cached value of the '{@link #getComponent() <em>Component</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComponent()
	 * @generated
	 * @ordered
	 */
	protected EList<Component> component;

	/**
	 * The cached value of the '{@link #getAtom() <em>Atom</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAtom()
	 * @generated
	 * @ordered
	 */
	protected EList<Atom> atom;

	/**
	 * The cached value of the '{@link #getCombinationSource() <em>Combination Source</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCombinationSource()
	 * @generated
	 * @ordered
	 */
	protected EList<SourceFile> combinationSource;

	/**
	 * @user
	 */
	private DefaultAttributeAnalyzer defaultsAnalyzer;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SystemModelImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.SYSTEM_MODEL;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Element> getElement() {
		if (element == null) {
			element = new EObjectContainmentWithInverseEList<Element>(Element.class, this, 0, 1) {
				private static final long serialVersionUID = 1L;

				/**
				 * @user
				 */
				protected void didAdd(int index, Element newObject){
					if (newObject instanceof Image){
						notifyImage(null);
					}
				}

				/**
				 * @user
				 */
				protected void didRemove(int index, Element oldObject){
					if (oldObject instanceof Image){
						notifyImage((Image) oldObject);
					}
				}
			};
		}
		return element;
	}

	/**
	 * @user
	 */
	private void notifyImage(Image image){
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.Literals.SYSTEM_MODEL__IMAGE, image, getImage()));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Image getImage() {
		Image image = basicGetImage();
		return image != null && image.eIsProxy() ? (Image)eResolveProxy((InternalEObject)image) : image;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Image basicGetImage() {
		Image result = null;
		for(Element next : getElement()){
			if (next instanceof Image){
				result = (Image) next;
				break;
			}
		}					
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Component> getComponent() {
		if (component == null) {
			component = new DerivedSubsetEObjectEList<Element, Component>(Component.class, this, 2, getElement(), new EStructuralFeature[0]);
		}
		return component;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Atom> getAtom() {
		if (atom == null) {
			atom = new DerivedSubsetEObjectEList<Element, Atom>(Atom.class, this, 3, getElement(), new EStructuralFeature[0]);
		}
		return atom;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<SourceFile> getCombinationSource() {
		if (combinationSource == null) {
			combinationSource = new DerivedSubsetEObjectEList<Element, SourceFile>(SourceFile.class, this, 4, getElement(), new EStructuralFeature[0]);
		}
		return combinationSource;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageProcess getImageCombination() {
		ImageProcess imageCombination = basicGetImageCombination();
		return imageCombination != null && imageCombination.eIsProxy() ? (ImageProcess)eResolveProxy((InternalEObject)imageCombination) : imageCombination;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ImageProcess basicGetImageCombination() {
		ImageProcess result = null;
		for(Element next : getElement()){
			if (next instanceof ImageProcess){
				result = (ImageProcess) next;
				break;
			}
		}					
		return result;
	}

	/**
	 * @generated NOT
	 */
	public SourceFile getSourceFile(Path path){
		SourceFile result = null;
		for(Element next : getElement()){
			if (next instanceof SourceFile){
				SourceFile file = (SourceFile) next;
				if (path.equals(file.getPath())){
					result = file;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @user
	 */
	public DefaultAttributeAnalyzer getDefaultsAnalyzer(){
		if (defaultsAnalyzer == null){
			defaultsAnalyzer = DefaultAttributeAnalyzer.adapt(this, new Runnable(){
	
				public void run(){
					defaultsAnalyzer = null;
				}
				
			});
		}
		return defaultsAnalyzer;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList<InternalEObject>)(InternalEList<?>)getElement()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList<?>)getElement()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getElement();
			case 1:
				if (resolve) return getImage();
				return basicGetImage();
			case 2:
				return getComponent();
			case 3:
				return getAtom();
			case 4:
				return getCombinationSource();
			case 5:
				if (resolve) return getImageCombination();
				return basicGetImageCombination();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getElement().clear();
				getElement().addAll((Collection<? extends Element>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getElement().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return element != null && !element.isEmpty();
			case 1:
				return basicGetImage() != null;
			case 2:
				return !getComponent().isEmpty();
			case 3:
				return !getAtom().isEmpty();
			case 4:
				return !getCombinationSource().isEmpty();
			case 5:
				return basicGetImageCombination() != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @user
	 */
	@Override
	protected void eSetDirectResource(Resource.Internal resource)
	{
		super.eSetDirectResource(resource);

		if (defaultsAnalyzer != null)
		{
			eAdapters.remove(defaultsAnalyzer);
		}
	}
	
} //SystemModelImpl
