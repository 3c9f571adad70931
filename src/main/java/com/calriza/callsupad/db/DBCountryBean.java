/*
 * Serializable holder for one country row. DBCountryBeanDao copies its five fields to and from
 * table columns in declaration order, and DBHelper fills it from the bundled country list before
 * inserting it.
 */
package com.calriza.callsupad.db;

import java.io.Serializable;

public class DBCountryBean implements Serializable {
    /**
     * Null until the row is inserted; DBCountryBeanDao then writes the generated row id back here.
     */
    private Long id;
    private String iso;
    private String country_us;
    private String countryCode;
    /**
     * DBHelper sets this to the upper-cased first character of country_us, so "canada" yields "C".
     */
    private String letters;

    public DBCountryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCountry_us() {
        return country_us;
    }

    public void setCountry_us(String country_us) {
        this.country_us = country_us;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
