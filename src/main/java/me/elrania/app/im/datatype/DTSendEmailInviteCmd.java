/*
 * Holds an email invite request whose only constructor sets all six fields.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSendEmailInviteCmd extends DTRestCallBase{
	public String myName;
	public String subject;
	public String content;
	public int emailLanguage;
	public String inviteUrl;
	public ArrayList<String> emailList;
	
	/**
	 * The parameters come in a different order from the fields, with inviteUrl before
	 * emailLanguage. The list reference is stored as given.
	 */
	public DTSendEmailInviteCmd(String myName, String subject, String content, String inviteUrl, int emailLanguage, ArrayList<String> emailList) {
		super();
		this.myName = myName;
		this.subject = subject;
		this.content = content;
		this.inviteUrl = inviteUrl;
		this.emailLanguage = emailLanguage;
		this.emailList = emailList;
	}
}
