package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.core.events.BuilderModelEvent;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Defines an interface to a Builder Model.  This model represents
 * the configuration of a QNX Neutrino system image.  There is a
 * one to one corrspondence between an Eclipse Project and a Builder
 * Model.
 */

public interface IBuilderModel {

    /**
     * The model sets the data with this tag to be the 
     * instance of the project that contains this model.
     */

    public final static String DATA_IPROJECT="project";

    /**
     * Format version 1.0.0. Being interface constants, these values are compiled into callers and
     * change for them only when they are rebuilt.
     */
    int VERSION_MAJOR=1;
    int VERSION_MINOR=0;
    int VERSION_MICRO=0;


    /**
     * Adds a listener to the list of event listeners for this model.
     *
     * @param listener The listener to add to the list of listeners
     */

    public void addListener(IBuilderModelEventListener listener);


    /**
     * Removes listeners from the list of event listeners for this model.
     *
     * @param listener The listener to remove from the list of listeners
     */

    public boolean removeListener(IBuilderModelEventListener listener);


    /**
     * Fires an event, notifying all registered listeners
     *
     * @param event The builder model event to fire 
     */

    public void fireEvent(BuilderModelEvent event);

    /**
     * Creates an XML representation of the model.
     *
     * @return A stream with the XML representing the model.
     */

    public InputStream toXML();

    /**
     * Populates the model based on the XML.
     *
     * @param xml The XML stream used to populate the model.
     */

    public void parseXML(InputStream xml);

    /**
     * Refreshes the model (i.e. reloads the model depending
     * on it's current state).
     *
     * @return IStatus Reports the result of the operation.
     */

    public IStatus refresh();

    /**
     * Saves the items in the model to disk.
     *
     * @param monitor Progress monitor.
     * @return The status of the outcome.
     */

    public IStatus save(IProgressMonitor monitor);

    /**
     * Saves the file in model to a different location.
     *
     * @param newFile The location to save the Builder Model.
     * @param monitor Progress monitor.
     * @return The status of the outcome.
     */

    public IStatus saveAs(IFile newFile, IProgressMonitor monitor);


    /**
     * Get the IProject that contains this model.
     *
     * @return An IProject associated with this model.
     */
    public IProject getProject();

    /**
     * Set the IProject that contains this model.
     *
     * @param project IProject to associate with this model.
     */
    public void setProject(IProject project);



    /**
     * Adds an BuilderItem to the model.
     * 
     * @param item The item to be added to the model.
     */

    public void addItem(IBuilderItem item);


    /**
     * Returns all BuilderItems in the model.
     *
     * @return An array of all BuilderItems in the model.
     */ 

    public IBuilderItem[] getItems();


    /**
     * Returns all BuilderItems of a specific type in the model.
     *
     * @param itemType The type of BuilderItems to retreive from the model.
     * @return An array of all BuilderItems of the specified type in the model.
     */

    public  IBuilderItem[] getItems(String itemType);


    /**
     * Get all items associated with a particular image.
     * 
     * @param image The image of items to retrieve.
     * 
     * @return Array of all items of the particular image.
     */
    IBuilderItem[] getItems(IBuilderImage image);

    /**
     * Get list of all items of a particular image.
     * 
     * @param image The image of the items to retrieve.
     * @param type  The type of items to retrieve.
     * 
     * @return Array of items of a particular image.
     */
     IBuilderItem[] getItems(String image, String type);

    public IBuilderItem getItem(IBuilderItem item);

    /**
     * Get the first build item by name.
     * 
     * @param buildItemName Name of the build item to retrieve from
     *                      the model.
     * 
     * @return The first build item in the model with the name
     *         buildItemName.
     */
    public IBuilderItem getItem(String buildItemName);


    /**
     * Get the first build item in a specified image by name.
     * 
     * @param buildItemName Name of the build item to retrieve.
     * @param image Image that contains the build item.
     * 
     * @return The first build item in a model with the name
     *         buildItemName and are in the specified image.
     *         */
    public IBuilderItem getItem(String buildItemName, String image);

    /**
     * Create a new BuilderItem.
     * 
     * @param name File name to associate with build item.
     * 
     * @return The new BuilderItem.
     */
    public IBuilderItem createItem(String name);


    /**
     * Create a new BuilderItem.
     * 
     * @param name File name to associate with build item.
     * @param image The image to include the build item in.
     * 
     * @return The new BuilderItem.
     */
    public IBuilderItem createItem(String name, IBuilderImage image);


