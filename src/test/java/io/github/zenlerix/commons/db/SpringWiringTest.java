/*
 * Starts a Spring context from spring.datasource.* properties for a DBCP pool and then a Druid
 * pool, and checks that the "mysql" DAO bean saves and reads a row through the "spring" data
 * source that wraps the pool. props builds the shared settings, and start puts them ahead of other
 * property sources before scanning the package and refreshing. writeAndRead does the round trip
 * and returns the pool so each test can check its type and settings. conditionsFollowTheType tests
 * the two data source conditions directly against spring.datasource.type, without a context.
 */
package io.github.zenlerix.commons.db;

import static org.junit.Assert.*;

import io.github.zenlerix.commons.db.annotation.Column;
import io.github.zenlerix.commons.db.annotation.Table;
import io.github.zenlerix.commons.db.datasource.DefaultDataSourceCondition;
import io.github.zenlerix.commons.db.datasource.SpringDataSourceCondition;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.db.support.BaseSupport;
import io.github.zenlerix.commons.db.support.IBaseDao;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

import com.alibaba.druid.pool.DruidDataSource;

public class SpringWiringTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Drops and recreates t_spring once before the tests, so both pool tests save into an
		// empty table with a fresh auto-increment id.
		MariaDB.exec(MariaDB.dataSource("zenlerix_test"), "drop table if exists t_spring",
				"create table t_spring (id bigint auto_increment primary key, label varchar(20))");
	}

	/**
	 * Maps to t_spring; id is left for the database to fill on save, which writeAndRead checks.
	 */
	@Table(tableName = "t_spring", primaryKey = "id")
	public static class Row extends ObjectModelView {
		private static final long serialVersionUID = 1L;
		@Column(column = "id")
		private Long id;
		@Column(column = "label")
		private String label;
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
	}

	/**
	 * All keys sit under spring.datasource; type picks the pool class, and the url is MariaDB.URL
	 * formatted with the zenlerix_test database name.
	 */
	private static Map<String, Object> props(String type) {
		Map<String, Object> p = new HashMap<>();
		p.put("spring.datasource.type", type);
		p.put("spring.datasource.driver-class-name", "com.mysql.cj.jdbc.Driver");
		p.put("spring.datasource.url", String.format(MariaDB.URL, "zenlerix_test"));
		p.put("spring.datasource.username", "zenlerix");
		p.put("spring.datasource.password", "zenlerix");
		return p;
	}

	private static AnnotationConfigApplicationContext start(Map<String, Object> props) {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		// addFirst gives these properties the highest precedence, and they must be in place before
		// refresh, when the beans and their conditions read the environment.
		ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", props));
		ctx.scan("io.github.zenlerix.commons.db");
		ctx.refresh();
		return ctx;
	}

	/** The "mysql" bean runs on the pool bean through the "spring" data source, and writes and reads. */
	private static DataSource writeAndRead(AnnotationConfigApplicationContext ctx, String label) throws Exception {
		IBaseDao<Object> dao = ctx.getBean("mysql", IBaseDao.class);
		// getBean by type needs exactly one DataSource bean in the context, so the test also fails
		// if more than one pool setup is created.
		DataSource pool = ctx.getBean(DataSource.class);
		// The DAO must hold the "spring" bean itself, and that wrapper must hand out the very pool
		// bean, both checked by identity.
		assertSame(ctx.getBean("spring"), ((BaseSupport) dao).getAbsDataSource());
		assertSame(pool, ((BaseSupport) dao).getAbsDataSource().getDataSource());
		Row row = new Row();
		row.setLabel(label);
		// Saving must write the generated key back into row, and reading by that key must return
		// the same label.
		dao.save(row);
		assertNotNull(row.getId());
		assertEquals(label, ((Row) dao.get(Row.class, row.getId())).getLabel());
		return pool;
	}

	@Test
	public void dbcpPoolFromProperties() throws Exception {
		try (AnnotationConfigApplicationContext ctx = start(props("org.apache.commons.dbcp.BasicDataSource"))) {
			assertTrue(writeAndRead(ctx, "dbcp") instanceof BasicDataSource);
		}
	}

	@Test
	public void druidPoolFromProperties() throws Exception {
		Map<String, Object> p = props("com.alibaba.druid.pool.DruidDataSource");
		// Druid-specific keys go under spring.datasource.druid; the asserts below read three of
		// them back from the pool to show they were bound.
		p.put("spring.datasource.druid.maxActive", "7");
		p.put("spring.datasource.druid.initialSize", "1");
		p.put("spring.datasource.druid.minIdle", "1");
		p.put("spring.datasource.druid.maxWait", "30000");
		p.put("spring.datasource.druid.timeBetweenEvictionRunsMillis", "60000");
		p.put("spring.datasource.druid.minEvictableIdleTimeMillis", "300000");
		p.put("spring.datasource.druid.validationQuery", "SELECT 1");
		try (AnnotationConfigApplicationContext ctx = start(p)) {
			DruidDataSource pool = (DruidDataSource) writeAndRead(ctx, "druid");
			assertEquals(7, pool.getMaxActive());
			assertEquals(30000L, pool.getMaxWait());
			assertEquals("SELECT 1", pool.getValidationQuery());
		}
	}

	private static boolean matches(Condition condition, String type) {
		StandardEnvironment env = new StandardEnvironment();
		env.getPropertySources().addFirst(new MapPropertySource("test",
				Collections.<String, Object>singletonMap("spring.datasource.type", type)));
		// The proxy answers every ConditionContext call with the environment, so the conditions
		// can only rely on getEnvironment; the metadata argument is null.
		ConditionContext cc = (ConditionContext) Proxy.newProxyInstance(SpringWiringTest.class.getClassLoader(),
				new Class<?>[] { ConditionContext.class }, (proxy, method, args) -> env);
		return condition.matches(cc, null);
	}

	@Test
	public void conditionsFollowTheType() {
		// A blank type selects the default data source and a pool class name selects the Spring
		// one; for each type exactly one of the two conditions matches.
		assertTrue(matches(new DefaultDataSourceCondition(), " "));
		assertFalse(matches(new SpringDataSourceCondition(), " "));
		assertFalse(matches(new DefaultDataSourceCondition(), "org.apache.commons.dbcp.BasicDataSource"));
		assertTrue(matches(new SpringDataSourceCondition(), "org.apache.commons.dbcp.BasicDataSource"));
	}
}
