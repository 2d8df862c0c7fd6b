/*
 * Static pass-through returning a ClassValue's value for the given class.
 */
package name.velmevik.ble;

public final class ClassValueHelper {

    public static Object get(ClassValue<?> classValue, Class cls) {
        return classValue.get(cls);
    }
}
