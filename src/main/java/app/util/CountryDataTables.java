package app.util;

/**
 * The country tables CountryCodes loads: calling codes and ISO 3166 region codes, index for index.
 * Each index is also the index of the country's flag in CountryFlagNames.flagIconNames and of its
 * name in the countrycode_name string array, so the three lists must keep the same order (236
 * entries). Where several indexes share a flag, each names a different territory that uses that
 * flag. CountryCodes looks a calling code up by its first index, so the main country of a shared
 * code (1 United States, 61 Australia, 64 New Zealand, 7 Russia, 44 United Kingdom) comes before
 * the territories that share it. The calling codes are those of the libphonenumber metadata.
 */
public class CountryDataTables {
	public static final String[] countryCodes = {
		"244", "599", "685", "225", "687", "86", "1", "1", "262", "243", "1", "594", "290", "590", "383",
		"670", "64", "1", "1", "64", "596", "382", "250", "683", "61", "680", "1", "44", "61", "686",
		"389", "692", "299", "222", "691", "269", "245", "672", "379", "500", "291", "240", "298", "672",
		"297", "975", "387", "93", "1", "355", "238", "213", "385", "376", "1", "1", "54", "374", "61",
		"43", "994", "1", "973", "880", "1", "375", "32", "501", "229", "1", "591", "267", "55", "673",
		"359", "226", "95", "257", "237", "1", "236", "235", "56", "57", "242", "682", "506", "53", "357",
		"420", "45", "253", "1", "593", "20", "503", "372", "251", "679", "358", "33", "689", "241",
		"220", "995", "49", "233", "350", "30", "1", "1", "502", "224", "592", "509", "504", "852", "36",
		"354", "91", "62", "98", "964", "353", "972", "39", "1", "81", "962", "855", "7", "254", "82",
		"965", "996", "856", "371", "961", "266", "231", "218", "423", "370", "352", "853", "261", "265",
		"60", "960", "223", "356", "230", "52", "373", "377", "976", "1", "212", "258", "264", "674",
		"977", "31", "690", "505", "227", "234", "850", "47", "968", "92", "507", "675", "595", "51",
		"63", "48", "262", "351", "1", "974", "40", "7", "1", "1", "378", "239", "966", "221", "248",
		"232", "65", "421", "386", "677", "252", "27", "34", "94", "249", "597", "268", "46", "508", "41",
		"963", "886", "992", "255", "66", "228", "676", "1", "688", "1", "678", "216", "90", "993", "256",
		"380", "971", "44", "970", "598", "998", "58", "84", "967", "381", "263", "243", "260", "211",
		"1", "1"
	};

	public static final String[] isoCodes = {
		"AO", "AN", "WS", "CI", "NC", "CN", "US", "VI", "RE", "CD", "KY", "GF", "SH", "GP", "XK", "TL",
		"NZ", "TC", "KN", "PN", "MQ", "ME", "RW", "NU", "AU", "PW", "DM", "GB", "CC", "KI", "MK", "MH",
		"GL", "MR", "FM", "KM", "GW", "NF", "VA", "FK", "ER", "GQ", "FO", "AQ", "AW", "BT", "BA", "AF",
		"VG", "AL", "CV", "DZ", "HR", "AD", "AI", "AG", "AR", "AM", "CX", "AT", "AZ", "BS", "BH", "BD",
		"BB", "BY", "BE", "BZ", "BJ", "BM", "BO", "BW", "BR", "BN", "BG", "BF", "MM", "BI", "CM", "AS",
		"CF", "TD", "CL", "CO", "CG", "CK", "CR", "CU", "CY", "CZ", "DK", "DJ", "DO", "EC", "EG", "SV",
		"EE", "ET", "FJ", "FI", "FR", "PF", "GA", "GM", "GE", "DE", "GH", "GI", "GR", "GD", "GU", "GT",
		"GN", "GY", "HT", "HN", "HK", "HU", "IS", "IN", "ID", "IR", "IQ", "IE", "IL", "IT", "JM", "JP",
		"JO", "KH", "RU", "KE", "KR", "KW", "KG", "LA", "LV", "LB", "LS", "LR", "LY", "LI", "LT", "LU",
		"MO", "MG", "MW", "MY", "MV", "ML", "MT", "MU", "MX", "MD", "MC", "MN", "MS", "MA", "MZ", "NA",
		"NR", "NP", "NL", "TK", "NI", "NE", "NG", "KP", "NO", "OM", "PK", "PA", "PG", "PY", "PE", "PH",
		"PL", "YT", "PT", "CA", "QA", "RO", "KZ", "LC", "VC", "SM", "ST", "SA", "SN", "SC", "SL", "SG",
		"SK", "SI", "SB", "SO", "ZA", "ES", "LK", "SD", "SR", "SZ", "SE", "PM", "CH", "SY", "TW", "TJ",
		"TZ", "TH", "TG", "TO", "TT", "TV", "UM", "VU", "TN", "TR", "TM", "UG", "UA", "AE", "IM", "PS",
		"UY", "UZ", "VE", "VN", "YE", "RS", "ZW", "CD", "ZM", "SS", "PR", "PR"
	};
}
