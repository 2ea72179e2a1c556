package com.alrarix.tools.ide.SystemProfiler.ui;

/**
 * An optional event class with an optional code inside it. The three states are empty (matches
 * "all events"), class only, and class plus code. An unset ID is always -1.
 */
public class ClassCodeContainer {

	final int fClassID;
	
	final boolean fHasClass;
	
	final int fCodeID;
	
	final boolean fHasCode;
		
	/**
	 * Create an empty class-code container.
	 * 
	 *
	 */
	public ClassCodeContainer ( )
	{
		fHasClass = false;
		fClassID = -1;
		
		fHasCode = false;
		fCodeID = -1;
	}
	
	/**
	 * Create a class container, no code is specified in this constructor.
	 * 
	 * @param eventClass
	 */
	public ClassCodeContainer ( int eventClass )
	{
		fHasClass = true;
		fClassID = eventClass;
		
		fHasCode = false;
		fCodeID = -1;
	}
	
	/**
	 * Create a class-code tuple 
	 * @param eventClass
	 * @param eventCode
	 */
	public ClassCodeContainer ( int eventClass, int eventCode )
	{
		fHasClass = true;
		fClassID = eventClass;
		
		fHasCode = true;
		fCodeID = eventCode;
	}
	
	public boolean isEmpty ( )
	{
		if ( !fHasClass && !fHasCode )
			return true;
		return false;
	}
	
	/**
	 * Is this class-code resolving to a valid class?
	 * i.e. isClassValid() == true but isCodeValid() == false
	 * @return
	 */
	public boolean isClassValid ( ) { return fHasClass; }
	
	/**
	 * Is this class-code resolving to a valid class and code?
	 * i.e. isClassValid() == true and isCodeValid() == true
	 * @return
	 */
	public boolean isCodeValid ( ) { return fHasCode; }
	
	public int getClassID ( ) { return fClassID; }
	
	public int getCodeID ( ) { return fCodeID; }

	@Override
	public int hashCode() {
		// This is fClassID + fCodeID, so class 2 code 5 and class 5 code 2 both hash to 7. It
		// stays consistent with equals because an unset ID is always -1.
		Integer classHash = new Integer ( fClassID );
		Integer codeHash = new Integer ( fCodeID );
		
		return classHash.hashCode() + codeHash.hashCode ( );
	}

	@Override
	public boolean equals(Object o) {
		if ( o instanceof ClassCodeContainer )
		{
			ClassCodeContainer other = (ClassCodeContainer)o;
			// The validity flags must agree before the IDs are compared. Because IDs are compared
			// only when set, a class-only container never equals a class-code one.
			if ( other.isClassValid( ) != isClassValid( ) )
				return false;
			if ( isClassValid( ) && other.getClassID() != getClassID() )
				return false;
			
			if ( other.isCodeValid( ) != isCodeValid ( ) )
				return false;
			if ( isCodeValid ( ) && other.getCodeID ( ) != getCodeID ( ) )
				return false;
			
			return true;
		}
		// For any object that isn't a ClassCodeContainer, including null, this falls back to
		// identity and so returns false.
		return super.equals(o);
	}
	
}
