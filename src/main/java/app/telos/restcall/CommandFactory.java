/*
 * Turns a numeric command tag and its request object into a REST call encoder. The shared
 * RestCallEncoderFactory is asked first, and only when it has no encoder does the local switch
 * pick one of the billing command classes; ResponseFactory handles the same twelve tags on the
 * response side.
 */
package app.telos.restcall;

import app.restcall.RestCallEncoder;
import app.restcall.RestCallEncoderFactory;
import billing.command.BraintreeBuyCmd;
import billing.command.BuyRemoveAdsCmd;
import billing.command.BuyedNumberPlanListCmd;
import billing.command.CancelSubscriptionCmd;
import billing.command.ChangeSubscriptionCmd;
import billing.command.CreateSubscriptionCmd;
import billing.command.DeletePhoneNumberCmd;
import billing.command.NumberPriceCmd;
import billing.command.NumberPriceListCmd;
import billing.command.OrderPrivateNumberCmd;
import billing.command.PlanListCmd;
import billing.command.ValidateSubscriptionCmd;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Create rest call request encoder
 *
 */
public class CommandFactory {

	/**
	 * Returns null when neither the shared factory nor the switch knows the tag;
	 * RestCallSender.sendRestCall calls buildCommonCmd on the result without a check, so every tag
	 * it sends must be matched by one of the two.
	 */
	public static RestCallEncoder createRequest(int commandTag, DTRestCallBase restCallBase) {
		RestCallEncoder encoder = RestCallEncoderFactory.createEncoder(commandTag, restCallBase);
		// The shared factory wins: a tag it handles never reaches this switch, even one listed
		// below.
		if (encoder == null) {
			switch (commandTag) {
			case 901:
				encoder = new PlanListCmd(restCallBase);
				break;
			case 902:
				encoder = new ChangeSubscriptionCmd(restCallBase);
				break;
			case 1101:
				encoder = new DeletePhoneNumberCmd(restCallBase);
				break;
			case 1102:
				encoder = new BuyedNumberPlanListCmd(restCallBase);
				break;
			case 1103:
				encoder = new NumberPriceCmd(restCallBase);
				break;
			case 1104:
				encoder = new NumberPriceListCmd(restCallBase);
				break;
            case 1201:
                encoder = new CreateSubscriptionCmd(restCallBase);
                break;
            case 1202:
                encoder = new ValidateSubscriptionCmd(restCallBase);
                break;
            case 1203:
                encoder = new CancelSubscriptionCmd(restCallBase);
                break;
            case 1204:
                encoder = new BraintreeBuyCmd(restCallBase);
                break;
			case 1001:
				encoder = new OrderPrivateNumberCmd(restCallBase);
				break;
			case 1301:
				encoder = new BuyRemoveAdsCmd(restCallBase);
				break;
			}
		}
		return encoder;
	}

}
