/*
 * Holds one family member entry: user, name, relation, portrait and admin as strings, plus an
 * Android Bitmap. The class is not Serializable, so the Bitmap travels only in memory.
 */
package com.garbevan.box.entity;

import android.graphics.Bitmap;

public class FamilyMembers {

	private String user;
	private String name;
	private String relation;
	private String portrait;
	private String admin;
	/**
	 * The instance passed in is kept as is, with no copy, so whoever supplied it shares the same
	 * object.
	 */
	private Bitmap bitmap;
	
	/**
	 * Leaves every field null until the setters run.
	 */
	public FamilyMembers()
	{
		
	}
	
	public FamilyMembers(String user, String name, String relation, String portrait, String admin, Bitmap bitmap) {
		super();
		this.user = user;
		this.name = name;
		this.relation = relation;
		this.portrait = portrait;
		this.admin = admin;
		this.bitmap = bitmap;
	}
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	/**
	 * This is the only writer for the bitmap field. Callers must use the name setBitmape, because
	 * no setBitmap exists.
	 */
	public void setBitmape(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	
}
