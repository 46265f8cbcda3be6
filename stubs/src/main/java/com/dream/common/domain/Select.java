/* 平台替身：代替平台下拉树节点的数据类型（插件不调用其成员） */
package com.dream.common.domain;

public class Select {
}
