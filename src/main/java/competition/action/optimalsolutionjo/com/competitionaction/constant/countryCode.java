/*
 * Turns a flat table of country triples into the list of Country objects that the pickers show,
 * keeping table order.
 */
package competition.action.optimalsolutionjo.com.competitionaction.constant;

import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial codes offered by the phone number pickers: code, name, dial code.
 */
public class countryCode {
    /**
     * The table is read three entries at a time. Its length must stay a multiple of three (now 21
     * countries, 63 entries), or getCnt reads past the end of the array.
     */
    private static final String[] CNT = {
            "JO", "Jordan", "+962", "SA", "Saudi Arabia", "+966", "AE", "United Arab Emirates", "+971",
            "KW", "Kuwait", "+965", "QA", "Qatar", "+974", "BH", "Bahrain", "+973",
            "OM", "Oman", "+968", "IQ", "Iraq", "+964", "SY", "Syria", "+963",
            "LB", "Lebanon", "+961", "PS", "Palestine", "+970", "EG", "Egypt", "+20",
            "YE", "Yemen", "+967", "LY", "Libya", "+218", "TN", "Tunisia", "+216",
            "DZ", "Algeria", "+213", "MA", "Morocco", "+212", "SD", "Sudan", "+249",
            "TR", "Turkey", "+90", "GB", "United Kingdom", "+44", "US", "United States", "+1"};

    public List<Country> getCnt() {
        List<Country> list = new ArrayList<>();
        // Steps by three: i = 0 reads JO, Jordan, +962; i = 3 reads SA, Saudi Arabia, +966; and so
        // on up to i = 60.
        for (int i = 0; i < CNT.length; i += 3) {
            list.add(new Country(CNT[i], CNT[i + 1], CNT[i + 2], 0));
        }
        return list;
    }
}
