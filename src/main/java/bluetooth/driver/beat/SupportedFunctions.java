package bluetooth.driver.beat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

public class SupportedFunctions {

    public final int maxAlarmCount;
    public final List<DeviceCapabilities> capabilities;

    public SupportedFunctions(byte[] data) {
        maxAlarmCount = data.length > 1 ? data[1] & 0xFF : 0;
        capabilities = Stream.of(DeviceCapabilities.values())
                .filter(capability -> data.length > capability.index)
                .filter(capability -> (data[capability.index] & capability.mask) == capability.mask)
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "alarms:" + maxAlarmCount + " " + capabilities;
    }
}
