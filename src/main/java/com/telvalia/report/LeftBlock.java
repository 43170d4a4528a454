/*
 * Expands row labels vertically, mirroring the header logic. A child LeftBlock with a content
 * expression is evaluated to a JSONArray and cloned once per element. Each clone is moved down and
 * given its element in the report vars under its name before it expands. createCell returns the
 * rows added. The optional head cell grows its rowSpan by that count, and ReportBlock uses the
 * same count to push later content down.
 */
package com.telvalia.report;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;

/**
 * 左边块，表块
 */
public class LeftBlock extends Block {
	// 块的头单元格
	public Cell headCell;

	// 计算行合时临时保存当前计算值的对象
	public Object data;

	// 计算行合时，放到var环境里变量的名字，实际是当前纵向获取的数据
	public String name;

	// 根据 xml 构建表块
	public LeftBlock(Element ele) {
		super(ele);
		for (Element e : ele.elements("leftblock")) {
			this.cells.add(new LeftBlock(e));
		}
		// Vars key under which the current element of this block's array is published during
		// expansion.
		this.name = ele.attributeValue("name");
		Element eHead = ele.element("head");
		if (eHead != null) {
			this.headCell = new Cell(eHead);
		}
	}

	public LeftBlock(int row, int column, int rowSpan, int columnSpan,
			String content) {
		super(row, column, rowSpan, columnSpan, content);
	}

	// 把行偏移加到所有子单元格及头单元格上
	public void setRow(int row) {
		for (Cell cell : this.cells) {
			// Shifts nested blocks' children recursively and the head cell too; columns are never
			// changed.
			cell.row += row;
			if (cell instanceof LeftBlock) {
				LeftBlock block = (LeftBlock) cell;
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
		int copyRow = 0;
		for (Cell cell : cells) {
			// 单元格是表格块
			if (cell instanceof LeftBlock) {
				LeftBlock block = (LeftBlock) cell;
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
						LeftBlock newBlock = block.clone();
						if (i != 0) {
							// Example: rowSpan 1 and three elements that do not grow place copies
							// at rows 0, 1 and 2. copyRow ends at 2.
							copyRow = copyRow + block.rowSpan;
						}
						newBlock.setRow(copyRow);

						List<Cell> cells = new ArrayList<Cell>();
						newBlock.data = root;
						// The shared vars key is overwritten for each element, so nested cells see
						// only the current one.
						this.report.vars.put(newBlock.name, root);

						int subCopyRow = newBlock.createCell(cells);

						copyRow = copyRow + subCopyRow;
						result.addAll(cells);
						i++;
					}
				} else {
					// Blocks without an expression are copied once, shifted down by rows that
					// earlier siblings added.
					LeftBlock newBlock = block.clone();
					newBlock.setRow(copyRow);
					List<Cell> cells = new ArrayList<Cell>();
					int subCopyRow = newBlock.createCell(cells);
					copyRow = copyRow + subCopyRow;
					result.addAll(cells);
				}
			} else {
				// 单纯表格块
				cell.row += copyRow;
				// Only the row moves; plain cells keep their template column.
				cell.content = cell.invoke().toString();
				result.add(cell);
			}
		}

		// 有表格头单元格
		if (headCell != null) {
			// Example: a label spanning 1 row over children that added 2 rows ends up spanning 3.
			headCell.rowSpan += copyRow;
			headCell.content = headCell.invoke().toString();
			result.add(headCell);
		}

		return copyRow;
	}

	// 克隆自己
	@Override
	public LeftBlock clone() {
		// data is not copied; createCell assigns it to each copy after cloning.
		LeftBlock result = new LeftBlock(this.row, this.column, this.rowSpan,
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
