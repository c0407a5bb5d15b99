/*
 * Validates a nickname field as the user types. After each edit it enables the submit button only
 * when the trimmed text matches the given pattern, and it removes any single or double quotes from
 * the field.
 */
package pl.bramevex.myconf.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Pattern;

public class NicknameTextWatcher implements TextWatcher {
	private EditText input;
	private Button submitButton;
	private Pattern pattern;

	public NicknameTextWatcher(EditText input, Button submitButton, Pattern pattern) {
		this.input = input;
		this.submitButton = submitButton;
		this.pattern = pattern;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String nickname = null;
			if (this.input.getText() != null) {
				// Trimming comes before matching, so "  ab " counts as two characters and fails a
				// three-character minimum.
				nickname = this.input.getText().toString().trim();
			}
			if (this.input != null && nickname != null && pattern.matcher(nickname).matches()) {
				submitButton.setEnabled(true);
			} else {
				submitButton.setEnabled(false);
			}
			String nickValue = s.toString();
			if (nickValue.contains("'") || nickValue.contains("\"")) {
				nickValue = nickValue.replaceAll("'", "").replaceAll("\"", "");
				// setText fires this watcher again; the second pass finds no quotes, so the loop
				// stops after one repeat and the button state is checked again on the cleaned
				// text.
				input.setText(nickValue);
			}
		} catch (Exception ex) {
		}
	}
}
