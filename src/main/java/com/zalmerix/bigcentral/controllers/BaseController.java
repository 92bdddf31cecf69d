/*
 * Tracks a controller's in-flight tasks so onDestroy can cancel them all at once.
 */
package com.zalmerix.bigcentral.controllers;

import com.zalmerix.bigcentral.services.JSONTask;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BaseController {
	
	/**
	 * Backed by ConcurrentHashMap so onDestroy can iterate while tasks are added elsewhere; tasks
	 * leave only through onDestroy's clear.
	 */
	private Set<JSONTask> mLoadingTasks = 
			 Collections.newSetFromMap(new ConcurrentHashMap<JSONTask, Boolean>());
	
	public BaseController() {
	}
	
	public void addTask(JSONTask task) {
		mLoadingTasks.add(task);
	}
	
	public void onDestroy() {
		for ( JSONTask task : mLoadingTasks ) {
			task.cancel(true);
		}
		mLoadingTasks.clear();
	}

}
