package androidx.lifecycle.ktx;

/**
 * Holds the same value as the runtime package's view_tree_lifecycle_owner.
 */
public final class R$id {
    public static final int view_tree_lifecycle_owner = 2131297379;
}
