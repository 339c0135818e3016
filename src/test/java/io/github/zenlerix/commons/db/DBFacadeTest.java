/*
 * Integration tests, run against two MariaDB databases, for the static DB facade, DBHelper, a
 * typed ModelDao, raw SQL, a stored procedure and transactions. setUp rebuilds the tables and
 * registers two Configs with DBKit: an unnamed main one and one named second. Every test then goes
 * through those global configs. Only t_user is emptied before each test; t_book keeps its rows for
 * the whole class.
 */
package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import io.github.zenlerix.commons.NameValuePair;
import io.github.zenlerix.commons.Page;
import io.github.zenlerix.commons.PageResult;
import io.github.zenlerix.commons.db.datasource.AbstractDataSource;
import io.github.zenlerix.commons.db.datasource.SpringDataSource;
import io.github.zenlerix.commons.db.support.BaseDaoSupportFactory;
import io.github.zenlerix.commons.db.support.BaseSupport;
import io.github.zenlerix.commons.db.support.IBaseDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class DBFacadeTest {

	static DataSource main = MariaDB.dataSource("zenlerix_test");

	static DataSource second = MariaDB.dataSource("zenlerix_test2");

	@BeforeClass
	public static void setUp() throws Exception {
		MariaDB.exec(main, "drop table if exists t_user", User.DDL, "drop table if exists t_book",
				"create table t_book (book_id bigint auto_increment primary key, book_title varchar(50))");
		MariaDB.exec(second, "drop table if exists t_book",
				"create table t_book (book_id bigint auto_increment primary key, book_title varchar(50))");
		// A null name makes this the main config; the other is looked up by the name second.
		DBKit.addConfig(new Config(source(null, main)));
		DBKit.addConfig(new Config("second", source("second", second)));
		BaseDaoSupportFactory.get("mysql", second); // a caller's DAO for another database leaves the main config in place
		assertEquals(DBType.MySQL, DBKit.config.getDbType());
	}

	@Before
	public void clean() throws Exception {
		MariaDB.exec(main, "delete from t_user");
	}

	/**
	 * Wraps a pooled DataSource in a SpringDataSource by hand, so no Spring context is needed.
	 */
	static AbstractDataSource source(String name, DataSource ds) {
		SpringDataSource source = new SpringDataSource();
		source.setName(name);
		source.setDataSource(ds);
		return source;
	}

	/**
	 * Takes name, age pairs and gives each user a score of 0.5. Ages must be Integer or the cast
	 * fails. Integer division drops an odd trailing element, so users("fay", 30, "gus", 40) gives
	 * two users.
	 */
	static List<User> users(Object... nameAge) {
		User[] users = new User[nameAge.length / 2];
		for (int i = 0; i < users.length; i++) {
			users[i] = new User((String) nameAge[2 * i], (Integer) nameAge[2 * i + 1], 0.5);
		}
		return Arrays.asList(users);
	}

	@Test
	public void facadeWithNoDaoNamed() throws Exception {
		User u = new User("eve", 20, 1.25);
		DB.save(u);
		DB.saveAll(users("fay", 30, "gus", 40));
		assertEquals("eve", DB.get(User.class, u.getId()).getName());
		Map<String, Object> eve = Collections.singletonMap("name", "eve");
		assertEquals(u.getId(), DB.queryFirst(User.class, eve).getId());
		assertEquals(3, DB.query(User.class, null).size());
		// Sorted by age descending, the first row is gus, aged 40; page 3 of size 1 below holds
		// exactly one row.
		assertEquals("gus", DB.queryFirst(User.class, null, Collections.singletonMap("age", "desc")).getName());
		assertEquals(1, DB.query(User.class, null, null, 3, 1).size());
		// Sums over the three rows: ages 20 + 30 + 40 = 90, scores 1.25 + 0.5 + 0.5 = 2.25.
		assertEquals(3, DB.count(User.class, "id", null));
		assertEquals(Long.valueOf(90), DB.sum(User.class, "age", null));
		assertEquals(2.25, DB.sumDouble(User.class, "score", null), 0.001);
		assertEquals(1, DB.queryRowNumber(User.class, eve));
		u.setAge(21L);
		DB.update(u);
		assertEquals(Long.valueOf(21), DB.get(User.class, u.getId()).getAge());
		DB.delete(u);
		assertNull(DB.get(User.class, u.getId()));
	}

	@Test
	public void modelDatasourceSendsItToItsConfig() throws Exception {
		Book book = new Book();
		book.setTitle("Emma");
		// Book's datasource name sends both saves to the second database, so its t_book counts 2
		// while main's t_book, recreated in setUp, stays empty.
		DB.save(book);
		assertEquals("Emma", DB.get(Book.class, book.getBookId()).getTitle());
		DB.saveAll(Arrays.asList(new Book()));
		assertEquals(2, DBHelper.get("second").getDao().queryIntBySql("select count(*) from t_book", null));
		assertEquals(0, DB.queryIntBySql("select count(*) from t_book", null));
		User u = new User("hal", 1, 0);
		DB.save(u);
		assertEquals("hal", DB.get(User.class, u.getId()).getName());
	}

	@Test
	public void configReturnsTheConnectionsItOpens() throws Exception {
		// setUp reached main through DBKit; no active connection left means the connection it used
		// was returned to the pool.
		assertEquals("the connection that found the DB type went back", 0, ((BasicDataSource) main).getNumActive());
		Config config = DBKit.getConfig("second");
		// A connection taken from a config and closed through it goes back, leaving second with
		// none active.
		config.close(config.getConnection());
		assertEquals(0, ((BasicDataSource) second).getNumActive());
	}

	/**
	 * Concrete subclass that fixes the model type to User for the typed DAO test.
	 */
	public static class UserDao extends ModelDao<User> {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void typedDaoPagesWithTheModelAsConditions() throws Exception {
		UserDao dao = new UserDao();
		dao.setBaseDao(DBHelper.get().getDao());
		// Five ida rows aged 7 to 11 and one jon, so the name filter matches five.
		for (User u : users("ida", 7, "ida", 8, "ida", 9, "jon", 7, "ida", 10, "ida", 11)) {
			dao.save(u);
		}
		User filter = new User();
		filter.setName("ida");
		// With age ascending, the five ida rows split into pages 7, 8 | 9, 10 | 11. Page 2 of size
		// 2 therefore holds 9 and 10, and there are 3 pages.
		PageResult<User> result = dao.queryList(new Page(2, 2, 0), filter, Collections.singletonMap("age", "asc"));
		assertEquals(5, result.getPage().getRowCount());
		assertEquals(3, result.getPage().getPageCount());
		assertEquals(Arrays.asList(9L, 10L), Arrays.asList(result.getList().get(0).getAge(), result.getList().get(1).getAge()));
		assertEquals(5, dao.queryAll(filter, null).size());
		assertEquals(Long.valueOf(5), dao.count(filter, "id"));
		// 7 + 8 + 9 + 10 + 11 = 45, and five scores of 0.5 sum to 2.5.
		assertEquals(Long.valueOf(45), dao.sum(filter, "age"));
		assertEquals(2.5, dao.sumDouble(filter, "score"), 0.001);
		User jon = new User();
		jon.setName("jon");
		jon = dao.first(jon);
		jon.setScore(4.0);
		jon.setName("ignored");
		// Only the listed score column is written, so the name set just before stays jon in the
		// database.
		dao.update(jon, new String[] { "score" });
		assertEquals("jon", dao.get(jon.getId()).getName());
		jon.setName("joe");
		dao.update(jon);
		assertEquals(Double.valueOf(4.0), dao.get(jon.getId()).getScore());
		dao.delete(jon);
		assertNull(dao.get(jon.getId()));
	}

	/**
	 * Target for row mapping with setters only; columns are matched by the labels name and age,
	 * and the test reads the private fields directly.
	 */
	public static class NameAge {
		private String name;
		private Long age;
		public void setName(String name) { this.name = name; }
		public void setAge(Long age) { this.age = age; }
	}

	@Test
	public void rawSql() throws Exception {
		IBaseDao<Object> dao = DBHelper.get().getDao();
		User k = new User("kim", 60, 2.0);
		// Passing the model lets the insert set its generated id, which the following update uses.
		assertEquals(1, dao.doInsert("insert into t_user (user_name, age, score, birthday) values (?, ?, ?, ?)",
				Arrays.<Object>asList("kim", 60L, 2.0, new Date(946684800000L)), k));
		assertNotNull("generated key set on the model", k.getId());
		assertEquals(1, dao.doUpdate("update t_user set age = age + 1 where id = ?", Arrays.<Object>asList(k.getId())));
		List<Object> kim = Arrays.<Object>asList("kim");
		String sql = "select user_name as name, age, birthday from t_user where user_name = ?";

		// Upper-case labels come back as lower-case keys, and the datetime comes back as
		// yyyy-MM-dd HH:mm:ss text.
		List<Map<String, Object>> rows = dao.queryJSONArrayBySql("select USER_NAME, BIRTHDAY from t_user where user_name = ?", kim);
		assertEquals("kim", rows.get(0).get("user_name"));
		assertEquals("2000-01-01 00:00:00", rows.get(0).get("birthday"));
		Map<String, Object> first = dao.queryFirstJSONObjectBySql(sql, kim);
		assertEquals(61L, ((Number) first.get("age")).longValue());
		List<Map<String, Object>> paged = dao.queryJSONArrayBySql(sql, 1, 1, kim);
		assertEquals(1, paged.size());

		assertEquals(Long.valueOf(61), dao.queryListBySql(sql, kim, NameAge.class).get(0).age);
		assertEquals("kim", dao.queryListBySql(sql, 1, 5, kim, NameAge.class).get(0).name);
		assertEquals(k.getId(), dao.queryListBySql("select id, user_name as name from t_user where user_name = ?", kim, User.class).get(0).getId());
		// Without a target class each row is an Object[] in select order, so index 0 is the name.
		assertEquals("kim", dao.queryListBySql(sql, kim).get(0)[0]);
		assertEquals(1, dao.queryListBySql(sql, 1, 1, kim).size());
		assertEquals(1, dao.queryRowCountBySql(sql, kim));
		assertEquals(1L, dao.queryTotalRowsBySql(sql, kim));
		String age = "select age from t_user where user_name = ?";
		assertEquals(61, dao.queryIntBySql(age, kim));
		assertEquals(Integer.valueOf(61), dao.queryIntegerBySql(age, kim));
		assertEquals(Long.valueOf(61), dao.queryLongBySql(age, kim));
		assertEquals(Double.valueOf(2.0), dao.queryDoubleBySql("select score from t_user where user_name = ?", kim));
		assertEquals("kim", ((Object[]) dao.queryObjectBySql(sql, kim))[0]);
	}

	@Test
	public void storedProcedureRows() throws Exception {
		MariaDB.exec(main, "drop procedure if exists p_older",
				"create procedure p_older(in min_age bigint) select user_name, age from t_user where age >= min_age order by age");
		DB.saveAll(users("lea", 70, "max", 80));
		List<Map<String, Object>> rows = DBHelper.get().getDao().queryJSONArrayByProcedure("{call p_older(?)}",
				Arrays.asList(new NameValuePair("in", 75L)));
		assertEquals(1, rows.size());
		assertEquals("max", rows.get(0).get("user_name"));
		assertEquals(0, DBHelper.get().getDao().queryJSONArrayByProcedure("{call p_older(?)}",
				Arrays.asList(new NameValuePair("in", null))).size());
	}

	@Test
	public void transactionKeepsItsConnectionUntilCommitOrRollback() throws Exception {
		User u = new User("ola", 1, 0);
		DB.save(u);
		String set = "update t_user set age = ? where id = ?";
		// Begin goes through the facade and rollback through the DAO from DBHelper; the rollback
		// undoing the update shows that both reach the same transaction.
		DB.beginTransaction();
		DB.doUpdate(set, Arrays.<Object>asList(2L, u.getId()));
		DBHelper.get().getDao().rollbackTransaction();
		assertEquals(Long.valueOf(1), DB.get(User.class, u.getId()).getAge());
		DB.beginTransaction();
		DB.doUpdate(set, Arrays.<Object>asList(3L, u.getId()));
		DB.commitTransaction();
		assertEquals(Long.valueOf(3), DB.get(User.class, u.getId()).getAge());
	}

	@Test
	public void transactionsInsideASpringManagedTransaction() throws Exception {
		// A second DAO on main, built outside DBKit under the name tx, with auto-commit switched
		// off for the begin, commit and rollback calls below.
		IBaseDao<Object> dao = BaseDaoSupportFactory.get("mysql", source("tx", main));
		((BaseSupport) dao).getAbsDataSource().setAutoCommit(false);
		User u = new User("ned", 1, 0);
		DB.save(u);
		String set = "update t_user set age = ? where id = ?";
		// Checked exceptions are wrapped because the callback cannot throw them, and a
		// RuntimeException makes TransactionTemplate roll back.
		new TransactionTemplate(new DataSourceTransactionManager(main)).execute(status -> {
			try {
				dao.beginTransaction();
				dao.doUpdate(set, Arrays.<Object>asList(2L, u.getId()));
				dao.rollbackTransaction();
				dao.beginTransaction("key");
				dao.doUpdate(set, Arrays.<Object>asList(3L, u.getId()));
				dao.commitTransaction();
				// Rolling back under a name never begun, and under key after its commit, must not
				// throw, or the test fails.
				dao.rollbackTransaction("other");
				dao.rollbackTransaction("key");
				dao.beginTransaction();
				dao.doUpdate(set, Arrays.<Object>asList(4L, u.getId()));
				dao.commitTransaction();
				dao.beginTransaction();
				dao.doUpdate(set, Arrays.<Object>asList(5L, u.getId()));
				dao.rollbackTransaction();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return null;
		});
		// Only the values 3 and 4 were committed, and 4 came last; 2 and 5 were rolled back.
		assertEquals(Long.valueOf(4), DB.get(User.class, u.getId()).getAge());
	}
}
