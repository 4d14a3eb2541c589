/*
 * Walks the current call stack and ends the process when a class name mentions a known hooking
 * framework. It then turns an embedded string into its usable form through a fixed chain of four
 * reversible transforms: reverse, letter shift, rotation and alphabet substitution. The chain's
 * order and arguments are part of the encoding, so changing any step changes the output.
 */
package in.mjg.frontendmasters.misc;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SecureStrings {

	/**
	 * The two alphabets are matched by index; substitute maps the cipher character at position k
	 * to the plain character at position k.
	 */
	static String plainAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	static String cipherAlphabet = "Q5A8ZWS0XEDC6RFVT9GBY4HNU3J2MI1KO7LP";

	/*
	 * Kills the process when a hooking framework shows up on the call stack,
	 * then decodes the embedded string.
	 */
	public static String checkHooksAndDecode() {
		try {
			// The exception is thrown only so its stack trace can be read right away in the catch
			// block.
			throw new Exception("hook check");
		} catch (Exception e) {
			for (StackTraceElement stElement : e.getStackTrace()) {
	            String className = stElement.getClassName();
	            if (className.toLowerCase().contains("substrate")) {
	            	FirebaseCrashlytics.getInstance().recordException(e);
	            	// The crash report is recorded before the process kills itself, since nothing
	            	// after killProcess on its own pid runs.
	            	android.os.Process.killProcess(android.os.Process.myPid());
	            }
	            if (className.toLowerCase().contains("xposed")) {
	            	FirebaseCrashlytics.getInstance().recordException(e);
	            	android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        }

			// Steps run strictly in this order; shifts, rotations and substitutions do not
			// commute, so reordering them yields a different string.
			String s = shiftAlphabet("38TEM3R*Z$MENC2&$J0QS@B8IY65O%O9A5!!SP&WR$$447I@!LLWUGMXPEUQQA:L", 9);
			s = substitute(s);
			s = rotate(s, -21);
			s = reverse(s);
			s = rotate(s, -7);
			s = reverse(s);
			s = shiftAlphabet(s, 22);
			s = substitute(s);
			s = rotate(s, -3);
			s = reverse(s);
			s = reverse(s);
			s = shiftAlphabet(s, 11);
			s = reverse(s);
			s = shiftAlphabet(s, 3);
			s = rotate(s, -11);

			return s;
		}
	}

	public static String reverse(String s) {
		char[] rs = new char[s.length()];
		int j = rs.length;
		for (int i = 0; i < s.length(); i++) {
			j--;
			rs[j] = s.charAt(i);
		}
		return new String(rs);
	}

	public static String shiftAlphabet(String s, int key) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 'a' && c <= 'z') {
				// The key is expected to be zero or more; with key 22, 'E' (index 4) becomes (26 %
				// 26) = 0, so 'A'. A negative key could yield a negative remainder and a character
				// outside the alphabet.
				c = (char) (((c - 'a' + key) % 26) + 'a');
			} else if (c >= 'A' && c <= 'Z') {
				c = (char) (((c - 'A' + key) % 26) + 'A');
			}
			b.append(c);
		}
		return b.toString();
	}

	public static String rotate(String s, int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// A positive count moves the last character to the front once per step, so "abcd"
				// rotated by 1 becomes "dabc".
				s = s.charAt(s.length() - 1) + s.substring(0, s.length() - 1);
			}
		} else if (count < 0) {
			while (count < 0) {
				// A negative count moves the first character to the end, so "abcd" with -1 becomes
				// "bcda". A nonzero count on an empty string throws, since there is no character
				// to move.
				s = s.substring(1, s.length()) + s.charAt(0);
				count++;
			}
		}

		return s;
	}

	public static String substitute(String s) {
		char[] rs = new char[s.length()];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = cipherAlphabet.indexOf(c);

			// Only uppercase letters and digits are in the cipher alphabet; lowercase letters and
			// symbols are copied unchanged.
			if (k >= 0) {
				rs[i] = plainAlphabet.charAt(k);
			} else {
				rs[i] = c;
			}
		}

		return new String(rs);
	}

}
