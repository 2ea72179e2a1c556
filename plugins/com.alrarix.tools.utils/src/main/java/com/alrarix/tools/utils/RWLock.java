package com.alrarix.tools.utils;

/**
 * Callers pair each successful forReading, forWriting or upgrade with release; a false return
 * means the wait timed out and no lock was taken. Taking a write lock, by forWriting or upgrade,
 * first gives up the read locks this lock holds, and reacquiring is not atomic with that release,
 * so other threads can run in between. Anything read under the read lock must be checked again
 * once the write lock is held. Holding a read lock while other readers exist makes forWriting
 * throw UpgradeNotAllowed, and upgrade may fail while other locks are queued, so code that may
 * need to write is simpler if it asks for the write lock from the start. The timed forms take the
 * wait in milliseconds as an int.
 */
public interface RWLock {
	//acquisition of, relinquishment of, and conversions between read and write locks
	/**
	 * Acquisition of shared read lock. Additional read locks or write locks can be acquired using this lock. This lock and any other read locks it has are released when a write (exlcusive) lock is acquired.
	 * <p> 
	 * <b>note: </b> the order in which the locks are released is dependent upon the implementation, while this action is synchronized, the action of reacquiring a previously held lock <i>is not</i>. 
	 * @return true when lock is acquired, false if acquisition times out
	 */
	public boolean forReading();

	/**
	 * Acquisition of shared read lock. Additional read locks or write locks can be acquired using this lock. This lock and any other read locks it has are released when a write (exlcusive) lock is acquired.
	 * <p> 
	 * <b>note: </b> the order in which the locks are released is dependent upon the implementation, while this action is synchronized, the action of reacquiring a previously held lock <i>is not</i>. 
	 * @param miliseconds timeout after time has expired if lock is not acquired
	 * @return true when lock is acquired, false if acquisition times out
	 */
	public boolean forReading(int miliseconds);

	/**
	 * Aquisition of an exclusive write lock. Additional locks cannot be acquired by other threads until this lock has been released
	 * <b>note: </b> the order in which the locks are released is dependent upon the implementation, while this action is synchronized, the action of reacquiring a previously held lock <i>is not</i>. 
	 * @return true when lock is acquired, false if acquisition times out
	 * @throws UpgradeNotAllowed if a write lock is already owned or attempting to upgrade a read lock from the same thread whilst other read locks are held directly out otherwise known as lock upgrading and cannot be gauranteed to succeed
	 * */
	public boolean forWriting() throws UpgradeNotAllowed;

	/**
	 * Aquisition of an exclusive write lock. Additional locks cannot be acquired by other threads until this lock has been released
	 * <b>note: </b> the order in which the locks are released is dependent upon the implementation, while this action is synchronized, the action of reacquiring a previously held lock <i>is not</i>. 
	 * @param miliseconds timeout after time has expired if lock is not acquired
	 * @return true when lock is acquired, false if acquisition times out
	 * @throws UpgradeNotAllowed if a write lock is already owned or attempting to upgrade a read lock from the same thread whilst other read locks are held directly out otherwise known as lock upgrading and cannot be gauranteed to succeed
	 *
	 */
	public boolean forWriting(int miliseconds) throws UpgradeNotAllowed;

	/**
	 * The conversion of a read lock to a write lock where no other read lock exists other then that controled by this thread. No intervening locks of any form should be placed however it is up to the implementation to enforce this. However if such locks have been scheduled and are waiting acquisition, this action may fail.
	 * 
	 * @throws UpgradeNotAllowed if this upgrade would cause a deadlock
	 * @throws LockNotHeld if this lock object does not own a read lock 
	 * @return true when lock is acquired, false if acquisition times out
	 */
	public boolean upgrade() throws UpgradeNotAllowed, LockNotHeld;
	
	/**
	 * The conversion of a read lock to a write lock where no other read lock exists other then that controled by this thread. No intervening locks of any form should be placed however it is up to the implementation to enforce this. However if such locks have been scheduled and are waiting acquisition, this action may fail.
	 * <b>note: </b> the order in which the locks are released is dependent upon the implementation, while this action is synchronized, the action of reacquiring a previously held lock <i>is not</i>. 
	 * 
	 * @param miliseconds timeout after time has expired if lock is not acquired
	 * @throws UpgradeNotAllowed if this upgrade would cause a deadlock
	 * @throws LockNotHeld if this lock object does not own a read lock 
	 * @return true when lock is acquired, false if acquisition times out
	 */
	public boolean upgrade(int miliseconds) throws UpgradeNotAllowed, LockNotHeld;
	
	/**
	 * Converts a held write lock back into a read lock.
	 * 
	 * @throws LockNotHeld if this lock object does not own a write lock
	 */
	public boolean downgrade() throws LockNotHeld;

	/**
	 * releases the lock
	 * */
	public void release() throws LockNotHeld;

}
