/*
 * Formats and compares millisecond timestamps for display, mostly as Chinese date text, as
 * relative phrases such as minutes ago, yesterday or days ago, and as clock-style durations. Most
 * methods build a fresh SimpleDateFormat on each call in the default locale and time zone. The
 * ThreadLocal formatters give each thread its own instance, because SimpleDateFormat keeps mutable
 * state while it parses and formats. The relative formatters read System.currentTimeMillis or
 * Calendar.getInstance themselves, so their output depends on the device clock at call time.
 * Several helpers pick one of two fixed-pattern formatters by calling isToday first, and
 * getWelcomeText matches resource strings against the unpadded date from getYearMonthDay.
 */
package viva.reader.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import viva.reader.R;

public class DateUtil{
    /**
     * Durations in milliseconds, built up from one minute; the relative-time methods compare
     * elapsed milliseconds against these.
     */
    private static long oneMin 		= 1000*60;
    private static long oneHour 	= 60 * oneMin;
    private static long oneDay 		= 24 * oneHour;
    private static long twoDay 		= 2 * oneDay;
    private static long oneWeek 	= 7 * oneDay;
    
    /**
     * Fallback patterns for getCustomTime: the two-argument overload uses format_1 and
     * formatDiscoverTime uses format_2.
     */
    private static String format_1 	= "MM-dd HH:mm";
    private static String format_2 	= "MM月dd日";
    
