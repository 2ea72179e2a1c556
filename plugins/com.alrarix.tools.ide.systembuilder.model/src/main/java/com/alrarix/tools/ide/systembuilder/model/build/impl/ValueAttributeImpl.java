/*
 * Attribute whose value is a contained ValueSpecification, stored as feature 2 with EMF
 * notifications. setValue detaches the old value, attaches the new one as its container and
 * dispatches one notification chain. stringValue, integerValue, longValue and isWildcard delegate
 * to ValueAttributeOperations, which reads the contained value when present and otherwise falls
 * back to the plain attribute behaviour.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.util.ToStringVisitor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ValueAttributeImpl extends AttributeImpl implements ValueAttribute {

  /**
   * The cached value of the '{@link #getValue() <em>Value</em>}' containment reference.
   * 
   * @see #getValue()
   */
  protected ValueSpecification value;

  protected ValueAttributeImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return BuildPackage.Literals.VALUE_ATTRIBUTE;
  }

  @Override
  public ValueSpecification getValue() {
    return value;
  }

  /**
   * Swaps the field and queues a SET notification on feature 2 without dispatching; the caller
   * dispatches the returned chain.
   */
  public NotificationChain basicSetValue(ValueSpecification newValue, NotificationChain msgs) {
    ValueSpecification oldValue = value;
    value = newValue;
    if(eNotificationRequired()) {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldValue, newValue);
      if(msgs == null)
        msgs = notification;
      else
        msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setValue(ValueSpecification newValue) {
    if(newValue != value) {
      NotificationChain msgs =null;
      // The value has no opposite end, so EOPPOSITE_FEATURE_BASE - 2 records this attribute as its
      // container through feature 2.
      if(value != null)
        msgs =((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if(newValue != null)
        msgs =((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetValue(newValue, msgs);
      if(msgs != null)
        msgs.dispatch();
    } else if(eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newValue, newValue));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
    switch(featureID) {
    // Reached when the value is moved to another container; only the local pointer is cleared.
    case 2:
      return basicSetValue(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch(featureID) {
    case 2:
      return getValue();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void eSet(int featureID, Object newValue) {
    switch(featureID) {
    case 2:
      setValue((ValueSpecification)newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch(featureID) {
    case 2:
      setValue((ValueSpecification)null);
      return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch(featureID) {
    case 2:
      // With no contained value this feature is unset, and the value methods use the attribute
      // fallback.
      return value != null;
    }
    return super.eIsSet(featureID);
  }

  @Override
  public String stringValue() {
    // With a WildcardValue contained this gives "*"; with no value it uses the attribute's own
    // string value.
    return ValueAttributeOperations.stringValue(this);
  }

  @Override
  public int integerValue() {
    return ValueAttributeOperations.integerValue(this);
  }

  @Override
  public long longValue() {
    return ValueAttributeOperations.longValue(this);
  }

  @Override
  public boolean isWildcard() {
    return ValueAttributeOperations.isWildcard(this);
  }

  @Override
  public String toString() {
    if(eIsProxy())
      return super.toString();

    return ToStringVisitor.toString(this);
  }

} // ValueAttributeImpl
