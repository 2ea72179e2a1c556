/*
 * Debounces a runnable. Each post schedules it on a daemon timer after a delay, replacing an
 * earlier schedule that is still waiting, so a burst of posts yields one run. The pending task and
 * the timer are guarded by one lock, which the timer task releases while the executor runs.
 * hurryUp runs a waiting task at once, and dispose stops the timer so that later posts do nothing.
 */
package com.alrarix.tools.utils.concurrent;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Hysteresis {

	private Timer timer = new Timer (true);
	private final Lock lock;
	private final Predicate<? super Runnable> canPost;
	private final Runnable runnable;
	private final Executor executor;
	private final long delay;

	private DelayedTask pending;

	private class DelayedTask extends TimerTask {

		private boolean running;

		private boolean cancelled;

		@Override
		public void run () {
			lock.lock ();
			try {
				if (!cancelled) {
					running = true;
					// Releases the lock while the runnable executes so that post, cancel and
					// hurryUp do not block; running makes cancel refuse this task meanwhile.
					lock.unlock ();
					try {
						executor.execute (runnable);
					} finally {
						lock.lock ();
					}
				}
			} finally {
				running = false;
				// Clears pending only if it still names this task, so a task scheduled in the
				// meantime is kept.
				if (!cancelled && pending == this) {
					pending = null;
				}
				lock.unlock ();
			}
		}

		@Override
		public boolean cancel () {
			lock.lock ();
			boolean result;
			try {
				if (!running) {
					super.cancel ();
					cancelled = true;
					if (pending == this) {
						pending = null;
					}
				}
			} finally {
				// Returns true also for an earlier cancellation, and false while the task is
				// running.
				result = this.cancelled;
				lock.unlock ();
			}
			return result;
		}
	}

	private Hysteresis (Runnable runnable, long delay, Lock lock, Predicate<? super Runnable> canPost, Executor executor) {
		this.runnable = runnable;
		this.delay = delay;
		this.lock = lock;
		this.canPost = canPost;
		this.executor = executor;
	}

	public void dispose () {
		lock.lock ();
		try {
			if (timer != null) {
				timer.cancel ();
				timer = null;
			}
		} finally {
			lock.unlock ();
		}
	}

	public boolean hurryUp () {
		lock.lock ();
		try {
			// Fails if nothing is waiting or the task is already running; otherwise the runnable
			// runs outside the lock on the caller's thread.
			if (pending == null || !pending.cancel ()) {
				return false;
			}
		} finally {
			lock.unlock ();
		}
		executor.execute (runnable);
		return true;
	}

	public void post () {
		lock.lock ();
		try {
			if (timer == null || !canPost.apply (runnable)) {
				return;
			}
			// A running task refuses cancellation, so a post made while it runs is dropped rather
			// than queued.
			if (pending == null || pending.cancel ()) {
				pending = new DelayedTask ();
				timer.schedule (pending, delay);
			}
		} finally {
			lock.unlock ();
		}
	}

	public boolean cancel () {
		lock.lock ();
		try {
			// True when nothing is pending.
			return pending == null || pending.cancel ();
		} finally {
			lock.unlock ();
		}
	}

	public static class Builder {

		public static Builder on (Runnable runnable) {
			return new Builder (runnable);
		}

		private Lock lock;
		private Predicate<? super Runnable> canPost;
		private long delay = -1;
		private Runnable runnable;
		private Executor executor;

		private Builder (Runnable runnable) {
			this.runnable = runnable;
		}

		public Builder synchronizedOn (Lock lock) {
			this.lock = lock;
			return this;
		}

		public Builder guardedBy (Predicate<? super Runnable> canPost) {
			this.canPost = canPost;
			return this;
		}

		public Builder delayedBy (long delay) {
			this.delay = delay;
			return this;
		}

		public Builder executingWith (Executor executor) {
			this.executor = executor;
			return this;
		}

		public Hysteresis build () {
			Lock lock = this.lock;
			if (lock == null) {
				// DelayedTask.cancel locks again while post, hurryUp and cancel already hold the
				// lock, so the lock must be reentrant.
				lock = new ReentrantLock ();
			}
			Predicate<? super Runnable> canPost = this.canPost;
			if (canPost == null) {
				canPost = Predicates.alwaysTrue ();
			}
			long delay = this.delay;
			// A negative delay means unset, so it gets the default of 500 ms. A delay of 0 is
			// kept.
			if (delay < 0) {
				delay = 500;
			}
			Executor executor = this.executor;
			if (executor == null) {
				// runs the task directly on the timer thread
				executor = new Executor () {
					public void execute (Runnable command) {
						command.run ();
					}
				};
			}
			return new Hysteresis (runnable, delay, lock, canPost, executor);
		}
	}

}
