/*
 * Chooses the decoder for a REST reply by its command tag and builds it from the reply's raw
 * responseData and command cookie. It covers the same 58 tags as RestCallEncoderFactory, so every
 * type that factory accepts has a case here. An unlisted tag, such as 704, leaves decoder null,
 * and null is returned without logging, so callers must check for it. The method only constructs
 * the decoder; it calls neither decodeResponseData nor onRestCallResponse.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTSendLoveDecoder;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;

public class RestCallDecoderFactory {
    public static RestCallDecoder createDecoder(DTCommonRestCallResponse response) {

        // The tag alone selects the class. The cookie is only passed through to the decoder's
        // constructor.
        int commandTag = response.getCommandTag();

        // Stays null when no case matches. Each case below assigns it once and breaks.
        RestCallDecoder decoder = null;

        // Case order has no effect, and some labels appear out of sequence (606 after 705, 401
        // after 606). Java rejects a duplicate case label at compile time, so each tag maps to
        // exactly one decoder.
        switch (commandTag){
            // RestCallEncoderFactory builds the requests for tags 2 through 6 under the same
            // cases, such as InviteLinkRequest for 2 and GPCreateOrderEncoder for 3.
            case 2:
                decoder = new InviteLinkResponseDecoder(response.responseData, response.getCommandCookie());
                break;

            case 3:
                decoder = new CreateGpOrderDecoder(response.responseData, response.getCommandCookie());
                break;

            case 4:
                decoder = new VerifyPurchaseDataDecoder(response.responseData, response.getCommandCookie());
                break;

            case 5:
                decoder = new GPPurchaseFailedDecoder(response.responseData, response.getCommandCookie());
                break;
            case 6:
                decoder = new GPDeliverPurchaseDecoder(response.responseData, response.getCommandCookie());
                break;

            // 400 sits between 6 and 7 here and also in RestCallEncoderFactory, where
            // UploadCallAndSmsRecordsEncoder builds the request.
            case 400:
                decoder = new UploadCallAndSmsRecordsDecoder(response.responseData, response.getCommandCookie());
                break;

            // Replies to requests built by AdDataReportEncoder arrive under 7.
            case 7:
                decoder = new UploadAdDataDecoder(response.responseData, response.getCommandCookie());
                break;

            // The first commit also keyed an Android anti-fraud decoder under 401: it is this one under
            // another name. The app's one anti-fraud upload (AntiFraudMgr through
            // TpClient.uploadAntiFraudData) goes out as 8 and its answer lands here; 401 is the
            // client-link tag that TpClient.updateClientLink sends and UpdateClientLinkRequest writes.
            case 8:
                decoder = new AntiFraudResponseDecoder(response.responseData, response.getCommandCookie());
                break;

            // The request for 9 comes from UcInfoCmd in RestCallEncoderFactory.
            case 9:
                decoder = new ConfigRefreshResponseHandler(response.responseData, response.getCommandCookie());
                break;

            // ApplyPstnCallRequest builds the matching tag 10 request.
            case 10:
            	decoder = new PstnCallResponseDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // 100 and 101 pair with FreeSMSModeEncoder and ChangeFreeSMSModeEncoder.
            case 100:
            	decoder = new FreeSMSInfoDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 101:
            	decoder = new ChangeFreeSMSModeDecoder(response.responseData, response.getCommandCookie());
            	break;
            
            // ProductListDecoder returns before any parsing unless the reply's error code is 0.
            case 102:
            	decoder = new ProductListDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // PurchaseAdvancedPlanProductRequest is the encoder for 103.
            case 103:
            	decoder = new PurchaseAdvancedPlanDecoder(response.responseData, response.getCommandCookie());
                break;
            	
            case 104:
            	decoder = new GetBalanceDecoder(response.responseData, response.getCommandCookie());
            	break;
                
            // SetupPasswordRequest builds the 200 request.
            case 200:
            	decoder = new SetupPasswordDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // RecoverPasswordEncoder builds the 202 request. Tag 201 appears later, after 204.
            case 202:
            	decoder = new RecoverPasswordDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // Tags 301 to 304 cover group and user HD images and profiles. For 303 and 304 the
            // encoders are GetGroupProfileCmd and GetUserProfileEncoder.
            case 301:
            	decoder = new UpdateGroupHdImageDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 302:
            	decoder = new UpdateUserHdImageDecoder(response.responseData, response.getCommandCookie());
            	break;
            case 303:
            	decoder = new GroupHdImageResponse(response.responseData, response.getCommandCookie());
            	break;
            case 304:
            	decoder = new GetUserHdImageDecoder(response.responseData, response.getCommandCookie());
            	break;
            // 105 to 108 come after the 300s here but form one run. For 108 the request class is
            // SmsReportCommand.
            case 105:
            	decoder = new GwebInfoBusResponseDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 106:
            	decoder = new CheckBLADTypesDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 107:
            	decoder = new GetPstnInfoBusDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 108:
            	decoder = new SmsReportResponse(response.responseData, response.getCommandCookie());
            	break;
            	
            // The encoder factory builds UnblockUserEncoder for 305, so any request sent with that
            // type is decoded here.
            case 305:
            	decoder = new BlockUserDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // The 200s are split: 200 and 202 appear above, 203, 204 and 201 appear here, and 205
            // comes further down.
            case 203:
            	decoder = new VerifyAccessCodeDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // ChangePasswordRequest builds the request for 204.
            case 204:
            	decoder = new ModifyPasswordDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 201:
            	decoder = new CheckActivatedUserDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // 600 to 605 are conference calls. 602 and 603 use ConferenceCreateDecoder and
            // ConferenceCancelDecoder from this package.
            case 600:
            	decoder = new ConferenceListResponseDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            case 601:
            	decoder = new ConferenceDetailResponseDecoder(response.responseData, response.getCommandCookie());
            	break;
            
            case 602:
            	decoder = new ConferenceCreateDecoder(response.responseData, response.getCommandCookie());
            	break;
            case 603:
            	decoder = new ConferenceCancelDecoder(response.responseData, response.getCommandCookie());
            	break;
            case 604:
            	decoder = new ConferenceDeleteResponse(response.responseData, response.getCommandCookie());
            	break;
            case 605:
            	decoder = new ConferenceModifyDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // RequestPrivateNumberEncoder builds the request for 607.
            case 607:
            	decoder = new RequestPrivateNumberDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // This decoder comes from the me.elrania.app.im.datatype package imported above, not
            // from this package.
            case 705:
            	// SendLoveCommand builds the 705 request.
            	decoder = new DTSendLoveDecoder(response.responseData, response.getCommandCookie());
            	break;
            	
            // ConferenceRemindEncoder builds the 606 request.
            case 606:
        		decoder = new RemindConferenceCallDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 401:
        		decoder = new UpdateClientLinkDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	// Replies to 608, whose requests come from PushConferenceNotifyRequest, go to
        	// DefaultDecoder rather than a dedicated class.
        	case 608:
        		decoder = new DefaultDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	// 500 to 508 form one run. 505 is the charge history handled by ChargeHistoryDecoder
        	// in this package, whose request uses the API transfer/getTransactionHistory.
        	case 500:
        		decoder = new InteTopupCheckCountryDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 501:
        		decoder = new TopupProductListResponse(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 502:
        		decoder = new InteTopupChooseProductDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 503:
        		decoder = new BrainTreePurchaseDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 504:
        		decoder = new BillingKeyInfoDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 505:
        		decoder = new ChargeHistoryDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 506:
        		decoder = new InteTopupCheckUserEnableDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 507:
        		decoder = new TopupReportFailedCardInfoResponseDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 508:
        		decoder = new PromotionCountryListResponse(response.responseData, response.getCommandCookie());
        		break;
        		
        		
        	// 205 belongs with the other 200s but is listed after the 500s. FeatureListCommand
        	// builds its request.
        	case 205:
        		decoder = new FeatureListResponse(response.responseData, response.getCommandCookie());
        		break;
        		
        	// Replies under 650 answer AdInfoReportEncoder requests.
        	case 650:
        		decoder = new ReportDataOfKiipDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 653:
        		decoder = new SetUserSettingResponseDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 654:
        		decoder = new GetUserSettingDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	// 651 and 652 come after 654 here and appear in reverse order in
        	// RestCallEncoderFactory. The 652 request comes from GetRateLevelAreasRequest.
        	case 651:
        		decoder = new RequestPhoneNumberInfoDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 652:
        		decoder = new MultiRatesRateLevelDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	// 700 to 702 are the highest tags apart from 705. The requests for 701 and 702 come
        	// from SetSpaceUrlCmd and GetSpaceUrlEncoder.
        	case 700:
        		decoder = new ApplyPortoutNumberDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 701:
        		decoder = new SetSpaceUrlResponseDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
        	case 702:
        		decoder = new GetSpaceUrlDecoder(response.responseData, response.getCommandCookie());
        		break;
        		
            // Unknown tags end up here without a log entry, unlike RestCallEncoderFactory, which
            // logs an error.
            default:
                break;
        }

        // A null result means the reply's tag has no decoder.
        return decoder;
    }
}
