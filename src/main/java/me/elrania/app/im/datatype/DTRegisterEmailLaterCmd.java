/*
 * Holds an email registration request with the code language, the re-ask value and device checks
 * as ints. toString prints only the address, the language and the re-ask value.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterEmailLaterCmd extends DTRestCallBase {
	public String emailAddress;
	public int accessCodeLanguage;
	public int reaskAccessCode;
	public int isRooted;
	public int isSimulator;
	public String simCC;
	
	public DTRegisterEmailLaterCmd(){
		
	}

	public String toString() {
		String str = "";
		str += " emailAddress : "+emailAddress;
		str += " accessCodeLanguage : "+accessCodeLanguage;
		str += " reaskAccessCode : "+ reaskAccessCode;
		
		return str;
	}
	
}
