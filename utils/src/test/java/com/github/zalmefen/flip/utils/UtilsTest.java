/*
 * Tests each Utils helper group against literal expected results: collections, hashing and
 * signing, JSON, strings, resources, reflection, URL encoding and XML. The fixture classes supply
 * an inherited field, primitive arrays, an enum and a private method. The JSON tests write a
 * fixture with toString and read it back with fromString. The XML test compares output after the
 * declaration is stripped.
 */
package com.github.zalmefen.flip.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.zalmefen.flip.utils.Utils.Reflection.AbstractObjectVisitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {
	public static class Base {
		public String name = "base";
	}

	/**
	 * Point inherits name from Base, so the JSON round trip shows that inherited public fields are
	 * written and read back.
	 */
	public static class Point extends Base {
		public int x = 1;
		public List<String> tags = Arrays.asList("a", "b");
	}

	public static enum Color {
		RED, GREEN
	}

	public static class Primitives {
		public static final Primitives SHARED = new Primitives();
		public int[] is = { 1, 2 };
		public long[] ls = { 3, 4 };
		public double[] ds = { 1.5 };
		public byte[] bs = { 5 };
		public char[] cs = { 'c' };
		public boolean[] zs = { true };
		public char c = 'd';
		public Color color = Color.GREEN;
	}

	public static class Calc {
		/**
		 * The method is private, so findFirstMethod must return non-public methods; its parameter
		 * names are what getFormalParams and invoke match on.
		 */
		private int add(int first, int second) {
			return first + second;
		}
	}

	@Test
	public void collections() {
		List<Integer> list = Arrays.asList(1, 2, 3, 2);
		// Elements for which accept is true are kept in order with duplicates, so [1, 2, 3, 2]
		// gives [2, 2].
		assertEquals(Arrays.asList(2, 2), Utils.Collections.filter(list,
				new Utils.Collections.Filter<Integer>() {
					@Override
					public boolean accept(Integer o) {
						return o % 2 == 0;
					}
				}));
		Utils.Collections.Transformer<Integer, String> toText;
		toText = new Utils.Collections.Transformer<Integer, String>() {
			@Override
			public String transform(Integer o) {
				return "n" + o;
			}
		};
		assertEquals(Arrays.asList("n1", "n2", "n3", "n2"),
				Utils.Collections.transform(list, toText));
		assertEquals(Collections.singletonMap("k", "n7"),
				Utils.Collections.transformValues(Collections.singletonMap("k", 7), toText));
		// toSet drops the repeated 2.
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), Utils.Collections.toSet(list));
		// push returns an array holding the original elements followed by the pushed ones.
		String[] pushed = Utils.Collections.push(new String[] { "a" }, "b", "c");
		assertArrayEquals(new String[] { "a", "b", "c" }, pushed);
	}

	@Test
	public void cryptography() {
		// md5 returns the digest as uppercase hex.
		assertEquals("5D41402ABC4B2A76B9719D911017C592", Utils.Cryptography.md5("hello"));
		String sign = Utils.Cryptography.sign("data");
		assertTrue(Utils.Cryptography.verify("data", sign));
		byte[] bytes = "data".getBytes();
		assertTrue(Utils.Cryptography.verify(bytes, Utils.Cryptography.sign(bytes)));
		assertFalse(Utils.Cryptography.verify("other", sign));
		// A signature that is not hex yields false rather than an exception.
		assertFalse(Utils.Cryptography.verify("data", "not hex"));
	}

	@Test
	public void jsonToString() throws Exception {
		assertEquals("null", Utils.Json.toString(null));
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("b", true);
		map.put("n", null);
		// The expected output shows the quote, backslash, newline and carriage return escaped as
		// \", \\, \n and \r.
		map.put("s", "a\"b\\c\nd\re");
		map.put("l", Arrays.asList(1, 2.5));
		// Sets and Object arrays are both written as JSON arrays, and the LinkedHashMap keeps the
		// expected key order fixed.
		map.put("set", Collections.singleton("x"));
		map.put("arr", new Object[] { "y" });
		map.put("e", new HashMap<>());
		assertEquals("{\"b\":true,\"n\":null,\"s\":\"a\\\"b\\\\c\\nd\\re\",\"l\":[1,2.5],"
				+ "\"set\":[\"x\"],\"arr\":[\"y\"],\"e\":{}}", Utils.Json.toString(map));
		assertEquals("[]", Utils.Json.toString(new ArrayList<>()));
		Point p = Utils.Json.fromString(Utils.Json.toString(new Point()), Point.class);
		assertEquals("base", p.name);
		assertEquals(1, p.x);
		assertEquals(Arrays.asList("a", "b"), p.tags);
	}

	@Test
	public void jsonPrimitivesAndEnums() throws Exception {
		String json = Utils.Json.toString(new Primitives());
		Primitives a = Utils.Json.fromString(json, Primitives.class);
		assertArrayEquals(new int[] { 1, 2 }, a.is);
		assertArrayEquals(new long[] { 3, 4 }, a.ls);
		assertArrayEquals(new double[] { 1.5 }, a.ds, 0);
		assertArrayEquals(new byte[] { 5 }, a.bs);
		assertArrayEquals(new char[] { 'c' }, a.cs);
		assertTrue(a.zs[0]);
		assertEquals('d', a.c);
		assertEquals(Color.GREEN, a.color);
		// An empty primitive array is written as [].
		assertEquals("[]", Utils.Json.toString(new long[0]));
	}

	@Test
	public void strings() {
		assertEquals("a,b", Utils.Strings.concat(",", "a", "b"));
		assertEquals("", Utils.Strings.concat(","));
		assertEquals("", Utils.Strings.emptyIfNull(null));
		assertEquals("x", Utils.Strings.emptyIfNull("x"));
		assertTrue(Utils.Strings.emptyOrNull(null));
		assertTrue(Utils.Strings.emptyOrNull(""));
		// A single space counts as non-empty, so the check does no trimming.
		assertFalse(Utils.Strings.emptyOrNull(" "));
	}

	@Test
	public void resource() {
		// The resource text is returned as is, including its trailing newline.
		assertEquals("flip resource\n", Utils.Resource.load("flip.txt"));
	}

	@Test
	public void reflectionAccept() {
		final List<String> seen = new ArrayList<>();
		// Only visitDefault is overridden, and the expected list shows all twelve values, null
		// included, reaching it in order.
		AbstractObjectVisitor visitor = new AbstractObjectVisitor() {
			@Override
			public void visitDefault(Object o) {
				seen.add(o == null ? "null" : o.getClass().getSimpleName());
			}
		};
		for (Object o : new Object[] { null, true, 1L, "s", new HashMap<>(), new ArrayList<>(),
				new HashSet<>(), new Object[0], new int[0], new long[0], new double[0],
				new Calc() }) {
			Utils.Reflection.accept(o, visitor);
		}
		assertEquals(Arrays.asList("null", "Boolean", "Long", "String", "HashMap", "ArrayList",
				"HashSet", "Object[]", "int[]", "long[]", "double[]", "Calc"), seen);
		// isWrapper is true for a String and false for an ordinary class instance.
		assertTrue(Utils.Reflection.isWrapper("s"));
		assertFalse(Utils.Reflection.isWrapper(new Calc()));
	}

	@Test
	public void reflectionInvoke() throws Exception {
		Method add = Utils.Reflection.findFirstMethod(Calc.class, "add");
		// findFirstMethod returns null for toString, which Calc only inherits from Object.
		assertNull(Utils.Reflection.findFirstMethod(Calc.class, "toString"));
		Map<String, Class<?>> formal = new HashMap<>();
		formal.put("first", int.class);
		formal.put("second", int.class);
		assertEquals(formal, Utils.Reflection.getFormalParams(add));
		Map<String, Object> params = new HashMap<>();
		params.put("second", 2);
		params.put("first", 40);
		params.put("unused", "x");
		// Arguments are matched to parameters by name, not by map order, and the extra "unused"
		// entry is ignored, so first=40 and second=2 give 42.
		assertEquals(42, Utils.Reflection.invoke(add, new Calc(), params));
		params.remove("first");
		try {
			Utils.Reflection.invoke(add, new Calc(), params);
			fail();
		}
		catch (IllegalArgumentException e) {
			// A missing primitive argument is passed as null.
		}
	}

	@Test
	public void url() {
		Map<String, Object> args = new LinkedHashMap<>();
		assertEquals("", Utils.Url.urlEncode(args));
		args.put("q", "a b");
		args.put("k&", 1);
		// The space becomes + and the & in the key becomes %26, and pairs are joined with & in map
		// order.
		assertEquals("q=a+b&k%26=1", Utils.Url.urlEncode(args));
	}

	@Test
	public void xml() throws Exception {
		Map<String, Object> map = Collections.<String, Object> singletonMap("k", new int[] { 7 });
		// Element names come from simple class names, map entries become entry/key/val, and int
		// array items become int elements.
		assertEquals("<flip><SingletonMap><entry><key>k</key><val><int>7</int></val></entry>"
				+ "</SingletonMap></flip>", body(Utils.Xml.toString(Utils.Xml.toXml(map))));
		// No name element appears here although JSON writes it, so the XML output leaves out
		// Point's inherited field.
		assertEquals("<flip><Point><x>1</x><tags><String>a</String><String>b</String></tags>"
				+ "</Point></flip>", body(Utils.Xml.toString(Utils.Xml.toXml(new Point()))));
		// The null element produces no output, the byte array becomes a bytes element with Byte
		// children, and the enum is written by its name.
		List<?> list = Arrays.asList(null, Collections.singleton(new byte[] { 1 }), Color.RED);
		assertEquals("<flip><ArrayList><SingletonSet><bytes><Byte>1</Byte></bytes></SingletonSet>"
				+ "<Color>RED</Color></ArrayList></flip>",
				body(Utils.Xml.toString(Utils.Xml.toXml(list))));
		// A null value yields only the empty root element.
		assertEquals("<flip/>", body(Utils.Xml.toString(Utils.Xml.toXml(null))));
	}

	private static String body(String xml) {
		// Everything up to and including "?>" is cut off, so comparisons see only the document
		// after the XML declaration.
		return xml.substring(xml.indexOf("?>") + 2);
	}
}
