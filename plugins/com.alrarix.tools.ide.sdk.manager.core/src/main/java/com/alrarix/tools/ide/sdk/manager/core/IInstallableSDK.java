package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.utils.ExtendedVersion;

import java.util.List;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;

/** This is an interface describing the installation of an SDK.
 *
*/
public interface IInstallableSDK
{
    /**
     * SDK kinds. Each value is keyed by the group property string that fromSDKGroupUIProperty
     * matches.
     */
    public static enum Type {
    	// @formatter:off
        NDK,
        EXTERNAL_NDK,
        CASCADES_PREVIEW,
        SYMBOLS;
        
    	// @formatter:on

        public static Type fromSDKGroupUIProperty(String value) {
            // These literals must stay equal to the *GROUPIUPROPERTY values in
            // SdkManagerConstants. Matching is exact and case-sensitive, so "BBNDK" is not
            // recognised.
            if ("bbndk".equals(value)) { //$NON-NLS-1$
                return NDK;
            }
            if ("bbndkext".equals(value)) { //$NON-NLS-1$
                return EXTERNAL_NDK;
            }
            if ("cascades".equals(value)) { //$NON-NLS-1$
                return CASCADES_PREVIEW;
            }
            if ("symbols".equals(value)) { //$NON-NLS-1$
                return SYMBOLS;
            }
            // Any other value, including null and the "simulator" group property, yields null, so
            // callers must handle a missing type.
            return null;
        }

    }

    /** Returns the product's name.
     *
     * @return Product name or null if not yet installed.
     */
    String getName();

    /** Returns the product's version.
     *
     * @return Product version or the default value if not installed.
     */
    ExtendedVersion getVersion();

    /** Returns the product's release version.
     *
     * @return Product release version or the default value if not installed.
     */
    Version getReleaseVersion();

    /** Returns the product's release milestone SpM (Sprint + Milestone).
     *
     * @return textual string of string
     */
    String getRelease();

    /** Returns the installable Units comprising the group root
     *
     * @return the list of IUs from the update site that declare this SDK.
     */
    List<IInstallableUnit> getGroupIUs();

    /** Returns all the installable units for this SDK
     *
     * @return the list of IUs that are part of this SDK.
     */
    List<IInstallableUnit> getAllIUs();

    /** Returns the type of product.
     *
     * @return Product type.
     */
    Type getType();

    /** Returns true if the product is installed, false otherwise.
     *
     * @return True if installed, false otherwise
     */
    boolean isInstalled();

    /** Set whether the product is install
     *
     * @param installed status of the installed flag
     */
    void setInstalled(boolean installed);

    /** Check if the product is recommended for use with the currently installed IDE
     *
     * @return true if the IDE can use the software.
     */
    boolean isRecommended();

    /** Returns true if the SDK is currently used by at least one project.
     *
     * @return Product usage status.
     */
    boolean isUsed();

    /** Returns true if the product reference only the latest sprint
     *
     * @return True if updated, false otherwise (it can't be updated)
     */
    boolean isUpdated();

    /** Set whether the product only references the latest sprint
     *
     * @param updated Status of the updated flag
     */
    void setUpdated(boolean updated);

    /** Returns true if the SDK is currently being updated.
     *
     * @return True if updating, false otherwise.
     */
    boolean isUpdating();

    /** Stores the current updating state of the SDK.
     *
     * @param updating The SDK's updating state.
     */
    void setUpdating(boolean updating);
}
