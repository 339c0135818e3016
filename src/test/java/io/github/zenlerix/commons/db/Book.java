/*
 * Test model for t_book with a Long key; the tests read bookId back after save and expect table
 * t_book and datasource second.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.db.model.ObjectModelView;

/**
 * Described by Book.properties beside it, not by annotations.
 */
public class Book extends ObjectModelView {

	private static final long serialVersionUID = 1L;

	private Long bookId;

	private String title;

	public Long getBookId() { return bookId; }
	public void setBookId(Long bookId) { this.bookId = bookId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
