package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import io.github.zenlerix.commons.db.expression.ValueExpression;
import io.github.zenlerix.commons.db.expression.ValueExpression.ExpressionType;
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
 * The Oracle and DB2 DAOs on HSQLDB in that dialect's syntax mode (no Oracle or DB2 server runs here):
 * the jobs both dialects share.
 */
public abstract class HsqldbDaoTest {

	final JDBCDataSource ds = new JDBCDataSource();

	final IBaseDao<Object> dao;

	/**
	 * @param dbType the dialect, "oracle" or "db2"
	 * @param mode the HSQLDB syntax mode, "ora" or "db2"
	 */
	@SuppressWarnings("unchecked")
	HsqldbDaoTest(String dbType, String mode) {
		ds.setUrl("jdbc:hsqldb:mem:" + dbType + ";sql.syntax_" + mode + "=true;get_column_name=false");
		ds.setUser("SA");
		ds.setPassword("");
		dao = BaseDaoSupportFactory.get(dbType, ds);
	}

	@Before
	public void freshTable() throws Exception {
		try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
			st.execute("drop table t_user if exists");
			st.execute("drop sequence seq_user if exists");
			st.execute("create sequence seq_user start with 100");
			st.execute("create table t_user (id bigint primary key, user_name varchar(50), age bigint,"
					+ " score decimal(10,2), birthday timestamp, created timestamp)");
		}
	}

	User ann() throws Exception {
		User ann = new User("ann", 30, 1.5);
		ann.setBirthday(new Date(946684800000L));
		ann.setCreated(LocalDateTime.of(2020, 1, 2, 3, 4, 5));
		dao.save(ann);
		dao.saveAll(Arrays.asList(new User("bob", 40, 2.25), new User("cid", 50, 3.0), new User("dan", 60, 4.0)));
		return ann;
	}

	@Test
	public void crudWithSequenceIds() throws Exception {
		User ann = ann();
		assertEquals("id from the sequence set back", Integer.valueOf(100), ann.getId());

		User got = dao.get(User.class, ann.getId());
		assertEquals("ann", got.getName());
		assertEquals(Long.valueOf(30), got.getAge());
		assertEquals(1.5, got.getScore(), 0);
		assertEquals(new Date(946684800000L), got.getBirthday());
		assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4, 5), got.getCreated());

		Map<String, Object> cond = new HashMap<>();
		cond.put("birthday", new ValueExpression(ExpressionType.IS_NULL, null));
		cond.put("age", new ValueExpression(ExpressionType.LT, 60L));
		Map<String, String> sort = Collections.singletonMap("age", "desc");
		List<User> young = dao.query(User.class, cond, sort);
		assertEquals(Arrays.asList("cid", "bob"), Arrays.asList(young.get(0).getName(), young.get(1).getName()));
		assertEquals(Integer.valueOf(103), ((User) dao.queryFirst(User.class, null, sort)).getId());

		Map<String, Object> old = Collections.singletonMap("age", new ValueExpression(ExpressionType.GE, 40L));
		assertEquals(3, dao.count(User.class, "id", old));
		assertEquals(Long.valueOf(150), dao.sum(User.class, "age", old));
		assertEquals(10.75, dao.sumDouble(User.class, "score", null), 0.001);
		assertEquals(4, dao.queryTotalRows(User.class, null));

		got.setName("anna");
		dao.update(got);
		got.setName("ignored");
		got.setScore(9.5);
		dao.update(got, new String[] { "score" });
		User updated = dao.get(User.class, ann.getId());
		assertEquals("anna", updated.getName());
		assertEquals(9.5, updated.getScore(), 0);

		dao.delete(updated);
		assertNull(dao.get(User.class, ann.getId()));
	}

	@Test
	public void transactionKeepsItsConnectionUntilCommitOrRollback() throws Exception {
		User ann = ann();
		String set = "update t_user set age = ? where id = ?";
		dao.beginTransaction();
		dao.doUpdate(set, Arrays.<Object>asList(31L, ann.getId()));
		dao.rollbackTransaction();
		assertEquals(Long.valueOf(30), dao.get(User.class, ann.getId()).getAge());
		dao.beginTransaction();
		dao.doUpdate(set, Arrays.<Object>asList(32L, ann.getId()));
		dao.commitTransaction();
		assertEquals(Long.valueOf(32), dao.get(User.class, ann.getId()).getAge());
	}
}
