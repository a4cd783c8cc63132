/*
 * Tests the Flipper annotations on compiled output. callerApi first calls the Hello and Text pair
 * directly. It then checks that reflection sees no annotations on hello, yet Hello's class file
 * still contains each annotation's type descriptor. commandOnlyOnMethods compiles small sources in
 * memory with the system Java compiler and checks the error text to confirm Command is accepted on
 * a method and rejected on a class.
 */
package com.github.zalmefen.flip.processor.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.zalmefen.flip.processor.pub.annotation.Command;
import com.github.zalmefen.flip.processor.pub.annotation.Filter;
import com.github.zalmefen.flip.processor.pub.annotation.Response;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;

public class PubTest {
	/**
	 * Text builds the response bytes from the result followed by the args array's text form, so
	 * "hi" with {"a"} gives "hi[a]".
	 */
	public static class Text implements Responce {
		@Override
		public byte[] getBytes(Object result, String... args) {
			return (result + Arrays.toString(args)).getBytes(StandardCharsets.UTF_8);
		}
	}

	public static class Hello implements Flipper {
		@Override
		public void set(HttpServletRequest req, HttpServletResponse res) {}

		@Command("hello")
		@Response(value = Text.class, args = { "a" })
		@Filter
		public String hello() {
			return "hi";
		}
	}

	@Test
	public void callerApi() throws Exception {
		assertArrayEquals("hi[a]".getBytes(StandardCharsets.UTF_8),
				new Text().getBytes(new Hello().hello(), "a"));
		// Kept in the class file, hidden from runtime reflection.
		assertEquals(0, Hello.class.getMethod("hello").getAnnotations().length);
		// ISO-8859-1 maps each byte to exactly one char, so the binary class file becomes a
		// searchable string without decoding errors.
		String classFile = new String(Files.readAllBytes(Paths.get(Hello.class.getResource(
				"PubTest$Hello.class").toURI())), StandardCharsets.ISO_8859_1);
		for (Class<?> a : new Class<?>[] { Command.class, Response.class, Filter.class }) {
			// For Command this gives
			// "Lcom/github/zalmefen/flip/processor/pub/annotation/Command;", the descriptor form a
			// class file stores annotation types under.
			String descriptor = "L" + a.getName().replace('.', '/') + ";";
			assertTrue(a.getName(), classFile.contains(descriptor));
		}
	}

	@Test
	public void commandOnlyOnMethods() throws Exception {
		// On a method the snippet compiles with no errors; on a class, javac's "not applicable"
		// message must appear among the errors.
		assertTrue(compile("class A { @Command(\"a\") void a() {} }").isEmpty());
		String errors = compile("@Command(\"a\") class A {}");
		assertTrue(errors, errors.contains("not applicable"));
	}

	private static String compile(String code) throws Exception {
		// The import is prepended so each snippet can use the simple name Command.
		final String source = "import " + Command.class.getName() + ";\n" + code;
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///A.java"),
				JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}
		};
		// The class path is the directory or jar that holds Command, so javac can resolve the
		// annotation from the snippet.
		String classPath = new File(Command.class.getProtectionDomain().getCodeSource()
				.getLocation().toURI()).getPath();
		// The output directory is relative to the working directory and is created if absent so
		// javac can write A.class.
		File out = new File("target/compile-test");
		out.mkdirs();
		javac.getTask(null, null, diagnostics,
				Arrays.asList("-cp", classPath, "-d", out.getPath()), null, Arrays.asList(file))
				.call();
		StringBuilder errors = new StringBuilder();
		for (Diagnostic<?> d : diagnostics.getDiagnostics()) {
			// Only errors are collected and warnings are dropped, so an empty result means the
			// snippet compiled without errors.
			if (d.getKind() == Diagnostic.Kind.ERROR) {
				errors.append(d.getMessage(null));
			}
		}
		return errors.toString();
	}
}
