/* 平台替身：代替平台扩展字段钩子的返回值 */
package com.dream.platform.aop.vo;

public class AopReturn {
}
