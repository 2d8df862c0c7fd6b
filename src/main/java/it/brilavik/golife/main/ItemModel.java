/*
 * Plain holder for one named item with a MAC string, a picture int and paired, visible and upgrade
 * flags. The name is set only at construction and has no setter.
 */
package it.brilavik.golife.main;

public class ItemModel {
    private String name;
    private String mac;
    private int picture;
    private boolean paired;
    private boolean visible;
    private boolean toUpgrade;

    /**
     * The other fields keep Java defaults until set: mac is null, picture is 0 and the flags are
     * false.
     */
    public ItemModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = picture;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isToUpgrade() {
        return toUpgrade;
    }

    public void setToUpgrade(boolean toUpgrade) {
        this.toUpgrade = toUpgrade;
    }
}
