/*
 * Expands column headers horizontally. Each child HeadBlock with a content expression is evaluated
 * to a JSONArray and cloned once per element. Each clone is shifted right and given its element in
 * the report vars under its name before it expands recursively. createCell returns how many extra
 * columns the expansion produced; the optional head cell uses that number to widen over everything
 * beneath it. compile and setReport also pass through to the head cell.
 */
package com.telvalia.report;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;

public class HeadBlock extends Block {
	// 块的头单元格
	public Cell headCell;

	// 计算行和时放配置到变量环境中的名称
	public String name;

	// 计算行和时，当前计算行和得到的数据
	public Object data;

	// 根据 xml 构建表块
	public HeadBlock(Element ele) {
		super(ele);
		for (Element e : ele.elements("headblock")) {
			this.cells.add(new HeadBlock(e));
		}
		// Vars key under which each element of this block's array is published while its copy
		// expands.
		this.name = ele.attributeValue("name");
		Element eHead = ele.element("head");
		if (eHead != null) {
			// Spanning caption for the block; createCell widens its columnSpan after the children
			// expand.
			this.headCell = new Cell(eHead);
		}
	}

	public HeadBlock(int row, int column, int rowSpan, int columnSpan,
			String content) {
		super(row, column, rowSpan, columnSpan, content);
	}

	// 把列偏移加到所有子单元格及头单元格上
	public void setColumn(int column) {
		// Shifts nested blocks' children recursively as well as the head cell, so a whole subtree
		// moves together.
		for (Cell cell : this.cells) {
			cell.column += column;
			if (cell instanceof HeadBlock) {
				HeadBlock block = (HeadBlock) cell;
				block.setColumn(column);
			}
		}
		if (headCell != null) {
			headCell.column += column;
		}
	}

	public void setRow(int row) {
		// Used by ReportBlock.setRow to move the entire header down below earlier report content.
		for (Cell cell : this.cells) {
			cell.row += row;
			if (cell instanceof HeadBlock) {
				HeadBlock block = (HeadBlock) cell;
				block.setRow(row);
			}
		}
		if (headCell != null) {
			headCell.row += row;
		}
	}

	@Override
	public void compile() {
		super.compile();
		if (headCell != null) {
			headCell.compile();
		}
	}

	@Override
	public void setReport(Report report) {
		super.setReport(report);
		if (headCell != null) {
			headCell.setReport(report);
		}
	}

	/**
	 * 画图的
	 */
	public int createCell(List<Cell> result) {
		cells.sort((o1, o2) -> o1.row * 10000 + o1.column
				- (o2.row * 10000 + o2.column));
		int copyColumn = 0;
		for (Cell cell : cells) {
			// 单元格是表格块
			if (cell instanceof HeadBlock) {
				HeadBlock block = (HeadBlock) cell;
				// 有表达式的root
				if (block.content != null && !block.content.trim().equals("")) {
					int i = 0;
					Object value = block.invoke();
					// Any non-array result, including null, stops rendering with the cell's
					// position and expression in the message.
					if (!(value instanceof JSONArray)) {
						throw new RuntimeException("必须返回JSONArray，行："
								+ block.row + ", 列：" + block.column + ", 内容："
								+ block.content);
					}
					JSONArray data = (JSONArray) value;
					for (Object root : data) {
						HeadBlock newBlock = block.clone();
						if (i != 0) {
							// Example: columnSpan 2 and three elements that do not grow place
							// copies at offsets 0, 2 and 4. copyColumn ends at 4, the columns
							// added beyond the template.
							copyColumn = copyColumn + block.columnSpan;
						}
						newBlock.setColumn(copyColumn);

						List<Cell> cells = new ArrayList<Cell>();
						newBlock.data = root;
						// Each element overwrites the same vars key, so the copy's cells read the
						// current element when evaluated in the nested createCell.
						this.report.vars.put(newBlock.name, root);

						int subCopyColumn = newBlock.createCell(cells);

						copyColumn = copyColumn + subCopyColumn;
						result.addAll(cells);
						i++;
					}
				} else {
					// Blocks without an expression are copied once but still shifted by the
					// columns that earlier siblings added.
					HeadBlock newBlock = block.clone();
					newBlock.setColumn(copyColumn);
					List<Cell> cells = new ArrayList<Cell>();
					int subCopyColumn = newBlock.createCell(cells);
					copyColumn = copyColumn + subCopyColumn;
					result.addAll(cells);
				}
			} else {
				// 单纯表格块
				cell.column += copyColumn;
				cell.content = cell.invoke().toString();
				result.add(cell);
			}
		}

		// 有表格头单元格
		if (headCell != null) {
			// Example: a head cell spanning 2 over children that added 4 columns ends up spanning
			// 6.
			headCell.columnSpan += copyColumn;
			headCell.content = headCell.invoke().toString();
			result.add(headCell);
		}

		return copyColumn;
	}

	// 克隆自己
	@Override
	public HeadBlock clone() {
		// data is not copied; createCell assigns it to each copy after cloning.
		HeadBlock result = new HeadBlock(this.row, this.column, this.rowSpan,
				this.columnSpan, this.content);
		if (this.delegate != null) {
			result.delegate = this.delegate;
		}
		if (this.report != null) {
			result.report = this.report;
		}

		for (Cell cell : cells) {
			result.cells.add(cell.clone());
		}
		if (headCell != null) {
			result.headCell = headCell.clone();
		}
		if (this.name != null) {
			result.name = this.name;
		}
		return result;
	}
}
