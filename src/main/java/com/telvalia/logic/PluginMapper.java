/*
 * Reads /pluginmapper.xml from the classpath on every call and maps each plugin element's name
 * attribute to a fresh instance of its class attribute, built through the no-argument constructor.
 */
package com.telvalia.logic;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 插件注册表，类路径下的 /pluginmapper.xml
 */
public class PluginMapper {
	// 获取所有插件，插件名 -> 插件类的实例
	public static Map<String, Object> getPlugins() throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		Document doc = new SAXReader().read(PluginMapper.class
				.getResource("/pluginmapper.xml"));
		for (Element e : doc.getRootElement().elements("plugin")) {
			Class<?> c = Class.forName(e.attributeValue("class"));
			// If a name repeats, the later element's instance replaces the earlier one.
			result.put(e.attributeValue("name"), c.getDeclaredConstructor()
					.newInstance());
		}
		return result;
	}
}
