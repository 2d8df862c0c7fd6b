/*
 * Lists the commands the band understands, each as a prefix, a command and the glue placed between
 * them. Request.build turns kOperationSetTime into AT+DT and kStyleOperationGetData into AT04.
 * fromPrefixAndCommand does the reverse lookup for text received from the device.
 */
package bluetooth.driver.beatpro;

import com.annimon.stream.Stream;

public enum Operation
{
    kOperationSetTime("AT", "DT", "+"),
    kOperationGetVersion("AT", "VER", "+"),
    kOperationGetSetSteps("AT", "PACE", "+"),
    kOperationSetPace("AT", "TOPACE", "+"),
    kOperationGetData("AT","DATA","+"),
    kOperationTurnOff("AT","OFF", "+"),
    kOperationBind("AT", "BOND", "+"),
    kOperationActivate("AT", "ACT", "+"),
    kOperationSetName("AT", "NAME", "+"),
    kOperationSetHeight("AT", "HEIGHT", "+"),
    kOperationSetWeight("AT", "WEIGHT", "+"),
    kOperationSetUserProfile("AT", "USER", "+"),
    kOperationGetSetSerial("AT", "SN", "+"),
    kOperationSetTarget("AT", "DEST", "+"),
    kOperationSetSedentary("AT", "SIT", "+"),
    kOperationSetLanguage("AT", "LAN", "+"),
    kOperationSetWristSense("AT", "HANDSUP", "+"),
    kOperationSetStepStore("AT", "STEPSTORE", "+"),
    kOperationSendNotification("AT", "PUSH", "+"),
    kOperationGetBattery("AT", "BATT", "+"),
    kOperationSetSync("AT", "SYN", "+"),
    kOperationSetAntilost("AT", "ANTI_LOST", "+"),
    kOperationSetAlarm1("AT", "ALARM", "+"),
    kOperationSetAlarm2("AT", "ALARM2", "+"),
    kOperationSetMusic("AT", "MUSIC", "+"),
    kOperationSetFindPhone("AT", "FINDPHONE", "+"),
    kOperationVibrate("AT", "FINDBT", "+"),
    kOperationSetUnit("AT", "UNITS", "+"),
    kOperationSetHRMeasurement("AT", "HEART", "+"),
    KOperationReset("BT", "RESET", "+"),
    kNOperationFindPhone("NT", "BEEP", "+"),
    kNOperationPlayMusic("NT", "MUSICON", "+"),
    kNOPerationPauseMusic("NT", "MUSICPAUSE", "+"),
    kNOperationNextTrack("NT", "MUSICNEXT", "+"),
    kNOperationPrevTrack("NT", "MUSICPRE", "+"),
    kNOperationStep("NT", "STEP", "+"),
    kNOperationHeart("NT", "HEART", "+"),
    kNOPerationCamera("NT", "CAMERA", "+"),
    kNOperationPace("NT", "PACE", "+"),
    kNOperationPaceSetting("NT", "TOPACE", "+"),
    kStyleOperationSetTime("AT", "02", ""),
    kStyleOperationSetAlarm1("AT", "19", ""),
    kStyleOperationSetAlarm2("AT", "20", ""),
    kStyleOperationSetAntilost("AT", "49", ""),
    kStyleOperationGetSerialNumber("AT", "11", ""),
    kStyleOperationGetBattery("AT", "21", ""),
    kStyleOperationGetVersion("AT", "01", ""),
    kStyleOperationStepStore("AT", "13", ""),
    kStyleOperationGetSetSteps("AT", "03", ""),
    kStyleOperationGetData("AT", "04", ""),
    kStyleOperationSendMessage("AT", "32", ""),
    kStyleOperationActivate("AT", "09", ""),
    kStyleOperationVibrate("AT", "36", ""),
    kStyleOperationSetStepsGoal("AT", "16", ""),
    kStyleOperationBind("AT", "08", ""),
    kStyleOperationReset("AT", "07", ""),
    kOperationSetTimeFormat("AT", "TIMEFORMAT", "+"),
    ;

    Operation(String prefix, String command, String glue)
    {
        this.prefix = prefix;
        this.command = command;
        this.glue = glue;
    }

    /**
     * If the text splits on '+' into exactly two parts, they are matched case-insensitively as
     * prefix and command, so nt+step gives kNOperationStep. Otherwise the first two characters are
     * taken as the prefix and the rest as the command, so AT04 gives kStyleOperationGetData.
     * AT+A+B yields prefix AT and command +A+B, which matches nothing. A string shorter than two
     * characters makes substring throw, and no match returns null.
     */
    public static Operation fromPrefixAndCommand(String combinedCommand, boolean warn)
    {
        // The '+' is escaped because split takes a regular expression. Trailing empty strings are
        // dropped, so AT+ gives one part and goes to the two-character fallback.
        String parts[] = combinedCommand.split("\\+");
        String fixedParts[];

        if (parts.length != 2)
        {
            fixedParts = new String[2];
            fixedParts[0] = combinedCommand.substring(0, 2);
            fixedParts[1] = combinedCommand.substring(2);
        }
        else
        {
            return Stream.of(Operation.values())
                    .filter(operation -> operation.prefix.equalsIgnoreCase(parts[0]))
                    .filter(operation -> operation.command.equalsIgnoreCase(parts[1]))
                    .findFirst()
                    .orElse(null);
        }

        return Stream.of(Operation.values())
                .filter(operation -> operation.prefix.equalsIgnoreCase(fixedParts[0]))
                .filter(operation -> operation.command.equalsIgnoreCase(fixedParts[1]))
                .findFirst()
                .orElse(null);
    }

    /**
     * fromPrefixAndCommand compares prefix and command against the parsed text. Request.build
     * writes glue between them, and glue is empty for the numeric kStyle commands.
     */
    final String prefix;
    final String command;
    final String glue;
}
