// Stand-in for the CityPicker library: a city the picker lists under 热门城市.
package com.zaaach.citypicker.model;

public class HotCity extends City {

    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
