/*
 * Expands a body template into concrete cells by cloning each nested child block once per value of
 * its head and/or left expression, then shifting each copy by the rows and columns added so far.
 * The constructor builds the tree from nested bodyblock elements, and compile turns the expression
 * strings into delegates, so compile must run before createCell. createCell walks the children in
 * row-major order. Before recursing into a copy, it writes the current head/left value into the
 * shared report vars under headName/leftName. Each call returns a Ret with the rows and columns
 * its expansion added, which the parent adds to its own running offsets.
 */
package com.telvalia.report;

import com.af.expression.Delegate;
import com.af.expression.Program;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;

/**
 * 把头和左边处理进来就可以了，逻辑在上面算好，一般是 head 数组，left 数组，（没有head没有left，可以直接输出）；
 * 一般有 head 和 left 数组，根据左边计算行和，要算列和，首先要待归并的行和出来，然后根据行和，再去归并列和；
 */
public class BodyBlock extends Block {
	// head 表达式
	public String headExpression;
	// head 表达式函数
	public Delegate headDelegate;

	// left 表达式
	public String leftExpression;
	// left 表达式函数
	public Delegate leftDelegate;

	// 计算列和是，在变量中用来表示上面有值那一项的名字，
	public String leftName;
	// 计算行和是，在变量中用来表示顶上有值那一项的名字，
	public String headName;

	// 有显示的列计算上面的那一列值放到自己的环境中去
	public Object head;
	// 有显示的行计算左边的那一行值放到自己的环境中去
	public Object left;

	/**
	 * 读取 xml
	 * 
	 * @param ele
	 */
	public BodyBlock(Element ele) {
		super(ele);
		this.headExpression = ele.attributeValue("headexpression");
		this.leftExpression = ele.attributeValue("leftexpression");
		this.leftName = ele.attributeValue("leftname");
		this.headName = ele.attributeValue("headname");
		// Nested bodyblock elements are parsed recursively, so a body can hold blocks inside
		// blocks to any depth.
		for (Element e : ele.elements("bodyblock")) {
			this.cells.add(new BodyBlock(e));
		}
	}

	/**
	 * Used by clone, which copies the names and delegates separately afterwards.
	 */
	public BodyBlock(int row, int column, int rowSpan, int columnSpan,
			String headExpression, String leftExpression) {
		super(row, column, rowSpan, columnSpan, null);
		this.headExpression = headExpression;
		this.leftExpression = leftExpression;
	}

	// 把行列偏移加到所有子单元格上（包括子块里的）
	public void setRowColumn(int row, int column) {
		for (Cell cell : this.cells) {
			// Offsets are added, not assigned, so each call moves cells further. A nested block
			// has its own position shifted here and its children shifted by the recursive call.
			cell.row += row;
			cell.column += column;
			if (cell instanceof BodyBlock) {
				BodyBlock block = (BodyBlock) cell;
				block.setRowColumn(row, column);
			}
		}
	}

	/**
	 * 编译。。
	 */
	@Override
	public void compile() {
		super.compile();
		// 编译头表达式函数
		if (this.headExpression != null
				&& !this.headExpression.trim().equals("")) {
			// A blank or missing expression leaves the delegate null, which createCell treats as
			// no repetition along that axis.
			Program prog = new Program(this.headExpression);
			this.headDelegate = prog.parse();
		}
		// 编译左边表达式函数
		if (this.leftExpression != null
				&& !this.leftExpression.trim().equals("")) {
			Program prog = new Program(this.leftExpression);
			this.leftDelegate = prog.parse();
		}
	}

