package com.alrarix.tools.ide.target.core.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * The DataKey class hold keys used to access data held in ITargetData objects.
 * A DataKey is identified by a combination of its id, data type,and class.
 * Instances of this class may be used as keys for maps or hash tables..
 */
public final class DataKey	implements Serializable
{
	private static final long serialVersionUID = 308015429727653861L;

	/**
	 * equals compares key classes by reference, so these constants are interned and keys should be
	 * built from them rather than from new strings.
	 */
	public static final String CLASS_ALL     = "all".intern();
	public static final String CLASS_SYSTEM  = "system".intern();
	public static final String CLASS_PROCESS = "process".intern();
	public static final String CLASS_THREAD  = "thread".intern();
	public static final String CLASS_MODEL = "model".intern();

	private final String id;
	private final String type;
	private final String name;
	private final String uid;
	private final boolean isDynamic;
	private String keyClass;   // could be final but not when using readObject


	/**
	 * Create a data key with specified information.
	 * Note that any strings passed here should be interned. Keys should NOT be created
	 * at run time if possible as compare time matters.
	 *
	 * @param aClass The key class
	 * @param aId The key id
	 * @param aDataType The data type
	 * @param aName A user friendly name
	 * @param aIsDynamic true indicates that a series of data reads between resume/stop is likey to give a new value 
	 */
	public DataKey( String aClass, String aId, String aDataType, String aName, boolean aIsDynamic)
	{
		id = aId;
		type = aDataType;
		// Interned so equals and isIdentical can compare classes with ==. A null class throws
		// NullPointerException here.
		keyClass = aClass.intern();
		// Built from the interned class. For example, class "process" and id "id" give
		// "process.id".
		uid = keyClass + "." + aId;
		name = aName;
		isDynamic = aIsDynamic;
	}
	
	/**
	 * Create a data key with specified information. The key is not dynamic.
	 * @param aClass The key class
	 * @param aId The key id
	 * @param aDataType The data type
	 * @param aName A user friendly name
	 */
	public DataKey( String aClass, String aId, String aDataType, String aName)
	{
		this(aClass, aId, aDataType, aName, false);

	}

	/**
	 * Get a unique identifier for the key.
	 * This is of a constructed id which is a combination of class and id.
	 */
	public String getUniqueIdentifier()
	{
		return uid;
	}

	/**
	 * Get the module/id for the key.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Get the class of the key.
	 */
	public String getKeyClass()
	{
		return keyClass;
	}

	/**
	 * Get the data type of the key
	 */
	public String getDataType()
	{
		return type;
	}

	/**
	 * Get the user friendly name of the key
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * Whether the value for this key is likely to change between reads.
	 */
	public boolean isDynamic()
	{
		return isDynamic;
	}


	/**
	 * Determine if two keys are identical.
	 * Besides being equal, both keys must have the same class.
	 *
	 * @param key Key to compare to
	 */
	public boolean isIdentical(DataKey key)
	{
		// A key of class all equals keys of any class, but it is identical only to another key
		// whose class is also all.
		if( equals(key) &&  key.getKeyClass() == keyClass)	return true;
		return false;
	}


	/**
	 * Two keys will be equal based on their Id, and Type.
	 * key1.equals(key2) == true when either key is class all OR
	 * key2 is the same class as key1 and the the key Id and Type's are the same
	 */
	public boolean equals( Object o )
	{
		if( o instanceof DataKey )
		{
			DataKey key = (DataKey)o;
			// Class all matches every class, so children (class all) equals both sysProcesses and
			// procThreads. Equality is therefore not transitive, because those two keys differ
			// from each other.
			if(     (keyClass == CLASS_ALL || key.getKeyClass() == CLASS_ALL || key.getKeyClass() == keyClass) &&
					key.getId().equals(id) &&
					key.getDataType().equals(type)
			)
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Intern class name string
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Deserialization yields a new String instance. Without interning it again, the reference
		// comparisons in equals and isIdentical would fail.
		keyClass = keyClass.intern();
	}


	/**
	 * Get a text description of the key.
	 */
	public String toString()
	{
		return "[" + keyClass + "]" + id + "/" + type;
	}


	// The class is left out so that keys of class all hash like the keys they equal
	public int hashCode()
	{
		// Halving each hash keeps the sum within int range. A null id or type throws
		// NullPointerException here.
		return id.hashCode()/2 + type.hashCode()/2;
	}

}
