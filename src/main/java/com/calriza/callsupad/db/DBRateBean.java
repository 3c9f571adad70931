/*
 * Holds one row of the DBRATE_BEAN table as filled and read by DBRateBeanDao. Every column except
 * the id is kept as a String. The id stays null until the row is inserted and the DAO writes back
 * the assigned rowid.
 */
package com.calriza.callsupad.db;

public class DBRateBean {
    private Long id;
    private String groupId;
    private String iso;
    private String prefix;
    private String point;
    private String named_route_name;

    public DBRateBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getNamed_route_name() {
        return named_route_name;
    }

    public void setNamed_route_name(String named_route_name) {
        this.named_route_name = named_route_name;
    }
}
