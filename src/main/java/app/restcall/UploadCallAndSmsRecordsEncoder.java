package app.restcall;

import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class UploadCallAndSmsRecordsEncoder extends RestCallEncoder {

	/**
	 * The same object as the constructor's base, cast once for buildCommonCmd.
	 */
	public DTUploadCallAndSmsRecordsCmd uploadCallAndSmsRecordsCmd;
	
	public UploadCallAndSmsRecordsEncoder(DTRestCallBase base) {
		super(base);
		uploadCallAndSmsRecordsCmd = (DTUploadCallAndSmsRecordsCmd)base;
	}
	
	@Override
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd commRestCallCmd = super.buildCommonCmd();
		commRestCallCmd.setCommandTag(400);
		commRestCallCmd.setApiName("regphonebackinfo");
		// All six values, the json payload included, are appended as they are without Uri.encode;
		// null fields become the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append("&clientIp=");
		sb.append(uploadCallAndSmsRecordsCmd.clientIp);
		sb.append("&deviceModel=");
		sb.append(uploadCallAndSmsRecordsCmd.deviceModel);
		sb.append("&osType=");
		sb.append(uploadCallAndSmsRecordsCmd.osType);
		sb.append("&getSim=");
		sb.append(uploadCallAndSmsRecordsCmd.getSim);
		sb.append("&phoneNum=");
		sb.append(uploadCallAndSmsRecordsCmd.phoneNum);
		sb.append("&json=");
		sb.append(uploadCallAndSmsRecordsCmd.json);
		
		commRestCallCmd.setApiParams(sb.toString());
		return commRestCallCmd;
	}

}
