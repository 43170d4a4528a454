/*
 * Combines a header, a left column and a body into one cross-tab region. createCell expands the
 * head, then the left side, then the body, all appending to the same result list. It returns the
 * rows added, so Report.createCells can push later content down.
 */
package com.telvalia.report;

import java.util.List;

import org.dom4j.Element;

public class ReportBlock extends Block {
	// 头
	public HeadBlock headBlock;
	// 左边
	public LeftBlock leftBlock;
	// 主体
	public BodyBlock bodyBlock;

	// 根据 xml 构建表块
	public ReportBlock(Element ele) {
		super(ele);

		Element eHead = ele.element("headblock");
		this.headBlock = new HeadBlock(eHead);

		Element eLeft = ele.element("leftblock");
		this.leftBlock = new LeftBlock(eLeft);

		Element eBody = ele.element("bodyblock");
		this.bodyBlock = new BodyBlock(eBody);
	}

	public ReportBlock(int row, int column, int rowSpan, int columnSpan,
			HeadBlock headBlock, LeftBlock leftBlock, BodyBlock bodyBlock) {
		super(row, column, rowSpan, columnSpan, "");
		this.headBlock = headBlock;
		this.leftBlock = leftBlock;
		this.bodyBlock = bodyBlock;
	}

	public void setRow(int row) {
		// Moves the region down: its own cells, the header and left rows, and the body rows; the
		// body gets no column shift.
		for (Cell cell : this.cells) {
			cell.row += row;
		}
		if (headBlock != null) {
			headBlock.setRow(row);
		}
		if (leftBlock != null) {
			leftBlock.setRow(row);
		}
		if (bodyBlock != null) {
			bodyBlock.setRowColumn(row, 0);
		}
	}

	@Override
	public void compile() {
		super.compile();
		if (headBlock != null) {
			headBlock.compile();
		}
		if (leftBlock != null) {
			leftBlock.compile();
		}
		if (bodyBlock != null) {
			bodyBlock.compile();
		}
	}

	@Override
	public void setReport(Report report) {
		super.setReport(report);
		if (headBlock != null) {
			headBlock.setReport(report);
		}
		if (leftBlock != null) {
			leftBlock.setReport(report);
		}
		if (bodyBlock != null) {
			bodyBlock.setReport(report);
		}
	}

	/**
	 * 画图的
	 */
	public int createCell(List<Cell> result) {
		// 生成头
		this.headBlock.createCell(result);

		// 生成左边，得到增加的行数
		int copyRow = this.leftBlock.createCell(result);

		// 生成表体单元格们，放入 result 中
		Ret ret = this.bodyBlock.createCell(result);

		// 生成子单元格，放入 result 中
		for (Cell cell : this.cells) {
			// Only plain child cells are emitted, as clones; nested blocks are left out.
			if (!(cell instanceof Block)) {
				result.add(cell.clone());
			}
		}

		// 返回改变的行数
		return copyRow + ret.copyRow;
	}

}
