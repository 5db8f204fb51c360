/*
 * Request carrying one JSON string, jsonData, which is null until assigned.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadClickedOfferCmd extends DTRestCallBase{
	public String jsonData;
	public DTUploadClickedOfferCmd(){
		
	}
}
