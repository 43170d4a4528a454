/*
 * A cell that also owns child cells, built from its cell child elements. compile and setReport act
 * on the block first, then forward to each child in list order, so the whole subtree shares one
 * report.
 */
package com.telvalia.report;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 表块，含有子单元格的单元格
 */
public class Block extends Cell {
	// 子单元格
	public List<Cell> cells = new ArrayList<>();

	// 根据 xml 构建表块，每个 cell 子元素是一个子单元格
	public Block(Element ele) {
		super(ele);
		for (Element e : ele.elements("cell")) {
			this.cells.add(new Cell(e));
		}
	}

	public Block(int row, int column, int rowSpan, int columnSpan,
			String content) {
		super(row, column, rowSpan, columnSpan, content);
	}

	// 编译自己及所有子单元格
	@Override
	public void compile() {
		super.compile();
		for (Cell cell : this.cells) {
			cell.compile();
		}
	}

	// 设置自己及所有子单元格的报表
	@Override
	public void setReport(Report report) {
		super.setReport(report);
		for (Cell cell : this.cells) {
			cell.setReport(report);
		}
	}
}
