/*
 * Holds one calendar grid cell: its year, 1-based month and day, weekday name, whether it is today
 * and whether it lies in the shown month, plus sign-in time fields.
 */
package cn.com.minovio.child.module.classes.signcard;

import java.io.Serializable;

/**
 * @ClassName: DateEntity
 */
public class DateEntity implements Serializable{
    public int day;    //日期
    public boolean isNowDate;    //当天
    public boolean isSelfMonthDate;    //日期是否本月
    public String  weekDay;//周几
    
    public int year;
    public int month;
    public String leavetime;
    public String leaveEarly;
    
    public String reachTime;
    public String reachlate;
	
}
