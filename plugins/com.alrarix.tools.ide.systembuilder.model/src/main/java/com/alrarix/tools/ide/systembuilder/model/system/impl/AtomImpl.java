package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CompressionKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.CopyKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PermissionSpec;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesFactory;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Atom</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 *   <ul>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getSearch <em>Search</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#isOptional <em>Optional</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#isRaw <em>Raw</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getCode <em>Code</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getData <em>Data</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getPermissions <em>Permissions</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getUid <em>Uid</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getGid <em>Gid</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getDirPermissions <em>Dir Permissions</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#isFollowLink <em>Follow Link</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getFilter <em>Filter</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getCompression <em>Compression</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#isScript <em>Script</em>}</li>
 *     <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.AtomImpl#getExtraAttribute <em>Extra Attribute</em>}</li>
 *   </ul>
 * </p>
 *
 * @generated
 */
public abstract class AtomImpl extends ElementImpl implements Atom {
	/**
	 * The cached value of the '{@link #getSearch() <em>Search</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSearch()
	 * @ordered
	 */
	protected EList<Path> search;

	/**
	 * The default value of the '{@link #isOptional() <em>Optional</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isOptional()
	 * @ordered
	 */
	protected static final boolean OPTIONAL_EDEFAULT = true;

	/**
	 * The internal flag attribute for the '{@link #isOptional() <em>Optional</em>}' boolean.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isOptional()
	 * @ordered
	 */
	protected static final int OPTIONAL_EFLAG = 1 << 0;

	/**
	 * The ESet flag attribute for the '{@link #isOptional() <em>Optional</em>}' boolean flag.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isOptional()
	 * @ordered
	 */
	protected static final int OPTIONAL_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isRaw() <em>Raw</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRaw()
	 * @ordered
	 */
	protected static final boolean RAW_EDEFAULT = false;

	/**
	 * The internal flag attribute for the '{@link #isRaw() <em>Raw</em>}' boolean.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRaw()
	 * @ordered
	 */
	protected static final int RAW_EFLAG = 1 << 2;

	/**
	 * The ESet flag attribute for the '{@link #isRaw() <em>Raw</em>}' boolean flag.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRaw()
	 * @ordered
	 */
	protected static final int RAW_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getCode() <em>Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCode()
	 * @ordered
	 */
	protected static final CopyKind CODE_EDEFAULT = CopyKind.USE_IN_PLACE;

	/**
	 * The cached value of the '{@link #getCode() <em>Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCode()
	 * @ordered
	 */
	protected CopyKind code = CODE_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getCode() <em>Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCode()
	 * @ordered
	 */
	protected static final int CODE_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getData() <em>Data</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getData()
	 * @ordered
	 */
	protected static final CopyKind DATA_EDEFAULT = CopyKind.USE_IN_PLACE;

	/**
	 * The cached value of the '{@link #getData() <em>Data</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getData()
	 * @ordered
	 */
	protected CopyKind data = DATA_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getData() <em>Data</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getData()
	 * @ordered
	 */
	protected static final int DATA_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getPermissions() <em>Permissions</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPermissions()
	 * @ordered
	 */
	protected static final PermissionSpec PERMISSIONS_EDEFAULT = (PermissionSpec)SystemBuilderPrimitiveTypesFactory.eINSTANCE.createFromString(SystemBuilderPrimitiveTypesPackage.eINSTANCE.getPermissionSpec(), "*");

	/**
	 * The cached value of the '{@link #getPermissions() <em>Permissions</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPermissions()
	 * @ordered
	 */
	protected PermissionSpec permissions = PERMISSIONS_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getPermissions() <em>Permissions</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPermissions()
	 * @ordered
	 */
	protected static final int PERMISSIONS_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getUid() <em>Uid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUid()
	 * @ordered
	 */
	protected static final int UID_EDEFAULT = -1;

