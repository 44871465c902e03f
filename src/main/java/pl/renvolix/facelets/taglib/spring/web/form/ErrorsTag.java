package pl.renvolix.facelets.taglib.spring.web.form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagConfig;
import javax.faces.view.facelets.TagHandler;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.web.servlet.support.RequestContext;

/**
 * Iterates over Spring validation error messages.
 *
 * <ul>
 * <li>{@code path} (required): Bean name, optionally followed by a dot and a property name (or "*" for all errors)</li>
 * <li>{@code var} (required): Variable for storing evaluation results</li>
 * <li>{@code errors} (optional): Errors object (default is determined by using the bean name)</li>
 * </ul>
 */
public class ErrorsTag extends TagHandler {

	public static final String ATTRIBUTE_PATH    = "path";
	public static final String ATTRIBUTE_VAR     = "var";
	public static final String ATTRIBUTE_ERRORS  = "errors";

	/**
	 * The path and var attributes are required, while errors is optional and may stay null.
	 */
	private TagAttribute path   = getRequiredAttribute(ATTRIBUTE_PATH);
	private TagAttribute var    = getRequiredAttribute(ATTRIBUTE_VAR);
	private TagAttribute errors = getAttribute(ATTRIBUTE_ERRORS);

	public ErrorsTag(TagConfig config) {
		super(config);
	}

	/**
	 * <p>Evaluates error messages of given {@code path}; if the path contains no property part, global errors of the
	 * bean are used.</p>
	 *
	 * <p>For each evaluated error message the handler stores the message into a temporary variable and then applies
	 * the child handlers using the temporary variable.</p>
	 *
	 * @param context The FaceletContext in use.
	 * @param parent The parent component to attach to (if not the absolute root).
	 */
	@Override
	public void apply(FaceletContext context, UIComponent parent) throws IOException {
		RequestContext requestContext = getRequestContext(context);
		if (requestContext == null) {
			return;
		}

		List<String> errorMessages = new ArrayList<String>();

		try {
			String path = this.path.getValue(context);
			String command;
			// The path is split at the first dot only, so "user.address.city" gives the command
			// "user" and the property path "address.city". With no dot, the property path is null
			// and global errors are used.
			int position = path.indexOf('.');

			if (position == -1) {
				command = path;
				path = null;
			} else {
				command = path.substring(0, position);
				path = path.substring(position + 1);
			}

			// An explicit errors attribute takes precedence over looking up the errors by command
			// name.
			Errors errors = this.errors == null ? requestContext.getErrors(command, false) : (Errors) this.errors.getObject(context, Errors.class);
			if (errors == null) {
				return;
			}

			for (ObjectError error : findErrors(path, errors)) {
				errorMessages.add(requestContext.getMessage(error, false));
			}
		} catch (IllegalStateException ex) {
			return;
		}

		String var = this.var.getValue(context);
		// The previous value of var is kept so the finally block restores it, even if a child
		// handler throws.
		Object value = context.getAttribute(var);
		try {
			for (String message : errorMessages) {
				context.setAttribute(var, message);
				// Children are applied once per message, so with no messages nothing is rendered.
				nextHandler.apply(context, parent);
			}
		} finally {
			context.setAttribute(var, value);
		}
	}

	private RequestContext getRequestContext(FaceletContext faceletContext) {
		// The request context is cached in the facelet context under this key, so later tags reuse
		// it instead of building a new one.
		Object context = faceletContext.getAttribute("org.springframework.web.servlet.tags.REQUEST_CONTEXT");

		if (context instanceof RequestContext) {
			return (RequestContext) context;
		}

		RequestContext requestContext = null;
		ExternalContext externalContext = faceletContext.getFacesContext().getExternalContext();
		Object request = externalContext.getRequest();
		Object response = externalContext.getResponse();
		context = externalContext.getContext();
		// Outside a servlet request this returns null, and apply then renders nothing.
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse && context instanceof ServletContext) {
			requestContext = new RequestContext((HttpServletRequest) request, (HttpServletResponse) response, (ServletContext) context, null);
			faceletContext.setAttribute("org.springframework.web.servlet.tags.REQUEST_CONTEXT", requestContext);
		}
		return requestContext;
	}

	private static List<? extends ObjectError> findErrors(String path, Errors errors) {
		if (path != null) {
			// "*" selects all errors, global ones included. Any other path selects only the field
			// errors of that path.
			return "*".equals(path) ? errors.getAllErrors() : errors.getFieldErrors(path);
		} else {
			return errors.getGlobalErrors();
		}
	}
}
