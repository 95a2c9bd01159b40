package com.gooclinet.adapter;

import java.io.File;

public class PathInfo {
	public enum PathInfoStyle {
		image, video
	}

	public static File getSaveDir(PathInfoStyle style) {
		return new File(".");
	}

	public PathInfo(String path, int level) {
	}

	public File[] getFiles(PathInfoStyle style, boolean sort) {
		return new File[0];
	}

	public void clickInto(String name) {
	}

	public void clickOuto() {
	}

	public boolean isRootPath() {
		return true;
	}

	public boolean isSubfileNotDirector() {
		return false;
	}
}
