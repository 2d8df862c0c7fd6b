package com.melsavia.blemidautumn.task;

/**
 * A job run in order on the BackgroundThreadManager thread.
 */
public interface ITask extends Runnable {
}
