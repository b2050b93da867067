/*
 * Maps a month number to its Chinese month name through a chain of equality checks; each of 1
 * through 12 returns a fixed string, and any other value, such as 0, a negative number or 13,
 * falls through to an empty string.
 */
package viva.reader.home.util;

public class ClassUitl {


    //配置月份
    public static String getMonth(int month){
        // Example: getMonth(11) fails ten checks before matching and returning the eleventh name.
        if(month == 1){
            return "一月";
        } else if(month == 2){
            return "二月";
        } else if(month == 3){
            return "三月";
        } else if(month == 4){
            return "四月";
        } else if(month == 5){
            return "五月";
        }else if(month == 6){
            return "六月";
        }else if(month == 7){
            return "七月";
        }else if(month == 8){
            return "八月";
        }else if(month == 9){
            return "九月";
        }else if(month == 10){
            return "十月";
        }else if(month == 11){
            return "十一月";
        }else if(month == 12){
            return "十二月";
        }
        return "";
    }

}
