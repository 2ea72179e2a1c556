package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.util.ToStringVisitor;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Adds sourcePath as feature 8. Features 9 to 12 are derived from the "type" attribute and cannot
 * be set.
 */
public class HostFileImpl extends FileImpl implements HostFile {
  protected static final Path SOURCE_PATH_EDEFAULT = null;
  protected Path sourcePath = SOURCE_PATH_EDEFAULT;
  protected static final boolean LINK_EDEFAULT = false;
  protected static final boolean FIFO_EDEFAULT = false;
  protected static final boolean DIRECTORY_EDEFAULT = false;
  protected static final boolean REGULAR_FILE_EDEFAULT = false;

  protected HostFileImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return BuildPackage.Literals.HOST_FILE;
  }

  @Override
  public Path getSourcePath() {
    return sourcePath;
  }

  @Override
  public void setSourcePath(Path newSourcePath) {
    Path oldSourcePath = sourcePath;
    sourcePath = newSourcePath;
    if(eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 8, oldSourcePath, sourcePath));
  }


  /**
   * @return The explicit target path, or if that is null a target path
   *         derived from the source path, if the source path is set
   */
  @Override
  public Path getImplicitTargetPath() {
    Path result = getTargetPath();
    // An explicit target path always wins over the source path. With neither path set, the result
    // is null.
    if(result == null) {
      Path source = getSourcePath();
      if (source != null){
        result = Path.newTargetPath(source.toString());
      }
    }
    return result;
  }

  /**
   * Does the HostFile's type attribute have the value of "link"?
   *
   * @return true if the HostFile is a link
   */
  @Override
  public boolean isLink() {
    return isType("link");
  }

  private boolean isType(String type) {
    final Attribute attr = getAttribute("type");
    // Comparing from the literal side means an attribute whose string value is null simply does
    // not match.
    if(attr != null && type.equals(attr.stringValue())) {
      return true;
    }
    return false;
  }

  /**
   * Does the HostFile's type attribute have the value of "fifo"?
   *
   * @return true if the HostFile is a FIFO
   */
  @Override
  public boolean isFifo() {
    return isType("fifo");
  }

  /**
   * Does the HostFile have its type attribute set to "dir"?
   *
   * @return true if the HostFile is a first class directory
   */
  @Override
  public boolean isDirectory() {
    return isType("dir");
  }

  /**
   * A HostFile without a type attribute counts as a regular file.
   *
   * @return true if there is no type attribute or its value is "file"
   */
  @Override
  public boolean isRegularFile() {
    final Attribute attr = getAttribute("type");
    // No "type" attribute, or the value "file", gives true. Any other value, including a null
    // string value, gives false. For example, type "dir" gives false.
    if(attr != null && !"file".equals(attr.stringValue())) {
      return false;
    }
    return true;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch(featureID) {
    case 8:
      return getSourcePath();
    case 9:
      return isLink();
    case 10:
      return isFifo();
    case 11:
      return isDirectory();
    case 12:
      return isRegularFile();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void eSet(int featureID, Object newValue) {
    // Only sourcePath is stored. Features 9 to 12 fall through to super.
    switch(featureID) {
    case 8:
      setSourcePath((Path)newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch(featureID) {
    case 8:
      setSourcePath(SOURCE_PATH_EDEFAULT);
      return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch(featureID) {
    case 8:
      return SOURCE_PATH_EDEFAULT == null ? sourcePath != null : !SOURCE_PATH_EDEFAULT.equals(sourcePath);
    case 9:
      return isLink() != LINK_EDEFAULT;
    case 10:
      return isFifo() != FIFO_EDEFAULT;
    case 11:
      return isDirectory() != DIRECTORY_EDEFAULT;
    case 12:
      // The default is false, so a file with no "type" attribute reports feature 12 as set.
      return isRegularFile() != REGULAR_FILE_EDEFAULT;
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
