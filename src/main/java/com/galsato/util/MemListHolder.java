/*
 * Holds one reminder record's fields with plain getters and setters. It is Serializable, so it can
 * be written out with Java serialization.
 */
package com.galsato.util;

import java.io.Serializable;

public class  MemListHolder implements Serializable{
	/**
	 * The fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 6363978724950922734L;
	/**
	 * Until a setter runs, int fields read 0 and String fields read null.
	 */
	private int id;  
	private int datetype;  
	private String  name ;  
	private String memdate;  
	private int type;
	private int prompttype ;
	private int days ;

	public void setId(int id) {
		this.id = id;
	} 

	/**
	 * Method names use camel case while fields are lowercase. For example, setDateType writes
	 * datetype, and getDateType reads it.
	 */
	public void setDateType(int datetype) {
		this.datetype = datetype;
	}
 
	public void setName(String name) {
		this.name = name;
	}
 
	public void setMemDate(String memdate) {
		this.memdate = memdate;
	}
 
	public void setType(int type) {
		this.type = type;
	}
 
	public void setPromptType(int prompttype) {
		this.prompttype = prompttype;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getId(){
		return id;
	}
	public int getDateType(){
		return datetype;
	}
	public String getName(){
		return name;
	}
	public String getMemDate(){
		return memdate;
	}
	public int getType(){
		return type;
	}
	public int getPromptType(){
		return prompttype ;
	}
	
	public int getDays(){
		return days;
	}

}
