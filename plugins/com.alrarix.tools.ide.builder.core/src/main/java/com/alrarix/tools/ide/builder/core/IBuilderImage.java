package com.alrarix.tools.ide.builder.core;

import org.w3c.dom.Node;

/**
 * IBuilderImage presents the API to manipulate a QNX Neutrino
 * system image. 
 */

public interface IBuilderImage {

    /**
     * Codes for getCompressionType and setCompressionType. Interface fields are implicitly static
     * and final, so these are compile-time constants copied into callers; renumbering them leaves
     * already compiled callers with the old values.
     */
    public final int compressionTypeNo = 0;
    public final int compressionTypeZlib = 1;
    public final int compressionTypeLZO = 2;
    public final int compressionTypeUCL = 3;
    /**
     * An alias for compressionTypeUCL, so the default is the value 3 rather than a separate code.
     */
    public final int compressionTypeDefault = compressionTypeUCL;

    //events

    void addListener(IBuilderModelEventListener listener);

    /**
     * Removes listeners from the list of event listeners for this model.
     *
     * @param listener The listener to remove from the list of listeners
     */

    boolean removeListener(IBuilderModelEventListener listener);

    /**
     * Gets the model associated with this image.
     * 
     * @return IBuilderModel the model that contains this image,
     * or null if not part of model,
     */
    IBuilderModel getModel();

    /**
     * Allows for the parentage of this object to be moved if so desired.
     * 
     * @param model The model that is the new parent of this object.
     */
    void setModel(IBuilderModel model);


    /**
     * Gets the CPU architecture of the image.
     * @return One of the CPUARCH_ constants.
     */
    String getCpuArch();

    /**
     * Sets the CPU architecture of the image.
     * 
     * @param cpuArch One of the CPUARCH_ constants.
     */
    void setCpuArch(String cpuArch);

    /**
     * Gets the name of the image.
     * 
     * @return the name of the image.
     */
    String getName();

    /**
     * Sets the name of the image.
     * 
     * @param name New name of the image.
     */
    void setName(String name);

    /**
     * Checks if image should be included when it is built.
     * 
     * @return true if the image should be included when it is built,
     *         else false.
     */
    boolean isEnabled();

    /**
     * Sets the image be included when it is built.
     * 
     * @param enabled true to have the image included when
     *                     built, else false.
     */
    void setEnabled(boolean enabled);

    /**
     * Gets the mount point of the image.
     * 
     * @return The mount point of the image.
     */
    String getMountPoint();

    /**
     * Sets the mount point of the image.
     * 
     * @param mountPoint The new mount point of the image.
     */
    void setMountPoint(String mountPoint);

    /**
     * Checks the type of the image
     * 
     * @return The type of the image
     */
    String getType();

    /**
     * Checks the sub-type of the image.
     * 
     * @return The subtype of the image.
     */
    String getSubtype();

    /**
     * Gets the UID of the root directory of the image.
     * 
     * @ return The UID of the root directory of the image.
     */
    int getDirUID();

    /**
     * Sets the UID of the root directory of the image.
     * 
     * @ param uid The UID of the root directory of the image.
     */
    void setDirUID(int uid);

    /**
     * Gets the GID of the root directory of the image.
     * 
     * @ return The GID of the root directory of the image.
     */
    int getDirGID();

    /**
     * Sets the GID of the root directory of the image.
     * 
     * @ param gid The GID of the root directory of the image.
     */
    void setDirGID(int gid);

    /**
     * Gets the file permissions of the root directory of the image.
     * 
     * @ return The file permissions of the root directory of the image.
     */
    int getDirPerms();

    /**
     * Sets the file permissions of the root directory of the image.
     * 
     * @ param perms The file permissions of the root directory of the image.
     */
    void setDirPerms(int perms);

    /**
     * Returns the compression type of the image.
     * @return A compressionType value of compressionTypeNo,
     *         compressionTypeZlib, compressionTypeLZO or compressionTypeUCL.
     */
    int getCompressionType();

    /**
     * Sets the compression type of the image.
     * @param compressionType A compressionType value of
     *        compressionTypeNo, compressionTypeZlib,
     *        compressionTypeLZO or compressionTypeUCL.
     */
    void setCompressionType(int compressionType);

    /**
     * Create a String representing this object in XML format.
     * 
     * @return  A String representing this object in XML format. 
     */
    String toXML(String indent);

    /**
     * Update this object from the specified XML.
     * 
     * @param xml  XML used to set the value of this object.
     */
    void parseXML(Node xml);

    /**
     * Return an IBuilderImage object that has the same information as this one.
     * 
     * @return An IBuilderImage object that has the same information as this one. 
     */
    IBuilderImage duplicate();

    /**
     * Gets the default location of the image.
     *
     * @return The default location of the image.
     */
    String getDefaultFileLocation();

    /**
     * Checks if time stamps on files are being stripped on this build.
     * 
     * @return True if timestamps being stripped, else false.
     */
    boolean getStripTimeStamps();

    /**
     * Enables (or disables) removal of time stamps on files.
     * 
     * @param enable True if timestamps will be stripped, else false.
     */
    void setStripTimeStamps(boolean enable);

    /**
     * Indicates whether the image must be page aligned or not.
     * 
     * @return true if images are to be page aligned.
     */
    boolean isPageAligned();

    /**
     * Sets if the image must be page aligned or not.
     * When page aligned the image will have extra bytes at the end of it
     * so that it occupies a full number of pages.
     * 
     * @param pageAligned true if images are to be page aligned.
     */
    void setPageAligned(boolean pageAligned);

    /**
     * Gets the exclusion list for a particular type of build item
     * contained in the image.
     * 
     * @param type The type of build item contained in the image that we want the
     *             exclusion list for.
     * @return Array of build items contained in the exclusion list for build items
     *         of type "type".
     */
     IBuilderItem[] getExclusive(String type);


    /**
     * Gets the inclusion list for a particular type of build item
     * contained in the image.
     * 
     * @param type The type of build item contained in the image that we want the
     *             inclusion list for.
     * @return Array of build items contained in the inclusion list for build items
     *         of type "type".
     */
     IBuilderItem[] getInclusive(String type);
}
