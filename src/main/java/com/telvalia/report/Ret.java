/*
 * Plain holder for how many rows and columns a body block grew.
 */
package com.telvalia.report;

/**
 * 表体块画图后增加的行数和列数
 */
public class Ret {
	// 增加的行数
	public int copyRow;
	// 增加的列数
	public int copyColumn;

	public Ret(int copyRow, int copyColumn) {
		this.copyRow = copyRow;
		this.copyColumn = copyColumn;
	}
}
