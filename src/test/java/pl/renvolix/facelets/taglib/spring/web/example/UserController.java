/*
 * Handles GET /user by binding the name request parameter into the User model attribute. A null,
 * empty or whitespace-only name gets a field error on name plus a global error. The user view is
 * rendered either way.
 */
package pl.renvolix.facelets.taglib.spring.web.example;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;

/**
 * Example controller: binds the form object {@code user} and rejects an empty name, so that the page shows the errors.
 */
@Controller
public class UserController {

	public static class User {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@GetMapping("/user")
	public String user(@ModelAttribute("user") User user, BindingResult result) {
		if (!StringUtils.hasText(user.getName())) {
			result.rejectValue("name", "name.empty");
			result.reject("user.invalid");
		}
		return "user";
	}
}
