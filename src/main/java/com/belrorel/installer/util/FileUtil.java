package com.belrorel.installer.util;

import com.belrorel.util.SystemUtil;

public class FileUtil {

	public static boolean isWindows() {
		return SystemUtil.isWindows();
	}
}
