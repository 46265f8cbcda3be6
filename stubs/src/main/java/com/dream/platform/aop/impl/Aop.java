/* 平台替身：代替平台扩展字段（extendClass）的基类，各钩子默认什么也不做 */
package com.dream.platform.aop.impl;

import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;

import java.util.Map;

public class Aop {

	public void prepare(Map<String, Object> map) {
	}

	public AopReturn before(AopData data) {
		return new AopReturn();
	}

	public AopReturn after(AopData data) {
		return new AopReturn();
	}

	public void delete(String ids) {
	}
}
