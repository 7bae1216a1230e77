// Stand-in for Realm's RealmObject (io.realm; Realm's native library cannot load on this JVM): the
// base class of stored model classes, which need a no-argument constructor.
package io.realm;

public abstract class RealmObject {
}
