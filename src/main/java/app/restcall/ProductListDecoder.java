/*
 * Parses the product-list reply into a DTGetElraniaProductListResponse and sends it to
 * TpClient.onGetElraniaProductListResponse. decodeResponseData reads in a fixed order: the app and
 * payment-provider strings, then the payment types, then the credit, self and store product
 * arrays. Any JSONException ends decoding at the failing key, so every section after it stays
 * unset while earlier sections keep what was read.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTGPInAppProduct;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.elrania.app.im.datatype.DTVirtualProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the tag 102 product list into DTGetElraniaProductListResponse and fills its payment
 * types and three product lists.
 */
public class ProductListDecoder extends RestCallDecoder {

	public ProductListDecoder(String responseData, int requestCookie) {
		super(responseData, requestCookie);
		
		mRestCallResponse = new DTGetElraniaProductListResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonResponseData) {
		// A nonzero error code skips all parsing and leaves every field of the response at its
		// initial value.
		if (mRestCallResponse.getErrCode() != 0) {
			return;
		}
		
		DTGetElraniaProductListResponse response = (DTGetElraniaProductListResponse) mRestCallResponse;
		try {
			response.appId = jsonResponseData.getString("appId");
			response.braintreeInfo = jsonResponseData.getString("braintreeInfo");
			response.paypalInfo = jsonResponseData.getString("paypalInfo");
			JSONArray paymentArray = jsonResponseData.getJSONArray("paymentTypes");
			// An empty array leaves paymentTypes unassigned rather than setting an empty list, and
			// the three product arrays below follow the same rule.
			if (paymentArray.length() > 0) {
				ArrayList<Integer> paymentTypes = new ArrayList<Integer>();
				for (int i = 0; i < paymentArray.length(); i++) {
					int paymentType = paymentArray.getInt(i);
					paymentTypes.add(paymentType);
				}
				
				response.paymentTypes = paymentTypes;
			}
			
			// org.json treats credit.products as one literal key, not as a path into a nested
			// credit object.
			JSONArray creditArray = jsonResponseData.getJSONArray("credit.products");
			if (creditArray.length() > 0) {
				ArrayList<DTCallingPlanProduct> list = new ArrayList<DTCallingPlanProduct>();
				for (int i = 0; i < creditArray.length(); i++) {
					JSONObject object = (JSONObject) creditArray.getJSONObject(i);
					DTCallingPlanProduct product = new DTCallingPlanProduct();
					// Each calling-plan product parses its own fields through
					// buildProductFromJson, while the self and store products below are filled
					// field by field here.
					product.buildProductFromJson(object);
					list.add(product);
				}
				
				response.callingPlanProductList = list;
			}
			
			JSONArray selfArray = jsonResponseData.getJSONArray("self.products");
			if (selfArray.length() > 0) {
				ArrayList<DTVirtualProduct> list = new ArrayList<DTVirtualProduct>();
				for (int i = 0; i < selfArray.length(); i++) {
					JSONObject object = (JSONObject) selfArray.getJSONObject(i);
					DTVirtualProduct product = new DTVirtualProduct();
					// Every key read in this loop is required, so one missing key in any product
					// aborts the whole self list and the store products after it.
					product.amount = object.getLong("amount");
					product.setBundleId(object.getString("bid"));
					product.currency = object.getString("currency");
					product.description = object.getString("description");
					product.isoCountryCode = object.getString("isoCC");
					product.setName(object.getString("name"));
					// The price arrives as a double and is narrowed to float, so a price of 0.99
					// is stored as the nearest float value.
					product.price = (float) object.getDouble("price");
					product.setProductId(object.getString("id"));
					product.subject = object.getString("subject");
					product.setType(object.getInt("type"));
					
					list.add(product);
				}
				
				response.selfProductList= list;
			}
			
			// The plain products key fills gpInAppProductList. These items carry gpProductId but
			// no price, currency or description.
			JSONArray gpArray = jsonResponseData.getJSONArray("products");
			if (gpArray.length() > 0) {
				ArrayList<DTGPInAppProduct> list = new ArrayList<DTGPInAppProduct>();
				for (int i = 0; i < gpArray.length(); i++) {
					JSONObject object = (JSONObject) gpArray.getJSONObject(i);
					DTGPInAppProduct product = new DTGPInAppProduct();
					product.amount = object.getLong("amount");
					product.setBundleId(object.getString("bid"));
					product.gpProductId = object.getString("gpProductId");
					product.setName(object.getString("name"));
					product.setProductId(object.getString("id"));
					product.setType(object.getInt("type"));
					list.add(product);
				}
				
				response.gpInAppProductList = list;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onGetElraniaProductListResponse((DTGetElraniaProductListResponse)mRestCallResponse);
	}

}
