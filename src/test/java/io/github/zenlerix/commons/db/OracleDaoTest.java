/*
 * Runs the inherited HSQLDB DAO tests with the constructor's "oracle" and "ora" arguments, and
 * adds a check that paged queries return the right rows and only the selected columns.
 */
package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The Oracle DAO on HSQLDB in its Oracle syntax mode.
 */
public class OracleDaoTest extends HsqldbDaoTest {

	public OracleDaoTest() {
		super("oracle", "ora");
	}

	@Test
	public void pagedByRownum() throws Exception {
		ann();
		Map<String, String> sort = Collections.singletonMap("age", "desc");
		// In descending age order, page 2 of size 2 holds the third and fourth rows, which must be
		// bob then ann.
		List<User> page2 = dao.query(User.class, null, sort, 2, 2);
		assertEquals(Arrays.asList("bob", "ann"), Arrays.asList(page2.get(0).getName(), page2.get(1).getName()));

		// Three rows pass age > 30, in age order bob, cid, dan, so page 2 of size 2 holds only dan
		// and page 1 holds bob and cid.
		String sql = "select user_name, age from t_user where age > ? order by age";
		List<Object[]> rows = dao.queryListBySql(sql, 2, 2, Arrays.<Object>asList(30L));
		// Each row must carry only the two selected columns, with no extra paging column left in.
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
