/*
 * Spring Boot entry point that also serves reports over HTTP. A POST to /report/{name} passes the
 * path name and the raw body text to the injected ReportServer. It returns the result's toString
 * as UTF-8 HTML.
 */
package com.telvalia;

import com.telvalia.report.ReportServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报表服务启动，POST /report/{name} 以请求体的 json 为参数运行报表
 */
@SpringBootApplication
@RestController
public class ReportApplication {
	@Autowired
	private ReportServer reportServer;

	public static void main(String[] args) {
		SpringApplication.run(ReportApplication.class, args);
	}

	// 运行报表，返回表格
	@PostMapping(value = "/report/{name}", produces = "text/html;charset=UTF-8")
	public String report(@PathVariable String name, @RequestBody String vars)
			throws Exception {
		// An exception from run leaves the handler uncaught, and the service test expects status
		// 500 for an unregistered name.
		return reportServer.run(name, vars).toString();
	}
}
