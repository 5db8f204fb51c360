/*
 * Picks the request builder for a REST call type and wraps the given DTRestCallBase in it. Each of
 * its 58 cases creates one encoder and breaks. An unknown type is logged at error level and null
 * is returned, so callers must check the result before building a command. The encoder's own
 * buildCommonCmd then produces the command; for ProductListEncoder, ChargeHistoryEncoder and
 * ConferenceCancelEncoder it sets a tag equal to the case that built the encoder.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class RestCallEncoderFactory {

    /**
     * restCallBase is passed on unchecked. The encoders in this package cast it to their command
     * class inside buildCommonCmd, so a mismatched base fails there, not here.
     */
    public static RestCallEncoder createEncoder(int commonRestCallType,
                                         DTRestCallBase restCallBase) {

        // Remains null for an unlisted type, which the default branch logs.
        RestCallEncoder restCallEncoder = null;

        // Case order has no effect; 8 precedes 7, and 108 sits among the single-digit types.
        switch (commonRestCallType) {
            // RestCallDecoderFactory decodes 2 with InviteLinkResponseDecoder and 3 with
            // CreateGpOrderDecoder.
            case 2:
                restCallEncoder = new InviteLinkRequest(restCallBase);
                break;

            case 3:
                restCallEncoder = new GPCreateOrderEncoder(restCallBase);
                break;

            case 4:
                restCallEncoder = new VerifyPurchaseDataEncoder(restCallBase);
                break;

            case 5:
                restCallEncoder = new GPPurchaseFailedEncoder(restCallBase);
                break;

            case 6:
                restCallEncoder = new GPDeliverPurchaseEncoder(restCallBase);
                break;

            // UploadCallAndSmsRecordsDecoder handles replies under 400.
            case 400:
                restCallEncoder = new UploadCallAndSmsRecordsEncoder(restCallBase);
                break;

            // The first commit's Android anti-fraud request under 401 is this one (see
            // RestCallDecoderFactory): 401 is the client-link tag.
            case 8:
                restCallEncoder = new AntiFraudRequest(restCallBase);
                break;

            // UploadAdDataDecoder decodes the replies under 7.
            case 7:
                restCallEncoder = new AdDataReportEncoder(restCallBase);
                break;
                
            // 108 is the SMS report, and its reply goes to SmsReportResponse.
            case 108:
            	restCallEncoder = new SmsReportCommand(restCallBase);
            	break;

            // ConfigRefreshResponseHandler decodes replies to UcInfoCmd.
            case 9:
                restCallEncoder = new UcInfoCmd(restCallBase);
                break;

            // PstnCallResponseDecoder handles the reply to tag 10.
            case 10:
                restCallEncoder = new ApplyPstnCallRequest(restCallBase);
                break;
            	
            case 100:
            	restCallEncoder = new FreeSMSModeEncoder(restCallBase);
            	break;
            	
            case 101:
            	restCallEncoder = new ChangeFreeSMSModeEncoder(restCallBase);
            	break;
            	
            // ProductListEncoder sets command tag 102 and the API billing/product/v2/get.
            case 102:
            	restCallEncoder = new ProductListEncoder(restCallBase);
            	break;
            
            case 103:
            	restCallEncoder = new PurchaseAdvancedPlanProductRequest(restCallBase);
                break;
            	
            case 104:
            	restCallEncoder = new GetBalanceRequest(restCallBase);
            	break;

                
            // The 200s appear in the order 200 and 202, then 203, 204 and 201 after the 300s and
            // 105 to 107.
            case 200:
            	restCallEncoder = new SetupPasswordRequest(restCallBase);
            	break;
            	
            case 202:
            	restCallEncoder = new RecoverPasswordEncoder(restCallBase);
            	break;
            	
            case 301:
            	restCallEncoder = new UpdateGroupHdImageRequest(restCallBase);
            	break;
            	
            case 302:
            	restCallEncoder = new UpdateUserHdImageEncoder(restCallBase);
            	break;
            // 303 and 304 are decoded by GroupHdImageResponse and GetUserHdImageDecoder.
            case 303:
            	restCallEncoder = new GetGroupProfileCmd(restCallBase);
            	break;
            case 304:
            	restCallEncoder = new GetUserProfileEncoder(restCallBase);
            	break;
            // GwebInfoBusResponseDecoder decodes 105.
            case 105:
            	restCallEncoder = new GwebInfoBusCmd(restCallBase);
            	break;
            	
            case 106:
            	restCallEncoder = new CheckBladTypesEncoder(restCallBase);
            	break;
            	
            case 107:
            	restCallEncoder = new GetPstnInfoBusRequest(restCallBase);
            	break;
            	
            // RestCallDecoderFactory maps 305 to BlockUserDecoder, which decodes the response to
            // this encoder.
            case 305:
            	restCallEncoder = new UnblockUserEncoder(restCallBase);
            	break;
            	
            // VerifyAccessCodeDecoder decodes replies under 203.
            case 203:
            	restCallEncoder = new VerifyAccessCodeEncoder(restCallBase);
            	break;
            	
            case 204:
            	restCallEncoder = new ChangePasswordRequest(restCallBase);
            	break;
            	
            case 201:
            	restCallEncoder = new CheckActivatedUserEncoder(restCallBase);
            	break;
                
            // 600 to 605 cover conference calls. ConferenceCancelEncoder, for 603, sends
            // conferenceId and fromCountryCode.
            case 600:
            	restCallEncoder = new ConferenceListRequest(restCallBase);
            	break;

            case 601:
            	restCallEncoder = new ConferenceDetailCmd(restCallBase);
            	break;
            	
            case 602:
            	restCallEncoder = new ConferenceCreateCommand(restCallBase);
            	break;

            case 603:
            	restCallEncoder = new ConferenceCancelEncoder(restCallBase);
            	break;
            	
            case 604:
            	restCallEncoder = new DeleteConferenceCmd(restCallBase);
            	break;
            	
            case 605:
            	restCallEncoder = new SetConferenceRequest(restCallBase);
            	break;
            	
            // RequestPrivateNumberDecoder decodes the 607 reply.
            case 607:
            	restCallEncoder = new RequestPrivateNumberEncoder(restCallBase);
            	break;
            	
            // DTSendLoveDecoder, from another package, decodes the 705 reply.
            case 705:
            	restCallEncoder = new SendLoveCommand(restCallBase);
            	break;
            	
            // RemindConferenceCallDecoder decodes the 606 reply.
            case 606:
        		restCallEncoder = new ConferenceRemindEncoder(restCallBase);
        		break;
        		
        	// Replies to 608 go to DefaultDecoder in RestCallDecoderFactory.
        	case 608:
        		restCallEncoder = new PushConferenceNotifyRequest(restCallBase);
        		break;          	
            	
        	// UpdateClientLinkDecoder decodes replies under 401.
        	case 401:
        		restCallEncoder = new UpdateClientLinkRequest(restCallBase);
        		break;
        		
        	// 500 to 508 form one run. ChargeHistoryEncoder, for 505, sends deviceId and
        	// statusType.
        	case 500:
        		restCallEncoder = new InteTopupCheckCountryEncoder(restCallBase);
        		break;
        		
        	case 501:
        		restCallEncoder = new TopupProductListCommand(restCallBase);
        		break;
        		
        	case 502:
        		restCallEncoder = new InteTopupChooseProductEncoder(restCallBase);
        		break;
        		
        	case 503:
        		restCallEncoder = new BrainTreePurchaseEncoder(restCallBase);
        		break;
        		
        	case 504:
        		restCallEncoder = new BillingKeyInfoEncoder(restCallBase);
        		break;
        		
        	case 505:
        		restCallEncoder = new ChargeHistoryEncoder(restCallBase);
        		break;
        		
        	case 506:
        		restCallEncoder = new InteTopupCheckUserEnableEncoder(restCallBase);
        		break;
        		
        	case 507:
        		restCallEncoder = new TopupReportFailedCardInfoCmd(restCallBase);
        		break;
        		
        	case 508:
        		restCallEncoder = new GetPromotionCountryListCmd(restCallBase);
        		break;
        		
        		
        	// 205 is listed after the 500s although it belongs with the 200s.
        	case 205:
        		restCallEncoder = new FeatureListCommand(restCallBase);
        		break;
        		
        	// ReportDataOfKiipDecoder decodes replies under 650.
        	case 650:
        		restCallEncoder = new AdInfoReportEncoder(restCallBase);
        		break;
        		
        	case 653:
        		restCallEncoder = new SetUserSettingRequest(restCallBase);
        		break;
        		
        	case 654:
        		restCallEncoder = new GetUserSettingEncoder(restCallBase);
        		break;  		
        		
        	// 652 comes before 651 here, and RestCallDecoderFactory lists them the other way
        	// round.
        	case 652:
        		restCallEncoder = new GetRateLevelAreasRequest(restCallBase);
        		break;
        		
        	case 651:
        		restCallEncoder = new RequestPhoneNumberInfoEncoder(restCallBase);
                break;
                
            // 700 to 702 end the list. ApplyPortoutNumberDecoder, SetSpaceUrlResponseDecoder and
            // GetSpaceUrlDecoder decode their replies.
            case 700:
                restCallEncoder = new ApplyPortoutNumberRequest(restCallBase);
                break;
        		
        	case 701:
        		restCallEncoder = new SetSpaceUrlCmd(restCallBase);
        		break;
        		
        	case 702:
        		restCallEncoder = new GetSpaceUrlEncoder(restCallBase);
        		break;
        		
            default:
                // This is the last branch, so it needs no break. restCallEncoder stays null and is
                // returned.
                TZLog.e("RestCallEncoderFactory", "unknow commonRestCallType:" + commonRestCallType);
        }

        return restCallEncoder;
    }
}
