/*
 * Translates a device activity code into a WorkoutDescriptor by looking it up in a fixed
 * code-to-id table and passing the resulting id to WorkoutDescriptor.getWorkoutDescriptor.
 */
package it.brilavik.golife.workoutnew;

import java.util.HashMap;

public class WorkoutRunMateDescriptor {

    // Maps a device activity code to the id of the matching workout descriptor
    public static WorkoutDescriptor getWorkoutDescriptor(Integer codGuminsoft) {
        // The table is rebuilt on every call. Several codes share a target id; for example, 2, 3,
        // 4 and 6 all map to 35. A code absent from the table, such as 8, makes get return null,
        // which is passed on unchanged.
        HashMap<Integer, Integer> codeG = new HashMap<>();
        codeG.put(1, 18);
        codeG.put(2, 35);
        codeG.put(3, 35);
        codeG.put(4, 35);
        codeG.put(5, 5);
        codeG.put(6, 35);
        codeG.put(7, 25);
        codeG.put(128, 8);
        codeG.put(129, 50);
        codeG.put(130, 17);
        codeG.put(131, 47);
        codeG.put(132, 52);
        codeG.put(133, 76);
        codeG.put(134, 23);
        codeG.put(135, 75);
        codeG.put(136, 23);
        codeG.put(137, 61);
        codeG.put(138, 63);
        codeG.put(139, 5);
        codeG.put(140, 35);
        codeG.put(141, 9);
        codeG.put(142, 35);
        codeG.put(143, 35);
        codeG.put(144, 82);
        codeG.put(145, 8);
        codeG.put(146, 17);
        codeG.put(147, 18);
        codeG.put(148, 36);
        codeG.put(149, 20);
        codeG.put(4096, 74);
        codeG.put(4097, 66);
        codeG.put(4098, 35);
        codeG.put(4099, 35);
        codeG.put(4100, 30);
        codeG.put(4101, 21);
        codeG.put(4102, 69);
        codeG.put(4103, 35);
        codeG.put(4352, 35);
        codeG.put(4608, 35);
        return WorkoutDescriptor.getWorkoutDescriptor(codeG.get(codGuminsoft));
    }
}
