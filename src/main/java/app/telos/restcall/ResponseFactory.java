/*
 * Builds the decoder for an incoming REST call response from the command tag it carries. The
 * shared RestCallDecoderFactory is asked first; when it returns null the local switch chooses one
 * of the request classes for the same twelve tags CommandFactory encodes, passing each the raw
 * response data and the command cookie.
 */
package app.telos.restcall;

import app.restcall.RestCallDecoder;
import app.restcall.RestCallDecoderFactory;
import app.telos.request.CancelSubscription;
import app.telos.request.ChangePlan;
import app.telos.request.CheckSubscription;
import app.telos.request.CreateSubscription;
import app.telos.request.DeleteNumber;
import app.telos.request.OrderPrivateNumber;
import app.telos.request.PurchaseInternationalPlan;
import app.telos.request.RemoveAds;
import app.telos.request.RequestBuyNumberPlanList;
import app.telos.request.RequestPhonePrice;
import app.telos.request.RequestPlanList;
import app.telos.request.RequestPriceList;

import me.syvovik.app.im.datatype.DTCommonRestCallResponse;

/**
 * Create rest call Response decoder
 *
 */
public class ResponseFactory {

	/**
	 * Returns null when neither the shared factory nor the switch knows the tag;
	 * RestCallSender.onResponse then does nothing with that response.
	 */
	public static RestCallDecoder createResponse(DTCommonRestCallResponse commonRestCallResponse) {
		RestCallDecoder decoder = RestCallDecoderFactory.createDecoder(commonRestCallResponse);
		if (decoder == null) {
			// The command tag of the response selects the decoder, and each one matches the
			// encoder CommandFactory built for that tag, for example RequestPlanList for 901.
			int tag = commonRestCallResponse.getCommandTag();
			switch (tag) {
			case 901:
				// Each decoder receives the raw response data together with the command cookie
				// taken from the response.
				decoder = new RequestPlanList(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 902:
				decoder = new ChangePlan(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1101:
				decoder = new DeleteNumber(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1102:
				decoder = new RequestBuyNumberPlanList(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1103:
				decoder = new RequestPhonePrice(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1104:
				decoder = new RequestPriceList(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1201:
				decoder = new CreateSubscription(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1202:
				decoder = new CheckSubscription(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1203:
				decoder = new CancelSubscription(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1204:
				decoder = new PurchaseInternationalPlan(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1001:
				decoder = new OrderPrivateNumber(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			case 1301:
				decoder = new RemoveAds(commonRestCallResponse.responseData, commonRestCallResponse.getCommandCookie());
				break;
			}
		}
		return decoder;
	}
}
