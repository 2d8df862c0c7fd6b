package bluetooth.utilsble.blepersistancemanagement;

// A BLE packet that can be stored by the BlePacketManager
public interface PacketSerializer {
    byte[] toArray();
}
