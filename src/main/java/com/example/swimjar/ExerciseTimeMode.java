/*
 * Mutable bean for one exercise-mode record, held in SwimInfo's exercise list, carrying a creation
 * date and integer stroke, style, calorie, time and data-type values.
 */
package com.example.swimjar;

import java.util.Date;

public class ExerciseTimeMode {
    /**
     * This is the only field without a default: it stays null until setCreateDate runs, while
     * every int field reads 0.
     */
    private Date createDate;
    private int strokeCount=0; 
    private int style=0;
    private int caloriesBurned=0;
    private int exercsiseTime=0;
    private int dataType=0;
	
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public int getStrokeCount() {
		return strokeCount;
	}
	public void setStrokeCount(int strokeCount) {
		this.strokeCount = strokeCount;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public int getCaloriesBurned() {
		return caloriesBurned;
	}
	public void setCaloriesBurned(int caloriesBurned) {
		this.caloriesBurned = caloriesBurned;
	}
	public int getExercsiseTime() {
		return exercsiseTime;
	}
	public void setExercsiseTime(int exercsiseTime) {
		this.exercsiseTime = exercsiseTime;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

   
}
