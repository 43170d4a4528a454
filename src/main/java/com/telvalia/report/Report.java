/*
 * Builds a report from an XML definition and renders it as table XML. render fixes the order of
 * work. procSqls fills vars with query results, compile parses every expression, and setReport
 * links each top-level cell. createCells then expands report blocks with a running row offset, and
 * layout groups the sorted cells into tr and td elements. All expressions read the one vars map,
 * so later queries and cells can use earlier query results.
 */
package com.telvalia.report;

import com.af.expression.Delegate;
import com.af.expression.Program;
import com.telvalia.logic.PluginMapper;
import com.telvalia.sql.SqlServer;
import com.telvalia.util.JsonHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * 报表
 */
@Component
public class Report {

	// 连接数据库
	public SqlServer sqlServer;

	// 有要做的查询的话就存这里
	public List<Sql> sqls = new ArrayList<>();
	// 报表的单元格信息
	public List<Cell> cells = new ArrayList<>();
	// 报表的中变量
	public Map<String, Object> vars = new HashMap<String, Object>();

	// 通过外部提供的vars
	public Report(Map<String, Object> vars) {
		// The given map is used as-is, not copied, so changes made while rendering are visible to
		// the caller.
		this.vars = vars;
	}

	// 根据参数 json 串，构建外部参数
	public Report(String vars) throws Exception {
		// 参数从 json 解析出来
		JSONObject json = new JSONObject(vars);
		this.vars = JsonHelper.toMap(json);
	}

	// 根据报表和参数 json 串构建
	public Report(String source, String vars) throws Exception {
		// load fills only sqls and cells, so running it before vars is assigned has no effect on
		// the parameters.
		this.load(source);

		// 参数从 json 解析出来
		JSONObject json = new JSONObject(vars);
		JSONObject data = json.getJSONObject("data");
		// Only the "data" object becomes vars; getJSONObject throws if it is missing.
		this.vars = JsonHelper.toMap(data);

		Map<String, Object> plugins = PluginMapper.getPlugins();
		for (String key : plugins.keySet()) {
			// Plugins are added after the parameters, so a plugin replaces a parameter with the
			// same key.
			this.vars.put(key, plugins.get(key));
		}
	}

	public Report() {
	}

	/**
	 * 输出XML格式的定义
	 */
	public String render() throws Exception {
		this.procSqls();
		this.compile();
		for (Cell cell : this.cells) {
			// Links must exist before createCells, because evaluating a cell reads report.vars.
			cell.setReport(this);
		}
		List<Cell> result = createCells();

		Document doc = DocumentHelper.createDocument();
		Element table = this.layout(doc, result);

		// 输出
		return table.asXML();
	}

	// 从 xml 源造报表
	private void load(String source) {
		SAXReader reader = new SAXReader();
		try {
			Document document = reader.read(new StringReader(source));
			Element root = document.getRootElement();

			// Only sql, cell and reportblock children of the root are read; XML parse errors are
			// rethrown unchecked.
			for (Element ele : root.elements("sql")) {
				this.sqls.add(new Sql(ele));
			}

			for (Element ele : root.elements("cell")) {
				this.cells.add(new Cell(ele));
			}

			for (Element ele : root.elements("reportblock")) {
				this.cells.add(new ReportBlock(ele));
			}
		} catch (DocumentException ex) {
			throw new RuntimeException(ex);
		}
	}

	// 根据参数心计算出各个sql的值
	public void procSqls() throws Exception {
		for (Sql sql : this.sqls) {
			Program proc = new Program(sql.param);
			Delegate delegate = proc.parse();
			// Each param expression must yield a JSONObject of query parameters. Queries run in
			// declaration order, so a param can refer to an earlier result.
			JSONObject json = (JSONObject) delegate.invoke(vars);
			// 查询数据
			Object ret = sqlServer.query(sql.sql, json);
			// 结果放到变量中去
			vars.put(sql.name, ret);
		}
	}

	// 编译所有单元格
	public void compile() {
		for (Cell cell : this.cells) {
			cell.compile();
		}
	}

	/**
	 * 处理报表内容，主要是处理项块，创建所有行
	 */
	public List<Cell> createCells() {
		List<Cell> result = new ArrayList<Cell>();
		this.cells.sort((o1, o2) -> o1.row * 10000 + o1.column
				- (o2.row * 10000 + o2.column));
		int copyRow = 0;
		for (Cell cell : this.cells) {
			// 单元格是表格块
			if (cell instanceof ReportBlock) {
				ReportBlock block = (ReportBlock) cell;
				// Each block is first moved below the rows that earlier blocks added, then
				// expanded directly into result.
				block.setRow(copyRow);
				int subCopyRow = block.createCell(result);
				copyRow = copyRow + subCopyRow;
			} else {
				// 单纯表格块
				if (!("false".equals(cell.isDown))) {
					// Cells with isDown "false" keep their template row whatever grows above them.
					cell.row += copyRow;
				}
				cell.content = cell.invoke().toString();
				result.add(cell);
			}
		}
		return result;
	}

	// 布局
	public Element layout(Document doc, List<Cell> cells) {
		// 创建表格
		Element eTable = doc.addElement("table");
		eTable.addAttribute("class", "tableprint");

		// 按行列排序
		cells.sort((o1, o2) -> o1.row * 10000 + o1.column
				- (o2.row * 10000 + o2.column));

		// 行和tr
		int currentRow = -1;
		// Starting at -1 makes the first cell open a tr. Each distinct row opens a new one, and
		// gaps in row numbers produce no empty rows.
		Element eTr = null;
		for (Cell cell : cells) {
			// 如果是新的行，创建tr
			if (cell.row != currentRow) {
				eTr = eTable.addElement("tr");
				// 更新当前行
				currentRow = cell.row;
			}
			// 创建 td
			Element eTd = eTr.addElement("td");

			// 有样式的
			if (cell.css != null && !cell.css.equals("")) {
				eTd.addAttribute("class", cell.css);
			}
			if (cell.width != null && !cell.width.equals("")) {
				eTd.addAttribute("width", cell.width);
			}
			if (cell.height != null && !cell.height.equals("")) {
				eTd.addAttribute("height", cell.height);
			}
			// Spans are written only when above 1, since 1 is the HTML default.
			if (cell.columnSpan > 1) {
				eTd.addAttribute("colspan", cell.columnSpan + "");
			}
			if (cell.rowSpan > 1) {
				eTd.addAttribute("rowspan", cell.rowSpan + "");
			}

			// 如果是html，把内容用xml结构处理
			if (cell.type != null && cell.type.equals("html")) {
				// HTML content must be well-formed XML with one root element, which is inserted
				// under the td. Parse failures are rethrown unchecked.
				SAXReader reader = new SAXReader();
				try {
					// 不加载外部实体
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					Document document = reader.read(new StringReader(
							cell.content));
					Element root = document.getRootElement();

					eTd.add(root);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else {
				// 非html，单元格直接显示文字
				eTd.addText(cell.content);
			}
		}

		return eTable;
	}

}
