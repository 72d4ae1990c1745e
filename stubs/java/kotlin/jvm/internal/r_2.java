// Stand-in for Kotlin stdlib Ref.ObjectRef under an obfuscated name.
package kotlin.jvm.internal;

public final class r_2<T> {
    public T a;
}
