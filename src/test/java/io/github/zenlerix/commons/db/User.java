/*
 * Test entity mapped to t_user, with a column name for each field and a sequence named seq_user;
 * DDL holds a matching table definition with an auto-increment id.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.db.annotation.Column;
import io.github.zenlerix.commons.db.annotation.Table;
import io.github.zenlerix.commons.db.model.ObjectModelView;

import java.time.LocalDateTime;
import java.util.Date;

@Table(tableName = "t_user", primaryKey = "id", sequence = "seq_user")
public class User extends ObjectModelView {

	private static final long serialVersionUID = 1L;

	@Column(column = "id")
	private Integer id;

	@Column(column = "user_name")
	private String name;

	@Column(column = "age")
	private Long age;

	@Column(column = "score")
	private Double score;

	@Column(column = "birthday", nullDef = true)
	private Date birthday;

	@Column(column = "created")
	private LocalDateTime created;

	public User() {
	}

	/**
	 * Leaves id, birthday and created null; age and score are boxed from the primitives.
	 */
	public User(String name, long age, double score) {
		this.name = name;
		this.age = age;
		this.score = score;
	}

	public static final String DDL = "create table t_user (id bigint auto_increment primary key, user_name varchar(50),"
			+ " age bigint, score decimal(10,2), birthday datetime, created datetime)";

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getAge() { return age; }
	public void setAge(Long age) { this.age = age; }
	public Double getScore() { return score; }
	public void setScore(Double score) { this.score = score; }
	public Date getBirthday() { return birthday; }
	public void setBirthday(Date birthday) { this.birthday = birthday; }
	public LocalDateTime getCreated() { return created; }
	public void setCreated(LocalDateTime created) { this.created = created; }
}
