/*
 * Keeps compiled patterns and their replacements in two index-matched lists; replace runs them in
 * insertion order, each on the previous result.
 */
package kr.co.quatetor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Applies regex replacements to a text in the order they were added.
 */
public class PatternReplacer {

	private List<Pattern> patterns = new ArrayList<Pattern>();
	private List<String> replacements = new ArrayList<String>();

	public void addPattern(String regex, String replacement) {
		patterns.add(Pattern.compile(regex));
		replacements.add(replacement);
	}

	public String replace(String text) {
		String result = text;
		for (int i = 0; i < patterns.size(); i++) {
			// Replacement uses Matcher syntax: $1 means group 1, and a literal $ or \ must be
			// escaped.
			result = patterns.get(i).matcher(result).replaceAll(replacements.get(i));
		}
		return result;
	}
}
