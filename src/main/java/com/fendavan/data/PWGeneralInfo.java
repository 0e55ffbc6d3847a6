package com.fendavan.data;

/**
 * An event's general information text. Designs that have none return null for it.
 */
public class PWGeneralInfo {

}
