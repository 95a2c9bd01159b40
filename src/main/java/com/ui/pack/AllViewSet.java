package com.ui.pack;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydefen.comm.SourceIdent;

import java.util.ArrayList;

public class AllViewSet extends LinearLayout {
	public interface viewCallBack {
		void onFoceViewInfo(SourceIdent indet);

		void onStopSource(SourceIdent ident);

		void onButtonStatue(boolean sounded, boolean talked, int visableImage, boolean recorded);

		void onRecordFail();

		void onReConnect(SourceIdent ident);

		void notifyUpChannelNum(SourceIdent indet);

		void onTalkRespone(SourceIdent ident, boolean result);
	}

	public AllViewSet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(viewCallBack callBack) {
	}

	public void changeView(int num) {
	}

	public void setVideoStyle(boolean original) {
	}

	public void play(String recordName, int channel) {
	}

	public void stop(String recordName, int channel) {
	}

	public void playAndSetForce(String recordName, int channel) {
	}

	public void setFoceView(int position) {
	}

	public int getPlayIndex(String recordName, int channel) {
		return -1;
	}

	public ArrayList<SourceIdent> getAllPlayIdent() {
		return new ArrayList<SourceIdent>();
	}

	public SourceIdent getFocusePlayIndet() {
		return null;
	}

	public SourceIdent[] getAllIdent() {
		return new SourceIdent[0];
	}

	public boolean[] getAllRun() {
		return new boolean[0];
	}

	public boolean isRunningFC() {
		return false;
	}

	public void pausePlay() {
	}

	public void rePlay() {
	}

	public void stopPlay() {
	}

	public void setBackground(Configuration config) {
	}

	public boolean getFoceVideoIsStreamMain() {
		return true;
	}

	public void setFoceVidedeoStreamType(boolean main) {
	}

	public void remoteControlStart(int command) {
	}

	public void remoteControlStop() {
	}

	public void remoteLock(String password, int action) {
	}

	public void saveFoceImage() {
	}

	public boolean saveFoceRecord() {
		return false;
	}

	public boolean getFoceAudio() {
		return false;
	}

	public boolean setFoceAudio(boolean on) {
		return false;
	}

	public boolean getFoceTalk() {
		return false;
	}

	public boolean setFoceTalk(boolean on) {
		return false;
	}
}
