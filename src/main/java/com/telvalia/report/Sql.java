package com.telvalia.report;

import org.dom4j.Element;

/**
 * 报表中的查询
 */
public class Sql {
	// 查询结果放到变量中的名字
	public String name;
	// 查询语句
	public String sql;
	// 参数表达式，返回 JSONObject
	public String param;

	// 根据 xml 构建
	public Sql(Element ele) {
		this.name = ele.attributeValue("name");
		this.sql = ele.attributeValue("sql");
		this.param = ele.attributeValue("param");
	}
}
