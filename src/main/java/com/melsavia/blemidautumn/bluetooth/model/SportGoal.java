package com.melsavia.blemidautumn.bluetooth.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 0x1c goals of one sport, as written by setSportGole: sport id, then the goal bytes.
 */
public class SportGoal {
    private int sportId;
    private final List<Integer> goals = new ArrayList<>();

    public void parseData(int from, byte[] data) {
        sportId = data[4] & 0xff;
        for (int i = 5; i < 4 + (data[3] & 0xff) && i < data.length; i++) {
            goals.add(data[i] & 0xff);
        }
    }
}
