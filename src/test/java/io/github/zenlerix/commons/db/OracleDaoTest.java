package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import io.github.zenlerix.commons.db.annotation.Column;
import io.github.zenlerix.commons.db.annotation.Table;
import io.github.zenlerix.commons.db.expression.ValueExpression;
import io.github.zenlerix.commons.db.expression.ValueExpression.ExpressionType;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.db.support.BaseDaoSupportFactory;
import io.github.zenlerix.commons.db.support.IBaseDao;

import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.Before;
import org.junit.Test;

/**
 * The Oracle DAO on HSQLDB in its Oracle syntax mode (no Oracle server runs here).
 */
public class OracleDaoTest {

	static final JDBCDataSource DS = new JDBCDataSource();

	static {
		DS.setUrl("jdbc:hsqldb:mem:oracle_dao;sql.syntax_ora=true;get_column_name=false");
		DS.setUser("SA");
		DS.setPassword("");
	}

	@SuppressWarnings("unchecked")
	static final IBaseDao<Object> dao = BaseDaoSupportFactory.get("oracle", DS);

	@Table(tableName = "t_person", primaryKey = "id", sequence = "seq_person")
	public static class Person extends ObjectModelView {
		private static final long serialVersionUID = 1L;
		@Column(column = "id")
		private Long id;
		@Column(column = "user_name")
		private String name;
		@Column(column = "age")
		private Long age;
		@Column(column = "score")
		private Double score;
		@Column(column = "birthday")
		private Date birthday;
		@Column(column = "created")
		private LocalDateTime created;

		public Person() {
		}

		Person(String name, long age, double score) {
			this.name = name;
			this.age = age;
			this.score = score;
		}

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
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

	@Before
	public void freshTable() throws Exception {
		try (Connection conn = DS.getConnection(); Statement st = conn.createStatement()) {
			st.execute("drop table t_person if exists");
			st.execute("drop sequence seq_person if exists");
			st.execute("create sequence seq_person start with 100");
			st.execute("create table t_person (id bigint primary key, user_name varchar(50), age bigint,"
					+ " score decimal(10,2), birthday timestamp, created timestamp)");
		}
	}

	private Person ann() throws Exception {
		Person ann = new Person("ann", 30, 1.5);
		ann.setBirthday(new Date(946684800000L));
		ann.setCreated(LocalDateTime.of(2020, 1, 2, 3, 4, 5));
		dao.save(ann);
		dao.saveAll(Arrays.asList(new Person("bob", 40, 2.25), new Person("cid", 50, 3.0), new Person("dan", 60, 4.0)));
		return ann;
	}

	@Test
	public void crudWithSequenceIds() throws Exception {
		Person ann = ann();
		assertEquals("id from seq_person.NEXTVAL set back", Long.valueOf(100), ann.getId());

		Person got = dao.get(Person.class, ann.getId());
		assertEquals("ann", got.getName());
		assertEquals(Long.valueOf(30), got.getAge());
		assertEquals(1.5, got.getScore(), 0);
		assertEquals(new Date(946684800000L), got.getBirthday());
		assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4, 5), got.getCreated());

		Map<String, Object> cond = new HashMap<>();
		cond.put("birthday", new ValueExpression(ExpressionType.IS_NULL, null));
		cond.put("age", new ValueExpression(ExpressionType.LT, 60L));
		Map<String, String> sort = Collections.singletonMap("age", "desc");
		List<Person> young = dao.query(Person.class, cond, sort);
		assertEquals(Arrays.asList("cid", "bob"), Arrays.asList(young.get(0).getName(), young.get(1).getName()));
		assertEquals(Long.valueOf(103), ((Person) dao.queryFirst(Person.class, null, sort)).getId());

		Map<String, Object> old = Collections.singletonMap("age", new ValueExpression(ExpressionType.GE, 40L));
		assertEquals(3, dao.count(Person.class, "id", old));
		assertEquals(Long.valueOf(150), dao.sum(Person.class, "age", old));
		assertEquals(10.75, dao.sumDouble(Person.class, "score", null), 0.001);
		assertEquals(4, dao.queryTotalRows(Person.class, null));

		got.setName("anna");
		dao.update(got);
		got.setName("ignored");
		got.setScore(9.5);
		dao.update(got, new String[] { "score" });
		Person updated = dao.get(Person.class, ann.getId());
		assertEquals("anna", updated.getName());
		assertEquals(9.5, updated.getScore(), 0);

		dao.delete(updated);
		assertNull(dao.get(Person.class, ann.getId()));
	}

	@Test
	public void pagedByRownum() throws Exception {
		ann();
		Map<String, String> sort = Collections.singletonMap("age", "desc");
		List<Person> page2 = dao.query(Person.class, null, sort, 2, 2);
		assertEquals(Arrays.asList("bob", "ann"), Arrays.asList(page2.get(0).getName(), page2.get(1).getName()));

		String sql = "select user_name, age from t_person where age > ? order by age";
		List<Object[]> rows = dao.queryListBySql(sql, 2, 2, Arrays.<Object>asList(30L));
		assertEquals("rownum shifted off", 2, rows.get(0).length);
		assertEquals(Arrays.asList("dan", 60L), Arrays.asList(rows.get(0)));
		assertEquals(1, rows.size());

		List<Map<String, Object>> all = dao.queryJSONArrayBySql(sql, Arrays.<Object>asList(30L));
		assertEquals(3, all.size());
		assertEquals("bob", all.get(0).get("user_name"));
		assertEquals(40L, ((Number) all.get(0).get("age")).longValue());
		List<Map<String, Object>> page = dao.queryJSONArrayBySql(sql, 1, 2, Arrays.<Object>asList(30L));
		assertEquals(2, page.size());
		assertEquals("cid", page.get(1).get("user_name"));
	}
}
