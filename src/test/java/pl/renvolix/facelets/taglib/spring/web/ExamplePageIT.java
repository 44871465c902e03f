/*
 * Integration tests that fetch the running example app's /user page over HTTP with a chosen name
 * and Accept-Language, then look for fragments of the rendered HTML. An empty name makes the
 * controller record errors, so the error lists appear. A non-empty name leaves them empty. The
 * server must already be listening on localhost:8080.
 */
package pl.renvolix.facelets.taglib.spring.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.junit.Test;

/**
 * Requests the example page from the web app that {@code jetty:start} serves and checks what the tag and the functions
 * rendered.
 */
public class ExamplePageIT {

	private static String page(String name, String language) throws IOException {
		// The name is appended without URL encoding, so only plain values such as "" or "Ann"
		// arrive unchanged.
		URLConnection connection = new URL("http://localhost:8080/user?name=" + name).openConnection();
		connection.setRequestProperty("Accept-Language", language);
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body would throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void errorsListsTheResolvedMessagesOfAnInvalidUserOnly() throws IOException {
		String page = page("", "pl");
		assertThat(page, containsString("<li>field: Imię jest wymagane</li><li>global: Użytkownik jest niepoprawny</li>"
				+ "<li>all: Imię jest wymagane</li><li>all: Użytkownik jest niepoprawny</li>"));
		// A valid name produces no errors, so no list item is rendered at all.
		assertThat(page("Ann", "en"), not(containsString("<li>")));
	}

	@Test
	public void messageFormatsKeyArgumentsSeparatorAndLocale() throws IOException {
		String page = page("Ann", "pl");
		assertThat(page, containsString("locale: Cześć</p>"));
		assertThat(page, containsString("arguments: Hello Ann and Bob</p>"));
		assertThat(page, containsString("arguments and locale: Cześć Ann i Bob</p>"));
		assertThat(page, containsString("separator: Hello Ann and Bob</p>"));
		assertThat(page, containsString("separator and locale: Cześć Ann i Bob</p>"));
		assertThat(page, containsString("number and locale: Kwota 0,5</p>"));
	}

	@Test
	public void givenErrorsRestoredVarAndEachArgumentForm() throws IOException {
		String page = page("", "pl");
		assertThat(page, containsString("<li>given: Imię jest wymagane</li>"));
		assertThat(page, containsString("after: none</p>"));
		assertThat(page, containsString("key: Hello</p>"));
		assertThat(page, containsString("array: Hello Ann and Bob</p>"));
		assertThat(page, containsString("collection: Hello Ann and Bob</p>"));
		// One argument fills only {0}, so {1} stays literal in the output.
		assertThat(page, containsString("single: Hello 7 and {1}</p>"));
	}
}
