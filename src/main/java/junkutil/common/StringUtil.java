/*
 * Replaces the first occurrence of one string in another, matching it literally.
 */
package junkutil.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 置換対象と置換後の文字列を正規表現ではなく文字どおりに扱う文字列操作。
 */
public class StringUtil {
	public static String replaceFirst(String text, String target, String replacement) {
		// Without these quotes, a target such as "(X)" would act as a regex group, and "$1" in the
		// replacement would be read as a group reference.
		return text.replaceFirst(Pattern.quote(target), Matcher.quoteReplacement(replacement));
	}
}
