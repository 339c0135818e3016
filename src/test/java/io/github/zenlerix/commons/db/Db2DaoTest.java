package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The DB2 DAO on HSQLDB in its DB2 syntax mode. Its paged forms, built on rownumber() over(), are not run:
 * no engine here runs that.
 */
public class Db2DaoTest extends HsqldbDaoTest {

	public Db2DaoTest() {
		super("db2", "db2");
	}

	@Test
	public void jsonRowsBySql() throws Exception {
		ann();
		List<Map<String, Object>> rows = dao.queryJSONArrayBySql("select user_name, age, created from t_user where age < ? order by age",
				Arrays.<Object>asList(50L));
		assertEquals(2, rows.size());
		assertEquals("ann", rows.get(0).get("user_name"));
		assertEquals(30L, ((Number) rows.get(0).get("age")).longValue());
		// Timestamps come back as text in yyyy-MM-dd HH:mm:ss form.
		assertEquals("2020-01-02 03:04:05", rows.get(0).get("created"));
		// Null values are left out of the row map, so the check uses containsKey rather than get.
		assertFalse("null column left out", rows.get(1).containsKey("created"));
	}
}
