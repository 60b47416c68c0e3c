/*
 * Runnable that AppStateQueryTask posts to the UI thread; it hands the finished package and state
 * strings to setAppState.
 */
package com.calvilor.appdeliversdk.web;

class AppStateCallbackTask implements Runnable {
	private final String pkgs;
	private final String states;
	final AppStateQueryTask task;

	@Override
	public void run() {
		task.jsInterface.activity.setAppState(pkgs, states);
	}

	AppStateCallbackTask(AppStateQueryTask task, String pkgs, String states) {
		super();
		this.task = task;
		this.pkgs = pkgs;
		this.states = states;
	}
}
