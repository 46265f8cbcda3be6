/* 平台替身：代替平台的文件工具 */
package com.dream.common.utils;

public class FileUtil {

	/** 按文件种类给出图标名 */
	public static String getFileIconByType(String extendName) {
		switch (extendName.toLowerCase()) {
		case "doc":
		case "docx":
			return "word";
		case "xls":
		case "xlsx":
			return "excel";
		case "ppt":
		case "pptx":
			return "ppt";
		case "pdf":
			return "pdf";
		case "txt":
			return "txt";
		case "jpg":
		case "jpeg":
		case "png":
		case "gif":
		case "bmp":
			return "img";
		default:
			return "other";
		}
	}
}
