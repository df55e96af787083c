/*
 * Plain pair of a time string and an int dosage. The no-argument constructor leaves time null and
 * dosage 0, because int cannot be null.
 */
package com.garbevan.box.entity;

public class DosageInfo {

	private String time;
	private int dosage;
	
	public DosageInfo()
	{
		
	}
	
	
	public DosageInfo(String time,int dosage)
	{
		this.time = time;
		this.dosage = dosage;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	
	public String getTime(){
		return time;
	}
	
	public void setDosage(int dosage){
		this.dosage = dosage;
	}
	
	public int getDosage(){
		return dosage;
	}
	
}
