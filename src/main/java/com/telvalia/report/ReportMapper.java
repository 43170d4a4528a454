/*
 * Finds a report's path by re-reading /reportmapper.xml on each call. The first report element
 * whose name matches wins, and no match gives null.
 */
package com.telvalia.report;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 报表注册表，类路径下的 /reportmapper.xml
 */
public class ReportMapper {
	// 根据报表名获取报表路径，未注册返回 null
	public static String getReport(String name) throws Exception {
		Document doc = new SAXReader().read(ReportMapper.class
				.getResource("/reportmapper.xml"));
		for (Element e : doc.getRootElement().elements("report")) {
			if (name.equals(e.attributeValue("name"))) {
				return e.attributeValue("path");
			}
		}
		return null;
	}
}
