/*
 * Decodes a pedometer record from little-endian fields starting at byte 13. The activity type is
 * resolved to a workout id and title through WorkoutRunMateDescriptor, and a duration is derived
 * from the step count.
 */
package bluetooth.driver.beatgpscolhr;

import it.brilavik.golife.workoutnew.WorkoutRunMateDescriptor;

public class PedometerSyncData {
    private int STEPS_PER_MINUTE = 50;
    public final int packetSequenceNumber;
    public final float calories;
    public final int steps;
    public final double distance;
    public final int activityType;
    public final int workoutDescriptor;
    public final String activityTitle;
    public final float seconds;

    public PedometerSyncData(byte[] content) {
        // Calories and distance are sent in tenths: bytes 0x0A, 0x00 give 1.0.
        calories = ((content[13] & 0xFF) | (content[14] & 0xFF) << 8) / 10F;
        steps = (content[15] & 0xFF) | (content[16] & 0xFF) << 8;
        distance = ((content[17] & 0xFF) | (content[18] & 0xFF) << 8) / 10F;
        activityType = (content[19] & 0xFF) | (content[20] & 0xFF) << 8;

        packetSequenceNumber = (content[5] & 0xFF) | (content[6] & 0xFF) << 8;
        // Types 0 and 1 get id 0 and an empty title without a lookup; other types are looked up
        // once for each field.
        workoutDescriptor = activityType < 2 ? 0 : WorkoutRunMateDescriptor.getWorkoutDescriptor(Integer.valueOf(activityType)).getAid();
        activityTitle = activityType < 2 ? "" : WorkoutRunMateDescriptor.getWorkoutDescriptor(Integer.valueOf(activityType)).getTitle();

        // Assumes 50 steps per minute: 1000 steps give 20 minutes, which is 1200 seconds.
        seconds = ((float)steps / STEPS_PER_MINUTE) * 60F;
    }

    public String toString() {
        return "steps:" + steps + " calories:" + calories + " distance:" + distance + " activityType:" + activityType + " packetSequenceNumber: "+packetSequenceNumber;
    }
}
