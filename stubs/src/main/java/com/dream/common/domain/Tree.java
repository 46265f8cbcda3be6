/* 平台替身：代替平台的树节点 */
package com.dream.common.domain;

public class Tree<T> {
	private final String id;
	private final String name;
	private final int pad;

	public Tree(String id, String name, int pad) {
		this.id = id;
		this.name = name;
		this.pad = pad;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPad() {
		return pad;
	}
}
