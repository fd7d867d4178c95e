package competition.action.optimalsolutionjo.com.competitionaction.utils;

import android.content.Context;

import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Mobile phone brands, as Country rows so that the country picker can list them.
 */
public class Brands {
    private static final String[] BRANDS = {"Apple", "Samsung", "Huawei", "Xiaomi", "Oppo", "Vivo",
            "Nokia", "Sony", "LG", "HTC", "Motorola", "Lenovo", "OnePlus", "Google", "Other"};

    public Brands(Context context) {
    }

    public List<Country> getBrandList() {
        List<Country> list = new ArrayList<>();
        for (String b : BRANDS) {
            list.add(new Country(b, b, b, 0));
        }
        return list;
    }
}
