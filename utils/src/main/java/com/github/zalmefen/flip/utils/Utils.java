/*
 * Groups static helpers as nested enums with no constants: collection filtering and mapping, hex
 * MD5 hashing and DSA signing with a key pair kept in files, JSON and XML rendering of object
 * graphs, string joining, classpath resource loading, reflective method lookup and named-argument
 * invocation, and URL query encoding. Reflection.accept is the shared dispatcher. It sorts a value
 * into null, boolean, number, string, class, map, list, set, array or plain object, and calls the
 * matching ObjectVisitor method. Json.toString and Xml.toXml each pass an anonymous
 * AbstractObjectVisitor that writes output and calls accept again on nested values, so the walk is
 * depth-first. The Cryptography key pair is loaded or created once, when that enum is first
 * initialized.
 */
package com.github.zalmefen.flip.utils;

import com.github.zalmefen.flip.utils.Utils.Reflection.AbstractObjectVisitor;
import com.thoughtworks.paranamer.BytecodeReadingParanamer;
import com.thoughtworks.paranamer.Paranamer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An enum with no constants cannot be instantiated, so it serves only as a namespace; each nested
 * enum uses the same pattern.
 */
public enum Utils {
	;

	public static enum Collections {
		;

		public static interface Filter<T> {
			boolean accept(T o);
		}

		public static interface Transformer<T1, T2> {
			T2 transform(T1 o);
		}

		/**
		 * Returns a new ArrayList holding the accepted elements in the collection's iteration
		 * order; the input is not changed.
		 */
		public static <T> List<T> filter(Collection<T> collection, Filter<T> f) {
			List<T> newList = new ArrayList<>();
			for (T t : collection) {
				if (f.accept(t)) {
					newList.add(t);
				}
			}
			return newList;
		}

		@SafeVarargs
		public static <T> T[] push(T[] array, T... vals) {
			// Arrays.copyOf keeps the runtime component type of array, which is why the cast to
			// T[] below holds. For example, pushing "dada" and "baada" onto {"gaga","baa"} gives a
			// String[] of length 4, with the new values at indexes 2 and 3.
			Object[] newArray = Arrays.copyOf(array, array.length + vals.length);
			for (int i = 0; i < vals.length; i++) {
				newArray[array.length + i] = vals[i];
			}
			return (T[]) newArray;
		}

		/**
		 * Elements that are equal by equals/hashCode collapse into one, and iteration order is not
		 * kept.
		 */
		public static <T> Set<T> toSet(Iterable<T> it) {
			Set<T> set = new HashSet<>();
			for (T t : it) {
				set.add(t);
			}
			return set;
		}

		/**
		 * The result holds one transformed element per input element, in the collection's
		 * iteration order.
		 */
		public static <T1, T2> List<T2> transform(Collection<T1> collection, Transformer<T1, T2> t) {
			List<T2> newList = new ArrayList<>();
			for (T1 t1 : collection) {
				newList.add(t.transform(t1));
			}
			return newList;
		}

		public static <K, T1, T2> Map<K, T2> transformValues(Map<K, T1> map,
				Transformer<T1, T2> t) {
			// Keys are reused unchanged and only values pass through the transformer; the result
			// is always a HashMap, whatever type the input map is.
			Map<K, T2> newMap = new HashMap<>();
			for (Entry<K, T1> e : map.entrySet()) {
				newMap.put(e.getKey(), t.transform(e.getValue()));
			}
			return newMap;
		}
	}

	public static enum Cryptography {
		;

		/**
		 * Assigned once by the static initializer and read by sign and verify; it stays unchanged
		 * after that.
		 */
		private static KeyPair KEY_PAIR;
		private static final HexBinaryAdapter ADAPTER;
		private static final String SIG_ALG;

