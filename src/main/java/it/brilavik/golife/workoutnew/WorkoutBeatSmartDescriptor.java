/*
 * Maps sport codes numbered from 1 to WorkoutDescriptors through a fixed list of enum constants.
 * Each constant looks up its WorkoutDescriptor by a numeric workout id when the enum is
 * initialized, and it also carries a reference byte, a one-bit mask and an icon string. Reference
 * bytes run from 1 to 4 and masks step through the bits of each, so every constant has its own
 * byte-and-bit pair, while several constants share workout id 35.
 */
package it.brilavik.golife.workoutnew;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class WorkoutBeatSmartDescriptor {

    public enum WorkoutBeatSmartSport {
        kBWSportsWalk (18, (byte)1, (byte)0x01, "'"),
        kBWSportsRun (25, (byte)1, (byte)0x02, "("),
        kBWSportsCycling (23, (byte)1, (byte)0x04, ")"),
        kBWSportsHiking (19, (byte)1, (byte)0x08, "*"),
        kBWSportsSwimming (47, (byte)1, (byte)0x10, "+"),
        kBWSportsMountainClimbing (5, (byte)1, (byte)0x20, ","),
        kBWSportsBadminton (8, (byte)1, (byte)0x40, "-"),
        kBWSportsOther (4, (byte)1, (byte)0x80, ""),
        kBWSportsFitness (35, (byte)2, (byte)0x01, "."),
        kBWSportsSpinning (66, (byte)2, (byte)0x02, "/"),
        kBWSportsEllipsoid (30, (byte)2, (byte)0x04, ":"),
        kBWSportsRunningMachine (74, (byte)2, (byte)0x08, ";"),
        kBWSportsSitUp (35, (byte)2, (byte)0x10, "="),
        kBWSportsPushUp (35, (byte)2, (byte)0x20, "<"),
        kBWSportsDumbBell (35, (byte)2, (byte)0x40, ">"),
        kBWSportsWeightLift (2, (byte)2, (byte)0x80, "?"),
        kBWSportsBodyBuilding (13, (byte)3, (byte)0x01, "?"),
        kBWSportsYoga (82, (byte)3, (byte)0x02, "@"),
        kBWSportsRopeSkipping (35, (byte)3, (byte)0x04, "["),
        kBWSportsTableTennis (76, (byte)3, (byte)0x08, "]"),
        kBWSportsBasketBall (50, (byte)3, (byte)0x10, "^"),
        kBWSportsSoccer (17, (byte)3, (byte)0x20, "`"),
        kBWSportsVolleyBall (52, (byte)3, (byte)0x40, "_"),
        kBWSportsTennis (75, (byte)3, (byte)0x80, "{"),
        kBWSportsGolf (36, (byte)4, (byte)0x01, "|"),
        kBWSportsBaseball (10, (byte)4, (byte)0x02, "}"),
        kBWSportsSki (61, (byte)4, (byte)0x04, "~"),
        kBWSportsSkidding  (64, (byte)4, (byte)0x08, "~"),
        kBWSportsDance (29, (byte)4, (byte)0x10, "\ue000");

        public WorkoutDescriptor workoutDescriptor;
        public byte mask;
        public byte referenceByte;
        public String icon;

        /**
         * idWorkout is resolved once, at enum initialization, so later lookups reuse the stored
         * descriptor.
         */
        WorkoutBeatSmartSport(int idWorkout, byte referenceByte, byte mask, String icon) {
            workoutDescriptor = WorkoutDescriptor.getWorkoutDescriptor(idWorkout);
            this.mask = mask;
            this.referenceByte = referenceByte;
            // unescapeJava turns Java escape sequences in the icon into the characters they
            // denote; strings without backslashes pass through unchanged.
            this.icon = StringEscapeUtils.unescapeJava(icon);
        }

    };

    /**
     * The code is 1-based: 1 maps to index 0 (walk, id 18) and 2 to running (id 25). A code of 0,
     * or any value above the list size such as 30, falls back to id 4.
     */
    public static WorkoutDescriptor fromSmartSportTypeWorkoutDescriptor(int sport) {
        if ( (sport == 0) || (sport>sportsArray.size()))
            return WorkoutDescriptor.getWorkoutDescriptor(4); //other
        return sportsArray.get(sport-1).workoutDescriptor;
    }

    /**
     * Entries follow the enum's declaration order, so a code's position here decides its sport;
     * reordering or inserting entries changes the mapping of every later code.
     */
    static ArrayList<WorkoutBeatSmartSport> sportsArray = new ArrayList<WorkoutBeatSmartSport>() {{
        add(WorkoutBeatSmartSport.kBWSportsWalk);
        add(WorkoutBeatSmartSport.kBWSportsRun);
        add(WorkoutBeatSmartSport.kBWSportsCycling);
        add(WorkoutBeatSmartSport.kBWSportsHiking);
        add(WorkoutBeatSmartSport.kBWSportsSwimming);
        add(WorkoutBeatSmartSport.kBWSportsMountainClimbing);
        add(WorkoutBeatSmartSport.kBWSportsBadminton);
        add(WorkoutBeatSmartSport.kBWSportsOther);
        add(WorkoutBeatSmartSport.kBWSportsFitness);
        add(WorkoutBeatSmartSport.kBWSportsSpinning);
        add(WorkoutBeatSmartSport.kBWSportsEllipsoid);
        add(WorkoutBeatSmartSport.kBWSportsRunningMachine);
        add(WorkoutBeatSmartSport.kBWSportsSitUp);
        add(WorkoutBeatSmartSport.kBWSportsPushUp);
        add(WorkoutBeatSmartSport.kBWSportsDumbBell);
        add(WorkoutBeatSmartSport.kBWSportsWeightLift);
        add(WorkoutBeatSmartSport.kBWSportsBodyBuilding);
        add(WorkoutBeatSmartSport.kBWSportsYoga);
        add(WorkoutBeatSmartSport.kBWSportsRopeSkipping);
        add(WorkoutBeatSmartSport.kBWSportsTableTennis);
        add(WorkoutBeatSmartSport.kBWSportsBasketBall);
        add(WorkoutBeatSmartSport.kBWSportsSoccer);
        add(WorkoutBeatSmartSport.kBWSportsVolleyBall);
        add(WorkoutBeatSmartSport.kBWSportsTennis);
        add(WorkoutBeatSmartSport.kBWSportsGolf);
        add(WorkoutBeatSmartSport.kBWSportsBaseball);
        add(WorkoutBeatSmartSport.kBWSportsSki);
        add(WorkoutBeatSmartSport.kBWSportsSkidding);
        add(WorkoutBeatSmartSport.kBWSportsDance);
    }};
}
