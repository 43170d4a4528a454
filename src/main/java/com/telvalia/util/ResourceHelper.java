/*
 * Reads an entire classpath resource as UTF-8 text and closes the stream.
 */
package com.telvalia.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 类路径资源
 */
public class ResourceHelper {
	// 读取类路径资源的 UTF-8 文本
	public static String getString(String path) throws Exception {
		// A path absent from the classpath gives a null stream, so the read fails.
		try (InputStream in = ResourceHelper.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
