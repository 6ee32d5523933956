/*
 * Formats dates for display in Chinese. convertDateTime gives HH:mm for today, a weekday name
 * within the current Monday-to-Sunday week, and M月d日 otherwise; convertDateTimeNoWeek drops the
 * weekday case. commentDateConvert turns a slash-separated date string into time, month-day or
 * year-month-day text. The static fields cal, curdate, weekStart and weekEnd are shared across
 * calls, and each public entry point resets the ones it needs before the private comparisons read
 * them.
 */
package com.ralrilia.util;

import com.ixvolin.util.DateTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeConvertUtil
{
    // 时间戳 毫秒
    private static final long daytimestamp = 1000 * 60 * 60 * 24; // 一天
    private static Date weekStart = null;
    private static Date weekEnd = null;
    private static Calendar cal = null;
    private static Date curdate = null;
    
    /**
     * 时分(今天),周一至周日(一周内),几月几号(超过一周)
     */
    public static String convertDateTime(Date date)
    {
        // day_of_week counts days since Monday: Calendar gives Sunday 1 to Saturday 7, so
        // Wednesday (4) becomes (4+5)%7 = 2 and Monday (2) becomes 0. Stepping back that many days
        // lands on Monday, and adding 6 lands on Sunday.
        cal = Calendar.getInstance(Locale.CHINA);
        // 得到当前是周几
        int day_of_week = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // 本周的起始日期
        cal.add(Calendar.DATE, -day_of_week);
        weekStart = cal.getTime();
        // 一周终止日期
        cal.add(Calendar.DATE, 6);
        weekEnd = cal.getTime();
        
        curdate = DateTimeUtil.nowDate();
        
        // The weekday label is read from cal after compareToWeek has set it to the given date, so
        // that call must come first; for a Monday, DAY_OF_WEEK 2 minus 1 gives 1 and the text 星期一.
        return compareIsToday(date) ? getHHmm(date) : (compareToWeek(date) ? getWeekStr(cal.get(Calendar.DAY_OF_WEEK) - 1) : getMMdd(date));
    }
    
    /**
     * 评论时间转换显示
     * 
     * @param date
     *            评论时间(未处理)，格式示例:2013/8/23/15/20(年/月/日/时/分)
     * @return String 显示用的时间
     */
    public static String commentDateConvert(String date)
    {
        String[] curDateArray = getCurrentDateArray();
        return commentDateConvert(date, curDateArray);
    }
    
    /**
     * Passing the current date as an array lets a caller format many comments against one today.
     * parseInt on each part makes zero-padded and unpadded fields compare equal, so "03" matches
     * "3".
     */
    public static String commentDateConvert(String date, String[] curDateArray)
    {
        String returnDate;
        String[] dateArray = date.split("/");
        if (Integer.parseInt(dateArray[0]) == Integer.parseInt(curDateArray[0]) && Integer.parseInt(dateArray[1]) == Integer.parseInt(curDateArray[1]) && Integer.parseInt(dateArray[2]) == Integer.parseInt(curDateArray[2]))
        {// 如果与现在时间同一天，则显示为：hh:mm
            // Only the minute is padded, so parts 9 and 7 give "9:07"; a string with fewer than
            // five parts throws ArrayIndexOutOfBoundsException here.
            returnDate = new StringBuilder(String.valueOf(dateArray[3])).append(":").append(dateArray[4].length() == 1 ? "0" + dateArray[4] : dateArray[4]).toString();
        }
        else if (Integer.parseInt(dateArray[0]) == Integer.parseInt(curDateArray[0]))
        {// 如果仅仅是年相同，则显示为：MM月dd日
            // Same year but another day gives month and day with a trailing space, so parts 3 and
            // 4 give "3月4日 ".
            returnDate = new StringBuilder(String.valueOf(dateArray[1])).append("月").append(dateArray[2]).append("日 ").toString();
        }
        else
        {// 显示为年月日（yyyy年M月d日）
            returnDate = new StringBuilder(String.valueOf(dateArray[0])).append("年").append(dateArray[1]).append("月").append(dateArray[2]).append("日 ").toString();
        }
        return returnDate;
    }
    
    /**
     * @return 此方法用于获取当前 时间之年月日
     */
    public static String[] getCurrentDateArray()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        // Month and day come back zero-padded, following the yyyy/MM/dd pattern in the default
        // locale.
        return formatter.format(curDate).split("/");
    }
    
    /**
     * 时分(今天),几月几号(其他)
     */
    public static String convertDateTimeNoWeek(Date date)
    {
        cal = Calendar.getInstance(Locale.CHINA);
        curdate = DateTimeUtil.nowDate();
        
        return compareIsToday(date) ? getHHmm(date) : getMMdd(date);
    }
    
    /**
     * 比较日期是否是今天 true = 是; false = 否;
     */
    private static boolean compareIsToday(Date date)
    {
        cal.getTime();
        // 获取现在时间
        Calendar currentDate = new GregorianCalendar();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        Date date1 = (Date) currentDate.getTime().clone();
        
        Calendar currentDate2 = new GregorianCalendar();
        currentDate2.set(Calendar.HOUR_OF_DAY, 23);
        currentDate2.set(Calendar.MINUTE, 59);
        currentDate2.set(Calendar.SECOND, 59);
        Date date2 = (Date) currentDate.getTime().clone();
        
        boolean isOK = true;
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date userdate = null;
        
        try
        {
            // DateFormat.parse uses only the leading text it can match, so if the string begins
            // with a yyyy-MM-dd date, the time part is dropped.
            userdate = sdf.parse(DateTimeUtil.toDateTimeString(date));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // 判断是否是今天
        java.util.Calendar cal1 = java.util.Calendar.getInstance();
        java.util.Calendar cal2 = java.util.Calendar.getInstance();
        cal1.setTime(userdate);
        cal2.setTime(curdate);
        // Today means equal year, month and day of month with curdate, which both callers set
        // beforehand.
        isOK = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR) == 0 && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);
        
        return isOK;
    }
    
    /**
     * 比较是否在一周内
     */
    private static boolean compareToWeek(Date date)
    {
        cal.setTime(date);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date end = null;
        Date start = null;
        try
        {
            end = sdf.parse(DateTimeUtil.toDateTimeString(weekEnd));
            start = sdf.parse(DateTimeUtil.toDateTimeString(weekStart));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        
        // True only when date falls in weekStart's year and month and lies strictly after start
        // and strictly before end, as parsed above.
        boolean isOK = date.getYear() == weekStart.getYear() && date.getMonth() == weekStart.getMonth() && start.before(date) && end.after(date);
        
        return isOK;
    }
    
    public static String getHHmm(Date date)
    {
        return DateTimeUtil.toDateTimeString(date, "HH:mm");
    }
    
    /**
     * num is expected in 1..7, with 1 for Monday and 7 for Sunday; any other value leaves only the
     * prefix 星期.
     */
    public static String getWeekStr(int num)
    {
        String weekstr = "";
        switch (num)
        {
            case 1:
                weekstr = "一";
                break;
            case 2:
                weekstr = "二";
                break;
            case 3:
                weekstr = "三";
                break;
            case 4:
                weekstr = "四";
                break;
            case 5:
                weekstr = "五";
                break;
            case 6:
                weekstr = "六";
                break;
            case 7:
                weekstr = "日";
                break;
        }
        return "星期" + weekstr;
    }
    
    public static String getMMdd(Date date)
    {
        // Month and day are unpadded, for example 3月4日.
        return DateTimeUtil.toDateTimeString(date, "M月d日");
    }
    
}