	/**
	 * The cached value of the '{@link #getUid() <em>Uid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUid()
	 * @ordered
	 */
	protected int uid = UID_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getUid() <em>Uid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUid()
	 * @ordered
	 */
	protected static final int UID_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getGid() <em>Gid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGid()
	 * @ordered
	 */
	protected static final int GID_EDEFAULT = -1;

	/**
	 * The cached value of the '{@link #getGid() <em>Gid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGid()
	 * @ordered
	 */
	protected int gid = GID_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getGid() <em>Gid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getGid()
	 * @ordered
	 */
	protected static final int GID_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getDirPermissions() <em>Dir Permissions</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDirPermissions()
	 * @ordered
	 */
	protected static final PermissionSpec DIR_PERMISSIONS_EDEFAULT = (PermissionSpec)SystemBuilderPrimitiveTypesFactory.eINSTANCE.createFromString(SystemBuilderPrimitiveTypesPackage.eINSTANCE.getPermissionSpec(), "*");

	/**
	 * The cached value of the '{@link #getDirPermissions() <em>Dir Permissions</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDirPermissions()
	 * @ordered
	 */
	protected PermissionSpec dirPermissions = DIR_PERMISSIONS_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getDirPermissions() <em>Dir Permissions</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDirPermissions()
	 * @ordered
	 */
	protected static final int DIR_PERMISSIONS_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #isFollowLink() <em>Follow Link</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isFollowLink()
	 * @ordered
	 */
	protected static final boolean FOLLOW_LINK_EDEFAULT = true;

	/**
	 * The internal flag attribute for the '{@link #isFollowLink() <em>Follow Link</em>}' boolean.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isFollowLink()
	 * @ordered
	 */
	protected static final int FOLLOW_LINK_EFLAG = 1 << 10;

	/**
	 * The ESet flag attribute for the '{@link #isFollowLink() <em>Follow Link</em>}' boolean flag.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isFollowLink()
	 * @ordered
	 */
	protected static final int FOLLOW_LINK_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getFilter() <em>Filter</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFilter()
	 * @ordered
	 */
	protected static final String FILTER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getFilter() <em>Filter</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFilter()
	 * @ordered
	 */
	protected String filter = FILTER_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getFilter() <em>Filter</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFilter()
	 * @ordered
	 */
	protected static final int FILTER_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getCompression() <em>Compression</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCompression()
	 * @ordered
	 */
	protected static final CompressionKind COMPRESSION_EDEFAULT = CompressionKind.NONE;

	/**
	 * The cached value of the '{@link #getCompression() <em>Compression</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCompression()
	 * @ordered
	 */
	protected CompressionKind compression = COMPRESSION_EDEFAULT;

	/**
	 * The ESet flag attribute for the '{@link #getCompression() <em>Compression</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCompression()
	 * @ordered
	 */
	protected static final int COMPRESSION_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #isScript() <em>Script</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isScript()
	 * @ordered
	 */
	protected static final boolean SCRIPT_EDEFAULT = false;

	/**
	 * The internal flag attribute for the '{@link #isScript() <em>Script</em>}' boolean.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isScript()
	 * @ordered
	 */
	protected static final int SCRIPT_EFLAG = 1 << 14;

