package com.telvalia.report;

// 测试用插件，在测试的 pluginmapper.xml 中注册为 text
public class TextPlugin {
	public String upper(String s) {
		return s.toUpperCase();
	}
}
