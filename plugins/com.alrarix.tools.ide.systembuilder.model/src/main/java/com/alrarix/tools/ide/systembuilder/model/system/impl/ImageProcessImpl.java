package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Image Process</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageProcessImpl#isMountIFSes <em>Mount IF Ses</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.ImageProcessImpl#getPhase <em>Phase</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ImageProcessImpl extends ElementImpl implements ImageProcess {
	/**
	 * The default value of the '{@link #isMountIFSes() <em>Mount IF Ses</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isMountIFSes()
	 * @generated
	 * @ordered
	 */
	protected static final boolean MOUNT_IF_SES_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isMountIFSes() <em>Mount IF Ses</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isMountIFSes()
	 * @generated
	 * @ordered
	 */
	protected static final int MOUNT_IF_SES_EFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getPhase() <em>Phase</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhase()
	 * @generated
	 * @ordered
	 */
	protected EList<ProcessPhase> phase;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected ImageProcessImpl() {
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.IMAGE_PROCESS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isMountIFSes() {
		return (eFlags & MOUNT_IF_SES_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setMountIFSes(boolean newMountIFSes) {
		boolean oldMountIFSes = (eFlags & MOUNT_IF_SES_EFLAG) != 0;
		if (newMountIFSes) eFlags |= MOUNT_IF_SES_EFLAG; else eFlags &= ~MOUNT_IF_SES_EFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.IMAGE_PROCESS__MOUNT_IF_SES, oldMountIFSes, newMountIFSes));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<ProcessPhase> getPhase() {
		if (phase == null) {
			phase = new EObjectContainmentEList<ProcessPhase>(ProcessPhase.class, this, SystemPackage.IMAGE_PROCESS__PHASE);
		}
		return phase;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public ProcessPhase getPhase(String name)
	{
		ProcessPhase result = null;
		Iterator<ProcessPhase> it = this.getPhase().iterator();
		while (it.hasNext())
		{
			ProcessPhase next = it.next();
			if (name.equals(next.getName()))
			{
				result = next;
				break;
			}
		}
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public EList<Image> getCombinedImages() {
		Set<Image> result = new LinkedHashSet<Image>();
		for (ProcessPhase phase: getPhase()) {
			for (ProcessStep next: phase.getStep()) {
				if (next instanceof Mkxfs) {
					SourceBuildFile build = ((Mkxfs) next).getBuildFile();
					if (build != null) {
						Image image = build.getResolvedImage();
						if (image != null) {
							result.add(image);
						}
					}
				}
			}
		}
		return new BasicEList.UnmodifiableEList<Image>(result.size(), result.toArray());
	} 
	
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.IMAGE_PROCESS__PHASE:
				return ((InternalEList<?>)getPhase()).basicRemove(otherEnd, msgs);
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
			case SystemPackage.IMAGE_PROCESS__MOUNT_IF_SES:
				return isMountIFSes();
			case SystemPackage.IMAGE_PROCESS__PHASE:
				return getPhase();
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
			case SystemPackage.IMAGE_PROCESS__MOUNT_IF_SES:
				setMountIFSes((Boolean)newValue);
				return;
			case SystemPackage.IMAGE_PROCESS__PHASE:
				getPhase().clear();
				getPhase().addAll((Collection<? extends ProcessPhase>)newValue);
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
			case SystemPackage.IMAGE_PROCESS__MOUNT_IF_SES:
				setMountIFSes(MOUNT_IF_SES_EDEFAULT);
				return;
			case SystemPackage.IMAGE_PROCESS__PHASE:
				getPhase().clear();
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
			case SystemPackage.IMAGE_PROCESS__MOUNT_IF_SES:
				return ((eFlags & MOUNT_IF_SES_EFLAG) != 0) != MOUNT_IF_SES_EDEFAULT;
			case SystemPackage.IMAGE_PROCESS__PHASE:
				return phase != null && !phase.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mountIFSes: ");
		result.append((eFlags & MOUNT_IF_SES_EFLAG) != 0);
		result.append(')');
		return result.toString();
	}

} //ImageProcessImpl
