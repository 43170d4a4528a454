package com.telvalia.report;

import java.util.List;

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
		List<?> eles = doc.getRootElement().elements("report");
		for (Object o : eles) {
			Element e = (Element) o;
			if (name.equals(e.attributeValue("name"))) {
				return e.attributeValue("path");
			}
		}
		return null;
	}
}
