package com.alrarix.tools.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * <p>
 * I am a generalized storage for hierarchies of configuration settings. I am
 * functionally similar to a Java {@code Properties} object, except that I
 * support a hierarchical structure. Moreover, my usefulness is purely in the
 * public API that I define -- the actual details of persistence are for my
 * implementor to define. Indeed, the actual data structure used by my
 * implementor is not limited to hierarchical maps, but can be practically
 * anything else, such as an SQL database.
 * </p>
 * 
 */
public interface ISettings {
	
	/**
	 * Obtain my name.
	 * 
	 * @return my name, or {@code null} if I am the root settings object
	 */
	String getName();
	
	/**
	 * Create a new sub-settings object with the specified name.
	 * 
	 * @param subname
	 *            the name of the sub-settings
	 * @return a new sub-settings
	 */
	ISettings createSubSettings(String subname);
	
	/**
	 * Get the sub-settings of mine with the specified name, creating it if it
	 * does not yet exist. This is equivalent to first calling
	 * {@link #createSubSettings(String)} on a sub-settings with the specified
	 * name if it does not exist. The return value is guaranteed to be non-{@code null}.
	 * 
	 * @param path
	 *            the name of the sub-settings
	 * @return the sub-settings with the specified name as a path from me
	 */
	ISettings getSubSettings(String path);
	
	/**
	 * Obtain all of my immediate sub-settings.
	 * 
	 * @return my immediate sub-settings
	 */
	Iterable<? extends ISettings> getSubSettings();
	
	/**
	 * Obtain a value of my property with the specified {@code key}.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's value
	 * 
	 * @see #getMany(String)
	 */
	String get(String key);
	
	/**
	 * Obtain values of my property with the specified {@code key}. The values
	 * are returned as a collection.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's values
	 * 
	 * @see #get(String)
	 */
	Iterable<String> getMany(String key);
	
	/**
	 * Obtain a {@code boolean} value of my property with the specified
	 * {@code key}, if present, or the default value as specified by
	 * {@link Boolean#parseBoolean(String)}.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's value
	 */
	boolean getBoolean(String key);
	
	/**
	 * Obtain an {@code int} value of my property with the specified {@code key},
	 * if present, or the default value as specified by
	 * {@link Integer#parseInt(String)}.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's value
	 */
	int getInt(String key);
	
	/**
	 * Obtain a {@code long} value of my property with the specified {@code key},
	 * if present, or the default value as specified by
	 * {@link Long#parseLong(String)}.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's value
	 */
	long getLong(String key);
	
	/**
	 * Obtain a {@code float} value of my property with the specified
	 * {@code key}, if present, or the default value as specified by
	 * {@link Float#parseFloat(String)}.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's value
	 */
	float getFloat(String key);
	
	/**
	 * Obtain a {@code double} value of my property with the specified
	 * {@code key}, if present, or the default value as specified by
	 * {@link Double#parseDouble(String)}.
	 * 
	 * @param key
	 *            the name of the property to get
	 * @return the property's value
	 */
	double getDouble(String key);
	
	/**
	 * Define a value for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            a string value to assign to the property
	 */
	void put(String key, String value);
	
	/**
	 * Define values for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            an iterable of string values to assign to the property
	 */
	void put(String key, Iterable<String> value);
	
	/**
	 * Define values for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            an array of string values to assign to the property
	 */
	void put(String key, String[] value);
	
	/**
	 * Define a value for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            a boolean value to assign to the property
	 */
	void put(String key, boolean value);
	
	/**
	 * Define a value for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            an integer value to assign to the property
	 */
	void put(String key, int value);
	
	/**
	 * Define a value for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            a long value to assign to the property
	 */
	void put(String key, long value);
	
	/**
	 * Define a value for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            a float value to assign to the property
	 */
	void put(String key, float value);
	
	/**
	 * Define a value for my property named by the specified key.
	 * 
	 * @param key
	 *            the name of the property to define
	 * @param value
	 *            a double value to assign to the property
	 */
	void put(String key, double value);
	
	/**
	 * <p>
	 * I am a persistent settings object that is backed by a serializer of some
	 * sort. Any object that implements this interface is guaranteed to have a
	 * settings file as its persistence storage.
	 * </p>
	 * 
	 */
	public interface Persistent extends ISettings {
		
		/**
		 * Load my contents from the specified input. Any pre-existing contents
		 * are overwritten.
		 * 
		 * @param input
		 *            my source input
		 * @throws IOException
		 */
		void load(Reader input) throws IOException;
		
		/**
		 * Dump my contents to the specified output.
		 * 
		 * @param ouput
		 *            my destination output
		 * @throws IOException
		 */
		void save(Writer ouput) throws IOException;
	}
	
	/**
	 * <p>
	 * I am a factory for creating new settings instances.
	 * </p>
	 * 
	 */
	public interface Factory<T extends ISettings> {
		/**
		 * T lets a caller get a specific settings type, such as a Persistent one, without a cast.
		 */
		T create(String name);
	}
}
