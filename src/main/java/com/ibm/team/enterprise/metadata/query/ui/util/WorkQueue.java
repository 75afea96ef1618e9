package com.ibm.team.enterprise.metadata.query.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;

/**
 * Runnables waiting to run in one realm, in the order they came. Work handed over in the realm's
 * own thread runs at once (after what is already waiting); from any other thread it waits for the
 * realm.
 */
public class WorkQueue {

	private final Realm realm;
	private final List<Runnable> pending = new ArrayList<Runnable>();
	private boolean scheduled;

	private final Runnable drain = new Runnable() {
		public void run() {
			synchronized (WorkQueue.this) {
				scheduled = false;
			}
			runPending();
		}
	};

	public WorkQueue(Realm realm) {
		this.realm = realm;
	}

	/**
	 * Runs the runnable in the realm: at once when called there, otherwise soon.
	 */
	public void asyncExec(Runnable runnable) {
		synchronized (this) {
			pending.add(runnable);
		}
		if (realm.isCurrent())
			runPending();
		else
			schedule();
	}

	/**
	 * Like asyncExec, but a runnable equal to one still waiting is not added again.
	 */
	public void runOnce(Runnable runnable) {
		synchronized (this) {
			if (pending.contains(runnable))
				return;
			pending.add(runnable);
		}
		schedule();
	}

	/**
	 * Drops a runnable that has not run yet.
	 */
	public synchronized void cancelExec(Runnable runnable) {
		pending.remove(runnable);
	}

	private void schedule() {
		synchronized (this) {
			if (scheduled)
				return;
			scheduled = true;
		}
		realm.asyncExec(drain);
	}

	private void runPending() {
		while (true) {
			Runnable next;
			synchronized (this) {
				if (pending.isEmpty())
					return;
				next = pending.remove(0);
			}
			next.run();
		}
	}
}
