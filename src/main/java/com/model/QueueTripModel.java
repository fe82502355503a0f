/*
 * Plain holder for a queued trip's rider name, addresses and ids, all stored as strings.
 */
package com.model;

public class QueueTripModel {
    public String queueRiderName, queueSourceAddress, queueDestinationAddress, queueTripId, queuePassengerId;
}
