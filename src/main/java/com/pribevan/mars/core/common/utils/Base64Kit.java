/*
 * Converts between bytes and Base64 text with Android's Base64 codec. It offers three forms:
 * standard with padding, URL-safe ('-' and '_' in place of '+' and '/'), and URL-safe with the
 * trailing '=' removed. Trimmed_Encode runs Urlsafe_Encode and then TrimEnd. Trimmed_Decode
 * reverses this: it swaps the characters back, restores padding with PadRight and passes the
 * result to Decode. The private trim and pad helpers are plain string utilities that keep no
 * state.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class Base64Kit {
    /**
     * Example: one input byte encodes to four characters ending in "==", and only the first two
     * are returned.
     */
    public static String Trimmed_Encode(byte[] data)
    {
        return Base64Kit.TrimEnd(Base64Kit.Urlsafe_Encode(data), '=');
    }

    /**
     * Accepts the output of Trimmed_Encode or any padded form, and returns null instead of
     * throwing, including for a null str, since the exception is caught below.
     */
    public static byte[] Trimmed_Decode(String str)
    {
        try {
            str = str.replace('-', '+');
            str = str.replace('_', '/');
            str = str.trim();

            // Base64 is read in groups of four characters, so the remainder shows how many '='
            // were dropped. Example: length 10 gives remainder 2, needpad 2 and a padded length of
            // 12; length 12 gives needpad 0 because of the outer % 4.
            int count = str.length() % 4;
            int needpad = (4 - count) % 4;
            str = Base64Kit.PadRight(str, needpad+str.length(), '=');

            return Base64Kit.Decode(str);
        }
        catch (Exception e){
            return  null;
        }
    }

    /// <summary>
    /// 實作類似 C# Convert 的 ToBase64String
    /// </summary>
    /// <param name="bytes">Data</param>
    /// <returns>Base64 字串</returns>
    public static String Encode(byte[] bytes) {
        // NO_WRAP leaves out all line terminators, so the result is a single line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /// <summary>
    /// 實作類似 C# Convert 的 FromBase64String
    /// </summary>
    /// <param name="data">Base64 字串</param>
    /// <returns>Data</returns>
    public static byte[] Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /// <summary>
    /// 推薦使用!不用再做replace了!
    /// 字元上修改以讓在URL傳輸上更有保護的base64編碼的字串
    /// </summary>
    /// <param name="bytes">Data</param>
    /// <returns>URLSafe Base64 字串</returns>
    public static String Urlsafe_Encode(byte []bytes) {
        // Only the two characters are swapped; the '=' padding stays, and Trimmed_Encode removes
        // it.
        String returnValue = Encode(bytes);
        returnValue = returnValue.replace('+', '-');
        returnValue = returnValue.replace('/', '_');

        return returnValue;
    }

    /// <summary>
    /// 反轉"Base64Kit.Urlsafe_Encode(byte[] bytes)"之用法,跟原本的Base64格式稍有不同,也請小心
    /// </summary>
    /// <param name="base64String"></param>
    /// <returns></returns>
    public static byte[] Urlsafe_Decode(String base64String) {
        // Unlike Trimmed_Decode, the input is neither trimmed nor re-padded, and decoding
        // exceptions reach the caller.
        String returnValue = base64String;
        returnValue = returnValue.replace('-', '+');
        returnValue = returnValue.replace('_', '/');
        return Decode(returnValue);
    }

    /**
     * Pads by left-justifying the input to the total width with spaces through String.format, then
     * turning every space into padchar; a width at or below the input length leaves it unchanged.
     */
    static private String PadRight(String input, int padTotalConut, char padchar) {
        // A width of 0 is no valid format width, and the empty input needs no padding.
        if (padTotalConut == 0)
            return input;
        String formatString = "%1$-"+String.valueOf(padTotalConut)+'s';
        String value = String.format(formatString, input);
        value = value.replace(' ', padchar);
        return value;
    }

    static private String PadLeft(String input, int padTotalConut, char padchar) {
        String formatString = "%1$"+String.valueOf(padTotalConut)+'s';
        String value = String.format(formatString, input);
        value = value.replace(' ', padchar);
        return value;
    }

    /**
     * Removes one trailing copy of check when present, otherwise returns input as is.
     */
    static private String TrimEnd2(String input, String check)
    {
        if(input.endsWith(check)) {
            return input.substring(0, input.length()- check.length());
        }
        else
            return input;
    }

    /**
     * Drops surrounding whitespace, then every leading needText, then whitespace again. Example: "
     * ==ab " with '=' gives "ab".
     */
    static private String TrimFront(String input, char needText) {
        if (input.isEmpty())
            return input;
        int lastStartIndex;
        String tempString = input.trim();
        for (lastStartIndex = 0; lastStartIndex < tempString.length() && tempString.charAt(lastStartIndex) == needText; lastStartIndex++);

        tempString = tempString.substring(lastStartIndex);
        return tempString.trim();
    }

    static private String TrimEnd(String input, char needText) {
        if (input.isEmpty())
            return input;
        String tempString = input.trim();

        // Walks left from the last character while it equals needText; if every character does,
        // the result is empty. Example: "QQ==" stops at index 1, and the increment below keeps
        // "QQ".
        int lastLeftIndex = tempString.length() - 1;
        do {
            char value = tempString.charAt(lastLeftIndex);
            if (value != needText)
                break;
            lastLeftIndex--;
            if (lastLeftIndex < 0)
                return "";
        } while (true);

        lastLeftIndex++;
        tempString = tempString.substring(0, lastLeftIndex);

        return tempString.trim();
    }

    /**
     * Strips needText and whitespace from both ends, front first.
     */
    public static String TrimAll(String input, char needText)
    {
        String tempString = input;
        tempString = TrimFront(tempString, needText);
        return TrimEnd(tempString, needText);
    }
}
