package com.baidu.yi.sdk.ubc.storage;

/**
 * Common base of the storage classes.
 */
public abstract class BaseStorage {

	public abstract void close();
}
