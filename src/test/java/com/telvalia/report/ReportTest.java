/*
 * Renders report XML against JSON data and compares the exact HTML. The cases cover plain cells
 * with attributes and a report block whose head and left lists expand into columns and rows. They
 * also cover nested body blocks that grow the table, the error when a list expression is not an
 * array, a plugin call, and a report assembled in code from a variable map.
 */
package com.telvalia.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ReportTest {
	static final String TABLE = "<table class=\"tableprint\">";

	/**
	 * Wraps the data under a data key, the same shape the service's request body uses.
	 */
	static String render(String source, String data) throws Exception {
		return new Report(source, "{\"data\": " + data + "}").render();
	}

	@Test
	public void cells() throws Exception {
		// The title emits css, width and height before colspan. The html-typed cell is written
		// unescaped as <b>3</b>. The rowspan-2 cell fills column 0 of row 2, so that row emits
		// only the empty-content td.
		String source = """
				<report>
					<cell row="0" column="0" rowspan="1" columnspan="2" css="title" width="200" height="30" content="title"/>
					<cell row="1" column="0" rowspan="2" columnspan="1" content="'总计：' + n"/>
					<cell row="1" column="1" rowspan="1" columnspan="1" type="html" content="'&lt;b&gt;' + n + '&lt;/b&gt;'"/>
					<cell row="2" column="1" rowspan="1" columnspan="1" content=""/>
				</report>""";
		assertEquals(TABLE + "<tr><td class=\"title\" width=\"200\" height=\"30\" colspan=\"2\">报表</td></tr>"
				+ "<tr><td rowspan=\"2\">总计：3</td><td><b>3</b></td></tr><tr><td></td></tr></table>",
				render(source, "{\"title\": \"报表\", \"n\": 3}"));
	}

	/**
	 * The years head list expands columns from column 2, and the regions left list expands rows
	 * from row 3. The body cell is evaluated for each pair of r and y, and the last cell sums
	 * sales with a script loop.
	 */
	static final String BLOCK = """
			<report>
				<cell row="0" column="0" rowspan="1" columnspan="4" content="title"/>
				<cell row="1" column="0" rowspan="2" columnspan="2" content="'地区'"/>
				<reportblock row="1" column="0" rowspan="3" columnspan="4">
					<headblock row="1" column="2" rowspan="2" columnspan="1">
						<head row="1" column="2" rowspan="1" columnspan="1" content="'年度'"/>
						<headblock row="2" column="2" rowspan="1" columnspan="1" content="years" name="y">
							<cell row="2" column="2" rowspan="1" columnspan="1" content="y"/>
						</headblock>
					</headblock>
					<leftblock row="3" column="0" rowspan="1" columnspan="2">
						<head row="3" column="0" rowspan="1" columnspan="1" content="'区域'"/>
						<leftblock row="3" column="1" rowspan="1" columnspan="1" content="regions" name="r">
							<cell row="3" column="1" rowspan="1" columnspan="1" content="r"/>
						</leftblock>
					</leftblock>
					<bodyblock row="3" column="2" rowspan="1" columnspan="1">
						<bodyblock row="3" column="2" rowspan="1" columnspan="1" headexpression="years" leftexpression="regions" headname="y" leftname="r">
							<cell row="3" column="2" rowspan="1" columnspan="1" content="sales[r][y]"/>
						</bodyblock>
					</bodyblock>
				</reportblock>
				<cell row="3" column="4" rowspan="1" columnspan="1" isDown="false" content="'备注'"/>
				<cell row="4" column="0" rowspan="1" columnspan="4" content="var s = 0; for (var r : regions) { for (var y : years) { s = s + sales[r][y]; } } '合计：' + s"/>
			</report>""";

	@Test
	public void reportBlock() throws Exception {
		String data = "{\"title\": \"销售\", \"years\": [\"2025\", \"2026\"], \"regions\": [\"华东\", \"华北\"],"
				+ " \"sales\": {\"华东\": {\"2025\": 10, \"2026\": 12}, \"华北\": {\"2025\": 7, \"2026\": 9}}}";
		// With two years and two regions, 年度 spans two columns and 区域 spans two rows. 备注, marked
		// isDown false, stays on the first body row after the two amounts. 10+12+7+9 gives the
		// total 38.
		assertEquals(TABLE + "<tr><td colspan=\"4\">销售</td></tr>"
				+ "<tr><td colspan=\"2\" rowspan=\"2\">地区</td><td colspan=\"2\">年度</td></tr>"
				+ "<tr><td>2025</td><td>2026</td></tr>"
				+ "<tr><td rowspan=\"2\">区域</td><td>华东</td><td>10</td><td>12</td><td>备注</td></tr>"
				+ "<tr><td>华北</td><td>7</td><td>9</td></tr>"
				+ "<tr><td colspan=\"4\">合计：38</td></tr></table>", render(BLOCK, data));
	}

	@Test
	public void bodyBlockGrowth() throws Exception {
		// An outer body block crosses years and regions, and an inner block lists notes[y]
		// downward. A second block on row 4 uses only years.
		String source = """
				<report>
					<reportblock row="3" column="0" rowspan="2" columnspan="2">
						<headblock row="2" column="2" rowspan="1" columnspan="1"/>
						<leftblock row="3" column="0" rowspan="1" columnspan="1"/>
						<bodyblock row="3" column="2" rowspan="2" columnspan="2">
							<bodyblock row="3" column="2" rowspan="1" columnspan="1" headexpression="years" leftexpression="regions" headname="y" leftname="r">
								<bodyblock row="3" column="2" rowspan="1" columnspan="1" leftexpression="notes[y]" leftname="n">
									<cell row="3" column="2" rowspan="1" columnspan="1" content="r + n"/>
								</bodyblock>
							</bodyblock>
							<cell row="3" column="3" rowspan="1" columnspan="1" content="'备'"/>
							<cell row="3" column="4" rowspan="1" columnspan="1" content="'注'"/>
							<bodyblock row="4" column="2" rowspan="1" columnspan="1" headexpression="years" headname="y">
								<bodyblock row="4" column="2" rowspan="1" columnspan="1" leftexpression="notes[y]" leftname="n">
									<cell row="4" column="2" rowspan="1" columnspan="1" content="n"/>
								</bodyblock>
							</bodyblock>
							<cell row="4" column="3" rowspan="1" columnspan="1" content="'尾'"/>
						</bodyblock>
					</reportblock>
					<cell row="5" column="2" rowspan="1" columnspan="1" content="'合计'"/>
				</report>""";
		// notes for 2025 has two entries and for 2026 one, so each region takes two rows: 东a, 东c,
		// then 东b. 备 and 注 follow 东c, pushed right by the extra year column. The row-4 block gives
		// a, c and b beside 尾, and 合计 lands after the six grown rows.
		assertEquals(TABLE + "<tr><td>东a</td><td>东c</td><td>备</td><td>注</td></tr><tr><td>东b</td></tr>"
				+ "<tr><td>北a</td><td>北c</td></tr><tr><td>北b</td></tr>"
				+ "<tr><td>a</td><td>c</td><td>尾</td></tr><tr><td>b</td></tr><tr><td>合计</td></tr></table>",
				render(source, "{\"years\": [\"2025\", \"2026\"], \"regions\": [\"东\", \"北\"],"
						+ " \"notes\": {\"2025\": [\"a\", \"b\"], \"2026\": [\"c\"]}}"));
	}

	@Test
	public void headExpressionMustReturnArray() {
		// years is a string, not a list, so rendering fails. The message gives the row, column and
		// expression of the head block at row 2, column 2.
		Exception e = assertThrows(RuntimeException.class, () -> render(BLOCK,
				"{\"title\": \"销售\", \"years\": \"2025\", \"regions\": [], \"sales\": {}}"));
		assertEquals("必须返回JSONArray，行：2, 列：2, 内容：years", e.getMessage());
	}

	@Test
	public void plugin() throws Exception {
		// The expression calls upper on the plugin object registered as text, turning abc into
		// ABC.
		assertEquals(TABLE + "<tr><td>ABC</td></tr></table>", render("""
				<report><cell row="0" column="0" rowspan="1" columnspan="1" content="text.upper(title)"/></report>""",
				"{\"title\": \"abc\"}"));
	}

	@Test
	public void builtInCode() throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("a", 1);
		// No XML is involved: the added cell evaluates against the given map, so a + 1 gives 2.
		Report report = new Report(vars);
		report.cells.add(new Cell(0, 0, 1, 1, "'第' + (a + 1) + '行'"));
		assertEquals(TABLE + "<tr><td>第2行</td></tr></table>", report.render());
	}
}
