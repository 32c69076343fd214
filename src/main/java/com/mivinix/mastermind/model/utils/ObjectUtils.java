/*
 * Static helpers that turn loosely typed values into strings or string arrays, for logging maps
 * and for normalising keyword inputs. Each method stands alone and shares no state, and null input
 * gives null or an empty result.
 */
package com.mivinix.mastermind.model.utils;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.Map;

public class ObjectUtils {

   /**
    * Renders entries in the map's iteration order as bracketed pairs joined by commas, so {a=1,
    * b=2} gives "[a=1],[b=2]" and an empty map gives "".
    */
   static public String pretty(Map<String, String> map) {

      StringBuilder sb = new StringBuilder();

      for(String key : map.keySet()) {

         sb.append("["+key+"="+map.get(key) +"]"+",");

      }

      // Every pair appends a trailing comma, and only the final one is stripped; with an empty map
      // the buffer is empty and index is -1.
      int index = sb.lastIndexOf(",");

      if (index != -1 && index == sb.length() - 1) {

         sb.delete(index, sb.length());
      }

      return sb.toString();

   }

   /**
    * Convert an object to an array of strings.
    *
    * @param keywords the object
    * @return the resulting array of strings;
    * null if keywords is null, empty if a conversion couldn't be made
    */
   static public String[] getStringArray(Object keywords) {

      if (keywords == null) return null;

      if (keywords instanceof String) {

         return new String[]{(String) keywords};

      } else if (keywords instanceof String[]) {

         // The caller's array is returned itself, so later changes to either one are shared.
         return (String[]) keywords;

      } else if (keywords instanceof ArrayList<?>) {

         // Only ArrayList is matched here; other List implementations fall through to the empty
         // result at the end.
         ArrayList<?> arrayList = (ArrayList<?>) keywords;

         if (arrayList.isEmpty()) return new String[0];

         // The branch is chosen from the first element alone, and the remaining elements are cast
         // on that basis.
         if (arrayList.get(0) instanceof String) {

            return arrayList.toArray(new String[arrayList.size()]);

         } else if (arrayList.get(0) instanceof CharSequence) {

            int length = arrayList.size();
            String[] array = new String[length];

            for (int i = 0; i < length; i++) {

               CharSequence keyword = (CharSequence) arrayList.get(i);
               // Copying through a StringBuilder yields a plain String that holds only the
               // characters, without any spans the CharSequence carries.
               array[i] = new StringBuilder(keyword.length()).append(keyword).toString();
            }

            return array;

         } else {

            // The first element is neither a String nor a CharSequence, so nothing is converted.
            return new String[0];
         }

      } else if (keywords instanceof char[]) {

         return new String[]{String.valueOf((char[]) keywords)};

      } else if (keywords instanceof CharSequence) {

         CharSequence keyword = (CharSequence) keywords;
         return new String[]{new StringBuilder(keyword.length()).append(keyword).toString()};

      } else if (keywords instanceof CharSequence[]) {

         CharSequence[] array = (CharSequence[]) keywords;
         int length = array.length;
         String[] newArray = new String[length];

         for (int i = 0; i < length; i++) {

            CharSequence keyword = array[i];
            newArray[i] = new StringBuilder(keyword.length()).append(keyword).toString();
         }

         return newArray;
      }

      // Any other type, such as a number, gives an empty array rather than null.
      return new String[0];
   }

   /**
    * Creates a single string from a String array. The entries are joined with
    * newlines:
    * keyword1\nkeyword2\nkeyword3...
    * No splitting is done on internal spaces in a keyword.
    *
    * @param keywords the array of keywords
    * @return the joined string, empty if keywords is null
    */
   static public String getStringFromStringArray(String[] keywords) {

      StringBuilder result = new StringBuilder();

      if (keywords != null) {

         for (int i = 0; i < keywords.length; i++) {
            // The newline goes before every entry but the first, so ["a","b"] becomes "a\nb" and a
            // single entry has no separator.
            if (i > 0) result.append("\n");
            result.append(keywords[i]);
         }
      }

      return result.toString();
   }

   /**
    * Method to the string-representation of an {@link Object}.
    *
    * @param obj the {@link Object} under stringification
    * @return a new {@link String} object, or null if
    * the provided {@code obj} is null
    */
   static public String getString(Object obj) {

      if (obj == null) return null;

      // A String comes back as the same reference, while SpannableString and other objects end up
      // as their toString() text.
      if (obj instanceof String) return (String) obj;
      else if (obj instanceof SpannableString) return obj.toString();
      else return String.valueOf(obj);
   }

}
