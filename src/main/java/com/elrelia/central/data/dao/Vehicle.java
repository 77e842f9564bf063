/*
 * Holds a snapshot of one vehicle: its identity (id, plate, label, VIN), driver names,
 * organization unit, last GPS point, motion state, speed and parking start. The address is the
 * only field that changes after construction, through setAddress. Equality and hashing use only
 * the id, so two snapshots of the same vehicle taken at different moments are equal and collide in
 * hash sets. getNewCopy builds an independent copy of the object, turning null or empty strings
 * into "".
 */
package com.elrelia.central.data.dao;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class Vehicle implements Serializable {

    private final long id;
    private final String registrationPlate;
    private final String label;
    private final String vin;

    private final String driverFirstName;
    private final String driverLastName;
    private final String displayName;

    private final String organizationUnitName;
    private final GpsPoint gpsPoint;
    private final boolean isInMotion;
    private final int speed;
    private final Date parkingSinceDate;
    /**
     * Not a constructor argument; it is filled in later and carried over unchanged by getNewCopy.
     */
    private String address;

    public Vehicle(long id, String registrationPlate, String label, String vin, String driverFirstName, String driverLastName, String displayName, String organizationUnitName, GpsPoint gpsPoint, boolean isInMotion, int speed, Date parkingSinceDate) {
        this.id = id;
        this.registrationPlate = registrationPlate;
        this.label = label;
        this.vin = vin;
        this.driverFirstName = driverFirstName;
        this.driverLastName = driverLastName;
        this.displayName = displayName;
        this.organizationUnitName = organizationUnitName;
        this.gpsPoint = gpsPoint;
        this.isInMotion = isInMotion;
        this.speed = speed;
        this.parkingSinceDate = parkingSinceDate;
    }

    public long getId() {
        return id;
    }

    public String getRegistrationPlate() {
        return registrationPlate;
    }

    public String getLabel() {
        return label;
    }

    public String getVin() {
        return vin;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOrganizationUnitName() {
        return organizationUnitName;
    }

    public GpsPoint getGpsPoint() {
        return gpsPoint;
    }

    public boolean isInMotion() {
        return isInMotion;
    }

    public int getSpeed() {
        return speed;
    }

    public Date getParkingSinceDate() {
        return parkingSinceDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The copy differs in one way: a null text field comes back as "", because TextUtils.isEmpty
     * is true for both null and "". The GPS point is copied through its own getNewCopy, and the
     * parking date is rebuilt from its millisecond value, so later changes to the original Date do
     * not reach the copy.
     */
    public Vehicle getNewCopy() {
        long newId = this.id;
        // new String gives the copy its own String instance instead of sharing the original's.
        String newRegistrationPlate = TextUtils.isEmpty(this.registrationPlate) ? "" : new String(this.registrationPlate);
        String newLabel = TextUtils.isEmpty(this.label) ? "" : new String(this.label);
        String newVIN = TextUtils.isEmpty(this.vin) ? "" : new String(this.vin);
        String newDriverFirstName = TextUtils.isEmpty(this.driverFirstName) ? "" : new String(this.driverFirstName);
        String newDriverLastName = TextUtils.isEmpty(this.driverLastName) ? "" : new String(this.driverLastName);
        String newDisplayName = TextUtils.isEmpty(this.displayName) ? "" : new String(this.displayName);
        String newOrganizationUnitName = TextUtils.isEmpty(this.organizationUnitName) ? "" : new String(this.organizationUnitName);
        GpsPoint newGpsPoint = this.gpsPoint != null ? this.gpsPoint.getNewCopy() : null;
        boolean newIsInMotion = this.isInMotion;
        int newSpeed = this.speed;
        Date newParkingSinceDate = this.parkingSinceDate != null ? new Date(this.parkingSinceDate.getTime()) : null;

        Vehicle newVehicle = new Vehicle(newId, newRegistrationPlate, newLabel, newVIN, newDriverFirstName, newDriverLastName,
                newDisplayName, newOrganizationUnitName, newGpsPoint, newIsInMotion, newSpeed, newParkingSinceDate);

        // Strings cannot be changed, so passing the same address reference is enough here.
        newVehicle.setAddress(address);

        return newVehicle;
    }

    @Override
    public boolean equals(Object object) {
        // Only the id is compared. Speed, position, driver and address are ignored, so an old
        // snapshot equals a new one with the same id.
        boolean isEqual = false;

        if (object != this) {
            if (object instanceof Vehicle) {
                Vehicle compareVehicle = (Vehicle) object;
                if (compareVehicle.getId() == this.getId()) {
                    isEqual = true;
                }
            }
        } else {
            isEqual = true;
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For id 0x1_0000_0005: id >>> 32 is 1, XOR gives
        // 0x1_0000_0004, and the int cast keeps 4. Equal ids always give equal hashes, which
        // matches equals.
        return (int) (id ^ (id >>> 32));
    }

}
