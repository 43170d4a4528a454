/*
 * A single positioned report cell: its grid position, spans, display attributes and a content
 * expression. compile parses the expression into a delegate, and invoke evaluates it against the
 * owning report's vars. Blocks extend this type; expansion code clones cells and shifts row and
 * column before evaluating them.
 */
package com.telvalia.report;

import com.af.expression.Delegate;
import com.af.expression.Program;

import org.dom4j.Element;

public class Cell {
	// 行
	public int row = 0;
	// 列
	public int column = 0;
	// 行合并
	public int rowSpan = 1;
	// 列合并
	public int columnSpan = 1;
	// css样式
	public String css = "";
	// 宽
	public String width = "";
	// 高
	public String height = "";
	// 用于控制是否增加行数
	public String isDown = "true";

	// 显示内容
	public String content = "";
	// 内容类型
	public String type = "";

	// 编译后的显示内容(是个函数)
	public Delegate delegate;
	// 报表（主要是取出报表里的变量等备计算内容时用）
	public Report report;

	// 构造
	public Cell(Element ele) {
		// Row, column, rowspan and columnspan must be integer attributes; Integer.parseInt throws
		// NumberFormatException when one is missing or malformed.
		this.row = Integer.parseInt(ele.attributeValue("row"));
		this.column = Integer.parseInt(ele.attributeValue("column"));
		this.rowSpan = Integer.parseInt(ele.attributeValue("rowspan"));
		this.columnSpan = Integer.parseInt(ele.attributeValue("columnspan"));
		this.content = ele.attributeValue("content");
		this.css = ele.attributeValue("css");
		this.width = ele.attributeValue("width");
		this.height = ele.attributeValue("height");
		this.type = ele.attributeValue("type");
		// Report.createCells skips the row shift only when this is exactly "false", so an absent
		// attribute behaves like "true".
		this.isDown = ele.attributeValue("isDown");
	}

	public Cell(int row, int column, int rowSpan, int columnSpan,
			String content) {
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
		this.content = content;
	}

	// 设置报表
	public void setReport(Report report) {
		this.report = report;
	}

	// 编译单元格内容
	public void compile() {
		// Blank or null content leaves delegate null, and invoke then yields "".
		if (this.content != null && !this.content.trim().equals("")) {
			Program prog = new Program(this.content);
			delegate = prog.parse();
		}
	}

	// 计算单元格的显示内容
	public Object invoke() {
		if (this.delegate == null) {
			return "";
		}
		// When a delegate exists, report must already be set through setReport, because its vars
		// are the evaluation environment.
		return this.delegate.invoke(report.vars);
	}

	@Override
	public Cell clone() {
		// Width, height and css are copied only when non-empty, otherwise the "" defaults remain.
		// Delegate and report are shared. type and isDown are not copied, so a clone has type ""
		// and isDown "true".
		Cell result = new Cell(row, column, rowSpan, columnSpan, content);
		if (this.width != null && !this.width.equals("")) {
			result.width = this.width;
		}
		if (this.height != null && !this.height.equals("")) {
			result.height = this.height;
		}
		if (this.css != null && !this.css.equals("")) {
			result.css = this.css;
		}
		if (this.delegate != null) {
			result.delegate = this.delegate;
		}
		if (this.report != null) {
			result.report = this.report;
		}
		return result;
	}

	@Override
	public String toString() {
		// Shows the position only, e.g. "2:5".
		return row + ":" + column;
	}
}
