/*
 * Callback contract for requesting a user location and setting a label.
 */
package com.ralmetro.util.manager;

public interface MyInterface {
    public void getUserLocation();
    public void setLabel(int i);
}
