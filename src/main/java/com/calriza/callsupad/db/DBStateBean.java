/*
 * Holds one row of the DBSTATE_BEAN table: an iso, code, initial and name, plus a database id. The
 * bean is Serializable so it can be passed where Java serialization is required. The id is only
 * set by DBStateBeanDao after insert or when a row is read.
 */
package com.calriza.callsupad.db;

import java.io.Serializable;

public class DBStateBean implements Serializable {
    private Long id;
    private String iso;
    private String code;
    private String initial;
    private String name;

    public DBStateBean() {
    }

    /**
     * Leaves id null, so inserting the bean lets SQLite assign a new rowid.
     */
    public DBStateBean(String iso, String code, String initial, String name) {
        this.iso = iso;
        this.code = code;
        this.initial = initial;
        this.name = name;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