    /**
     * Create a new BuilderImage.
     * 
     * @param name Name of the BuilderImage.
     * 
     * @return The BuilderImage.
     */
    public IBuilderImage createImage(String name);


    /**
     * Create a new BuilderImage as a copy of another IBuilderImage
     * 
     * @param toDuplicate Name of the BuilderImage to copy.
     * @param dupeName    Name of the new duplicate BuilderImage.
     * 
     * @return The BuilderImage.
     */
    public IBuilderImage duplicateImage(String toDuplicate, String dupeName);

    /**
     * Delete a BuilderItem that is associated with the specified
     * file name.
     * 
     * @param name File name associated with the BuilderItem to delete.
     * 
     * @return True if successful in deleting the BuilderItem(s),
     *         else false.
     */
    boolean deleteItem(String name);

    /**
     * Delete a BuilderItem.
     * 
     * @param theItem The BuilderItem to delete.
     * 
     * @return True if successful in deleting the BuilderItem, 
     *         else false.
     */
    boolean deleteItem(IBuilderItem theItem);

    /**
     * Delete build items from the model.
     * 
     * @param theItems The build items to delete.
     */

    void deleteItems( IBuilderItem[] theItems );

    /**
     * Delete an image with a specified name.
     * 
     * @param name The name of the image to delete.
     * @param deleteItems Whether to delete the associated build items
     *                    or not.
     * 
     * @return True if successful in deleting the image,
     *         else false.
     */
    boolean deleteImage(String name, boolean deleteItems);

    /**
     * Delete the specified image.
     * 
     * @param image Image to delete.
     * @param deleteItems Whether to delete the asociated build items
     *                    or not.
     *                    
     * @return True if successful in deleting the image,
     *         else false.
     */
    boolean deleteImage(IBuilderImage image, boolean deleteItems);


    /**
     * Add an image to the model.
     * 
     * @param image The image to add to the model.
     */
    void addImage(IBuilderImage image);

    /**
     * Get all the images in the model.
     * 
     * @return An array of all the images in the model.
     */
    IBuilderImage[] getImages();


    /**
     * Get all the images with a prticular type in the model.
     * 
     * @param imageType The image type of images to retrieve.
     * 
     * @return Array of all the images with the type imageType.
     */
    IBuilderImage[] getImages( String imageType );


    /**
     * Get a model object based on its name.
     * If more than one image has the same name, the
     * first one found will be returned.
     * 
     * @param imageName The name of the image to retrieve.
     */
    IBuilderImage getImage(String imageName);

    /**
     * Get the image of the model that matches the specified image.
     * 
     * @param image The image to look up in the model.
     */
    IBuilderImage getImage(IBuilderImage image);

    /**
     * Get the major version of the model.
     * 
     * @return The major version number of the model.
     */
    int getVersionMajor();

    /**
     * Get the minor version of the model.
     * 
     * @return The minor version number of the model.
     */
    int getVersionMinor();

    /**
     * Get the micro version of the model.
     * 
     * @return The micro version number of the model.
     */
    int getVersionMicro();

    /**
     * Set the versions of the model.
     * 
     * @param mjr New major version number of model.
     * @param mnr New minor version number of model.
     * @param mrc New micro version number of model.
     */
    void setVersion(int mjr, int mnr, int mrc);

    /**
     * Stores an object under a key.
     *
     * @param key Key of the object to store.
     * @param object The object to store.
     */
    void setData(String key,Object object);

    /**
     * Gets the object stored under a key.
     *
     * @param key Key of the object to get.
     * @return The object associated with specified key.
     */
    Object getData(String key);


    /**
     * Gets the exclusion list for a particular type of build item
     * contained in a specified image.
     * 
     * @param imageName Name of the image that contains the build
     *                  item.
     * @param type The type of build item contained in the image that we want the
     *             exclusion list for.
     * @return Array of build items contained in the exclusion list for build items
     *         of type "type" in the image imageName.
     */
     IBuilderItem[] getExclusive(String imageName, String type);


    /**
     * Gets the inclusion list for a particular type of build item
     * contained in a specified image.
     * 
     * @param imageName Name of the image that contains the build
     *                  item.
     * @param type The type of build item contained in the image that we want the
     *             inclusion list for.
     * @return Array of build items contained in the inclusion list for build items
     *         of type "type" in the image imageName.
     */
     IBuilderItem[] getInclusive(String imageName, String type);

    void dispose();

}