		// Loads the key pair from disk, or generates and stores a new one.
		static {
			// SHA256withDSA must match the DSA keys loaded or generated below; its digest is at
			// least as long as their q, which the JDK requires.
			SIG_ALG = "SHA256withDSA";
			ADAPTER = new HexBinaryAdapter();
			try {
				// If either file is missing or unreadable, loadKeys returns null, and a fresh pair
				// is generated and written over both files. Signatures made with an earlier pair
				// then no longer verify.
				KEY_PAIR = loadKeys();
				if (KEY_PAIR == null) {
					KEY_PAIR = KeyPairGenerator.getInstance("DSA").generateKeyPair();
					saveKeys(KEY_PAIR);
				}
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}

		public static String md5(byte[] data) {
			try {
				// The 16-byte digest is returned as 32 hexadecimal characters.
				return ADAPTER.marshal(MessageDigest.getInstance("MD5").digest(data));
			}
			catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}

		public static String md5(String data) {
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// on machines with different defaults. The same holds for the String overloads of sign
			// and verify.
			return md5(data.getBytes());
		}

		public static String sign(byte[] data) {
			try {
				// A new Signature is created on each call, so calls share only the immutable key
				// pair, not signing state.
				Signature sig = Signature.getInstance(SIG_ALG);
				sig.initSign(KEY_PAIR.getPrivate());
				sig.update(data);
				return ADAPTER.marshal(sig.sign());
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public static String sign(String data) {
			return sign(data.getBytes());
		}

		public static boolean verify(byte[] data, String sign) {
			try {
				Signature sig = Signature.getInstance(SIG_ALG);
				sig.initVerify(KEY_PAIR.getPublic());
				sig.update(data);
				// Any failure, including text that is not valid hex or a signature made with
				// another key, yields false rather than an exception.
				return sig.verify(ADAPTER.unmarshal(sign));
			}
			catch (Exception e) {
				return false;
			}
		}

		public static boolean verify(String data, String sign) {
			return verify(data.getBytes(), sign);
		}

		private static KeyPair loadKeys() {
			try {
				KeyFactory keyFactory = KeyFactory.getInstance("DSA");
				// key.pub must hold an X.509-encoded public key and key.pri a PKCS#8-encoded
				// private key, both read from the working directory.
				PublicKey pub = keyFactory.generatePublic(new X509EncodedKeySpec(IOUtils
						.toByteArray(new FileInputStream("key.pub"))));
				PrivateKey pri = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(IOUtils
						.toByteArray(new FileInputStream("key.pri"))));
				return new KeyPair(pub, pri);
			}
			catch (Exception e) {
				return null;
			}
		}

		private static void saveKeys(KeyPair keyPair) {
			try {
				// Wrapping getEncoded in a spec and then calling getEncoded again writes the same
				// bytes; these are the encodings loadKeys expects.
				new FileOutputStream("key.pub").write(new X509EncodedKeySpec(keyPair
						.getPublic().getEncoded()).getEncoded());
				new FileOutputStream("key.pri").write(new PKCS8EncodedKeySpec(keyPair
						.getPrivate().getEncoded()).getEncoded());
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static enum Json {
		;

		private static final ObjectMapper OBJECT_MAPPER;

		static {
			OBJECT_MAPPER = new ObjectMapper();
		}

		/**
		 * Parsing goes through Jackson's ObjectMapper, while toString below uses its own visitor,
		 * so output from toString is not guaranteed to read back into the same type.
		 */
		public static <T> T fromString(String json, Class<T> type) throws IOException {
			return OBJECT_MAPPER.readValue(json, type);
		}

		public static String toString(Object o) {
			// A top-level null is handled here; nested nulls reach visitDefault through visitNull.
			if (o == null) {
				return "null";
			}
			final StringBuilder json = new StringBuilder();
			// Methods not overridden here, namely visitClass, visitNull and visitObject, fall
			// through to visitDefault. So Class objects and plain objects are written as a JSON
			// object of their fields.
			Reflection.accept(o, new AbstractObjectVisitor() {

				@Override
				public void visitArray(double[] values) {
					// Arrays.toString writes each value as visitNumber does, with ", " between.
					json.append(Arrays.toString(values).replace(" ", ""));
				}

				@Override
				public void visitArray(long[] values) {
					json.append(Arrays.toString(values).replace(" ", ""));
				}

				@Override
				public void visitArray(int[] values) {
					// Builds the same text as Arrays.toString minus spaces; for example {1,2,3}
					// becomes [1,2,3] and an empty array becomes [].
					if (values.length == 0) {
						json.append("[]");
						return;
					}
					json.append("[").append(values[0]);
					for (int i = 1; i < values.length; i++) {
						json.append(",");
						json.append(values[i]);
					}
					json.append("]");
				}

				@Override
				public void visitArray(Object[] values) {
					visitList(Arrays.asList(values));
				}

				@Override
				public void visitBoolean(Boolean bool) {
					json.append(bool);
				}

				@Override
				public void visitDefault(Object o) {
					try {
						if (o == null) {
							json.append("null");
							return;
						}
						Class<? extends Object> clazz = o.getClass();
						// Fields are read reflectively into a HashMap, so the key order in the
						// output is not fixed. Nested values are rendered by visitMap, which calls
						// accept on each one.
						List<Field> fields = getAllFields(clazz);
						AccessibleObject.setAccessible(fields.toArray(new Field[fields
								.size()]), true);
						Map<String, Object> map = new HashMap<>();
						for (Field field : fields) {
							map.put(field.getName(), field.get(o));
						}
						visitMap(map);
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

				@Override
				public void visitList(List<?> list) {
					visitIterable(list);
				}

				@Override
				public void visitMap(Map<?, ?> map) {
					// Keys are written as quoted, escaped strings via String.valueOf, so a null
					// key becomes "null" and a non-string key uses its toString.
					if (map.size() == 0) {
						json.append("{}");
						return;
					}
					json.append("{");
					Iterator<? extends Entry<?, ?>> it = map.entrySet().iterator();
					Entry<?, ?> e = it.next();
					json.append("\"");
					json.append(escape(String.valueOf(e.getKey())));
					json.append("\"");
					json.append(":");
					Reflection.accept(e.getValue(), this);
					while (it.hasNext()) {
						json.append(",");
						e = it.next();
						json.append("\"");
						json.append(escape(String.valueOf(e.getKey())));
						json.append("\"");
						json.append(":");
						Reflection.accept(e.getValue(), this);
					}
					json.append("}");
				}

				@Override
				public void visitNumber(Number number) {
					json.append(number.toString());
				}

				@Override
				public void visitSet(Set<?> set) {
					visitIterable(set);
				}

				@Override
				public void visitString(String string) {
					json.append("\"");
					json.append(escape(string));
					json.append("\"");
				}

				private String escape(String s) {
					// Backslashes are doubled first, so the backslashes added for quotes and
					// newlines are not doubled again. For example, a"b becomes a\"b, and a line
					// break becomes \n.
					return s.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\\"", "\\\\\"")
							.replaceAll("\\n", "\\\\n").replaceAll("\\r", "\\\\r");
				}

				private List<Field> getAllFields(Class<? extends Object> clazz) {
					List<Field> fields = new ArrayList<>();
					if (clazz != null) {
						Field[] declared = clazz.getDeclaredFields();
						if (declared != null) {
							for (Field field : declared) {
								if (!Modifier.isStatic(field.getModifiers())) {
									fields.add(field);
								}
							}
						}
						// Superclass fields are listed after the subclass's. When both declare the
						// same name, the later put in visitDefault keeps the superclass value.
						// Static fields are left out.
						fields.addAll(getAllFields(clazz.getSuperclass()));
					}
					return fields;
				}

				// Shared by lists, sets and Object arrays; elements are separated by commas with
				// no spaces, in iteration order.
				private void visitIterable(Iterable<?> iterable) {
					Iterator<?> it = iterable.iterator();
					if (!it.hasNext()) {
						json.append("[]");
						return;
					}
					json.append("[");
					Reflection.accept(it.next(), this);
					while (it.hasNext()) {
						json.append(",");
						Reflection.accept(it.next(), this);
					}
					json.append("]");
				}
			});
			return json.toString();
		}
	}

	public static enum Strings {
		;

		private final static String EMPTY_STRING = "";

		/**
		 * Null elements are appended as the text null. For example, concat(",", "a", "b") gives
		 * a,b, and a single element is returned with no delimiter.
		 */
		public static String concat(String delimeter, String... strings) {
			if (strings == null || strings.length == 0) {
				return EMPTY_STRING;
			}
			StringBuilder builder = new StringBuilder();
			builder.append(strings[0]);
			for (int i = 1; i < strings.length; i++) {
				builder.append(delimeter);
				builder.append(strings[i]);
			}
			return builder.toString();
		}

		public static String emptyIfNull(String str) {
			return str == null ? EMPTY_STRING : str;
		}

		public static boolean emptyOrNull(String str) {
			return str == null || str.length() == 0;
		}
	}

	public static enum Resource {
		;

		public static String load(String fileName) {
			// Resolves fileName through the system class loader. The stream is closed by
			// try-with-resources, and its content is read with IOUtils.
			try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(
					fileName)) {
				return IOUtils.toString(in);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static enum Reflection {
		;

		/**
		 * String is included along with the eight primitive wrappers, so Xml writes strings as
		 * text content just as it writes numbers and booleans.
		 */
		private static HashSet<Class<?>> WRAPPERS;
		private static final Paranamer PARANAMER;

		static {
			WRAPPERS = new HashSet<>();
			WRAPPERS.add(Boolean.class);
			WRAPPERS.add(Byte.class);
			WRAPPERS.add(Character.class);
			WRAPPERS.add(Short.class);
			WRAPPERS.add(Float.class);
			WRAPPERS.add(Integer.class);
			WRAPPERS.add(Long.class);
			WRAPPERS.add(Double.class);
			WRAPPERS.add(String.class);
			// Looks up parameter names from the bytecode of compiled classes.
			PARANAMER = new BytecodeReadingParanamer();
		}

		public static interface ObjectVisitor {
			void visitArray(double[] values);

			void visitArray(int[] values);

			void visitArray(long[] values);

			void visitArray(Object[] values);

			void visitBoolean(Boolean bool);

			void visitClass(Class<?> clazz);

			void visitList(List<?> list);

			void visitMap(Map<?, ?> map);

			void visitNull();

			void visitNumber(Number number);

			void visitObject(Object object);

			void visitSet(Set<?> set);

			void visitString(String string);
		}

		/**
		 * Routes every visit method to visitDefault, so a subclass overrides only the cases it
		 * treats specially.
		 */
		public static abstract class AbstractObjectVisitor implements ObjectVisitor {
			@Override
			public void visitArray(double[] values) {
				visitDefault(values);
			}

			@Override
			public void visitArray(int[] values) {
				visitDefault(values);
			}

			@Override
			public void visitArray(long[] values) {
				visitDefault(values);
			}

			@Override
			public void visitArray(Object[] values) {
				visitDefault(values);
			}

			@Override
			public void visitBoolean(Boolean bool) {
				visitDefault(bool);
			}

			@Override
			public void visitClass(Class<?> clazz) {
				visitDefault(clazz);
			}

			public abstract void visitDefault(Object o);

			@Override
			public void visitList(List<?> list) {
				visitDefault(list);
			}

			@Override
			public void visitMap(Map<?, ?> map) {
				visitDefault(map);
			}

			@Override
			public void visitNull() {
				visitDefault(null);
			}

			@Override
			public void visitNumber(Number number) {
				visitDefault(number);
			}

			@Override
			public void visitObject(Object object) {
				visitDefault(object);
			}

			@Override
			public void visitSet(Set<?> set) {
				visitDefault(set);
			}

			@Override
			public void visitString(String string) {
				visitDefault(string);
			}
		}

		public static void accept(Object o, ObjectVisitor visitor) {
			// The order of checks matters. Boolean is tested before Number, Character and Enum are
			// turned into strings (an enum by its name), and Map comes before List and Set. A
			// collection that is neither a List nor a Set, such as a Queue, falls through to
			// visitObject.
			if (o == null) {
				visitor.visitNull();
			}
			else if (o instanceof Boolean) {
				visitor.visitBoolean((Boolean) o);
			}
			else if (o instanceof Number) {
				visitor.visitNumber((Number) o);
			}
			else if (o instanceof String || o instanceof Character) {
				visitor.visitString(o.toString());
			}
			else if (o instanceof Enum<?>) {
				visitor.visitString(((Enum<?>) o).name());
			}
			else if (o instanceof Class) {
				visitor.visitClass((Class<?>) o);
			}
			else if (o instanceof Map<?, ?>) {
				visitor.visitMap((Map<?, ?>) o);
			}
			else if (o instanceof List<?>) {
				visitor.visitList((List<?>) o);
			}
			else if (o instanceof Set<?>) {
				visitor.visitSet((Set<?>) o);
			}
			else if (o.getClass().isArray()) {
				// Object arrays, including arrays of arrays, go to visitArray(Object[]), and int,
				// long and double arrays have their own overloads.
				if (o instanceof Object[]) {
					visitor.visitArray((Object[]) o);
				}
				else if (o instanceof int[]) {
					visitor.visitArray((int[]) o);
				}
				else if (o instanceof long[]) {
					visitor.visitArray((long[]) o);
				}
				else if (o instanceof double[]) {
					visitor.visitArray((double[]) o);
				}
				else {
					// byte[], char[], boolean[], float[] and short[] are visited as boxed elements.
					Object[] boxed = new Object[Array.getLength(o)];
					for (int i = 0; i < boxed.length; i++) {
						boxed[i] = Array.get(o, i);
					}
					visitor.visitArray(boxed);
				}
			}
			else {
				visitor.visitObject(o);
			}
		}

		public static Method findFirstMethod(Class<?> clazz, String methodName) {
			// Only methods declared on clazz itself are searched, not inherited ones. All are made
			// accessible so private methods can be invoked. With overloads, the match returned is
			// whichever getDeclaredMethods lists first.
			Method[] methods = clazz.getDeclaredMethods();
			AccessibleObject.setAccessible(methods, true);
			for (Method method : methods) {
				if (method.getName().equals(methodName)) {
					return method;
				}
			}
			// Returns null when no declared method has that name.
			return null;
		}

		public static Map<String, Class<?>> getFormalParams(Method method) {
			// Names are paired with types by position. The HashMap loses parameter order, so
			// callers must not rely on iterating it in declaration order.
			Map<String, Class<?>> params = new HashMap<>();
			Class<?>[] paramTypes = method.getParameterTypes();
			String[] paramNames = PARANAMER.lookupParameterNames(method);
			for (int i = 0; i < paramNames.length; i++) {
				params.put(paramNames[i], paramTypes[i]);
			}
			return params;
		}

		public static Object invoke(Method method, Object instance,
				Map<String, Object> params) throws IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {
			// Arguments are matched by parameter name, not by map order. For example, f(int a,
			// String b) called with {b:"x", a:1} receives (1, "x"). Missing names pass null, which
			// Method.invoke rejects for primitive parameters, and extra map entries are ignored.
			String[] paramNames = PARANAMER.lookupParameterNames(method);
			Object[] actualParams = new Object[paramNames.length];
			for (int i = 0; i < actualParams.length; i++) {
				actualParams[i] = params.get(paramNames[i]);
			}
			return method.invoke(instance, actualParams);
		}

		public static boolean isWrapper(Object o) {
			// A null argument throws NullPointerException from getClass.
			return WRAPPERS.contains(o.getClass());
		}
	}

	public static enum Url {
		;

		private static final String UTF_8 = "UTF-8";

		public static String urlEncode(Map<String, ? extends Object> args) {
			try {
				// Entries are joined in the map's iteration order, with & only between pairs. For
				// example, {a:"x y"} encodes to a=x+y because URLEncoder writes spaces as plus
				// signs. A null value throws NullPointerException from toString.
				if (args == null || args.size() == 0) {
					return "";
				}
				StringBuilder builder = new StringBuilder();
				Iterator<? extends Entry<String, ? extends Object>> it = args.entrySet().iterator();
				Entry<String, ? extends Object> arg = it.next();
				builder.append(URLEncoder.encode(arg.getKey(), UTF_8));
				builder.append("=");
				builder.append(URLEncoder.encode(arg.getValue().toString(), UTF_8));
				while (it.hasNext()) {
					builder.append("&");
					arg = it.next();
					builder.append(URLEncoder.encode(arg.getKey(), UTF_8));
					builder.append("=");
					builder.append(URLEncoder.encode(arg.getValue().toString(), UTF_8));
				}
				return builder.toString();
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static enum Xml {
		;

		public static String toString(Document doc)
				throws TransformerConfigurationException, TransformerException,
				TransformerFactoryConfigurationError {
			StringWriter stringWriter = new StringWriter();
			// Serializes the document with an identity transform from the default
			// TransformerFactory.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(doc), new StreamResult(stringWriter));
			return stringWriter.toString();
		}

		public static Document toXml(Object val) throws ParserConfigurationException,
				IllegalArgumentException {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			// Every document has a root element named flip. A null val adds nothing under it,
			// because the private toXml returns early on null.
			Element flip = doc.createElement("flip");
			doc.appendChild(flip);
			toXml(doc, flip, getName(val), val);
			return doc;
		}

		private static String getName(Object val) {
			if (val == null) {
				return "null";
			}
			// Array types are pluralized by replacing [] with s, so int[] gives ints, String[]
			// gives Strings, and int[][] gives intss.
			return val.getClass().getSimpleName().replace("[]", "s");
		}

		private static void toXml(final Document doc, Node parent, String name,
				final Object val) {
			// The null check comes before element creation, so null values, list items, fields and
			// map keys or values produce no element at all.
			if (val == null) {
				return;
			}
			final Element childElement = doc.createElement(name);
			parent.appendChild(childElement);
			// Each call creates and appends its own element first, then fills it through the
			// visitor. For example, new int[]{1,2} yields <ints><int>1</int><int>2</int></ints>,
			// because each boxed element reaches visitDefault as a wrapper.
			Reflection.accept(val, new AbstractObjectVisitor() {
				@Override
				public void visitArray(double[] values) {
					for (double d : values) {
						toXml(doc, childElement, "double", d);
					}
				}

				@Override
				public void visitArray(int[] values) {
					for (int i : values) {
						toXml(doc, childElement, "int", i);
					}
				}

				@Override
				public void visitArray(long[] values) {
					for (long l : values) {
						toXml(doc, childElement, "long", l);
					}
				}

				@Override
				public void visitArray(Object[] values) {
					for (Object val : values) {
						// Null elements are skipped. Each element is named by getName, as in
						// visitList.
						toXml(doc, childElement, getName(val), val);
					}
				}

				@Override
				public void visitClass(Class<?> clazz) {
					childElement.setTextContent(clazz.getName());
				}

				@Override
				public void visitDefault(Object o) {
					// Wrappers and strings become text content. Any other value becomes one child
					// per declared non-static field, excluding inherited fields, unlike
					// Json.toString. Chars and enums reach here as their text in o.
					if (!Reflection.isWrapper(o)) {
						// This branch reads fields from val, the value this element was created
						// for, not from o. Number types outside WRAPPERS, such as BigDecimal, also
						// take this path and become field children rather than text.
						Class<? extends Object> clazz = val.getClass();
						Field[] fields = clazz.getDeclaredFields();
						AccessibleObject.setAccessible(fields, true);
						for (Field field : fields) {
							if (Modifier.isStatic(field.getModifiers())) {
								continue;
							}
							try {
								toXml(doc, childElement, field.getName(), field.get(val));
							}
							catch (IllegalArgumentException | IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
						return;
					}
					childElement.setTextContent(String.valueOf(o));
				}

				@Override
				public void visitList(List<?> list) {
					for (Object listValue : list) {
						toXml(doc, childElement, getName(listValue), listValue);
					}
				}

				@Override
				public void visitSet(Set<?> set) {
					// The set is copied into a list so that each element is named and written
					// exactly as list items are.
					visitList(new ArrayList<>(set));
				}

				@Override
				public void visitMap(Map<?, ?> map) {
					for (Entry<?, ?> en : map.entrySet()) {
						// Each map entry becomes an entry element holding a key child and a val
						// child; a null key or value leaves that child out.
						Element entry = doc.createElement("entry");
						childElement.appendChild(entry);
						toXml(doc, entry, "key", en.getKey());
						toXml(doc, entry, "val", en.getValue());
					}
				}
			});
		}
	}

	public static void main(String[] args) {
		String[] strings = { "gaga", "baa" };
		// The explicit array binds directly as the varargs parameter, so this prints [gaga, baa,
		// dada, baada].
		String[] push = Collections.push(strings, new String[] { "dada", "baada" });
		System.out.println(Arrays.toString(push));
	}
}
