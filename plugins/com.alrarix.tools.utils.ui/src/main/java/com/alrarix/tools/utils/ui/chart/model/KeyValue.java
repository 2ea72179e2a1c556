package com.alrarix.tools.utils.ui.chart.model;

public class KeyValue implements Comparable, Cloneable
{
	/**
     * This is a key. It must have an appropriate hash and compare functions defined
     */
    private final Comparable key;
    
    
    /**
     * This is a value
     */
    private final double value;
    
    
    public KeyValue(KeyValue keyValue)
    {
    	this(keyValue.getKey(),keyValue.getValue());
    }
    
    public KeyValue(Comparable key, double x)
    {
        this.key = key;
        this.value = x;
    }
    
    public Comparable getKey()
    {
        return key;
    }
    
    
    public double getValue()
    {
        return value;
    }
    
    /**
     * Orders by value only, so two entries with different keys but equal values compare as 0.
     */
    public int compareTo(Object o)
    {
        if (o instanceof KeyValue)
        {
        	KeyValue other = (KeyValue) o;
            return Double.compare(getValue(),other.getValue());
        }
        // Any other object makes this one sort first.
        return -1; // Not a fair result, but since it is not even a KeyValue, nothing else makes sence
    }

    
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen since this class implements Cloneable; the key is shared with the
            // copy.
            throw new InternalError();
        }
    }
}
