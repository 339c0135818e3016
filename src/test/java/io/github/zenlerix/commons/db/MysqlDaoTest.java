/*
 * Integration tests of the MySQL DAO that BaseDaoSupportFactory builds over one MariaDB test
 * database. They cover saving and reading User rows, conditions built from ValueExpression,
 * sorting and paging, counts and sums, a model described by a properties file, a key from an
 * IdGenerator, DDL built from field types, and refusal of a bad sort word or an unmapped condition
 * key. setUp recreates the tables once and the tests share the static dao, so each test works on
 * its own rows or table and none cleans up.
 */
package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import io.github.zenlerix.commons.db.annotation.Column;
import io.github.zenlerix.commons.db.annotation.Table;
import io.github.zenlerix.commons.db.expression.ValueExpression;
import io.github.zenlerix.commons.db.expression.ValueExpression.ExpressionType;
import io.github.zenlerix.commons.db.model.IdGenerator;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.db.support.BaseDaoSupportFactory;
import io.github.zenlerix.commons.db.support.BaseSupport;
import io.github.zenlerix.commons.db.support.IBaseDao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class MysqlDaoTest {

	static DataSource ds;

	static IBaseDao<Object> dao;

	@BeforeClass
	public static void setUp() throws Exception {
		ds = MariaDB.dataSource("zenlerix_test");
		MariaDB.exec(ds, "drop table if exists t_user", User.DDL, "drop table if exists t_book",
				"create table t_book (book_id bigint auto_increment primary key, book_title varchar(50))",
				"drop table if exists t_token", "create table t_token (code varchar(40) primary key, label varchar(20))");
		dao = BaseDaoSupportFactory.get("mysql", ds);
	}

	@Test
	public void crudThroughTheMysqlDao() throws Exception {
		User a = new User("ann", 30, 1.5);
		Date birthday = new Date(946684800000L);
		a.setBirthday(birthday);
		a.setCreated(LocalDateTime.of(2020, 1, 2, 3, 4, 5));
		dao.save(a);
		assertNotNull("auto-increment id set back", a.getId());
		// Rows are ann 30 (1.5), bob 40 (2.25), cid 50 (3.0) and dan 60 (4.0); only ann has a
		// birthday.
		dao.saveAll(Arrays.asList(new User("bob", 40, 2.25), new User("cid", 50, 3.0)));
		dao.saveAllWithBatch(Arrays.asList(new User("dan", 60, 4.0)));

		User got = dao.get(User.class, a.getId());
		assertEquals("ann", got.getName());
		assertEquals(Long.valueOf(30), got.getAge());
		assertEquals(1.5, got.getScore(), 0);
		// Date and LocalDateTime values read back equal to what was saved.
		assertEquals(birthday, got.getBirthday());
		assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4, 5), got.getCreated());

		Map<String, Object> cond = new HashMap<>();
		cond.put("name", new ValueExpression(ExpressionType.IN, new ArrayList<Object>(Arrays.asList("ann", "bob", "cid"))));
		cond.put("birthday", new ValueExpression(ExpressionType.IS_NULL, null));
		// All entries must hold: of ann, bob and cid, only bob and cid lack a birthday, and adding
		// age > 45 leaves cid.
		List<User> noBirthday = dao.query(User.class, cond);
		assertEquals(2, noBirthday.size());
		cond.put("age", new ValueExpression(ExpressionType.GT, 45L));
		assertEquals("cid", ((User) dao.queryFirst(User.class, cond)).getName());
		Set<Object> others = new HashSet<Object>(Arrays.asList("bob", "cid", "dan"));
		// NOT IN bob, cid, dan leaves ann; a GT with a null value matches no row.
		assertEquals(1, dao.query(User.class, Collections.singletonMap("name", new ValueExpression(ExpressionType.NOT_IN, others))).size());
		assertEquals(0, dao.query(User.class, Collections.singletonMap("age", new ValueExpression(ExpressionType.GT, null))).size());

		Map<String, String> sort = Collections.singletonMap("age", "desc");
		// Ages descending give dan, cid | bob, ann, so page 2 of size 2 is bob then ann.
		List<User> page2 = dao.query(User.class, null, sort, 2, 2);
		assertEquals(Arrays.asList("bob", "ann"), Arrays.asList(page2.get(0).getName(), page2.get(1).getName()));
		assertEquals("dan", ((User) dao.queryFirst(User.class, null, sort)).getName());

		Map<String, Object> old = Collections.singletonMap("age", new ValueExpression(ExpressionType.GE, 40L));
		// age >= 40 matches bob, cid and dan: 3 rows, with ages 40 + 50 + 60 = 150; all four
		// scores sum to 10.75.
		assertEquals(3, dao.count(User.class, "id", old));
		assertEquals(Long.valueOf(150), dao.sum(User.class, "age", old));
		assertEquals(10.75, dao.sumDouble(User.class, "score", null), 0.001);
		assertEquals(4, dao.queryTotalRows(User.class, null));
		assertEquals(3, dao.queryRowNumber(User.class, old));

		got.setName("anna");
		got.setAge(31L);
		dao.update(got);
		got.setName("ignored");
		got.setScore(9.5);
		// Only score is written, so the name set to ignored stays anna in the database.
		dao.update(got, new String[] { "score" });
		User updated = dao.get(User.class, a.getId());
		assertEquals("anna", updated.getName());
		assertEquals(9.5, updated.getScore(), 0);

		dao.delete(updated);
		assertNull(dao.get(User.class, a.getId()));

		User eve = new User("eve", 70, 0);
		eve.setBirthday(new Date(946684800000L));
		User fay = new User("fay", 80, 0);
		fay.setCreated(LocalDateTime.of(2021, 1, 1, 0, 0));
		// fay has no birthday, though eve, earlier in the same batch, has one; fay's must still
		// read back null.
		dao.saveAllWithBatch(Arrays.asList(eve, fay));
		User fayRead = (User) dao.queryFirst(User.class, Collections.singletonMap("name", "fay"));
		assertNull("a null nullable column in a later batch row", fayRead.getBirthday());
		assertEquals(LocalDateTime.of(2021, 1, 1, 0, 0), fayRead.getCreated());
	}

	@Test
	public void modelDescribedByProperties() throws Exception {
		Book book = new Book();
		assertEquals("t_book", book.toTableName());
		// Both values come from Book's properties; the save below goes through this dao on ds.
		assertEquals("second", book.toDatasourceName());
		book.setTitle("Dune");
		dao.save(book);
		assertNotNull(book.getBookId());
		assertEquals("Dune", ((Book) dao.get(Book.class, book.getBookId())).getTitle());
	}

	/**
	 * The key comes from TokenGenerator, and t_token's code column has no automatic value, so save
	 * must fill it.
	 */
	@Table(tableName = "t_token", primaryKey = "code", pkIncrease = "none", idGenerator = TokenGenerator.class)
	public static class Token extends ObjectModelView {
		private static final long serialVersionUID = 1L;
		@Column(column = "code")
		private String code;
		@Column(column = "label")
		private String label;
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
	}

	/**
	 * gen reads the model passed to setObjectModelView, so that call must come first; a label of
	 * x1 gives the key T-x1.
	 */
	public static class TokenGenerator implements IdGenerator {
		private Token token;
		@Override
		public void setObjectModelView(ObjectModelView view) { token = (Token) view; }
		@Override
		public Object gen() { return "T-" + token.getLabel(); }
	}

	@Test
	public void idGeneratorGivesTheKey() throws Exception {
		Token token = new Token();
		token.setLabel("x1");
		dao.save(token);
		assertEquals("T-x1", token.getCode());
		assertEquals("x1", ((Token) dao.get(Token.class, "T-x1")).getLabel());
	}

	/**
	 * Has no accessors; the test reads and writes its private fields directly, which the enclosing
	 * class may do.
	 */
	@Table(tableName = "t_ddl", primaryKey = "id")
	public static class Ddl extends ObjectModelView {
		private static final long serialVersionUID = 1L;
		@Column(column = "id")
		private int id;
		@Column(column = "title")
		private String title;
		@Column(column = "made")
		private Date made;
		@Column(column = "price")
		private BigDecimal price;
		@Column(column = "starts")
		private LocalTime starts;
	}

	@Test
	public void ddlFromFieldTypesRuns() throws Exception {
		String ddl = new Ddl().toDDL();
		// The int primary key becomes an auto-increment INT, String a utf8mb4 VARCHAR(255) and
		// Date a nullable DATETIME.
		assertTrue(ddl, ddl.startsWith("CREATE TABLE t_ddl (`id` INT NOT NULL  AUTO_INCREMENT ,"));
		assertTrue(ddl, ddl.contains("`title` VARCHAR(255) CHARACTER SET utf8mb4") && ddl.contains("`made` DATETIME NULL"));
		assertTrue(ddl, ddl.endsWith("PRIMARY KEY (id)) ENGINE=InnoDB CHARACTER SET=utf8mb4 COLLATE=utf8mb4_general_ci"));
		MariaDB.exec(ds, "drop table if exists t_ddl", ddl);
		Ddl saved = new Ddl();
		saved.price = new BigDecimal("12.34");
		saved.starts = LocalTime.of(6, 7, 8);
		// id is still 0 here; reading back by saved.id works only because save sets the generated
		// key on the model.
		dao.save(saved);
		Ddl got = (Ddl) dao.get(Ddl.class, saved.id);
		assertEquals(new BigDecimal("12.34"), got.price);
		assertEquals(LocalTime.of(6, 7, 8), got.starts);
	}

	@Test
	public void badSortWordAndUnmappedKeyAreRefused() {
		BaseSupport support = (BaseSupport) dao;
		Map<String, ColumnMetaData> columns = new User().toColumnMap();
		// LinkedHashMap keeps age, a valid entry, ahead of the bad sort word drop.
		Map<String, String> sort = new LinkedHashMap<>();
		sort.put("age", "asc");
		sort.put("name", "drop");
		try {
			support.getSortFromSortMap("t_user", columns, sort, new StringBuilder());
			fail("sort word refused");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("drop"));
		}
		try {
			support.getConditionFromFieldMap("t_user", columns, new StringBuilder(), new ArrayList<>(),
					Collections.singletonMap("nope", 1));
			fail("unmapped key refused");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("nope"));
		}
		// Through the dao, the same bad sort gives null rather than an exception.
		assertNull(dao.query(User.class, null, sort));
	}
}
