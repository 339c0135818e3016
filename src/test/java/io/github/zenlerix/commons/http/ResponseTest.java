/*
 * Checks how BaseResponse and SimpleBaseResponse turn into JSON, and that an error response needs
 * a code.
 */
package io.github.zenlerix.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import io.github.zenlerix.commons.NameValuePair;
import io.github.zenlerix.commons.json.JSON;

import java.util.Map;

import org.junit.Test;

public class ResponseTest {

	/** 构造时给的和addArgs加的参数都成为JSON的顶层字段，args本身不出现 */
	@Test
	public void argsComeOutAtTopLevel() {
		// The third constructor argument comes out as count, and each name-value pair becomes its
		// own field.
		SimpleBaseResponse resp = new SimpleBaseResponse(0, "ok", 2, new Object[] { "x", "y" }, new NameValuePair("page", 1));
		resp.addArgs(new NameValuePair("token", "t1"));

		Map<String, Object> json = JSON.toMap(resp.toJSONString());
		assertEquals(1, json.get("page"));
		assertEquals("t1", json.get("token"));
		assertEquals(2, json.get("count"));
		assertFalse(json.containsKey("args"));

		// The success factory fills code 0 and a fixed message and wraps the array as body; keys
		// come out in alphabetical order.
		assertEquals("{\"body\":[1,2],\"code\":0,\"message\":\"获取成功\"}", BaseResponse.newSuccResponse(new int[] { 1, 2 }).toJSONString());
	}

	@Test
	public void nullErrorCodeIsRefused() {
		// Both factories reject a null code with a RuntimeException; a non-null code is kept as
		// given.
		assertThrows(RuntimeException.class, () -> BaseResponse.newErrorResponse(null, "失败"));
		assertThrows(RuntimeException.class, () -> SimpleBaseResponse.newErrorResponse(null, "失败"));
		assertEquals("E1", BaseResponse.newErrorResponse("E1", "失败").getCode());
	}

}
