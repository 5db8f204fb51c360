/*
 * Plan-list response that adds two lists to the private-number list response it extends:
 * phone-number plans and international plans.
 */
package app.telos.numberlist.model;

import java.util.ArrayList;

import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;

public class PlanListResponse extends DTGetPrivateNumberListResponse {

	public ArrayList<PhoneNumberPlan> phoneNumberPlans;
	public ArrayList<InternationalPlan> internationalPlans;
}
