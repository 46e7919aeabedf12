package com.lormevio.busevents;

/**
 * A new org, and with it a new city, was picked.
 */
public class OrgsChangeEvent {
    private final String orgsName;

    public OrgsChangeEvent(String orgsName) {
        this.orgsName = orgsName;
    }

    public String getOrgsName() {
        return orgsName;
    }
}