	/**
	 * The ESet flag attribute for the '{@link #isScript() <em>Script</em>}' boolean flag.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isScript()
	 * @ordered
	 */
	protected static final int SCRIPT_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getExtraAttribute() <em>Extra Attribute</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getExtraAttribute()
	 * @ordered
	 */
	protected EList<NamedValue> extraAttribute;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected AtomImpl() {
		super();
		eFlags |= OPTIONAL_EFLAG;eFlags |= FOLLOW_LINK_EFLAG;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.ATOM;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Path> getSearch() {
		if (search == null) {
			search = new DefaultAttributeAnalyzer.DefaultingList<Path>(
					new EDataTypeUniqueEList.Unsettable<Path>(Path.class, this,
							2),
					new Supplier<DefaultAttributeAnalyzer>() {
						@Override
						public DefaultAttributeAnalyzer get() {
							return getDefaultsAnalyzer();
						}
					});
		}
		return search;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSearch() {
		if (search != null)
			((InternalEList.Unsettable<?>)search).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSearch() {
		return search != null && ((InternalEList.Unsettable<?>)search).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isOptional() {
		return isSetOptional() ? (eFlags & OPTIONAL_EFLAG) != 0 : getDefaultsAnalyzer().isOptional(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setOptional(boolean newOptional) {
		boolean oldOptional = (eFlags & OPTIONAL_EFLAG) != 0;
		if (newOptional) eFlags |= OPTIONAL_EFLAG; else eFlags &= ~OPTIONAL_EFLAG;
		boolean oldOptionalESet = (eFlags & OPTIONAL_ESETFLAG) != 0;
		eFlags |= OPTIONAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldOptional, newOptional, !oldOptionalESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetOptional() {
		boolean oldOptional = (eFlags & OPTIONAL_EFLAG) != 0;
		boolean oldOptionalESet = (eFlags & OPTIONAL_ESETFLAG) != 0;
		eFlags |= OPTIONAL_EFLAG;
		eFlags &= ~OPTIONAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldOptional, OPTIONAL_EDEFAULT, oldOptionalESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetOptional() {
		return (eFlags & OPTIONAL_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isRaw() {
		return isSetRaw() ? (eFlags & RAW_EFLAG) != 0 : getDefaultsAnalyzer().isRaw(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setRaw(boolean newRaw) {
		boolean oldRaw = (eFlags & RAW_EFLAG) != 0;
		if (newRaw) eFlags |= RAW_EFLAG; else eFlags &= ~RAW_EFLAG;
		boolean oldRawESet = (eFlags & RAW_ESETFLAG) != 0;
		eFlags |= RAW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRaw, newRaw, !oldRawESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRaw() {
		boolean oldRaw = (eFlags & RAW_EFLAG) != 0;
		boolean oldRawESet = (eFlags & RAW_ESETFLAG) != 0;
		eFlags &= ~RAW_EFLAG;
		eFlags &= ~RAW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldRaw, RAW_EDEFAULT, oldRawESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRaw() {
		return (eFlags & RAW_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CopyKind getCode() {
		return isSetCode() ? code : getDefaultsAnalyzer().getCode(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCode(CopyKind newCode) {
		CopyKind oldCode = code;
		code = newCode == null ? CODE_EDEFAULT : newCode;
		boolean oldCodeESet = (eFlags & CODE_ESETFLAG) != 0;
		eFlags |= CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldCode, code, !oldCodeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCode() {
		CopyKind oldCode = code;
		boolean oldCodeESet = (eFlags & CODE_ESETFLAG) != 0;
		code = CODE_EDEFAULT;
		eFlags &= ~CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldCode, CODE_EDEFAULT, oldCodeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCode() {
		return (eFlags & CODE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CopyKind getData() {
		return isSetData() ? data : getDefaultsAnalyzer().getData(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setData(CopyKind newData) {
		CopyKind oldData = data;
		data = newData == null ? DATA_EDEFAULT : newData;
		boolean oldDataESet = (eFlags & DATA_ESETFLAG) != 0;
		eFlags |= DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldData, data, !oldDataESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetData() {
		CopyKind oldData = data;
		boolean oldDataESet = (eFlags & DATA_ESETFLAG) != 0;
		data = DATA_EDEFAULT;
		eFlags &= ~DATA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldData, DATA_EDEFAULT, oldDataESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetData() {
		return (eFlags & DATA_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PermissionSpec getPermissions() {
		return isSetPermissions() ? permissions : getDefaultsAnalyzer().getPermissions(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPermissions(PermissionSpec newPermissions) {
		PermissionSpec oldPermissions = permissions;
		permissions = newPermissions;
		boolean oldPermissionsESet = (eFlags & PERMISSIONS_ESETFLAG) != 0;
		eFlags |= PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldPermissions, permissions, !oldPermissionsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPermissions() {
		PermissionSpec oldPermissions = permissions;
		boolean oldPermissionsESet = (eFlags & PERMISSIONS_ESETFLAG) != 0;
		permissions = PERMISSIONS_EDEFAULT;
		eFlags &= ~PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldPermissions, PERMISSIONS_EDEFAULT, oldPermissionsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPermissions() {
		return (eFlags & PERMISSIONS_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getUid() {
		return isSetUid() ? uid : getDefaultsAnalyzer().getUID(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setUid(int newUid) {
		int oldUid = uid;
		uid = newUid;
		boolean oldUidESet = (eFlags & UID_ESETFLAG) != 0;
		eFlags |= UID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldUid, uid, !oldUidESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetUid() {
		int oldUid = uid;
		boolean oldUidESet = (eFlags & UID_ESETFLAG) != 0;
		uid = UID_EDEFAULT;
		eFlags &= ~UID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldUid, UID_EDEFAULT, oldUidESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetUid() {
		return (eFlags & UID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int getGid() {
		return isSetGid() ? gid : getDefaultsAnalyzer().getGID(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setGid(int newGid) {
		int oldGid = gid;
		gid = newGid;
		boolean oldGidESet = (eFlags & GID_ESETFLAG) != 0;
		eFlags |= GID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldGid, gid, !oldGidESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetGid() {
		int oldGid = gid;
		boolean oldGidESet = (eFlags & GID_ESETFLAG) != 0;
		gid = GID_EDEFAULT;
		eFlags &= ~GID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldGid, GID_EDEFAULT, oldGidESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetGid() {
		return (eFlags & GID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PermissionSpec getDirPermissions() {
		return isSetDirPermissions() ? dirPermissions : getDefaultsAnalyzer().getDirPermissions(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDirPermissions(PermissionSpec newDirPermissions) {
		PermissionSpec oldDirPermissions = dirPermissions;
		dirPermissions = newDirPermissions;
		boolean oldDirPermissionsESet = (eFlags & DIR_PERMISSIONS_ESETFLAG) != 0;
		eFlags |= DIR_PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldDirPermissions, dirPermissions, !oldDirPermissionsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDirPermissions() {
		PermissionSpec oldDirPermissions = dirPermissions;
		boolean oldDirPermissionsESet = (eFlags & DIR_PERMISSIONS_ESETFLAG) != 0;
		dirPermissions = DIR_PERMISSIONS_EDEFAULT;
		eFlags &= ~DIR_PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldDirPermissions, DIR_PERMISSIONS_EDEFAULT, oldDirPermissionsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDirPermissions() {
		return (eFlags & DIR_PERMISSIONS_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isFollowLink() {
		return isSetFollowLink() ? (eFlags & FOLLOW_LINK_EFLAG) != 0 : getDefaultsAnalyzer().isFollowLink(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setFollowLink(boolean newFollowLink) {
		boolean oldFollowLink = (eFlags & FOLLOW_LINK_EFLAG) != 0;
		if (newFollowLink) eFlags |= FOLLOW_LINK_EFLAG; else eFlags &= ~FOLLOW_LINK_EFLAG;
		boolean oldFollowLinkESet = (eFlags & FOLLOW_LINK_ESETFLAG) != 0;
		eFlags |= FOLLOW_LINK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldFollowLink, newFollowLink, !oldFollowLinkESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetFollowLink() {
		boolean oldFollowLink = (eFlags & FOLLOW_LINK_EFLAG) != 0;
		boolean oldFollowLinkESet = (eFlags & FOLLOW_LINK_ESETFLAG) != 0;
		eFlags |= FOLLOW_LINK_EFLAG;
		eFlags &= ~FOLLOW_LINK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldFollowLink, FOLLOW_LINK_EDEFAULT, oldFollowLinkESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetFollowLink() {
		return (eFlags & FOLLOW_LINK_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getFilter() {
		return isSetFilter() ? filter : getDefaultsAnalyzer().getFilter(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setFilter(String newFilter) {
		String oldFilter = filter;
		filter = newFilter;
		boolean oldFilterESet = (eFlags & FILTER_ESETFLAG) != 0;
		eFlags |= FILTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldFilter, filter, !oldFilterESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetFilter() {
		String oldFilter = filter;
		boolean oldFilterESet = (eFlags & FILTER_ESETFLAG) != 0;
		filter = FILTER_EDEFAULT;
		eFlags &= ~FILTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldFilter, FILTER_EDEFAULT, oldFilterESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetFilter() {
		return (eFlags & FILTER_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CompressionKind getCompression() {
		return isSetCompression() ? compression : getDefaultsAnalyzer().getCompression(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCompression(CompressionKind newCompression) {
		CompressionKind oldCompression = compression;
		compression = newCompression == null ? COMPRESSION_EDEFAULT : newCompression;
		boolean oldCompressionESet = (eFlags & COMPRESSION_ESETFLAG) != 0;
		eFlags |= COMPRESSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldCompression, compression, !oldCompressionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCompression() {
		CompressionKind oldCompression = compression;
		boolean oldCompressionESet = (eFlags & COMPRESSION_ESETFLAG) != 0;
		compression = COMPRESSION_EDEFAULT;
		eFlags &= ~COMPRESSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldCompression, COMPRESSION_EDEFAULT, oldCompressionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCompression() {
		return (eFlags & COMPRESSION_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isScript() {
		return isSetScript() ? (eFlags & SCRIPT_EFLAG) != 0 : getDefaultsAnalyzer().isScript(this);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setScript(boolean newScript) {
		boolean oldScript = (eFlags & SCRIPT_EFLAG) != 0;
		if (newScript) eFlags |= SCRIPT_EFLAG; else eFlags &= ~SCRIPT_EFLAG;
		boolean oldScriptESet = (eFlags & SCRIPT_ESETFLAG) != 0;
		eFlags |= SCRIPT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14, oldScript, newScript, !oldScriptESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetScript() {
		boolean oldScript = (eFlags & SCRIPT_EFLAG) != 0;
		boolean oldScriptESet = (eFlags & SCRIPT_ESETFLAG) != 0;
		eFlags &= ~SCRIPT_EFLAG;
		eFlags &= ~SCRIPT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 14, oldScript, SCRIPT_EDEFAULT, oldScriptESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetScript() {
		return (eFlags & SCRIPT_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EList<NamedValue> getExtraAttribute() {
		if (extraAttribute == null) {
			extraAttribute = new EObjectContainmentEList<NamedValue>(NamedValue.class, this, 15);
		}
		return extraAttribute;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected DefaultAttributeAnalyzer getDefaultsAnalyzer() {
		return DefaultAttributeAnalyzer.getInstance(getModel());
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 15:
				return ((InternalEList<?>)getExtraAttribute()).basicRemove(otherEnd, msgs);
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
			case 2:
				return getSearch();
			case 3:
				return isOptional();
			case 4:
				return isRaw();
			case 5:
				return getCode();
			case 6:
				return getData();
			case 7:
				return getPermissions();
			case 8:
				return getUid();
			case 9:
				return getGid();
			case 10:
				return getDirPermissions();
			case 11:
				return isFollowLink();
			case 12:
				return getFilter();
			case 13:
				return getCompression();
			case 14:
				return isScript();
			case 15:
				return getExtraAttribute();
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
			case 2:
				getSearch().clear();
				getSearch().addAll((Collection<? extends Path>)newValue);
				return;
			case 3:
				setOptional((Boolean)newValue);
				return;
			case 4:
				setRaw((Boolean)newValue);
				return;
			case 5:
				setCode((CopyKind)newValue);
				return;
			case 6:
				setData((CopyKind)newValue);
				return;
			case 7:
				setPermissions((PermissionSpec)newValue);
				return;
			case 8:
				setUid((Integer)newValue);
				return;
			case 9:
				setGid((Integer)newValue);
				return;
			case 10:
				setDirPermissions((PermissionSpec)newValue);
				return;
			case 11:
				setFollowLink((Boolean)newValue);
				return;
			case 12:
				setFilter((String)newValue);
				return;
			case 13:
				setCompression((CompressionKind)newValue);
				return;
			case 14:
				setScript((Boolean)newValue);
				return;
			case 15:
				getExtraAttribute().clear();
				getExtraAttribute().addAll((Collection<? extends NamedValue>)newValue);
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
			case 2:
				unsetSearch();
				return;
			case 3:
				unsetOptional();
				return;
			case 4:
				unsetRaw();
				return;
			case 5:
				unsetCode();
				return;
			case 6:
				unsetData();
				return;
			case 7:
				unsetPermissions();
				return;
			case 8:
				unsetUid();
				return;
			case 9:
				unsetGid();
				return;
			case 10:
				unsetDirPermissions();
				return;
			case 11:
				unsetFollowLink();
				return;
			case 12:
				unsetFilter();
				return;
			case 13:
				unsetCompression();
				return;
			case 14:
				unsetScript();
				return;
			case 15:
				getExtraAttribute().clear();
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
			case 2:
				return isSetSearch();
			case 3:
				return isSetOptional();
			case 4:
				return isSetRaw();
			case 5:
				return isSetCode();
			case 6:
				return isSetData();
			case 7:
				return isSetPermissions();
			case 8:
				return isSetUid();
			case 9:
				return isSetGid();
			case 10:
				return isSetDirPermissions();
			case 11:
				return isSetFollowLink();
			case 12:
				return isSetFilter();
			case 13:
				return isSetCompression();
			case 14:
				return isSetScript();
			case 15:
				return extraAttribute != null && !extraAttribute.isEmpty();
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
		result.append(" (search: ");
		result.append(search);
		result.append(", optional: ");
		if ((eFlags & OPTIONAL_ESETFLAG) != 0) result.append((eFlags & OPTIONAL_EFLAG) != 0); else result.append("<unset>");
		result.append(", raw: ");
		if ((eFlags & RAW_ESETFLAG) != 0) result.append((eFlags & RAW_EFLAG) != 0); else result.append("<unset>");
		result.append(", code: ");
		if ((eFlags & CODE_ESETFLAG) != 0) result.append(code); else result.append("<unset>");
		result.append(", data: ");
		if ((eFlags & DATA_ESETFLAG) != 0) result.append(data); else result.append("<unset>");
		result.append(", permissions: ");
		if ((eFlags & PERMISSIONS_ESETFLAG) != 0) result.append(permissions); else result.append("<unset>");
		result.append(", uid: ");
		if ((eFlags & UID_ESETFLAG) != 0) result.append(uid); else result.append("<unset>");
		result.append(", gid: ");
		if ((eFlags & GID_ESETFLAG) != 0) result.append(gid); else result.append("<unset>");
		result.append(", dirPermissions: ");
		if ((eFlags & DIR_PERMISSIONS_ESETFLAG) != 0) result.append(dirPermissions); else result.append("<unset>");
		result.append(", followLink: ");
		if ((eFlags & FOLLOW_LINK_ESETFLAG) != 0) result.append((eFlags & FOLLOW_LINK_EFLAG) != 0); else result.append("<unset>");
		result.append(", filter: ");
		if ((eFlags & FILTER_ESETFLAG) != 0) result.append(filter); else result.append("<unset>");
		result.append(", compression: ");
		if ((eFlags & COMPRESSION_ESETFLAG) != 0) result.append(compression); else result.append("<unset>");
		result.append(", script: ");
		if ((eFlags & SCRIPT_ESETFLAG) != 0) result.append((eFlags & SCRIPT_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //AtomImpl
