package com.dranerel.satpic;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for time strings in the default zone and for small text clean-up.
 */
public class Utils {
    // 현재 시간에서 9시간 30분을 뺀 것 문자열로 반환
    public static String getNowBefore10Hour() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // The result is 9h30m earlier, formatted as 12 digits, so 12:00 becomes 02:30 of the same
        // day.
        cal.add(Calendar.HOUR, -9);
        cal.add(Calendar.MINUTE, -30);

        return sdf.format(cal.getTime());
    }

    /**
     * 현재 시간에서 분을 추가/감소한 시간 문자열로 반환
     * @param minute 추가/감소 시킬 분
     * @return 시간문자열
     */
    public static String getTmStringFromNow(int minute) {
        Date currentTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH");
        SimpleDateFormat dfMinute = new SimpleDateFormat("mm");

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);

        cal.add(Calendar.MINUTE, minute);

        // "%3A" is a URL-encoded colon. With minute -10 at 14:05 the time part becomes "13%3A55".
        return df.format(cal.getTime()) + "%3A" + dfMinute.format(cal.getTime());
    }

    /**
     * 12자리 시간 문자열 반환
     * @return 현재 시간 문자열
     */
    public static String getTime12DigitNow() {
        Date currentTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);

        return df.format(cal.getTime());
    }

    /**
     * 작은 따옴표 안에 있는 문자열 리턴
     * @param strBrackets 소스 문자열
     * @return 작은따옴표 안의 문자열, 없으면 소스 문자열
     */
    public static String getStringInSingleQuotation(String strBrackets) {
        String strTarget = strBrackets;
        // The lazy match keeps only the first quoted part. With no quotes the input comes back
        // unchanged.
        String regExp = "'(.*?)'";
        Matcher m = Pattern.compile(regExp).matcher(strBrackets);
        while (m.find()) {
            strTarget = m.group(1);
            break;
        }

        return strTarget;
    }

    /**
     * 모든 공백 문자 제거
     * @param str 공백 문자가 있는 문자열
     * @return 공백이 제거된 문자열
     */
    public static String removeSpaces(String str) {
        // \s+ also removes inner whitespace, so "a b" becomes "ab".
        return str.trim().replaceAll("\\s+", "");
    }
}
