/*
 * Throttle for network work. push() queues a Runnable and starts it once fewer than five are
 * running. Each Runnable must call didComplete() with itself when done, or its slot stays taken.
 * Both methods run under the same lock.
 */
package com.brisania.g.http;

import java.util.ArrayList;

/**
 * Runs queued connections in order, each on its own thread, at most MAX_ACTIVE at a time.
 */
public class ConnectionManager {
	private static final int MAX_ACTIVE = 5;

	private static ConnectionManager instance;

	private final ArrayList<Runnable> queue = new ArrayList<Runnable>();
	private final ArrayList<Runnable> active = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public synchronized void push(Runnable connection) {
		queue.add(connection);
		startNext();
	}

	/**
	 * Frees the connection's slot; a connection that was never pushed is ignored.
	 */
	public synchronized void didComplete(Runnable connection) {
		active.remove(connection);
		startNext();
	}

	private void startNext() {
		// Starts at most one per call: with 7 pushes, 5 run and 2 wait, and each didComplete
		// starts one of those waiting.
		if (!queue.isEmpty() && active.size() < MAX_ACTIVE) {
			Runnable next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}
}
