package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.model.IDataPoint;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;

/**
 * Implementation of IDataPoint 
 * 
 * @see IDataPoint
 */
public final class DataPoint implements IDataPoint{

	/**
	 * index and data are fixed at construction; only creationIndex can change later.
	 */
	private final IRefreshIndex index;
	private final Object data;
		
	private IRefreshIndex creationIndex;
		

	/**
	 * Leaves creationIndex null until setCreationIndex is called.
	 */
	public DataPoint(IRefreshIndex index , Object data) {
		this.index = index;
		this.data = data;
	}

	public DataPoint(IRefreshIndex creationIndex ,IRefreshIndex index , Object data) {
		this.index = index;
		this.data = data;
		this.creationIndex = creationIndex;		
	}
	
	public void setCreationIndex(IRefreshIndex creationIndex) {
		this.creationIndex = creationIndex;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IDataPoint#getCreationIndex()
	 */
	public IRefreshIndex getCreationIndex() {
		return creationIndex;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IDataPoint#getIndex()
	 */
	public IRefreshIndex getIndex() {
		return index;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IDataPoint#getData()
	 */
	public Object getData() {
		return data;
	}

	/*
	 * Consistent with equals: built from index and data only.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result = (index == null) ? 0 : index.hashCode();
		return 31 * result + ((data == null) ? 0 : data.hashCode());
	}

	/* 
	 * Two data points are equal when both their index and their data are equal;
	 * the creation index is ignored.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		if(this == other)return true;
		if(other instanceof DataPoint) {
			DataPoint point = (DataPoint)other;
			// Calls equals on the other point's index and data, so neither may be null.
			// creationIndex plays no part.
			if(point.index.equals(index) && point.data.equals(data)) return true;
			return false;			
		}
		return false;
	}
	

	
}
