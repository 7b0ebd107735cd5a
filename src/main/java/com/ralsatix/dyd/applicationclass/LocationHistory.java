/*
 * ORMLite row of table location_history holding one coordinate pair and an address; only setters
 * exist, with no getters.
 */
package com.ralsatix.dyd.applicationclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地址定位历史
 */
@DatabaseTable(tableName = "location_history")
public class LocationHistory {

    /**
     * The database generates this key on insert, so a newly built object holds 0 until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String address;

    /**
     * ORMLite needs this no-argument constructor to build rows when it reads the table.
     */
    public LocationHistory() {
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
