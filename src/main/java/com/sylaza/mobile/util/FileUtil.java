package com.sylaza.mobile.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建目录(含上级目录)
	 * @param dir 目录路径
	 * @return 目录存在或创建成功
	 */
	public static boolean createDir(String dir) {
		File file = new File(dir);
		// isDirectory is checked first because mkdirs returns false for an existing directory. An
		// existing plain file at dir gives false.
		return file.isDirectory() || file.mkdirs();
	}

	/**
	 * 连接目录与文件名
	 * @param dir 目录路径
	 * @param name 文件名
	 * @return 文件路径
	 */
	public static String connectFilePath(String dir, String name) {
		return new File(dir, name).getPath();
	}

	/**
	 * 删除文件
	 * @param path 文件路径
	 * @return 是否删除
	 */
	public static boolean deleteFile(String path) {
		// A non-empty directory or a missing file gives false.
		return new File(path).delete();
	}

}
