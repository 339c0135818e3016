/*
 * Serializable holder for one database column: its name, whether it may be null, and its size. The
 * constructors set the leading fields in order and leave the rest at false or 0.
 */
package io.github.zenlerix.commons.db;

import java.io.Serializable;

/**
 * 
 * @ClassName: ColumnMetaData
 * @Description: 数据库列字段元数据
 *
 */
public class ColumnMetaData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable as long as it stays the
	 * same.
	 */
	private static final long serialVersionUID = -1882860293274329092L;

	private String column;
	private boolean nullDef;//是否可空
	private int columnSize;//列字段长度
	
	public ColumnMetaData() {}

	public ColumnMetaData(String column) {
		this.column = column;
	}
	
	/**
	 * The size is left at 0 here, so an unset size cannot be told apart from a real size of zero.
	 */
	public ColumnMetaData(String column, boolean nullDef) {
		this.column = column;
		this.nullDef = nullDef;
	}
	
	public ColumnMetaData(String column, boolean nullDef, int columnSize) {
		this.column = column;
		this.nullDef = nullDef;
		this.columnSize = columnSize;
	}

	public String getColumn() {
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}

	public boolean isNullDef() {
		return nullDef;
	}

	public void setNullDef(boolean nullDef) {
		this.nullDef = nullDef;
	}

	public int getColumnSize() {
		return columnSize;
	}
	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}
}
