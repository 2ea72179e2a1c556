package com.alrarix.tools.bbt.core.sdk;

import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Configuration model managed by BlackBerry Tablet Plugin. This is a tree
 * structure, configurations are nested.
 */
public interface IBBTConfiguration {

	/**
	 * Persistent property key qualified name for storage of the active
	 * configuration.
	 */
	public static final QualifiedName ACTIVE_PROPERTY_QNAME = new QualifiedName("com.alrarix.tools.bbt.core", "activeConfiguration");

	/**
	 * The SDK descriptor for which the configuration was created. Points to a
	 * specific SDK tools directory.
	 * 
	 * @return The SDK that was active at the time this configuration was
	 *         created.
	 */
	IBlackBerryTabletSDKDescriptor getSDK();

	/**
	 * Return the project-level BlackBerry tablet.xml
	 * 
	 * @return blackberry-tablet.xml at the project level
	 */
	BlackBerryTabletXML getBlackBerryTabletXML();

	/**
	 * Get the id of this configuration. The id is a unique identifier of a
	 * configuration in a configuration tree structure.
	 */
	String getId();

	/**
	 * Get the display name for this configuration. The name is a user friendly
	 * name describing the configuration.
	 */
	String getName();

	/**
	 * Set the display name for this configuration.
	 */
	void setName(String name);

	/**
	 * Get the display description for this configuration. The description helps
	 * users understanding the differences between several configurations.
	 */
	String getDescription();

	/**
	 * Set the display description for this configuration.
	 */
	void setDescription(String description);

	/**
	 * Return a boolean indicating if this configuration is active.
	 * 
	 * @return <code>true</code> if this configuration is currently active.
	 */
	boolean isActive();

	/**
	 * Indicate that this configuration should or should not be the active
	 * configuration. Only one configuration in the tree can or must be active
	 * at any given time. If this implies making this configuration inactive,
	 * the active configuration will be its parent.
	 */
	void setActive(boolean active);

	/**
	 * Get the project where the configuration is located.
	 */
	IProject getProject();

	/**
	 * Get the parent configuration node. Every configuration can have any
	 * number of child configurations.
	 */
	IBBTConfiguration getParent();

	/**
	 * Get an iterator for the direct child configurations.
	 */
	Iterable<? extends IBBTConfiguration> getChildren();

	/**
	 * Get a child configuration for a unique id.
	 */
	IBBTConfiguration getChild(String id);

	/**
	 * Add a child to this configuration.
	 * 
	 * @param name
	 *            the user-visible name for the child
	 * @param description
	 *            the user-visible description for the child
	 * @return the new child
	 */
	IBBTConfiguration createChild(String name, String description);

	/**
	 * Remove a child configuration.
	 * 
	 * @return <code>true</code> if the child configuration was removed,
	 *         <code>false</code> otherwise
	 */
	boolean removeChild(IBBTConfiguration child);

	/**
	 * Get a collection of entries in this configuration. Note: contents of this
	 * collection should not be modified directly, use
	 * {@link #addAsset(BBTAsset)} and {@link #removeAsset(BBTAsset)} instead
	 */
	Iterable<? extends BBTAsset> getAssets();

	/**
	 * Get a collection of entries in this configuration.
	 * 
	 * @param includeInherited
	 *            if <code>true</code> then include entries of parent
	 *            configurations. If <code>false</code> then only includes
	 *            included entries
	 * 
	 *            Note: contents of this collection should not be modified
	 *            directly, use {@link #addAsset(BBTAsset)} and
	 *            {@link #removeAsset(BBTAsset)} instead
	 */
	Iterable<? extends BBTAsset> getAssets(boolean includeInherited);

	/**
	 * Get the entry point asset of the application.
	 */
	BBTAsset getEntryPoint();
	
	/**
	 * Get the set of {@link BlackBerryEntryPoint} in this configuration.
	 * 
	 * @return Set of {@link BlackBerryEntryPoint}. Empty if none
	 */
	Set<BlackBerryEntryPoint> getEntryPoints();
	
	/**
	 * Get the entry point of this configuration for a given id.
	 * 
	 * @param id Id of the entry point
	 * @return The entry point
	 */
	BlackBerryEntryPoint getEntryPoint(String id);
	
	/**
	 * Get the first entry point in this configuration.
	 * 
	 * @return first entry point in the set or null if the set is empty
	 */
	BlackBerryEntryPoint getFirstEntryPoint();
	
	/**
	 * Add (or update) an asset entry to the collection in this configuration.
	 * 
	 * @return the entry
	 */
	BBTAsset addAsset(String source);

	/**
	 * Add (or update) an asset entry to the collection in this configuration.
	 * 
	 * @param entry
	 *            the entry to add
	 * @return the entry
	 */
	BBTAsset addAsset(BBTAsset entry);

	/**
	 * Add (or update) asset entries to the collection in this configuration.
	 * 
	 * @param files
	 *            the entries to add
	 * 
	 * @return the collection of entries that were added.
	 */
	Iterable<? extends BBTAsset> addAssets(Iterable<? extends BBTAsset> files);

	/**
	 * Remove an asset entry from the collection in this configuration.
	 * 
	 * @param entry
	 *            the entry to remove
	 * @return <code>true</code> if this list contains the entry prior to
	 *         removal
	 */
	boolean removeAsset(BBTAsset entry);

	/**
	 * Remove a collection of asset entries from the collection in this
	 * configuration.
	 * 
	 * @param files
	 *            the entries to remove
	 * @return <code>true</code> if this list changed as a result of the call
	 */
	boolean removeAssets(Iterable<? extends BBTAsset> files);

	/**
	 * Validate this configuration
	 * 
	 * @return a {@link IStatus} instance with severity determined by the
	 *         nature. Severity
	 *         {@link org.eclipse.core.runtime.IStatus#OK OK} if
	 *         validation passed, {@link org.eclipse.core.runtime.IStatus#ERROR
	 *         ERROR} if the validation failed with errors,
	 *         {@link org.eclipse.core.runtime.IStatus#WARNING WARNING} if
	 *         warnings were found, #INFO INFO if a non-critical problem was
	 *         encountered. Never <code>null</code>.
	 */
	IStatus validate();

}
