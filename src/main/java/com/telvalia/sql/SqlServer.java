/*
 * Runs a named-parameter query through Spring's NamedParameterJdbcTemplate, taking values from the
 * JSONObject's map form. Each row comes back as one JSON object inside a JSONArray.
 */
package com.telvalia.sql;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 数据查询服务，连接 spring.datasource 配置的数据库
 */
@Component
public class SqlServer {
	@Autowired
	private NamedParameterJdbcTemplate jdbc;

	/**
	 * 执行查询，sql 中的 :name 作为参数从 params 取值，每行一个 JSONObject（键为列标签）
	 */
	public Object query(String sql, JSONObject params) {
		return new JSONArray(jdbc.queryForList(sql, params.toMap()));
	}
}
