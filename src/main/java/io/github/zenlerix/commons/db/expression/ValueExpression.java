package io.github.zenlerix.commons.db.expression;

/**
 * 查询条件中的值表达式，如 IN、IS NULL、&gt;、LIKE，放在条件 Map 的值上使用
 */
public class ValueExpression {

	private final ExpressionType expType;

	private final Object value;

	/**
	 * @param expType 运算符
	 * @param value 值，IN / NOT_IN 时为集合或数组，IS_NULL / IS_NOT_NULL 时不用
	 */
	public ValueExpression(ExpressionType expType, Object value) {
		// The value is kept as given. For IS_NULL and IS_NOT_NULL it may be null.
		this.expType = expType;
		this.value = value;
	}

	/**
	 * @return 值本身是表达式时返回它，否则为 null
	 */
	public static ValueExpression fromObject(Object obj) {
		// Any other object, null included, gives null, so callers test the result instead of
		// casting.
		return obj instanceof ValueExpression ? (ValueExpression) obj : null;
	}

	public ExpressionType getExpType() {
		return expType;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * 运算符，getVal() 为 SQL 写法
	 */
	public enum ExpressionType {
		IN("IN"), NOT_IN("NOT IN"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL"),
		EQ("="), GT(">"), GE(">="), LT("<"), LE("<="), LIKE("LIKE");

		private final String val;

		ExpressionType(String val) {
			this.val = val;
		}

		public String getVal() {
			return val;
		}
	}
}
