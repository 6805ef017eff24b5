package junkutil.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 区切り文字や置換対象を正規表現ではなく文字どおりに扱う文字列操作。
 */
public class StringUtil {
	public static String[] split(String text, String delimiter) {
		return text.split(Pattern.quote(delimiter));
	}

	public static String replaceFirst(String text, String target, String replacement) {
		return text.replaceFirst(Pattern.quote(target), Matcher.quoteReplacement(replacement));
	}
}
