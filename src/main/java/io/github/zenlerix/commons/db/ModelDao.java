/*
 * Generic DAO that turns a model instance into a map of its non-null, non-blank field values. It
 * passes that map, with the model class taken from the subclass's type argument, to an IBaseDao
 * for lookups, sums, counts and paged or full queries. Save, update and delete pass the model
 * straight through. setBaseDao must be called before any other method.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.Page;
import io.github.zenlerix.commons.PageResult;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.db.model.ModelCache;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.db.support.IBaseDao;
import io.github.zenlerix.commons.log.LogWrapper;
import io.github.zenlerix.commons.reflect.ReflectionMetadata;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelDao<T extends ObjectModelView> implements IModelDao<T> {
	private static final long serialVersionUID = 1L;
	private static final LogWrapper LOGGER = Log.get(ModelDao.class);
	protected IBaseDao<T> baseDao;


	/**
	 * Reads the type argument of the direct superclass, so it works only on a subclass such as
	 * UserDao extends ModelDao<User>, which yields User. Called on a plain ModelDao, the cast to
	 * ParameterizedType fails.
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getModelClass() {
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		return (Class<T>) type.getActualTypeArguments()[0];
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(Object id) {
		return (T) baseDao.get(this.getModelClass(), id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T first(T model) {
		Map<String, Object> fieldMap = toFieldMap(model);
		return (T) baseDao.queryFirst(getModelClass(), fieldMap);
	}


	@Override
	public Long sum(T model, String field) {
		Map<String, Object> fieldMap = toFieldMap(model);
		return baseDao.sum(this.getModelClass(), field, fieldMap);
	}

	@Override
	public Double sumDouble(T model, String field) {
		Map<String, Object> fieldMap = toFieldMap(model);
		return baseDao.sumDouble(this.getModelClass(), field, fieldMap);
	}

	@Override
	public Long count(T model, String field) {
		Map<String, Object> fieldMap = toFieldMap(model);
		return baseDao.count(this.getModelClass(), field, fieldMap);
	}


	@Override
	public PageResult<T> queryList(Page page, T model, Map<String, String> sortMap) {
		Map<String, Object> fieldMap = toFieldMap(model);
		// With no page given, the whole result is requested as page 1 with size Integer.MAX_VALUE,
		// and the row count is still filled in.
		if (page == null) {
			page = new Page(1, Integer.MAX_VALUE, 0);
		}
		List<T> list = baseDao.query(getModelClass(), fieldMap, sortMap, page.getPageIndex(), page.getPageSize());
		// The row total comes from a second query with the same filters, so it counts all matches,
		// not only the rows in this page.
		page.setRowCount(baseDao.queryTotalRows(getModelClass(), fieldMap));
		return new PageResult<T>(page, list);
	}


	@Override
	public List<T> queryAll(T model, Map<String, String> sortMap) {
		Map<String, Object> fieldMap = toFieldMap(model);

		return baseDao.query(getModelClass(), fieldMap, sortMap);
	}

	@Override
	public void save(T model) throws SQLException {
		baseDao.save(model);
	}

	@Override
	public void update(T model) throws SQLException {
		baseDao.update(model);
	}

	@Override
	public void update(T model, String[] fields) throws SQLException {
		baseDao.update(model, fields);
	}

	@Override
	public void delete(T model) throws SQLException {
		baseDao.delete(model);
	}


	/**
	 * Keys are Java field names from the ModelCache metadata; for example, name blank, age 3 and
	 * note null give the map {age=3}. A null model or a class with no metadata yields an empty
	 * map, which means no filter.
	 */
	public Map<String, Object> toFieldMap(T model) {
		Map<String, Object> map = new HashMap<>();
		if (model == null) {
			return map;
		}
		List<ReflectionMetadata> metadataList = ModelCache.getMetadata(model.getClass());
		if (metadataList == null) {
			return map;
		}
		for (ReflectionMetadata metadata : metadataList) {
			Object fieldVal = null;
			try {
				fieldVal = metadata.read(model);
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				continue;
			}
			if (fieldVal == null) {
				continue;
			}
			if (fieldVal instanceof String) {
				String valStr = String.valueOf(fieldVal);
				if (StringUtil.isBlank(valStr)) {
					continue;
				}
				map.put(metadata.getField().getName(), valStr);
				continue;
			} else {
				map.put(metadata.getField().getName(), fieldVal);
			}
		}
		return map;
	}

	public void setBaseDao(IBaseDao<T> baseDao) {
		this.baseDao = baseDao;
	}
}
