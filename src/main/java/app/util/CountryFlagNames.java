package app.util;

/**
 * Flag names are looked up by position. The trailing comments give each index and country, except
 * entries 15 and 16, whose comments carry no index.
 */
public class CountryFlagNames {
	/**
	 * Indexes run from 0 to 235, so inserting or removing an entry shifts every later index.
	 * Several indexes share a name: flat_france at 11, 13, 20, 100, 101, 177 and 203;
	 * flat_australia at 24, 28, 37, 43 and 58; and flat_united_states at 6, 7, 79 and 214. Serbia
	 * (14, 229), congo_swahili (9, 231), new_zealand (16, 163) and puerto_rico (234, 235) also
	 * repeat.
	 */
	public static String[] flagIconNames={
	"flat_angola",//"0"Angola
	"flat_netheriands_antilles",//"1"Netherlands Antilles
	"flat_samoa_western",//"2"Samoa Western
	"flat_cote_d_ivorie",//"3"Cote D Ivorie (Ivory Coast)
	"flat_new_caledonia_islands",//"4"New Caledonia Islands
	"flat_china",//"5"China
	"flat_united_states",//"6"United States
	"flat_united_states",//"7"United States
	"flat_reunion",//"8"Reunion
	"flat_congo_swahili",//"9"Congo, The Democratic Republic of
	"flat_cayman_islands",//"10"Cayman Islands
	"flat_france",//"11"France
	"flat_saint_helena",//"12"Saint Helena
	"flat_france",//"13"France
	"flat_serbia",//"14"Serbia
	"flat_timor_leste", //timor_leste
	"flat_new_zealand", //new zealand
	"flat_turks_and_caicos_islands",//"17"Turks and Caicos Islands
	"flat_saint_kitts_and_nevis",//"18"Saint Kitts and Nevis
	"flat_pitcairn_islands",//"19"Pitcairn Islands
	"flat_france",//"20"France
	"flat_montenegro",//"21"Montenegro
	"flat_rwanda",//"22"Rwanda
	"flat_niue_islands",//"23"Niue Islands
	"flat_australia",//"24"Australia
	"flat_palau",//"25"Palau
	"flat_dominica",//"26"Dominica
	"flat_united_kingdom",//"27"United Kingdom (Great Britain)
	"flat_australia",//"28"Australia
	"flat_kiribati",//"29"Kiribati
	"flat_macedonia",//"30"Macedonia
	"flat_marshall_islands",//"31"Marshall Islands
	"flat_greenland",//"32"Greenland
	"flat_mauritania",//"33"Mauritania
	"flat_micronesia",//"34"Micronesia
	"flat_comoros",//"35"Comoros
	"flat_guinea_bissau",//"36"Guinea-Bissau
	"flat_australia",//"37"Australia
	"flat_vatican",//"38"Vatican
	"flat_falkland_islands",//"39"Falkland Islands (Islas Malvinas)
	"flat_eritrea",//"40"Eritrea
	"flat_equatorial_guinea",//"41"Equatorial Guinea
	"flat_faroe_islands",//"42"Faroe Islands
	"flat_australia",//"43"Australia
	"flat_aruba",//"44"Aruba
	"flat_bhutan",//"45"Bhutan
	"flat_bosnia_and_herzegovina",//"46"Bosnia and Herzegovina
	"flat_afghanistan",//"47"Afghanistan
	"flat_british_virgin_islands",//"48"British Virgin Islands
	"flat_albania",//"49"Albania
	"flat_cape_verde",//"50"Cape Verde
	"flat_algeria",//"51"Algeria
	"flat_croatia",//"52"Croatia
	"flat_andorra",//"53"Andorra
	"flat_anguilla",//"54"Anguilla
	"flat_antigua_and_barbuda",//"55"Antigua and Barbuda
	"flat_argentina",//"56"Argentina
	"flat_armenia",//"57"Armenia
	"flat_australia",//"58"Australia
	"flat_austria",//"59"Austria
	"flat_azerbaijan",//"60"Azerbaijan
	"flat_bahamas",//"61"Bahamas
	"flat_bahrain",//"62"Bahrain
	"flat_bangladesh",//"63"Bangladesh
	"flat_barbados",//"64"Barbados
	"flat_belarus",//"65"Belarus
	"flat_belgium",//"66"Belgium
	"flat_belize",//"67"Belize
	"flat_benin",//"68"Benin
	"flat_bermuda",//"69"Bermuda
	"flat_bolivia",//"70"Bolivia
	"flat_botswana",//"71"Botswana
	"flat_brazil",//"72"Brazil
	"flat_brunei",//"73"Brunei
	"flat_bulgaria",//"74"Bulgaria
	"flat_burkina_faso",//"75"Burkina Faso
	"flat_burma",//"76"Burma
	"flat_burundi",//"77"Burundi
	"flat_cameroon",//"78"Cameroon
	"flat_united_states",//"79"United States
	"flat_central_african_republic",//"80"Central African Republic
	"flat_chad",//"81"Chad
	"flat_chile",//"82"Chile
	"flat_columbia",//"83"Columbia
	"flat_congo",//"84"Congo
	"flat_cook_is",//"85"Cook Is
	"flat_costa_rica",//"86"Costa Rica
	"flat_cuba",//"87"Cuba
	"flat_cyprus",//"88"Cyprus
	"flat_czech_republic",//"89"Czech Republic
	"flat_denmark",//"90"Denmark
	"flat_djibouti",//"91"Djibouti
	"flat_dominican_rep",//"92"Dominican Rep
	"flat_ecuador",//"93"Ecuador
	"flat_egypt",//"94"Egypt
	"flat_el_salvador",//"95"El Salvador
	"flat_estonia",//"96"Estonia
	"flat_ethiopia",//"97"Ethiopia
	"flat_fiji",//"98"Fiji
	"flat_finland",//"99"Finland
	"flat_france",//"100"France
	"flat_france",//"101"France
	"flat_gabon",//"102"Gabon
	"flat_gambia",//"103"Gambia, The
	"flat_georgia",//"104"Georgia
	"flat_germany",//"105"Germany
	"flat_ghana",//"106"Ghana
	"flat_gibraltar",//"107"Gibraltar
	"flat_greece",//"108"Greece
	"flat_grenada",//"109"Grenada
	"flat_guam",//"110"Guam
	"flat_guatemala",//"111"Guatemala
	"flat_guinea",//"112"Guinea
	"flat_guyana",//"113"Guyana
	"flat_haiti",//"114"Haiti
	"flat_honduras",//"115"Honduras
	"flat_hong_kong",//"116"Hong Kong
	"flat_hungary",//"117"Hungary
	"flat_iceland",//"118"Iceland
	"flat_india",//"119"India
	"flat_indonesia",//"120"Indonesia
	"flat_iran",//"121"Iran
	"flat_iraq",//"122"Iraq
	"flat_ireland",//"123"Ireland
	"flat_israel",//"124"Israel
	"flat_italy",//"125"Italy
	"flat_jamaica",//"126"Jamaica
	"flat_japan",//"127"Japan
	"flat_jordan",//"128"Jordan
	"flat_kampuchea",//"129"Kampuchea
	"flat_russia",//"130"Russia
	"flat_kenya",//"131"Kenya
	"flat_south_korea",//"132"South Korea
	"flat_kuwait",//"133"Kuwait
	"flat_kyrgyzstan",//"134"Kyrgyzstan
	"flat_laos",//"135"Laos
	"flat_latvia",//"136"Latvia
	"flat_lebanon",//"137"Lebanon
	"flat_lesotho",//"138"Lesotho
	"flat_liberia",//"139"Liberia
	"flat_libya",//"140"Libya
	"flat_liechtenstein",//"141"Liechtenstein
	"flat_lithuania",//"142"Lithuania
	"flat_luxembourg",//"143"Luxembourg
	"flat_macao",//"144"Macao
	"flat_madagascar",//"145"Madagascar
	"flat_malawi",//"146"Malawi
	"flat_malaysia",//"147"Malaysia
	"flat_maldives",//"148"Maldives
	"flat_mali",//"149"Mali
	"flat_malta",//"150"Malta
	"flat_mauritius",//"151"Mauritius
	"flat_mexico",//"152"Mexico
	"flat_moldova",//"153"Moldova
	"flat_monaco",//"154"Monaco
	"flat_mongolia",//"155"Mongolia
	"flat_montserrat",//"156"Montserrat
	"flat_morocco",//"157"Morocco
	"flat_mozambique",//"158"Mozambique
	"flat_namibia",//"159"Namibia
	"flat_nauru",//"160"Nauru
	"flat_nepal",//"161"Nepal
	"flat_netherlands",//"162"Netherlands
	"flat_new_zealand",//"163"New Zealand
	"flat_nicaragua",//"164"Nicaragua
	"flat_niger",//"165"Niger
	"flat_nigeria",//"166"Nigeria
	"flat_north_korea",//"167"North Korea
	"flat_norway",//"168"Norway
	"flat_oman",//"169"Oman
	"flat_pakistan",//"170"Pakistan
	"flat_panama",//"171"Panama
	"flat_papua_new_cuinea",//"172"Papua New Cuinea
	"flat_paraguay",//"173"Paraguay
	"flat_peru",//"174"Peru
	"flat_philippines",//"175"Philippines
	"flat_poland",//"176"Poland
	"flat_france",//"177"France
	"flat_portugal",//"178"Portugal
	"flat_canada",//"179"Canada
	"flat_qatar",//"180"Qatar
	"flat_romania",//"181"Romania
	"flat_kazakhstan",//"182"Kazakhstan
	"flat_saint_lucia",//"183"Saint Lucia
	"flat_saint_vincent",//"184"Saint Vincent
	"flat_san_marino",//"185"San Marino
	"flat_sao_tome_and_principe",//"186"Sao Tome and Principe
	"flat_saudi_arabia",//"187"Saudi Arabia
	"flat_senegal",//"188"Senegal
	"flat_seychelles",//"189"Seychelles
	"flat_sierra_leone",//"190"Sierra Leone
	"flat_singapore",//"191"Singapore
	"flat_slovakia",//"192"Slovakia
	"flat_slovenia",//"193"Slovenia
	"flat_solomon_is",//"194"Solomon Is
	"flat_somalia",//"195"Somalia
	"flat_south_africa",//"196"South Africa
	"flat_spain",//"197"Spain
	"flat_sri_lanka",//"198"Sri Lanka
	"flat_sudan",//"199"Sudan
	"flat_suriname",//"200"Suriname
	"flat_swaziland",//"201"Swaziland
	"flat_sweden",//"202"Sweden
	"flat_france",//"203"France
	"flat_switzerland",//"204"Switzerland
	"flat_syria",//"205"Syria
	"flat_taiwan",//"206"Taiwan
	"flat_tajikstan",//"207"Tajikstan
	"flat_tanzania",//"208"Tanzania
	"flat_thailand",//"209"Thailand
	"flat_togo",//"210"Togo
	"flat_tonga",//"211"Tonga
	"flat_trinidad_and_tobago",//"212"Trinidad and Tobago
	"flat_tuvalu",//"213"Tuvalu
	"flat_united_states",//"214"United States
	"flat_vanuatu",//"215"Vanuatu
	"flat_tunisia",//"216"Tunisia
	"flat_turkey",//"217"Turkey
	"flat_turkmenistan",//"218"Turkmenistan
	"flat_uganda",//"219"Uganda
	"flat_ukraine",//"220"Ukraine
	"flat_united_arab_emirates",//"221"United Arab Emirates
	"flat_isle_of_man",//"222"Isle of Man
	"flat_palestine",//"223"Palestine
	"flat_uruguay",//"224"Uruguay
	"flat_uzbekistan",//"225"Uzbekistan
	"flat_venezuela",//"226"Venezuela
	"flat_vietnam",//"227"Vietnam
	"flat_yemen",//"228"Yemen
	"flat_serbia",//"229"Serbia
	"flat_zimbabwe",//"230"Zimbabwe
	"flat_congo_swahili",//"231"Congo(Swahili)
	"flat_zambia",//"232"Zambia
	"flat_south_sudan",//"233"South sudan
	"flat_puerto_rico",//"234"Puerto Rico
	"flat_puerto_rico"//"235"Puerto Rico
};
}
