/*
 * Defines the accepted nickname form and reads and writes the stored nickname; getNickname reads
 * the "user_nickname" key from the account preferences, and setNickname saves through
 * AccountUtils.
 */
package pl.bramevex.myconf.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

import pl.bramevex.myconf.settings.prefs.AccountUtils;

public class NicknameStore {

	public static Pattern nicknamePattern() {
		// Requires at least three characters, none of them a single or double quote: "abc"
		// matches, while "ab" and "ab'c" fail.
		return Pattern.compile("[^'\"]{3}[^'\"]*");
	}

	public static String getNickname(Context context) {
		SharedPreferences prefs = AccountUtils.getPreferences(context);
		if (prefs != null) {
			return prefs.getString("user_nickname", null);
		}
		return null;
	}

	public static void setNickname(Context context, String nickname) {
		AccountUtils.saveNickname(context, nickname);
	}
}