	/**
	 * 画图
	 */
	public Ret createCell(List<Cell> result) {
		// The key row*10000+column orders cells row by row, e.g. (1,3) gives 10003 and comes
		// before (2,0) at 20000. This holds while columns stay below 10000.
		cells.sort((o1, o2) -> o1.row * 10000 + o1.column
				- (o2.row * 10000 + o2.column));
		// Row offset in force at the start of the current template row; later cells in that row
		// restart from it.
		int oldCopyRow = 0;
		int copyRow = 0;
		int copyColumn = 0;
		// 已处理各行里最大的行增长
		int maxCopyRow = 0;

		// Throws when the block has no children.
		// 上一个单元格在模板里的列，普通单元格的列下面会被移动
		int oldColumn = cells.get(0).column;
		for (Cell cell : cells) {
			// In sorted order, a column not to the right of the previous one means a new row
			// started. Later cells in the same row reuse that row's starting offset, so growth to
			// their left does not push them down; the next row starts below the row's largest growth.
			if (cell.column <= oldColumn) {
				// 行改变了
				copyColumn = 0;
				// Example: in template row 0 the first cell grows 3 rows and the second grows 1.
				// Before the second cell, maxCopyRow becomes 3 and copyRow resets to 0, and it
				// then ends at 1. The next row starts at max(1,3)=3.
				copyRow = Math.max(copyRow, maxCopyRow);
				oldCopyRow = copyRow;
			} else {
				maxCopyRow = Math.max(maxCopyRow, copyRow);
				copyRow = oldCopyRow;
			}
			oldColumn = cell.column;
			// 单元格是表块
			if (cell instanceof BodyBlock) {
				BodyBlock block = (BodyBlock) cell;
				// With both expressions, the copies form a grid: one row of head copies for each
				// left value.
				if (block.headDelegate != null && block.leftDelegate != null) {
					int i = 0;
					// The arrays are computed with this block's own current head and left values
					// published as "head" and "left", so inner expressions can depend on the
					// enclosing iteration.
					JSONArray headData = getHeadArray(block);
					JSONArray leftData = getLeftArray(block);

					for (Object left : leftData) {
						if (i != 0) {
							// Each left value after the first starts rowSpan rows lower, on top of
							// the tallest growth added after the previous row of copies.
							copyRow = copyRow + block.rowSpan;
						}
						int j = 0;
						int subCopyRow = 0;
						// Column offset restarts for each left value, so every row of head copies
						// begins at the template column.
						copyColumn = 0;

						for (Object head : headData) {
							BodyBlock newBlock = block.clone();
							if (j != 0) {
								copyColumn = copyColumn + block.columnSpan;
							}
							newBlock.setRowColumn(copyRow, copyColumn);
							List<Cell> cells = new ArrayList<Cell>();
							newBlock.head = head;
							newBlock.left = left;
							// The vars map is shared and overwritten on each iteration. The
							// child's expressions therefore see only the current pair while its
							// createCell runs.
							this.report.vars.put(newBlock.headName, head);
							this.report.vars.put(newBlock.leftName, left);
							Ret ret = newBlock.createCell(cells);
							// The tallest head copy's row growth advances the row.
							subCopyRow = Math.max(subCopyRow, ret.copyRow);
							copyColumn = copyColumn + ret.copyColumn;
							result.addAll(cells);
							j++;
						}
						// Example: rowSpan 1, two left values, and the tallest copy in the first
						// row grows 2. The second row then starts at 0+2+1=3.
						copyRow = copyRow + subCopyRow;
						i++;
					}
				} else if (block.headDelegate != null
						&& block.leftDelegate == null) {
					int i = 0;
					// Unlike getHeadArray, the result is cast directly, so the head expression
					// must return a JSONArray in this branch.
					JSONArray headData = (JSONArray) block.headDelegate
							.invoke(block.report.vars);
					int subCopyRow = 0;
					for (Object head : headData) {
						if (i != 0) {
							copyColumn = copyColumn + block.columnSpan;
						}
						BodyBlock newBlock = block.clone();
						newBlock.setRowColumn(copyRow, copyColumn);
						List<Cell> cells = new ArrayList<Cell>();
						newBlock.head = head;
						this.report.vars.put(newBlock.headName, head);
						// For example, with columnSpan 2 and three head values that do not grow,
						// the copies sit at offsets 0, 2 and 4.
						Ret ret = newBlock.createCell(cells);
						subCopyRow = Math.max(subCopyRow, ret.copyRow);
						copyColumn = copyColumn + ret.copyColumn;
						result.addAll(cells);
						i++;
					}
					copyRow = copyRow + subCopyRow;
				} else if (block.leftDelegate != null
						&& block.headDelegate == null) {
					int i = 0;
					JSONArray leftData = (JSONArray) block.leftDelegate
							.invoke(block.report.vars);
					for (Object left : leftData) {
						if (i != 0) {
							copyRow = copyRow + block.rowSpan;
						}
						BodyBlock newBlock = block.clone();
						newBlock.setRowColumn(copyRow, copyColumn);
						List<Cell> cells = new ArrayList<Cell>();
						newBlock.left = left;
						this.report.vars.put(newBlock.leftName, left);
						Ret ret = newBlock.createCell(cells);
						// Copies stack vertically here, so every copy's row growth is added in
						// full rather than taking a maximum.
						copyRow = copyRow + ret.copyRow;
						copyColumn = copyColumn + ret.copyColumn;
						result.addAll(cells);
						i++;
					}
				} else {
					// With no expressions, the child block is copied once, shifted by the current
					// offsets.
					BodyBlock newBlock = block.clone();
					newBlock.setRowColumn(copyRow, copyColumn);
					List<Cell> cells = new ArrayList<Cell>();
					Ret ret = newBlock.createCell(cells);
					copyRow = copyRow + ret.copyRow;
					copyColumn = copyColumn + ret.copyColumn;
					result.addAll(cells);
				}
			} else {
				// 普通单元格
				cell.row += copyRow;
				cell.column += copyColumn;
				// Content is replaced by its evaluated value. A cell without a compiled delegate
				// becomes "".
				cell.content = cell.invoke().toString();
				result.add(cell);
			}
		}

		// The maximum keeps growth from an earlier cell in the last template row when a later cell
		// in that row grew less.
		return new Ret(Math.max(copyRow, maxCopyRow), copyColumn);
	}

