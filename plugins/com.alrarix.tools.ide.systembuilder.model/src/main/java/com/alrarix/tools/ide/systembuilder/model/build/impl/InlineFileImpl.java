package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.util.ToStringVisitor;
import com.alrarix.tools.ide.systembuilder.model.util.StringUtil;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Inline File</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alrarix.tools.ide.systembuilder.model.build.impl.InlineFileImpl#getContents <em>Contents</em>}</li>
 * </ul>
 * </p>
 */
public class InlineFileImpl extends FileImpl implements InlineFile {
  /**
   * The default value of the '{@link #getContents() <em>Contents</em>}' attribute.
   * 
   * @see #getContents()
   */
  protected static final String CONTENTS_EDEFAULT = null;
  /**
   * The cached value of the '{@link #getContents() <em>Contents</em>}' attribute.
   * 
   * @see #getContents()
   */
  protected String contents = CONTENTS_EDEFAULT;

  /**
   * Feature 8 here is contents. HostFileImpl also uses 8, for sourcePath, which is fine because
   * neither class extends the other.
   */
  protected InlineFileImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return BuildPackage.Literals.INLINE_FILE;
  }

  /**
   * The string is always unbraced.
   * 
   * @see com.alrarix.tools.ide.systembuilder.model.util.StringUtil#unbrace(String)
   * 
   * @return the <i>unbraced</i> value of the '<em>Contents</em>' attribute
   */
  @Override
  public String getContents() {
    // The field keeps the braced form as given. Unbracing happens on every read, so eGet returns
    // the unbraced text.
    return StringUtil.unbrace(contents);
  }

  /**
   * the string should be in brace or "" format (it is not checked by this setter)
   * 
   * @param newContents
   *          the new value of the '<em>Contents</em>' attribute.
   */
  @Override
  public void setContents(String newContents) {
    String oldContents = contents;
    // Stored unchanged. The notification carries the raw old and new strings, not the unbraced
    // ones.
    contents = newContents;
    if(eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 8, oldContents, contents));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch(featureID) {
    case 8:
      return getContents();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void eSet(int featureID, Object newValue) {
    switch(featureID) {
    case 8:
      setContents((String)newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch(featureID) {
    case 8:
      setContents(CONTENTS_EDEFAULT);
      return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch(featureID) {
    case 8:
      // Tests the raw stored string, not the unbraced value returned by getContents().
      return CONTENTS_EDEFAULT == null ? contents != null : !CONTENTS_EDEFAULT.equals(contents);
    }
    return super.eIsSet(featureID);
  }

  @Override
  public String toString() {
    if(eIsProxy())
      return super.toString();

    return ToStringVisitor.toString(this);
  }

}
