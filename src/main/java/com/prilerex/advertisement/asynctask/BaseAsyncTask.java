/*
 * Thread subclass whose run() is a fixed sequence: set RUNNING, call onTaskStarted, run
 * taskExecuteCode, then either set CANCELLED and call onTaskCancelled or set FINISHED and call
 * onTaskCompleted. Each step is skipped once cancelled, and every hook runs on this worker thread.
 * Subclasses report failure through mErrorId rather than by throwing.
 */
package com.prilerex.advertisement.asynctask;

public abstract class BaseAsyncTask extends Thread {
	public static final int	ERROR_NONE						= 0;
	public static final int	ERROR_UNAVAILABLE_NETWORK		= 1;
	public static final int	ERROR_SERVICE_EXCEPTION			= 2;
	public static final int	ERROR_SERVICE_ERROR				= 3;
	public static final int	ERROR_SERVICE_DATA_ERROR		= 4;

	protected boolean		mIsCancelled					= false;
	protected String		mIdentifier						= null;
	protected int			mErrorId						= ERROR_NONE;
	protected String		mErrorMessage					= "";
	protected volatile Status mStatus						= Status.PENDING;

	public static enum Status {
		PENDING, RUNNING, FINISHED, CANCELLED
	} ;

	protected void onTaskStarted() {}
	
	protected void onTaskCompleted() {}
	
	protected void onTaskCancelled() {}
	
	protected void onPostProgress() {}
	
	/**
	 * Calls super.interrupt so the thread is interrupted without looping back through the
	 * overridden interrupt() below.
	 */
	public void cancel() {
		super.interrupt();
		mIsCancelled = true;
	}

	@Override
	public void interrupt() {
		cancel();
	}

	@Override
	public void run() {
        mStatus = Status.RUNNING;
        if (!mIsCancelled)
        	onTaskStarted();
        if (!mIsCancelled)
        	 taskExecuteCode();
	    if (mIsCancelled) {
	        mStatus = Status.CANCELLED;
	        onTaskCancelled();	    	
	    } else {
	        mStatus = Status.FINISHED;
	        onTaskCompleted();
	    }
	}
	
	protected abstract void taskExecuteCode();
	
	
}
