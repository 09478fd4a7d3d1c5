package androidx.lifecycle.runtime;

/**
 * Holds the same value as the ktx package's view_tree_lifecycle_owner.
 */
public final class R$id {
    public static final int view_tree_lifecycle_owner = 2131297379;
}
