// A small working replacement of the country-picker library (com.mukesh.countrypicker), written from the app's calls.
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
