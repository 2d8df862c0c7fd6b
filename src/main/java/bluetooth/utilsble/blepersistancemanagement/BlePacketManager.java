/*
 * Saves each packet of a sync session as its own file, named by packet index, in a per-session
 * folder under the app's private files directory. It reads a session back as packets ordered by
 * index. Writes go through PacketSerializer.toArray and reads rebuild objects through the packet
 * class' byte[] constructor, so both sides must use the same packet class.
 */
package bluetooth.utilsble.blepersistancemanagement;

import it.brilavik.golife.GoLifeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

// Stores the packets of a sync session on disk, one file per packet index, so a session can be read back
public class BlePacketManager<A extends PacketSerializer> {

    private static final String FOLDER = "ble_sessions";

    /**
     * One instance serves every type argument; the cast in the getter is unchecked because
     * generics are erased.
     */
    private static BlePacketManager<?> _instance;

    private final File root;

    private BlePacketManager(File root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <A extends PacketSerializer> BlePacketManager<A> getBlePacketManagerInstance() {
        if (_instance == null) {
            _instance = new BlePacketManager<>(new File(GoLifeApplication.getContext().getFilesDir(), FOLDER));
        }
        return (BlePacketManager<A>) _instance;
    }

    /**
     * Returns false if the session folder cannot be created or the write fails. Writing an index
     * again replaces the earlier file, since FileOutputStream truncates it.
     */
    public boolean writePersistentPacketForSession(int packetIndex, A packet, String sessionId) {
        File session = new File(root, sessionId);
        if (!session.isDirectory() && !session.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(session, String.valueOf(packetIndex)))) {
            out.write(packet.toArray());
            return true;
        } catch (IOException e) {
            Timber.e(e, "writePersistentPacketForSession");
            return false;
        }
    }

    // rebuilds the packets in index order through the packet class' (byte[]) constructor
    public List<A> getStoredPacketsForSession(Class<A> packetClass, String sessionId) {
        List<A> packets = new ArrayList<>();
        // listFiles is null when the session folder does not exist, which gives an empty list.
        File[] files = new File(root, sessionId).listFiles();
        if (files == null) {
            return packets;
        }
        // Numeric order, so "10" comes after "9" instead of before it as in string order.
        Arrays.sort(files, (a, b) -> Integer.compare(Integer.parseInt(a.getName()), Integer.parseInt(b.getName())));
        for (File file : files) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                // A file that cannot be read or rebuilt is logged and skipped, so the list can be
                // shorter than the number of files.
                packets.add(packetClass.getConstructor(byte[].class).newInstance(data));
            } catch (Exception e) {
                Timber.e(e, "getStoredPacketsForSession");
            }
        }
        return packets;
    }
}
