/*
 * Resolves a registered report name to a resource path, loads its XML and renders it with the
 * request's JSON parameters. It supplies the Spring-managed SqlServer before render runs the
 * report's queries.
 */
package com.telvalia.report;

import com.telvalia.sql.SqlServer;
import com.telvalia.util.ResourceHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 报表服务
 */
@Component
public class ReportServer {
	static Logger log = Logger.getLogger(ReportServer.class);

	// 获取数据查询服务
	@Autowired
	private SqlServer sqlServer;

	/**
	 * 运行报表
	 */
	public Object run(String name, String vars) throws Exception {
		// 获取报表的路径
		String path = ReportMapper.getReport(name);
		if (path == null) {
			throw new RuntimeException("报表未注册：" + name);
		}
		// 补齐
		if (!path.startsWith("/")) {
			// Relative paths are resolved under /reports/, e.g. "sales.xml" becomes
			// "/reports/sales.xml".
			path = "/reports/" + path;
		}
		// 根据路径和文件，获取报表内容
		String source = ResourceHelper.getString(path);
		// 获取报表对象
		Report report = new Report(source, vars);
		// Must be set before render, since procSqls queries through this server.
		report.sqlServer = this.sqlServer;

		// 调用 render 方法
		return report.render();
	}
}
