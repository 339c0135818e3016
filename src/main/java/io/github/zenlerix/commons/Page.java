package io.github.zenlerix.commons;

import java.io.Serializable;

/**
 * <p>Title: Page.java</p>
 * <p>Description: 分页类</p>
 */
public class Page implements Serializable {



	private static final long serialVersionUID = -224604815241386080L;

	/** 
	 * @fieldnName: pageFirst 
	 * @fieldType: int 
	 * @Description: 首页 
	 */  
	public int pageFirst = 1;

	/** 
	 * @fieldnName: pageIndex 
	 * @fieldType: int 
	 * @Description: 当前页码 
	 */  
	public int pageIndex;

	/** 
	 * @fieldnName: pageSize 
	 * @fieldType: int 
	 * @Description: 页面大小 
	 */  
	public int pageSize;

	/** 
	 * @fieldnName: rowCount 
	 * @fieldType: long 
	 * @Description: 记录数 
	 */  
	public long rowCount;

	/** 
	 * @fieldnName: pageCount 
	 * @fieldType: int 
	 * @Description: 总页数 
	 */
	public int pageCount;

	/** 
	 * @fieldnName: pagePrevious 
	 * @fieldType: int 
	 * @Description: 前一页 
	 */  
	public int pagePrevious;

	/** 
	 * @fieldnName: pageEnd 
	 * @fieldType: int 
	 * @Description: 尾页 
	 */  
	public int pageEnd;

	/** 
	 * @fieldnName: pageNext 
	 * @fieldType: int 
	 * @Description: 下一页
	 */  
	public int pageNext;
	
	//排序字段
	private String sortField;
	//排序方式：asc desc
	private String sortType;
	
	/**
	 * <p>Title: 分页类</p>
	 * <p>Description: </p>
	 * @param currentIndex  当前页码
	 * @param pageSize		页面大小
	 * @param rowCount		记录数
	 */
	public Page( int currentIndex, int pageSize, int rowCount){
		this.pageIndex = currentIndex;
		this.pageSize = pageSize;
		this.rowCount = rowCount;	
		// Rounds up so a partial last page counts: 25 rows at size 10 give 3 pages. With no rows
		// pageCount is 0. With pageSize 0 the double division yields Infinity or NaN, which the
		// int cast turns into Integer.MAX_VALUE or 0.
		this.pageCount = (int) Math.ceil((double) rowCount/pageSize);
		// Never below 1; page numbers start at 1, matching pageFirst.
		this.pagePrevious = (currentIndex > 1) ? currentIndex -1 : 1;	
		this.pageEnd = pageCount;
		// Clamped to pageCount, so on the last page next equals the current page. With 0 rows
		// pageNext is 0 while pagePrevious stays at least 1.
		this.pageNext = (currentIndex < this.pageCount) ? currentIndex + 1 : this.pageCount;
	}  
	/**
	 * <p>Title: 分页类</p>
	 * <p>Description: </p>
	 * @param currentIndex  当前页码
	 * @param pageSize		页面大小
	 * @param rowCount		记录数
	 */
	public Page( int currentIndex, int pageSize, long rowCount){
		// Same derivation as the int overload. Row counts beyond int range fit here, though
		// pageCount is still cast to int.
		this.pageIndex = currentIndex;
		this.pageSize = pageSize;
		this.rowCount = rowCount;	
		this.pageCount = (int) Math.ceil((double) rowCount/pageSize);
		this.pagePrevious = (currentIndex > 1) ? currentIndex -1 : 1;
		this.pageEnd = pageCount;
		this.pageNext = (currentIndex < this.pageCount) ? currentIndex + 1 : this.pageCount;
	}
	
