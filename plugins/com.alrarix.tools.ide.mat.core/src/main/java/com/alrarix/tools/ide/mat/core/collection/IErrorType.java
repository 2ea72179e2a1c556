/*
 * Maps numeric malloc error codes to fixed description objects. Sixteen shared constants each hold
 * an int code and a message: codes 1 to 15, plus -1 for a leak. getTypeByCode turns a code back
 * into the matching constant, and toString renders the code and message together.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Enumeration for malloc error types.
 */
public interface IErrorType
{
	final static IErrorType M_CODE_CHAIN_BROKE = new ErrorType(1, "allocator inconsistency - malloc chain is corrupted, pointers out of order");
	final static IErrorType M_CODE_NO_END = new ErrorType(2, "allocator inconsistency - malloc chain is corrupted, end before end pointer");
	final static IErrorType M_CODE_BAD_PTR = new ErrorType(3, "pointer does not point to heap area");
	final static IErrorType M_CODE_BAD_MAGIC = new ErrorType(4, "possible overwrite - malloc block header is corrupted");
	final static IErrorType M_CODE_BAD_CONNECT = new ErrorType(5, "allocator inconsistency - pointers between this segment and adjoining segments are invalid");
	final static IErrorType M_CODE_OVERRUN = new ErrorType(6, "data has been written outside allocated memory block");
	final static IErrorType M_CODE_REUSE = new ErrorType(7, "data in free'd memory block has been modified");
	final static IErrorType M_CODE_NOT_INUSE = new ErrorType(8, "data area is not in use (can't be freed or realloced)");
	final static IErrorType M_CODE_NOMORE_MEM = new ErrorType(9, "unable to get additional memory from the system");
	final static IErrorType M_CODE_OUTOF_BOUNDS = new ErrorType(10, "pointer points to heap but not to a user writable area");
	final static IErrorType M_CODE_FREELIST_BAD = new ErrorType(11, "allocator inconsistency - malloc segment in free list is in-use");
	final static IErrorType M_CODE_BAD_CRC = new ErrorType(12, "malloc region doesn't have a valid CRC in header");
	final static IErrorType M_CODE_PTR_INSIDE = new ErrorType(13, "free'd pointer isn't at start of allocated memory block");
	final static IErrorType M_CODE_NPD = new ErrorType(14, "null pointer dereference ");
	final static IErrorType M_CODE_SIGNAL = new ErrorType(15, "signal received");
	/**
	 * The leak type uses -1, outside the 1 to 15 run of the other codes, and getTypeByCode handles
	 * it as its own case.
	 */
	final static IErrorType M_CODE_LEAK = new ErrorType(-1, "memory leak");

	String getMessage();
    
	final class ErrorType implements IErrorType
	{
		private int code;
		private String message;
		/**
		 * The constructor is protected inside a final class, so new instances can be made only
		 * within this package. The constants above are the instances this interface itself
		 * supplies.
		 */
		protected ErrorType(int code, String description)
		{
			this.code = code;
			this.message = description;
		}

		/**
		 * For example, M_CODE_OVERRUN prints as "error 6: data has been written outside allocated
		 * memory block".
		 */
		public String toString()
        {
			return "error " + code + ": " + message;
        }

		public String getMessage()
        {

            return message;
        }
		
		/**
		 * This returns the shared constant, so results can be compared by identity:
		 * getTypeByCode(7) == M_CODE_REUSE. Any code not listed, such as 0 or 16, leaves errorType
		 * at null, and the caller receives null.
		 */
		public static IErrorType getTypeByCode(int code)
		{
			IErrorType errorType = null;
			
			switch (code)
            {
			case -1:
				errorType = M_CODE_LEAK;
				break;
			case 1:
				errorType = M_CODE_CHAIN_BROKE;
				break;
			case 2:
				errorType = M_CODE_NO_END;
				break;
			case 3:
				errorType = M_CODE_BAD_PTR;
				break;
			case 4:
				errorType = M_CODE_BAD_MAGIC;
				break;
			case 5:
				errorType = M_CODE_BAD_CONNECT;
				break;
			case 6:
				errorType = M_CODE_OVERRUN;
				break;
			case 7:
				errorType = M_CODE_REUSE;
				break;
			case 8:
				errorType = M_CODE_NOT_INUSE;
				break;
			case 9:
				errorType = M_CODE_NOMORE_MEM;
				break;
			case 10:
				errorType = M_CODE_OUTOF_BOUNDS;
				break;
			case 11:
				errorType = M_CODE_FREELIST_BAD;
				break;
			case 12:
				errorType = M_CODE_BAD_CRC;
				break;
			case 13:
				errorType = M_CODE_PTR_INSIDE;
				break;
			case 14:
				errorType = M_CODE_NPD;
				break;
			case 15:
				errorType = M_CODE_SIGNAL;
				break;
			}
			return errorType;
		}
	}
}