    /**
     * Per-thread yyyy-MM-dd HH:mm:ss parser, read only by toDate.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    /**
     * Per-thread yyyy-MM-dd formatter, read only by isToday to compare calendar days as text.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    
    /**
     * Starts empty on every thread and is filled lazily by getDateFormat.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();
    
    
    
    
    /**
     * Current device time as a 14-digit stamp, from year down to seconds, with no separators.
     */
    public static String getFormatDate(){
    	Date date = new Date();  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);  
        return sdf.format(date);
        
    }
    
    
    
    
    /**
     * 判断两个时间前后关系（只比较时分秒）
     * @param timeMillis1 被比较时间 第一个时间
     * @param timeMillis2 被比较时间 第二个时间
     * @return 前 -1 后 大于0  相同 0
     */
    public static int compareTime(long timeMillis1, long timeMillis2){
        // Only the time of day in the default zone is compared; the date parts are never looked
        // at, so 23:00 on one day counts as after 08:00 on a later day. Hour, then minute, then
        // second decide the result, and milliseconds are ignored, so two times within the same
        // second return 0.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timeMillis1);
        
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeMillis2);
        
        int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
        int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
        if(hour1 > hour2){
            return 1;
        }else if(hour1 < hour2){
            return -1;
        }else{
            int minute1 = calendar1.get(Calendar.MINUTE);
            int minute2 = calendar2.get(Calendar.MINUTE);
            if(minute1 > minute2){
                return 1;
            }else if(minute1 < minute2){
                return -1;
            }else{
                int second1 = calendar1.get(Calendar.SECOND);
                int second2 = calendar2.get(Calendar.SECOND);
                if(second1 > second2){
                    return 1;
                }else if(second1 < second2){
                    return -1;
                }else{
                    return 0;
                }
            }
        }
        
    }
    
    /**
     * 判断两个时间是否为同一天
     * @param timeMillis1 被比较时间 第一个时间
     * @param timeMillis2 被比较时间 第二个时间
     * @return 是否为同一天
     */
    public static boolean isSameDate(long timeMillis1, long timeMillis2){
        
        // Year, month and day-of-month are read in the default time zone, so the answer depends on
        // the device's zone setting.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timeMillis1);
        
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeMillis2);
        
        boolean isSameDate = true;
        
        isSameDate = isSameDate && (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
        isSameDate = isSameDate && (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH));
        isSameDate = isSameDate && (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
        
        return isSameDate;
        
    }
    
    /**
     * 时间转换字符串
     * @param timeLong
     * @return
     */
    public static String parserTimeLongToString(long timeLong){
    	// The pattern mixes Chinese unit characters with hyphens; getStringToDate parses exactly
    	// this pattern back into a stamp.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分" , Locale.getDefault());
    	Date current = new Date(timeLong);
		return sdf.format(current);
    }
    
    /**
     * 打赏时间
     * @param timeLong
     * @return
     */
    public static String parserRewardTimeLongToString(long timeLong){
    	// The gap between the date and the time is literal spaces in the pattern and is kept in
    	// the output.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd     HH:mm" , Locale.getDefault());
    	Date current = new Date(timeLong);
		return sdf.format(current);
    }
    
    
    /**
    * 格式化时间:20分钟前，刚刚，3分钟前  
    * @param locateDate  
    * @return  
    */  
    public static String formatDiscoverTime(final long locateDate) {  
        // Zero and negative stamps are treated as unknown and give an empty string.
        if (locateDate <= 0) {  
            return "";  
        }  
        long currentTime = System.currentTimeMillis();
        long omistTime = currentTime - locateDate;  
        // Worked example: 30 s ago gives 刚刚; exactly 60 min ago still counts as minutes and gives
        // 60分钟前; 61 min ago goes to getCustomTime with the MM月dd日 pattern. A future stamp has a
        // negative gap and also gives 刚刚.
        if (omistTime < oneMin ) {  
            return "刚刚";  
        } else if (omistTime >= oneMin && omistTime <= oneHour ) {  
            long minCount = omistTime / oneMin;  
            return minCount + "分钟前";  
        } else {  
        	return getCustomTime(currentTime, locateDate,format_2);
        }  
    }  
    
    
    
    
    /**
     * 自定义格式，10位的秒级时间戳按毫秒处理
     */
    public static String timeLongToString(long time,String myformat){
    	// A value whose decimal form has exactly 10 digits is taken as seconds and scaled to
    	// milliseconds; every other length is used as milliseconds unchanged.
    	String temp = String.valueOf(time);
    	if(temp.length() == 10){
    		time = time * 1000;
    	}
		SimpleDateFormat sdf = new SimpleDateFormat(myformat,Locale.getDefault());
		Date date = new Date(time);
		return sdf.format(date);
    }
    
	
	//活动申请时间
	public static String incomeOrderTime(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
	
	//活动申请时间
	public static String parserTimeLongToYmd(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
	
    public static String parserTimeLongToMD(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    
    //不补0的月份
    public static String parserMonthNoZero(long time){
		Date current = new Date(time);
		// Date.getMonth is zero-based, hence the +1; the result is an unpadded number, such as 3
		// for March.
		String month = current.getMonth()+1+"";
		if(!TextUtils.isEmpty(month)){
			if(month.startsWith("0")){
				month = month.replace("0", "");
			}
		}
		return month;
	}
    
    //不补0的天
    public static String parserDayNoZero(long time){
		Date current = new Date(time);
		// Date.getDate gives the day of month from 1 to 31 as a plain number without padding.
		String day = current.getDate()+"";
		if(!TextUtils.isEmpty(day)){
			if(day.startsWith("0")){
				day = day.replace("0", "");
			}
		}
		return day;
	}
    
    //获得当前月份,不补0
    public static String getMonth(){
    	Calendar calendar = Calendar.getInstance();
    	// Calendar.MONTH is zero-based, so 1 is added to get the month people read.
    	String month = calendar.get(Calendar.MONTH)+1+"";
    	if(!TextUtils.isEmpty(month)){
			if(month.startsWith("0")){
				month = month.replace("0", "");
			}
		}
    	return month;
    }
    //获得当前日,不补0
    public static String getDay(){
    	Calendar calendar = Calendar.getInstance();
    	String day = calendar.get(Calendar.DAY_OF_MONTH)+"";
    	if(!TextUtils.isEmpty(day)){
			if(day.startsWith("0")){
				day = day.replace("0", "");
			}
		}
    	return day;
    }
    
    //获取年月日,不补0
    public static String getYearMonthDay(){
    	// Gives the current local date as year.month.day with no padding; getWelcomeText compares
    	// resource entries against exactly this form.
    	Calendar calendar = Calendar.getInstance();
    	int year =  calendar.get(Calendar.YEAR);
    	String month = calendar.get(Calendar.MONTH)+1+"";
    	String day = calendar.get(Calendar.DAY_OF_MONTH)+"";
    	if(!TextUtils.isEmpty(month)){
			if(month.startsWith("0")){
				month = month.replace("0", "");
			}
		}
    	if(!TextUtils.isEmpty(month)){
    		if(day.startsWith("0")){
    			day = day.replace("0", "");
    		}
    	}
    	return year+"."+month+"."+day;
    }
    
    
    /**
     * 意见反馈时间
     * @param time
     * @return
     */
    public static String parserFeedBackTimeLongToMD(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    public static String parserTimeLongToMDH(long time){
		// The 00 is literal text, so minutes are dropped rather than rounded: 14:45 shows as
		// 14:00.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:00",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    public static String parserTimeLongToYear(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
	
	
    public static String parserTimeLongToHour(long time){
		// Formats the clock hour of the stamp in 24-hour form followed by 小时; it is not an elapsed
		// count.
		SimpleDateFormat sdf = new SimpleDateFormat("HH小时",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    
    public static String parserTimeLongToHM(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    
    public static String parserTimeLongToMDHM(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    
    public static String parserTimeLongToHMTimeLine(long time){
		// Minutes are literal 00, so 09:59 shows as 09:00.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:00",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
    
    
	
	
	
    /**
     * 获取今日之内时间
     * @param time
     * @return
     */
    public static String getDistanceTime(long time){
		String str = null;
		// A stamp on the current local day shows only HH:mm; any other day, past or future, shows
		// MM月dd日 without the year.
		if(isToday(time)){
			str = parserTimeLongToHM(time);
		}else{
			str = parserTimeLongToMD(time);
		}
		return str;
	}
    
    
    /**
     * 反馈系统显示时间
     * @param time
     * @return
     */
    public static String getFeedBackDistanceTime(long time){
    	String str = null;
    	// Same choice as getDistanceTime, but other days include the year.
    	if(isToday(time)){
    		str = parserTimeLongToHM(time);
    	}else{
    		str = parserFeedBackTimeLongToMD(time);
    	}
    	return str;
    }
    
    public static String getDistanceTimeForButton(long time){
		String str = null;
		// Today shows month, day and hour with minutes forced to 00; other days drop the time.
		if(isToday(time)){
			str = parserTimeLongToMDH(time);
		}else{
			str = parserTimeLongToMD(time);
		}
		return str;
	}
	
	//是否一天以上
	public static boolean isOverOneDay(long time){
		// Integer division truncates, so this is true only after at least 24 full hours; a future
		// time gives a quotient of zero or less and false.
		long daytime = 24*60*60*1000;
		long currenttime = System.currentTimeMillis();
		
		return ((currenttime-time)/daytime)>=1;
	}
	
	//返回一天内的时间,以小时为单位
	public static int getHourTime(long time){
		Date d1 = new Date(time);
		Date now = new Date(System.currentTimeMillis());
		long date1 = d1.getTime();
		long date2 = now.getTime();
		long diff = date2-date1;
		// Whole days are subtracted so only the leftover hours are returned: 26 hours ago gives
		// days 1 and hours 2. A leftover of zero or less, as for under an hour ago or an exact
		// number of days, returns 1 instead.
		long days = diff/(1000*60*60*24);
		long hours = (diff/(1000 * 60 * 60))-days*24;
		if(hours>0){
			return (int)hours;
		}
		return 1;
	}
	
	/**
	 * 时间线显示时间，当天只显示小时
	 * @param time
	 * @return
	 */
	public static String getTimeLineTime(long time){
		String str = null;
		// Today shows the hour as HH:00; other days add the month and day in front.
		if(isToday(time)){
			str = parserTimeLongToHMTimeLine(time);
		}else{
			str = parserTimeLongToMDH(time);
		}
		return str;
	}
	
	
	//是否为今天
	public static boolean isToday(long time){
		Date now = new Date();
		Date d1 = new Date(time);
		// Both instants are formatted as yyyy-MM-dd in the default zone and compared as text, so
		// any time from local midnight to the end of the current day counts.
		String nowStr =  dateFormater2.get().format(now);
		String timeStr =  dateFormater2.get().format(d1);
		if(nowStr.equals(timeStr)){
			return true;
		}
		return false;
	}
	
    
    public static Date toDate(String sdate) {
        try {
            // Expects yyyy-MM-dd HH:mm:ss; text that cannot be parsed returns null, so callers
            // must check the result.
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }
    
    
    
    
    /**
     * 把时间转换成 1分钟内、几分钟前、几天前等
     * @param time
     * @return 
     */
    public static String getDistanceTimeForList(long time){
    	// A zero stamp is treated as just now.
    	if(time==0){
    		return "1分钟内";
    	}
    	Date now = new Date(System.currentTimeMillis());
    	Date d1 = new Date(time);
    	long date1 = d1.getTime();
    	long date2 = now.getTime();
    	// The gap is split into whole days, leftover hours within the day and leftover minutes
    	// within the hour.
    	long diff = date2 - date1;
    	long days = diff / (1000 * 60 * 60 * 24);
    	long hours = (diff / (1000 * 60 * 60));
    	long hoursF = hours -days*24;
    	long minutes = (diff / (1000*60)) - days*24*60 -hoursF*60;
    	long s = diff/1000;
    	// Worked example: 30 s gives 1分钟内, 25 min gives 25分钟前, 3 h gives the HH:mm clock time, 2
    	// days gives 2天前, and 8 or more days gives MM月dd日. Exactly 7 days still reads 7天前.
    	if(days>0){
    		if(days<=7){
        		return days+"天前";
        	}else if(days>7){
        		return parserTimeLongToMD(time);
        	}
    	}else{
    		// Whole days have been taken out, so any leftover hour shows the clock time rather
    		// than an hour count.
    		if(hoursF>0){
    			if(hoursF<24){
    				return parserTimeLongToHM(time);
    			}
    		}else if(minutes>0){
    			return minutes+"分钟前";
    		}
    		
    	}
    	return "1分钟内";
    }
    
	public static String formatCouponsDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd" , Locale.getDefault());
    	Date current = new Date(time);
		return sdf.format(current);
	}
	
	
	/**
	 * 订阅模板专题日期
	 * @param time
	 * @return
	 */
	public static String getZhuantiTemplateDate(long time){
		String str = null;
		try{
			// Pattern M.d gives month and day without padding.
			SimpleDateFormat sdf = new SimpleDateFormat("M.d" , Locale.getDefault());
			Date date = new Date(time);
			str = sdf.format(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		// If formatting throws, str stays null and becomes an empty string, so callers never get
		// null.
		if(str == null){
			str = "";
		}
		return str;
	}
	
	
	public static String parserComicTimeLongToMD(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date current = new Date(time);
		return sdf.format(current);
	}
	
	
	/**
	 * 获取年月日
	 * @return
	 */
	public static String getCurrentTime(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");   
        return sDateFormat.format(new Date());
	}
	
	/**
	 * 时间戳显示换乘年月日格式
	 * @param time
	 * @return
	 */
	public static String getyyyymmddtTime(long time){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日" , Locale.getDefault());  
		// SimpleDateFormat.format takes the long directly as a Number of milliseconds since the
		// epoch.
		return sDateFormat.format(time);
	}
	
	/**
	 * 固定格式的时间字符串转成时间戳，解析失败返回当前时间
	 * @param time
	 * @return
	 */
    public static long getStringToDate(String time) {  
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分");  
        // date starts as the current time, so text that does not match the pattern returns now
        // instead of failing; the stack trace is printed and swallowed.
        Date date = new Date();  
        try{  
            date = dateFormat.parse(time);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return date.getTime();  
    } 
    
	/**
	 * 返回分钟和秒显示
	 * @param time
	 * @return
	 */
	public static String getStringMineAndSecord(int time){
		String str = null;
		// Input is whole seconds, and seconds below 10 get a leading zero. Worked example: 65
		// gives 1分05秒, 5 gives 05秒. Minutes are not padded or capped at 60, so 3700 gives 61分40秒.
		int mines = time/60;
		int seconds = time-mines*60;
		if(mines>0){
			if(seconds >= 10){
				str  = mines+"分"+seconds+"秒";
			}else{
				str  = mines+"分0"+seconds+"秒";
			}
		}else{
			if(seconds >= 10){
				str  = seconds+"秒";
			}else{
				str  = "0"+seconds+"秒";
			}
		}
		return str;
	}
	
	
	
	
	/**
	 * 时间显示：今天、明天或月日时分
	 */
	public static String getLiveTime(long time){
		String timeStr = null;
		boolean isSame;
		int day = 0;
		int month1 = 0;
		int month2 = 0;
		Calendar thisTime = Calendar.getInstance();
		Calendar targetTime = Calendar.getInstance();
		targetTime.setTimeInMillis(time);
		isSame = thisTime.get(Calendar.YEAR) 
	              == targetTime.get(Calendar.YEAR);
		if(isSame){
			month1 = thisTime.get(Calendar.MONTH);
			month2 = targetTime.get(Calendar.MONTH);
			// Only same-year targets in the current or previous month reach the day test; day is
			// today's day-of-year minus the target's, so 0 means today and -1 means tomorrow.
			if(month1 == month2 || month1-month2==1){
				day =  thisTime.get(Calendar.DAY_OF_YEAR)-targetTime.get(Calendar.DAY_OF_YEAR);  
				if(day==0){
					timeStr = parserLiveTodayTimeLongToHM(time);
				}else if(day==-1){
					timeStr = parserLiveNextdayTimeLongToHM(time);
				}else{
					timeStr = parserTimeLongToMDHM(time);
				}
			}else{
				timeStr = parserTimeLongToMDHM(time);
			}
		}else{	
			timeStr = parserTimeLongToMDHM(time);
		}
		return timeStr;
	}
	
	/**
	 * 判断一个时间是否是昨天
	 */
	public static boolean isYestoday(long time){
		boolean isSame;
		int day = 0;
		int month1 = 0;
		int month2 = 0;
		Calendar thisTime = Calendar.getInstance();
		Calendar targetTime = Calendar.getInstance();
		targetTime.setTimeInMillis(time);
		isSame = thisTime.get(Calendar.YEAR) 
	              == targetTime.get(Calendar.YEAR);
		if(isSame){
			month1 = thisTime.get(Calendar.MONTH);
			month2 = targetTime.get(Calendar.MONTH);
			// Needs the same year, the current or previous month, and a day-of-year gap of exactly
			// 1, so a time earlier today or two days back returns false.
			if(month1 == month2 || month1-month2==1){
				day =  thisTime.get(Calendar.DAY_OF_YEAR)-targetTime.get(Calendar.DAY_OF_YEAR);  
				if(day==1){
					return true;
				}
			}
		}	
		return false;
	}
	
	
	
	/**
	 * 是否早于2016年11月22日
	 */
	public static boolean isBeforeVersion630(long time){
		// The Date constructor counts years from 1900 and months from 0, so these arguments give
		// local midnight at the start of the date named above; compareTo returns -1 only when the
		// target is earlier.
		Date referDate = new Date(116,10,22);
		Date targetDate = new Date(time);
		return targetDate.compareTo(referDate)==-1;
	}
	
	
	public static String parserLiveTodayTimeLongToHM(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Date current = new Date(time);
		// Prefixes 今天 to the HH:mm time; getLiveTime uses it for a day gap of 0.
		return "今天 "+sdf.format(current);
	}
	public static String parserLiveNextdayTimeLongToHM(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Date current = new Date(time);
		// Prefixes 明天 to the HH:mm time; getLiveTime uses it for a day gap of -1.
		return "明天 "+sdf.format(current);
	}
	
	
	
	public static int welcomeTimeParser(long time){
		int type = 0;
		Calendar cal = Calendar.getInstance();
		// Minutes since local midnight from the device clock, from 0 to 1439. Worked example:
		// 08:30 is 8*60+30 = 510, inside 480 to 539, so type 2; 23:59 is 1439, so type 10; 05:59
		// is 359, so type 11.
		int time1 = cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE);
		if(360<=time1&&time1<=479){
			//凌晨
			type = 1;
		}else if(480<=time1&&time1<=539){
			//早晨
			type = 2;
		}else if(540<=time1&&time1<=599){
			//上午
			type = 3;
		}else if(600<=time1&&time1<=719){
			//中午
			type = 4;
		}else if(720<=time1&&time1<=839){
			//下午
			type = 5;
		}else if(840<=time1&&time1<=1019){
			//傍晚
			type = 6;
		}else if(1020<=time1&&time1<=1079){
			//晚上
			type = 7;
		}
		else if(1080<=time1&&time1<=1199){
			//夜间
			type = 8;
		}
		else if(1200<=time1&&time1<=1319){
			//夜深
			type = 9;
		}
		else if(1320<=time1&&time1<=1439){
			//深夜
			type = 10;
		}
		else if(0<=time1&&time1<=359){
			//夜间
			type = 11;
		}
		else{
			type=0;
		}
		return type;
	}
	/**
	 * 根据资源文件中的规则，返回当天对应的欢迎语列表
	 */
	public static String[] getWelcomeText(Context context){
		// Each resource entry has the form text_date and is split on the underscore. The date part
		// matches if it equals today's year.month.day, or if it contains year and equals today
		// once year is replaced by the current year number, so one entry repeats every year.
		StringBuilder stringBuilder = new StringBuilder();
		String currentTime = DateUtil.getYearMonthDay();//获取当前时间
		String[] world_options = context.getResources().getStringArray(R.array.welcome_time);//获取转化后的list
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);//当前年份
		for(String arr:world_options){
			String[] item = arr.split("_");
			// Entries with fewer than two parts are skipped; each matching text is appended with a
			// trailing underscore.
			if(item != null && item.length > 1){
				String text = item[0];
				String timestr = item[1];
				if(currentTime.equals(timestr) || (timestr.contains("year") && currentTime.equals(timestr.replace("year",String.valueOf(currentYear)))))
				stringBuilder.append(text+"_");
			}
		}
		String result_str = stringBuilder.toString();
		// No match returns null rather than an empty array.
		if(TextUtils.isEmpty(result_str.trim())){
			return null;
		}
		// The final underscore is dropped and the text is split back into one element per match;
		// each text came from a split on the underscore, so it contains none itself.
		result_str = result_str.substring(0,result_str.length()-1);
		String[] result = null;
		result = result_str.split("_");
		return result;
	}
	
	
	public static String formatTime(Date date){
		if(date==null){
			return "";
		}
		SimpleDateFormat df;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		int sYear = calendar.get(Calendar.YEAR);
		int sMonth = calendar.get(Calendar.MONTH);
		int sDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The pattern depends on how near the date is to now: another year shows the full date and
		// time, the same month and day of this year shows only HH:mm, and any other day this year
		// shows MM-dd HH:mm.
		if(sYear != year){//not in same year
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}else if(sMonth == month && sDay == day){//in same day
			df = new SimpleDateFormat("HH:mm");
		}else{
			df = new SimpleDateFormat("MM-dd HH:mm");
		}
		return df.format(date.getTime());
	}
	
	
	//按指定格式格式化时间
	public static String getTime(long time,String format){
		// The caller supplies the pattern; a malformed pattern makes the SimpleDateFormat
		// constructor throw IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(time);
	}
	
	/**
     * 年月日显示，不补0
     */
    public static String getYearMonthDay(long time){
    	// Unlike the no-argument overload, this formats the given stamp; M and d give an unpadded
    	// month and day.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d",Locale.getDefault());
    	Date current = new Date(time);
		return sdf.format(current);
    }
    
    
    
    //活动申请时间
    public static String getClassTime(long time,long endtime){
    	// The start shows month, day and time; the end shows only its HH:mm, with no date.
    	return parserTimeLongToMDHM(time)+"--"+parserTimeLongToHM(endtime);
    }
    
    public static String getClassTim3(long time,long endtime){
    	return parserTimeLongToMDHM(time)+"-"+parserTimeLongToHM(endtime);
    }
    
    
    public static String getClassTime2(long time,long endtime){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm",Locale.getDefault());
		Date current = new Date(time);
    	return sdf.format(current) + " -- "+parserTimeLongToHM(endtime);
    }
    
    public static String get277TemplateTime(long time){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日HH:mm",Locale.getDefault());
    	// Returns only the HH:mm clock time of the stamp.
    	return parserTimeLongToHM(time);
    }
    
    
    /**
     * 话题模块时间显示
     */
    public static String formatDynamicTime(long locateDate){
    	// Gives the same output as formatDiscoverTime: 刚刚, N分钟前, or the getCustomTime result with
    	// MM月dd日.
    	return formatDiscoverTime(locateDate);
    }
    
    
    /**
    * 格式化时间:20分钟前,4小时前，昨天，前天，3天前，08-05 17:44
    * @param currentTime  
    * @param targetTime  
    * @return  
    */  
    public static String getCustomTime(final long currentTime,final long targetTime) {  
    	// MM-dd HH:mm is used wherever no relative phrase applies.
    	return getCustomTime(currentTime, targetTime, format_1);
    }  
    /**
     * 自定义显示格式
     */
    public static String getCustomTime(final long currentTime,final long targetTime,String myformat) {  
        String str = null;  
        Calendar currentCal = Calendar.getInstance();  
        currentCal.setTimeInMillis(currentTime);  
        
        Calendar targetCal = Calendar.getInstance();  
        targetCal.setTimeInMillis(targetTime);  
        
        // Worked example using day-of-year: a current day of 100 and a target day of 98 in the
        // same year gives 2, so 前天. On the same day, a gap over one hour gives whole hours, so 5 h
        // 40 min reads 5小时前, while one hour or less gives the formatted date. Gaps of 3 to 7 days
        // read N天前; anything farther back, in another year, or more than one month back uses
        // myformat.
        long timeDistance = currentTime - targetTime;
        boolean isInSameYear = (currentCal.get(Calendar.YEAR) 
                == targetCal.get(Calendar.YEAR)); 
        if(isInSameYear){ 
            boolean isInSameMonth = (currentCal.get(Calendar.MONTH) == targetCal.get(Calendar.MONTH));
            // The previous month is allowed so that day-of-year differences can cross a month
            // boundary, since day-of-year counts through the whole year.
            if(isInSameMonth || (currentCal.get(Calendar.MONTH) - targetCal.get(Calendar.MONTH) == 1)){
                int distanceDayOfYear = currentCal.get(Calendar.DAY_OF_YEAR) 
                        - targetCal.get(Calendar.DAY_OF_YEAR);
                if(distanceDayOfYear == 0){
                	if(timeDistance > oneHour){
                		long timeHour = timeDistance / oneHour;
                		str = timeHour + "小时前";   
                	}else{
                		str = getTime(targetTime,myformat);
                	}
                }else if(distanceDayOfYear == 1){
                	str = "昨天";
                }else if( distanceDayOfYear == 2){
                	str = "前天";
                }else if(distanceDayOfYear >= 3 && distanceDayOfYear <= 7){
                	str = distanceDayOfYear + "天前";
                }else{
                	str = getTime(targetTime,myformat);
                }
            }else{
                str = getTime(targetTime,myformat);
            }
        }else{  
            str = getTime(targetTime,myformat);
        }
        return str;
    } 
    
    private static String formatIncomeDetailTime(long timeMillis){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Date current = new Date(timeMillis);
    	return dateFormat.format(current);
    }
    
    /** 
     * 判断给定字符串时间是否为今日 
     * @param sdate    
     * @return boolean 
     */  
	public static boolean IsToday(String sdate) throws ParseException {  
		boolean b = false;   
		Calendar today = Calendar.getInstance();//当前日期   
		Date todaydate = new Date(System.currentTimeMillis());
		today.setTime(todaydate);  
		Calendar time = Calendar.getInstance();   
		// The text must match yyyy-MM-dd as parsed by getDateFormat, or ParseException goes to the
		// caller; the same year and the same day-of-year means today.
		Date timedate = getDateFormat().parse(sdate); // 只能匹配 yyyy-MM-dd 格式的时间 
		time.setTime(timedate);   
		//判断年月日   
		if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)   
		         && time.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0) {   
		   b = true;   
		}   
		return b;   
	}  
	public static boolean IsYesterday(String sdate) throws ParseException {  
		boolean b = false;   
		Calendar today = Calendar.getInstance();//当前日期   
		Date todaydate = new Date(System.currentTimeMillis());
		today.setTime(todaydate);  
		Calendar time = Calendar.getInstance();   
		// Yesterday needs the same calendar year and a day-of-year exactly one less than today's.
		Date timedate = getDateFormat().parse(sdate); // 只能匹配 yyyy-MM-dd 格式的时间 
		time.setTime(timedate);   
		//判断年月日   
		if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)   
				&& today.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR) == 1) {   
			b = true;   
		}   
		return b;   
	}  
	
	public static String getPlayTime(long playTime){
		// Input is in seconds; zero and negative values give 00:00.
		if(playTime <= 0){
			return "00:00";
		}
		long hour = 0;
		long minute = 0;
		long second = 0;
		// Worked example: 3725 s gives 1 h, 2 min, 5 s and so 01:02:05; 125 s gives 02:05; 45 s
		// gives 00:45. The hour part appears only when at least one full hour is present.
		if(playTime >= 3600){
			hour = playTime/3600;
			long playTime1 = playTime%3600;
			minute = playTime1/60;
			second = playTime1%60;
		}else if(playTime >= 60){
			second = 0;
			minute = playTime/60;
			second = playTime%60;
		}else if(playTime < 60){
			hour = 0;
			minute = 0;
			second = playTime;
		}
		String result_str = "";
		if(hour > 0){
			String hour_str = "";
			if(hour < 10){
				hour_str = "0" + hour;
			}else{
				hour_str = String.valueOf(hour);
			}
			result_str = hour_str+":";
		}
		String minute_str = "";
		if(minute < 10){
			minute_str = "0" + minute;
		}else{
			minute_str = String.valueOf(minute);
		}
		String second_str = ""; 
		if(second < 10){
			second_str = "0" + second;
		}else{
			second_str = String.valueOf(second);
		}
		if(result_str == null || result_str.isEmpty()){
			result_str = "";
		}
		return result_str + minute_str + ":" + second_str;
	}
	
	public static SimpleDateFormat getDateFormat(){
		// Each thread creates its own instance on first use and then reuses it, with the locale
		// fixed to CHINA.
		if(DateLocal.get() == null){
			DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		}
		return DateLocal.get();
	}
	

	/**
	 * 返回毫秒数对应的正确格式的时间,只考虑大于0的情况
	 * 规则: ,不足两位的补0
	 * 
	 * 01:02:03
	 * 00:23:03
	 * 
	 * @param millis 总的毫秒数
	 * @return
	 */
	public static String duration(long millis){
		// Integer division drops anything under a full second. Worked example: 3723000 ms is 3723
		// s, which is 1 h, 2 min, 3 s, giving 01:02:03; 83000 ms has no hour and gives 01:23.
		long seconds = millis/1000;
		long hours = seconds/3600;//当前总的秒数/3600) 
		long minutes = (seconds-hours*3600)/60;
		long second = seconds-hours*3600-minutes*60;
		if(hours==0){
			return asTwoDigit(minutes) + ":" + asTwoDigit(second);
		}else{
			return asTwoDigit(hours) + ":" + asTwoDigit(minutes) + ":" + asTwoDigit(second);
		}
	}
	
	/**
	 * Adds a leading zero only to values below 10; two-digit and larger values are shown in full.
	 */
	public static String asTwoDigit(long data){
		return (data<10?"0":"")+String.valueOf(data);
	}
	

	
}
