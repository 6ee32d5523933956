/*
 * Keeps one lazily made transliterator behind a synchronized getInstance and turns a single char
 * into a one-element array holding its trimmed, lowercased reading, or null.
 */
package com.ixreria.util.widget.pinyiCatalog;

import android.icu.text.Transliterator;

/**
 * Gives the hanyu pinyin of a Chinese character, through the platform's Han-Latin transliterator.
 * Readings are plain ASCII letters without tone marks, e.g. '张' gives "zhang".
 */
public class PinyinHelper {

	private static PinyinHelper instance;

	private final Transliterator transliterator;

	private PinyinHelper() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	/**
	 * Returns the pinyin readings of the character, or null when it is not a Chinese character
	 * (the transliterator leaves it unchanged).
	 */
	public String[] getHanyuPinyinStringArray(char ch) {
		String src = String.valueOf(ch);
		String pinyin;
		// One transliterator serves every caller of the singleton, so calls on it are taken one at
		// a time.
		synchronized (transliterator) {
			pinyin = transliterator.transliterate(src);
		}
		if (pinyin == null) {
			return null;
		}
		pinyin = pinyin.trim().toLowerCase();
		// An empty result, or one equal to the source after lowering, means nothing was converted;
		// for example 'a' comes back as "a" and gives null.
		if (pinyin.length() == 0 || pinyin.equals(src)) {
			return null;
		}
		return new String[] { pinyin };
	}
}
