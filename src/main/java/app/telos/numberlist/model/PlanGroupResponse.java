/*
 * Response payload for a REST call that holds one country code, its phone-number plans, its
 * international plans, and international plans grouped in a map under string keys.
 */
package app.telos.numberlist.model;

import java.util.List;
import java.util.Map;

import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class PlanGroupResponse extends DTRestCallBase {
	public String countryCode;
	public List<PhoneNumberPlan> phoneNumberPlans;
	public List<InternationalPlan> internationalPlans;
	public Map<String, List<InternationalPlan>> plansByCountry;
}
