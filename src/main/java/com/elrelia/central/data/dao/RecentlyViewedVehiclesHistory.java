package com.elrelia.central.data.dao;

import java.util.ArrayList;
import java.util.List;

public class RecentlyViewedVehiclesHistory {

	private int MAX_SIZE = 0;
	private List<Vehicle> mVehicles;

	public RecentlyViewedVehiclesHistory(List<Vehicle> vehicles, int maximumQueueSize) {
		// A size of at least one is required so that the trim below always leaves room for the
		// vehicle just added.
		if (maximumQueueSize <= 0) {
			throw new IllegalArgumentException("History maximum size must be bigger then 0!");
		}

		this.MAX_SIZE = maximumQueueSize;
		this.mVehicles = vehicles;
	}

	public boolean containsVehicles() {
		return this.mVehicles != null && this.mVehicles.size() > 0;
	}

	/**
	 * Returns a list of copies of the most recently viewed vehicles.
	 */
	public List<Vehicle> getVehicles() {
		ArrayList<Vehicle> copiedList = new ArrayList<>();

		// Throws if the list was given as null, even though containsVehicles treats null as empty.
		for (Vehicle vehicle : this.mVehicles) {
			copiedList.add(vehicle.getNewCopy());
		}

		return copiedList;
	}

	/**
	 * This method handles the history queue on-insert behaviour:
	 * 
	 * 1. If the vehicle is already in the queue then move it to the beginning of the queue.
	 * 2. If the vehicle is new to the queue and the queue is full then add the new vehicle to the beginning of the queue and remove the last one.
	 * 3. If the vehicle is new to the queue and the queue is not full then add the new vehicle to the beginning of the queue.
	 */
	public void addVehicle(Vehicle vehicle) {
		// A vehicle already present is moved to the front; the size is unchanged, so no trim is
		// needed.
		if (this.mVehicles.contains(vehicle)) {
			int location = this.mVehicles.indexOf(vehicle);
			this.mVehicles.remove(location);

			this.mVehicles.add(0, vehicle);

		} else {
			this.mVehicles.add(0, vehicle);

			// Only one vehicle is added per call, so removing a single tail entry keeps the size
			// at most MAX_SIZE.
			if (this.mVehicles.size() > this.MAX_SIZE) {
				this.mVehicles.remove(this.mVehicles.size() - 1); // Remove last
			}
		}
	}

	/**
	 * Remove the given vehicle from the list.
	 */
	public void removeVehicle(Vehicle vehicle) {
		if (this.mVehicles.contains(vehicle)) {
			this.mVehicles.remove(vehicle);
		}
	}

}
