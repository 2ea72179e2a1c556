package com.alrarix.tools.ide.builder.core;

import org.w3c.dom.Node;

/**
 * IBuilderItem presents the API to manipulate a QNX Neutrino
 * Build Item.  Build Items represent elements of the built
 * image.  Instances of IBuilderItem can be incorporated into
 * an image or added to inclusion/exclusion lists for an image.
 */

public interface IBuilderItem {

    //events
    void addListener(IBuilderModelEventListener listener);

    /**
     * Removes listeners from the list of event listeners for this model.
     *
     * @param listener The listener to remove from the list of listeners
     */

    boolean removeListener(IBuilderModelEventListener listener);

    /**
     * Gets the model associated with this item.
     * 
     * @return IBuilderModel the model that contains this item, or
     *         null if not part of model.
     */
    IBuilderModel getModel();
    
    /**
     * Sets the model associated with this item.
     * 
     * @param model IBuilderModel the model that contains this item, or
     *         null if not part of model.
     */
    void setModel(IBuilderModel model);

    /**
     * Gets the UID associated with the build item.
     * @return UID associated with the build item.
     */
    public int getUID();

    /**
     * Sets the UID associated with the build item
     * @param uid UID associated with the build item.
     */
    public void setUID(int uid);

    /**
     * Clone the build item.
     * @return Copy of the build item.
     */
    public Object clone();

    /**
     * Gets the GID associated with the build item.
     * @return GID associated with the build item.
     */
    public int getGID();

    /**
     * Sets the GID associated with the build item.
     * @param gid GID associated with the build item.
     */
    public void setGID(int gid);

    /**
     * Gets the file permissions associated with the build item.
     * @return File permissions associated with the build item.
     */
    public int getFilePerms();

    /**
     * Sets the file permissions associated with the build item.
     * @param filePerms File permissions associated with the build item.
     */
    public void setFilePerms(int filePerms);

    /**
     * Gets the location on the target associated with the build item.
     * @return Location on the target.
     */
    public String getTargetLocation();

    /**
     * Sets the location on the target associated with the build item.
     * @param targetLocation Location on the target.
     */
    public void setTargetLocation(String targetLocation);

    /**
     * Gets a string representing the build item.
     * @return A string representing the build item.
     */
    public String toString();

    /**
     * Gets the name of the build item.
     * @return Name of the build item.
     */
    String getName();

    /**
     * Sets the name of the build item.
     * @param name Name of the build item.
     */
    void setName(String name);

    /**
     * Gets the full path of the build item.
     * @return Full path of the build item.
     */
    String getFullPath();

    /**
     * Gets the absolute path of the build item.
     * @return Absolute path of the build item.
     */
    String getAbsolutePath();

    /**
     * Gets the build path of the build item.
     * @return Build path of the build item.
     */
    String getBuildPath();

    /**
     * Sets the build path of the build item.
     * @param buildPath Build path of the build item.
     */
    void setBuildPath(String buildPath);

    /**
     * Get the type of the build item.
     * @return The type of the build item.
     */
    String getType();

    /* Return the name of the image containing the build item. */
    String getImage();

    /* Set the image containing the build item by name. */
    void setImage(String imageName);

    /* Set the image containing the build item by image. */
    void setImage(IBuilderImage imageName);

    /**
     * Gets if the build item is raw.  
     * @return true if build item raw, else false.
     */
    boolean isRaw();

    /**
     * Sets the build item as raw.
     * @param raw true to set build item as raw.
     */
    void setRaw(boolean raw);

    /**
     * Gets if the build item can be pre-initialized.
     * @return true if build item can be pre-initialized,
     *         else false.
     */
    boolean isDataUIP();

    /**
     * Sets if the build item can be preinitialized.
     * @param dataUIP true if build item can be pre-initialized,
     *                else false.
     */
    void setDataUIP(boolean dataUIP);

    /**
     * Gets if the build item can be executed in place (XIP).
     * @return true if build item can be executed in place, else false.
     */
    boolean isCodeUIP();

    /**
     * Sets is the build item can be executed in place (XIP).
     * @param codeUIP true if build item can be executed in place, else false.
     */
    void setCodeUIP(boolean codeUIP);

    /**
     * Gets if the build item is to be included in the
     * build.
     * @return true if build item is to be included in the
     *         build, else false.
     */
    boolean isEnabled();

    /**
     * Sets wheter the build item is to be included in the
     * build.
     * @param enabled True if build item is to be included in
     *        the build, else false.
     */
    void setEnabled(boolean enabled);

    /**
     * Gets the list of items provided by the build item.
     * @return List of items provided by the build item.
     */
    String[] getProvides();

    /**
     * Sets the item provided by the build item.
     * @param provides Item provided by the build item.
     */
    void setProvides(String provides);

    /**
     * Sets the list of items provided by the build item.
     * @param provides List of items provided by the build item.
     */
    void setProvides(String[] provides);

    /**
     * Gets the list of items required by the build item.
     * @return List of items required by the build item.
     */
    String[] getNeeds();

    /**
     * Sets the item required by the build item.
     */
    void setNeeds(String needs);

    /**
     * Sets the list of items required by the build item.
     */
    void setNeeds(String[] needs);

    /**
     * Gets the list of items desired by the build item.
     * @return List of items desired by the build item.
     */
    String[] getWants();

    /**
     * Sets the item desired by the build item.
     */
    void setWants(String wants);

    /**
     * Sets the list of items desired by the build item.
     */
    void setWants(String[] wants);

    /**
     * Gets a string representing the build item in XML
     * format.
     * @param indent The indent level.
     * @param imageName The image name.
     * @return String representing the build item in XML format.
     */
    String toXML(String indent, String imageName);

    /**
     * Parses a node and sets the parameters of the build item
     * to it.
     */
    void parseXML(Node xml);

    /**
     * Gets whether the item is optional.
     * @return true if the item is optional, else false.
     */
    public boolean isOptional();

    /**
     * Sets whether the item is optional.
     */
    public void setOptional(boolean optional);

    /**
     * Gets list of "?" options
     * @return List of "?" options
     */
    public String[] getSubOptions();
}
