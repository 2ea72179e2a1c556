package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Defaults</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#isAutolink <em>Autolink</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#isBigendian <em>Bigendian</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#getCd <em>Cd</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#isKeepLinked <em>Keep Linked</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#getLinker <em>Linker</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#isPageAlign <em>Page Align</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.impl.DefaultsImpl#getPrefix <em>Prefix</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class DefaultsImpl extends AtomImpl implements Defaults 
{
	/**
	 * The default value of the '{@link #isAutolink() <em>Autolink</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isAutolink()
	 * @generated
	 * @ordered
	 */
	protected static final boolean AUTOLINK_EDEFAULT = true;

	/**
	 * The flag representing the value of the '{@link #isAutolink() <em>Autolink</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isAutolink()
	 * @generated
	 * @ordered
	 */
	protected static final int AUTOLINK_EFLAG = 1 << 16;

	/**
	 * The flag representing whether the Autolink attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int AUTOLINK_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #isBigendian() <em>Bigendian</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isBigendian()
	 * @generated
	 * @ordered
	 */
	protected static final boolean BIGENDIAN_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isBigendian() <em>Bigendian</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isBigendian()
	 * @generated
	 * @ordered
	 */
	protected static final int BIGENDIAN_EFLAG = 1 << 18;

	/**
	 * The flag representing whether the Bigendian attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BIGENDIAN_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #getCd() <em>Cd</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getCd()
	 * @generated
	 * @ordered
	 */
	protected static final Path CD_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCd() <em>Cd</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getCd()
	 * @generated
	 * @ordered
	 */
	protected Path cd = CD_EDEFAULT;

	/**
	 * The flag representing whether the Cd attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CD_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #isKeepLinked() <em>Keep Linked</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isKeepLinked()
	 * @generated NOT
	 * @ordered
	 */
	protected static final boolean KEEP_LINKED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isKeepLinked() <em>Keep Linked</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isKeepLinked()
	 * @generated
	 * @ordered
	 */
	protected static final int KEEP_LINKED_EFLAG = 1 << 21;

	/**
	 * The flag representing whether the Keep Linked attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int KEEP_LINKED_ESETFLAG = 1 << 22;

	/**
	 * The default value of the '{@link #getLinker() <em>Linker</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getLinker()
	 * @generated NOT
	 * @ordered
	 */
	protected static final String LINKER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLinker() <em>Linker</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getLinker()
	 * @generated
	 * @ordered
	 */
	protected String linker = LINKER_EDEFAULT;

	/**
	 * The flag representing whether the Linker attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int LINKER_ESETFLAG = 1 << 23;

	/**
	 * The default value of the '{@link #isPageAlign() <em>Page Align</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isPageAlign()
	 * @generated NOT
	 * @ordered
	 */
	protected static final boolean PAGE_ALIGN_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isPageAlign() <em>Page Align</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #isPageAlign()
	 * @generated
	 * @ordered
	 */
	protected static final int PAGE_ALIGN_EFLAG = 1 << 24;

	/**
	 * The flag representing whether the Page Align attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PAGE_ALIGN_ESETFLAG = 1 << 25;

	/**
	 * The default value of the '{@link #getPrefix() <em>Prefix</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getPrefix()
	 * @generated
	 * @ordered
	 */
	protected static final Path PREFIX_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPrefix() <em>Prefix</em>}' attribute.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @see #getPrefix()
	 * @generated
	 * @ordered
	 */
	protected Path prefix = PREFIX_EDEFAULT;

	/**
	 * The flag representing whether the Prefix attribute has been set.
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PREFIX_ESETFLAG = 1 << 26;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DefaultsImpl() 
	{
		super();
		eFlags |= AUTOLINK_EFLAG;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() 
	{
		return SystemPackage.Literals.DEFAULTS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isAutolink() 
	{
		return isSetAutolink() ? ( eFlags & AUTOLINK_EFLAG ) != 0 : getDefaultsAnalyzer().isAutolink( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setAutolink( boolean newAutolink ) 
	{
		boolean oldAutolink = ( eFlags & AUTOLINK_EFLAG ) != 0;
		if ( newAutolink ) 
		{
			eFlags |= AUTOLINK_EFLAG;
		} 
		else 
		{
			eFlags &= ~AUTOLINK_EFLAG;
		}
		boolean oldAutolinkESet = ( eFlags & AUTOLINK_ESETFLAG ) != 0;
		eFlags |= AUTOLINK_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 16, oldAutolink, newAutolink, !oldAutolinkESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAutolink() 
	{
		boolean oldAutolink = ( eFlags & AUTOLINK_EFLAG ) != 0;
		boolean oldAutolinkESet = ( eFlags & AUTOLINK_ESETFLAG ) != 0;
		eFlags |= AUTOLINK_EFLAG;
		eFlags &= ~AUTOLINK_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 16, oldAutolink, AUTOLINK_EDEFAULT, oldAutolinkESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAutolink() 
	{
		return ( eFlags & AUTOLINK_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isBigendian() 
	{
		return isSetBigendian() ? ( eFlags & BIGENDIAN_EFLAG ) != 0 : getDefaultsAnalyzer().isBigendian( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setBigendian( boolean newBigendian ) 
	{
		boolean oldBigendian = ( eFlags & BIGENDIAN_EFLAG ) != 0;
		if ( newBigendian ) 
		{
			eFlags |= BIGENDIAN_EFLAG;
		} 
		else 
		{
			eFlags &= ~BIGENDIAN_EFLAG;
		}
		boolean oldBigendianESet = ( eFlags & BIGENDIAN_ESETFLAG ) != 0;
		eFlags |= BIGENDIAN_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 17, oldBigendian, newBigendian, !oldBigendianESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetBigendian() 
	{
		boolean oldBigendian = ( eFlags & BIGENDIAN_EFLAG ) != 0;
		boolean oldBigendianESet = ( eFlags & BIGENDIAN_ESETFLAG ) != 0;
		eFlags &= ~BIGENDIAN_EFLAG;
		eFlags &= ~BIGENDIAN_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 17, oldBigendian, BIGENDIAN_EDEFAULT, oldBigendianESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetBigendian() 
	{
		return ( eFlags & BIGENDIAN_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Path getCd() 
	{
		return isSetCd() ? this.cd : getDefaultsAnalyzer().getCD( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCd( Path newCd ) 
	{
		Path oldCd = cd;
		cd = newCd;
		boolean oldCdESet = ( eFlags & CD_ESETFLAG ) != 0;
		eFlags |= CD_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 18, oldCd, cd, !oldCdESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCd() 
	{
		Path oldCd = cd;
		boolean oldCdESet = ( eFlags & CD_ESETFLAG ) != 0;
		cd = CD_EDEFAULT;
		eFlags &= ~CD_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 18, oldCd, CD_EDEFAULT, oldCdESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCd() 
	{
		return ( eFlags & CD_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isKeepLinked() 
	{
		return isSetKeepLinked() ? ( eFlags & KEEP_LINKED_EFLAG ) != 0 : getDefaultsAnalyzer().isKeepLinked( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setKeepLinked( boolean newKeepLinked ) 
	{
		boolean oldKeepLinked = ( eFlags & KEEP_LINKED_EFLAG ) != 0;
		if ( newKeepLinked ) 
		{
			eFlags |= KEEP_LINKED_EFLAG;
		} 
		else 
		{
			eFlags &= ~KEEP_LINKED_EFLAG;
		}
		boolean oldKeepLinkedESet = ( eFlags & KEEP_LINKED_ESETFLAG ) != 0;
		eFlags |= KEEP_LINKED_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 19, oldKeepLinked, newKeepLinked, !oldKeepLinkedESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetKeepLinked() 
	{
		boolean oldKeepLinked = ( eFlags & KEEP_LINKED_EFLAG ) != 0;
		boolean oldKeepLinkedESet = ( eFlags & KEEP_LINKED_ESETFLAG ) != 0;
		eFlags &= ~KEEP_LINKED_EFLAG;
		eFlags &= ~KEEP_LINKED_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 19, oldKeepLinked, KEEP_LINKED_EDEFAULT, oldKeepLinkedESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetKeepLinked() 
	{
		return ( eFlags & KEEP_LINKED_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getLinker() 
	{
		return isSetLinker() ? this.linker : getDefaultsAnalyzer().getLinker( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setLinker( String newLinker ) 
	{
		String oldLinker = linker;
		linker = newLinker;
		boolean oldLinkerESet = ( eFlags & LINKER_ESETFLAG ) != 0;
		eFlags |= LINKER_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 20, oldLinker, linker, !oldLinkerESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetLinker() 
	{
		String oldLinker = linker;
		boolean oldLinkerESet = ( eFlags & LINKER_ESETFLAG ) != 0;
		linker = LINKER_EDEFAULT;
		eFlags &= ~LINKER_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 20, oldLinker, LINKER_EDEFAULT, oldLinkerESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetLinker() 
	{
		return ( eFlags & LINKER_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isPageAlign() 
	{
		return isSetPageAlign() ? ( eFlags & PAGE_ALIGN_EFLAG ) != 0 : getDefaultsAnalyzer().isPageAlign( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPageAlign( boolean newPageAlign ) 
	{
		boolean oldPageAlign = ( eFlags & PAGE_ALIGN_EFLAG ) != 0;
		if ( newPageAlign ) 
		{
			eFlags |= PAGE_ALIGN_EFLAG;
		} 
		else 
		{
			eFlags &= ~PAGE_ALIGN_EFLAG;
		}
		boolean oldPageAlignESet = ( eFlags & PAGE_ALIGN_ESETFLAG ) != 0;
		eFlags |= PAGE_ALIGN_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 21, oldPageAlign, newPageAlign, !oldPageAlignESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPageAlign() 
	{
		boolean oldPageAlign = ( eFlags & PAGE_ALIGN_EFLAG ) != 0;
		boolean oldPageAlignESet = ( eFlags & PAGE_ALIGN_ESETFLAG ) != 0;
		eFlags &= ~PAGE_ALIGN_EFLAG;
		eFlags &= ~PAGE_ALIGN_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 21, oldPageAlign, PAGE_ALIGN_EDEFAULT, oldPageAlignESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPageAlign() 
	{
		return ( eFlags & PAGE_ALIGN_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Path getPrefix() 
	{
		return isSetPrefix() ? this.prefix : getDefaultsAnalyzer().getPrefix( this );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPrefix( Path newPrefix ) 
	{
		Path oldPrefix = prefix;
		prefix = newPrefix;
		boolean oldPrefixESet = ( eFlags & PREFIX_ESETFLAG ) != 0;
		eFlags |= PREFIX_ESETFLAG;
		if ( eNotificationRequired() )
		{
			eNotify( new ENotificationImpl( this, Notification.SET, 22, oldPrefix, prefix, !oldPrefixESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPrefix() 
	{
		Path oldPrefix = prefix;
		boolean oldPrefixESet = ( eFlags & PREFIX_ESETFLAG ) != 0;
		prefix = PREFIX_EDEFAULT;
		eFlags &= ~PREFIX_ESETFLAG;
		if ( eNotificationRequired() ) 
		{
			eNotify( new ENotificationImpl( this, Notification.UNSET, 22, oldPrefix, PREFIX_EDEFAULT, oldPrefixESet ) );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPrefix() 
	{
		return ( eFlags & PREFIX_ESETFLAG ) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet( int featureID, boolean resolve, boolean coreType ) 
	{
		switch ( featureID) 
		{
			case 16:
				return isAutolink();
			case 17:
				return isBigendian();
			case 18:
				return getCd();
			case 19:
				return isKeepLinked();
			case 20:
				return getLinker();
			case 21:
				return isPageAlign();
			case 22:
				return getPrefix();
		}
		return super.eGet( featureID, resolve, coreType );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet( int featureID, Object newValue ) 
	{
		switch ( featureID ) 
		{
			case 16:
				setAutolink((Boolean)newValue);
				return;
			case 17:
				setBigendian((Boolean)newValue);
				return;
			case 18:
				setCd((Path)newValue);
				return;
			case 19:
				setKeepLinked((Boolean)newValue);
				return;
			case 20:
				setLinker((String)newValue);
				return;
			case 21:
				setPageAlign((Boolean)newValue);
				return;
			case 22:
				setPrefix((Path)newValue);
				return;
		}
		super.eSet( featureID, newValue );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset( int featureID ) 
	{
		switch ( featureID ) {
			case 16:
				unsetAutolink();
				return;
			case 17:
				unsetBigendian();
				return;
			case 18:
				unsetCd();
				return;
			case 19:
				unsetKeepLinked();
				return;
			case 20:
				unsetLinker();
				return;
			case 21:
				unsetPageAlign();
				return;
			case 22:
				unsetPrefix();
				return;
		}
		super.eUnset( featureID );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet( int featureID ) 
	{
		switch ( featureID ) 
		{
			case 16:
				return isSetAutolink();
			case 17:
				return isSetBigendian();
			case 18:
				return isSetCd();
			case 19:
				return isSetKeepLinked();
			case 20:
				return isSetLinker();
			case 21:
				return isSetPageAlign();
			case 22:
				return isSetPrefix();
		}
		return super.eIsSet( featureID );
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void eNotify( Notification msg ) 
	{
		super.eNotify( msg );
		if ( getModel() != null )
		{
			DefaultAttributeAnalyzer.getInstance( getModel() ).notifyChange( this, (EStructuralFeature)msg.getFeature(), msg.getOldValue(), msg.getNewValue() );
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() 
	{
		if ( eIsProxy() )
		{
			return super.toString();
		}
		StringBuffer result = new StringBuffer( super.toString() );
		result.append( " (autolink: " );
		if ( ( eFlags & AUTOLINK_ESETFLAG ) != 0 )
		{
			result.append( ( eFlags & AUTOLINK_EFLAG ) != 0 );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ", bigendian: " );
		if ( ( eFlags & BIGENDIAN_ESETFLAG ) != 0 )
		{
			result.append( ( eFlags & BIGENDIAN_EFLAG ) != 0 );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ", cd: " );
		if ( ( eFlags & CD_ESETFLAG ) != 0 )
		{
			result.append( cd );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ", keepLinked: " );
		if ( ( eFlags & KEEP_LINKED_ESETFLAG ) != 0 )
		{
			result.append( ( eFlags & KEEP_LINKED_EFLAG ) != 0 );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ", linker: " );
		if ( ( eFlags & LINKER_ESETFLAG ) != 0 )
		{
			result.append( linker );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ", pageAlign: " );
		if ( ( eFlags & PAGE_ALIGN_ESETFLAG ) != 0 )
		{
			result.append( ( eFlags & PAGE_ALIGN_EFLAG ) != 0 );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ", prefix: " );
		if ( ( eFlags & PREFIX_ESETFLAG ) != 0 )
		{
			result.append( prefix );
		}
		else
		{
			result.append( "<unset>" );
		}
		result.append( ')' );
		return result.toString();
	}

} // DefaultsImpl
