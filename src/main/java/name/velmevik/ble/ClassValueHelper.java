package name.velmevik.ble;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class ClassValueHelper {

    public static Object get(ClassValueCtorCache$cache$1 classValue, Class cls) {
        return classValue.get(cls);
    }
}
