/*
 * Pairs a Page with the items of that page. Both are stored as given, with no copy or check, so
 * the caller and this object share the same list.
 */
package io.github.zenlerix.commons;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Title: PageResult.java
 * </p>
 * <p>
 * Description: 分页信息与当页数据
 * </p>
 */
public class PageResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Page page;

	private List<T> list;

	public PageResult(Page page, List<T> list) {
		this.page = page;
		this.list = list;
	}

	public Page getPage() {
		return page;
	}

	public List<T> getList() {
		return list;
	}
}