	/**
	 * 有显示的横向计算坐标，head
	 */
	private JSONArray getHeadArray(BodyBlock block) {
		block.report.vars.put("head", head);
		block.report.vars.put("left", left);
		Object o = block.headDelegate.invoke(block.report.vars);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		} else {
			JSONArray result = new JSONArray();
			// A non-array result is wrapped as a one-element array, so the block is copied exactly
			// once.
			result.put(o);
			return result;
		}
	}

	/**
	 * 有显示的竖向计算坐标，left
	 */
	private JSONArray getLeftArray(BodyBlock block) {
		block.report.vars.put("head", head);
		block.report.vars.put("left", left);
		Object o = block.leftDelegate.invoke(block.report.vars);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		} else {
			JSONArray result = new JSONArray();
			result.put(o);
			return result;
		}
	}

	@Override
	public BodyBlock clone() {
		// Children are cloned through their own clone. The report, delegates and names are shared
		// by reference. The head and left values are not copied; createCell assigns them to each
		// copy.
		BodyBlock result = new BodyBlock(this.row, this.column, this.rowSpan,
				this.columnSpan, this.headExpression, this.leftExpression);
		if (this.report != null) {
			result.report = this.report;
		}
		for (Cell cell : this.cells) {
			result.cells.add(cell.clone());
		}
		if (this.headDelegate != null) {
			result.headDelegate = this.headDelegate;
		}
		if (this.leftDelegate != null) {
			result.leftDelegate = this.leftDelegate;
		}
		if (this.headName != null) {
			result.headName = this.headName;
		}
		if (this.leftName != null) {
			result.leftName = this.leftName;
		}
		return result;
	}
}
