/* 平台替身：代替平台的常量 */
package com.dream.common.config;

public class Constant {
	public static final String VALID_Y = "Y";
	public static final String VALID_N = "N";
	/** 多项之间的分隔符 */
	public static final String CONNECT_SIGN_2 = "@;@";
	/** 单项各部分之间的分隔符 */
	public static final String CONNECT_SIGN_3 = "@,@";
	/** 里程碑版本类型：修订（3 到 5 之间为当前计划） */
	public static final Integer VERSION_TYPE_REVISION = 4;
	/** 里程碑版本类型：修订历史 */
	public static final Integer VERSION_TYPE_REVISION_HIS = 6;
}
