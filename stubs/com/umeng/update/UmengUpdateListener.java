/*
 * Stand-in for Umeng's update SDK: how the update check answers.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
