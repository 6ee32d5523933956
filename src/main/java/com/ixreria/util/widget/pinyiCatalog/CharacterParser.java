/*
 * Builds a string in which every character with a code above 128 becomes the first letter of its
 * first pinyin reading from the given PinyinHelper, and every other character is copied unchanged.
 */
package com.ixreria.util.widget.pinyiCatalog;

import android.util.Log;

public class CharacterParser {

     private static CharacterParser characterParser;


     public static CharacterParser getInstance(){
         // Each call creates a new instance and overwrites the static field, so callers never
         // share one object.
         return characterParser = new CharacterParser();
     }

     /**
      * 单个汉字转换首个拼音
      * @param pinyinhelper
     * @param chines
     * @return
     */
     public String converterToFirstSpell(PinyinHelper pinyinhelper, String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        for (int i = 0; i < nameChar.length; i++) {
            // Only codes above 128 are looked up, so ASCII letters, digits and punctuation pass
            // through as they are.
            if (nameChar[i] > 128) {
                try {
                    pinyinName += pinyinhelper.getHanyuPinyinStringArray(nameChar[i])[0].charAt(0);
                } catch (Exception e) {
                    pinyinName += nameChar[i];
                    Log.w("CharacterParser", "special character");
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }
}