	/** 
	 * @methodName: getPageFirst 
	 * @returnType: int 
	 * @Description: 首页
	 */
	public int getPageFirst() {
		return pageFirst;
	}
	/** 
	 * @methodName: setPageFirst 
	 * @returnType: void 
	 * @param pageFirst
	 * @Description: 首页
	 */  
	public void setPageFirst(int pageFirst) {
		this.pageFirst = pageFirst;
	}
	/** 
	 * @methodName: getPageIndex 
	 * @returnType: int 
	 * @Description: 当前页码 
	 */  
	public int getPageIndex() {
		return pageIndex;
	}
	/** 
	 * @methodName: setPageIndex 
	 * @returnType: void 
	 * @param currentIndex
	 * @Description: 当前页码
	 */  
	public void setPageIndex(int currentIndex) {
		// Assigns the index alone; pagePrevious and pageNext keep the values derived from the old
		// index.
		this.pageIndex = currentIndex;
	}
	/** 
	 * @methodName: getPageSize 
	 * @returnType: int 
	 * @Description: 页面大小 
	 */  
	public int getPageSize() {
		return pageSize;
	}
	/** 
	 * @methodName: setPageSize 
	 * @returnType: void 
	 * @param pageSize
	 * @Description: 页面大小
	 */  
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/** 
	 * @methodName: getRowCount 
	 * @returnType: long 
	 * @Description: 记录数
	 */  
	public long getRowCount() {
		return rowCount;
	}
	/** 
	 * @methodName: setRowCount 
	 * @returnType: void 
	 * @param rowCount
	 * @Description: 记录数
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		// Recomputes from the current pageSize and pageIndex, so set those before the row count.
		// pagePrevious is not touched because it depends only on the index.
		this.pageCount = (int) Math.ceil((double) rowCount/pageSize);
		this.pageEnd = pageCount;
		this.pageNext = (pageIndex < this.pageCount) ? pageIndex + 1 : this.pageCount;
	}
	/** 
	 * @methodName: setRowCount 
	 * @returnType: void 
	 * @param rowCount
	 * @Description: 记录数
	 */
	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
		this.pageCount = (int) Math.ceil((double) rowCount/pageSize);
		this.pageEnd = pageCount;
		this.pageNext = (pageIndex < this.pageCount) ? pageIndex + 1 : this.pageCount;
	}
	
	/** 
	 * @methodName: getPageCount 
	 * @returnType: int 
	 * @Description: 总页数
	 */  
	public int getPageCount() {
		return pageCount;
	}
	/** 
	 * @methodName: setPageCount 
	 * @returnType: void 
	 * @param pageCount
	 * @Description: 总页数
	 */  
	public void setPageCount(int pageCount) {
		// pageEnd and pageNext are not updated here.
		this.pageCount = pageCount;
	}
	/** 
	 * @methodName: getPagePrevious 
	 * @returnType: int 
	 * @Description: 前一页
	 */  
	public int getPagePrevious() {
		return pagePrevious;
	}
	/** 
	 * @methodName: setPagePrevious 
	 * @returnType: void 
	 * @param pagePrevious
	 * @Description: 前一页
	 */  
	public void setPagePrevious(int pagePrevious) {
		this.pagePrevious = pagePrevious;
	}
	/** 
	 * @methodName: getPageEnd 
	 * @returnType: int 
	 * @Description: 尾页
	 */  
	public int getPageEnd() {
		return pageEnd;
	}
	/** 
	 * @methodName: setPageEnd 
	 * @returnType: void 
	 * @param pageEnd
	 * @Description: 尾页
	 */  
	public void setPageEnd(int pageEnd) {
		this.pageEnd = pageEnd;
	}
	/** 
	 * @methodName: getPageNext 
	 * @returnType: int 
	 * @Description: 下一页
	 */  
	public int getPageNext() {
		return pageNext;
	}
	/** 
	 * @methodName: setPageNext 
	 * @returnType: void 
	 * @param pageNext
	 * @Description: 下一页
	 */
	public void setPageNext(int pageNext) {
		this.pageNext = pageNext;
	}
	
	
	
	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
