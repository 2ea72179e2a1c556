/*
 * Exposes a String observable derived from an observable toolchain: the sysroot of a GCC
 * toolchain, or null for other kinds or no toolchain. Setting the value writes the sysroot through
 * GCCCapabilities, so the current toolchain must then be a working copy. Events fire only when old
 * and new sysroots differ. A value-change listener turns toolchain switches into sysroot events,
 * and a dispose listener ties this object's lifetime to the toolchain observable; dispose removes
 * both.
 */
package com.alrarix.tools.ide.qde.ui.preferences;

import com.google.common.base.Objects;
import com.alrarix.tools.ide.qde.internal.core.toolchains.GCCCapabilities;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;

import org.eclipse.core.databinding.observable.IDisposeListener;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;

@SuppressWarnings("unchecked")
class SysrootObservableValue extends AbstractObservableValue {

  /**
   * Field initializers run after super() and before this body, so listener and dispose are already
   * non-null when registered.
   */
  SysrootObservableValue(ForeignToolchainsPreferencePage page, IObservableValue observableToolchain) {
    super();
    this.page = page;
    this.observableToolchain = observableToolchain;
    this.observableToolchain.addValueChangeListener(this.listener);
    this.observableToolchain.addDisposeListener(this.dispose);
  }

  @Override
  public Object getValueType() {
    return String.class;
  }

  @Override
  protected Object doGetValue() {
    return getSysroot((IForeignToolchain) this.observableToolchain.getValue());
  }

  @Override
  protected void doSetValue(Object value) {
    IForeignToolchainWorkingCopy toolchain = (IForeignToolchainWorkingCopy) this.observableToolchain.getValue();
    // For a null or non-GCC toolchain the set is ignored and no event fires.
    if (isGCC(toolchain)) {
      String oldValue = getSysroot(toolchain);
      String newValue = (String) value;
      if (!Objects.equal(oldValue, newValue)) {
        // The toolchain is updated before the event fires, so listeners that read the value see
        // the new sysroot.
        GCCCapabilities.setValue(toolchain, GCCCapabilities.GCCCapKind.SYSROOT, "sysroot", newValue);
        fireDiff(oldValue, newValue);
      }
    }
  }

  final String getSysroot(IForeignToolchain toolchain) {
    return isGCC(toolchain) ? GCCCapabilities.getInstance(toolchain).getSysroot() : null;
  }

  private boolean isGCC(IForeignToolchain toolchain) {
    if (toolchain != null && toolchain.getKind() == ToolchainKind.GCC) {
      return true;
    }
    return false;
  }

  /**
   * For example, a switch between two non-GCC toolchains gives null to null and fires nothing.
   */
  final void fireDiff(String oldSysroot, String newSysroot) {
    if (!Objects.equal(oldSysroot, newSysroot)) {
      fireValueChange(new SysrootValueDiff(this, oldSysroot, newSysroot));
    }
  }

  /**
   * The null checks make a second call skip the removals; the listener from the dispose event also
   * lands here.
   */
  @Override
  public synchronized void dispose() {
    if (this.listener != null) {
      this.observableToolchain.removeValueChangeListener(this.listener);
      this.listener = null;
    }
    if (this.dispose != null) {
      this.observableToolchain.removeDisposeListener(this.dispose);
      this.dispose = null;
    }
    super.dispose();
  }

  private IValueChangeListener listener = new SysrootValueChangeListener(this);

  private IDisposeListener dispose = new SysrootDisposeListener(this);

  final ForeignToolchainsPreferencePage page;

  private final IObservableValue observableToolchain;

}
