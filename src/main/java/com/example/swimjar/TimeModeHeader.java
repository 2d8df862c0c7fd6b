/*
 * Mutable bean for one timer-mode record header, the element type of SwimInfo's first timer list,
 * carrying counts, a creation date, pool figures and a type code. The int fields start at zero, so
 * an unset field reads as 0 rather than failing.
 */
package com.example.swimjar;

import java.util.Date;

public class TimeModeHeader {
    private int headerCount=0; 
    private int headerOrder=0; 
    /**
     * This stays null until setCreateDate runs; nothing here checks it.
     */
    private Date createDate;
    private int totalPoolNum=0; 
    private int poolLength=0; 
    private int caloriesBurnedPerSession=0;
    private int type=0;
	public int getHeaderCount() {
		return headerCount;
	}
	public void setHeaderCount(int headerCount) {
		this.headerCount = headerCount;
	}
	public int getHeaderOrder() {
		return headerOrder;
	}
	public void setHeaderOrder(int headerOrder) {
		this.headerOrder = headerOrder;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public int getTotalPoolNum() {
		return totalPoolNum;
	}
	public void setTotalPoolNum(int totalPoolNum) {
		this.totalPoolNum = totalPoolNum;
	}
	public int getPoolLength() {
		return poolLength;
	}
	public void setPoolLength(int poolLength) {
		this.poolLength = poolLength;
	}
	public int getCaloriesBurnedPerSession() {
		return caloriesBurnedPerSession;
	}
	public void setCaloriesBurnedPerSession(int caloriesBurnedPerSession) {
		this.caloriesBurnedPerSession = caloriesBurnedPerSession;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
