/*
 * Checks VerityClass type tests: exact match, assignability, number, integer-like and date-like
 * kinds, and which conversions between types are allowed.
 */
package io.github.zenlerix.commons.verify;

import static io.github.zenlerix.commons.verify.VerityClass.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

public class VerityClassTest {

	@Test
	public void checksTypes() {
		assertTrue(is(int.class, int.class) && is("java.lang.String", String.class));
		// is compares exactly, so a wrapper and its primitive count as different.
		assertFalse(is(Integer.class, int.class));
		assertTrue(isOf(Number.class, Long.class));
		// isOf takes the wider type first; a Long target cannot take a Number.
		assertFalse(isOf(Long.class, Number.class));
		assertTrue(isNumber(int.class) && isNumber(Long.class));
		assertFalse(isNumber(char.class) || isNumber(boolean.class) || isNumber(String.class));
		assertTrue(isIntLike(BigInteger.class) && !isIntLike(BigDecimal.class));
		assertTrue(isDateTimeLike(Date.class) && isDateTimeLike(java.sql.Timestamp.class));
		assertFalse(isDateTimeLike(String.class));
		// Boxing and unboxing pass, as does int into long, but int does not convert into Long, nor
		// String into Date.
		assertTrue(isConverter(Integer.class, int.class) && isConverter(int.class, Integer.class)
				&& isConverter(long.class, int.class));
		assertFalse(isConverter(Long.class, int.class) || isConverter(String.class, Date.class));
	}
}
