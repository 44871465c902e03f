package pl.renvolix.facelets.taglib.spring.web;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Locale;

import javax.faces.context.FacesContext;

import org.springframework.context.MessageSource;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

/**
 * Defines utilities (EL functions) that tightly couples to Spring web
 */
public class ElFunctions {

	/**
	 * Used by the overloads that take no separator, so "a,b" yields the two arguments "a" and "b".
	 */
	public static final String SEPARATOR_DEFAULT = ",";

	/**
	 * <p>Retrieves localized message based on Spring {@link MessageSource} bean from the web application context.</p>
	 *
	 * @param message		The message to retrieve.
	 * @param arguments	Arguments that will be filled in for the given message (string, array, collection or single value)
	 * @param separator 	The separator character to be used for splitting the arguments string value (if any). Defaults to ","
	 * @param locale			The region specific locale (defaults to the view root locale)
	 * @return The retrieved message.
	 * @see javax.faces.context.FacesContext#getViewRoot()
	 * @see org.springframework.context.MessageSource#getMessage(String, Object[], Locale)
	 */
	public static String message(String message, Object arguments, String separator, Locale locale) {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		WebApplicationContext applicationContext = FacesContextUtils.getRequiredWebApplicationContext(facesContext);
		MessageSource messageSource = applicationContext.getBean(MessageSource.class);

		// A null locale falls back to the view root locale.
		locale = locale == null ? facesContext.getViewRoot().getLocale() : locale;
		if (messageSource != null) {
			// The message is resolved without arguments and then formatted by MessageFormat below, in the same locale.
			message = messageSource.getMessage(message, null, locale);
		}
		return new MessageFormat(message, locale).format(resolveArguments(arguments, separator));
	}

	public static String message(String message, Object arguments, String separator) {
		return message(message, arguments, separator, null);
	}

	public static String message(String message, Object arguments, Locale locale) {
		return message(message, arguments, SEPARATOR_DEFAULT, locale);
	}

	public static String message(String message, Object arguments) {
		return message(message, arguments, SEPARATOR_DEFAULT, null);
	}

	public static String message(String message, Locale locale) {
		return message(message, null, SEPARATOR_DEFAULT, locale);
	}

	public static String message(String message) {
		return message(message, null, SEPARATOR_DEFAULT, null);
	}

	/**
	 * A null argument yields an empty array. A String is split on the separator, so "x;y" with ";"
	 * gives ["x", "y"]. Arrays are passed as they are, collections are copied to an array, and any
	 * other value becomes a single argument.
	 */
	private static Object[] resolveArguments(Object arguments, String separator) {
		if (arguments == null) {
			return new Object[0];
		} else if (arguments instanceof String) {
			return StringUtils.delimitedListToStringArray((String) arguments, separator);
		} else if (arguments instanceof Object[]) {
			return (Object[]) arguments;
		} else if (arguments instanceof Collection) {
			return ((Collection<?>) arguments).toArray();
		}
		return new Object[] { arguments };
	}
}
