/*
 * Argument-free callback that GetWorkQueuesTask calls when its work-queue refresh finishes.
 */
package com.allaria.util;

public interface CallBackListener {
		public void callback();
}
